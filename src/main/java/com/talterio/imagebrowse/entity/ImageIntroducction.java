/*
 * A serializable holder of three caption strings that ImageBrowseActivity reads by the page's
 * position; any field may be null and then shows blank.
 */
package com.talterio.imagebrowse.entity;

import java.io.Serializable;

/**
 * The caption of one browsed image: str1 the house type name, str2 the room style, str3 the area.
 * It travels in the Intent extra "imageIntroduction", one per image in the order of the URLs.
 */
public class ImageIntroducction implements Serializable {

	/**
	 * A fixed version id, so serialized copies are not rejected merely because the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 1L;

	private String str1;
	private String str2;
	private String str3;

	public String getStr1() {
		return str1;
	}

	public void setStr1(String str1) {
		this.str1 = str1;
	}

	public String getStr2() {
		return str2;
	}

	public void setStr2(String str2) {
		this.str2 = str2;
	}

	public String getStr3() {
		return str3;
	}

	public void setStr3(String str3) {
		this.str3 = str3;
	}
}
