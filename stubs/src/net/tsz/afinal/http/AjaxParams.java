/*
 * Stand-in for afinal's AjaxParams (afinal is not served by any registry): the parts of a multipart
 * POST. It holds the file parts under their field names, in the order they were put;
 * com.netease.sixteenhours.httpReq.HttpClientUtils.httpPostRequest uploads them.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/**
	 * Only stores the file; afinal opens it here, throwing FileNotFoundException.
	 */
	public void put(String key, File file) {
		fileParams.put(key, file);
	}

	/** field name -> file */
	public Map<String, File> getFileParams() {
		return fileParams;
	}
}
