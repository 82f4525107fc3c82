/*
 * Carries one apartment listing entry as five strings: name, type, size, image and title. The
 * fields are public and also have getters and setters, so code can use either path with the same
 * effect.
 */
package com.netease.sixteenhours.entity;

public class ApartmentList {

	public String apartment_name;
	public String apartment_type;
	public String apartment_size;
	/**
	 * Nothing here loads the image; the string is only stored and returned.
	 */
	public String apartment_image;
	public String apartment_title;

	public String getApartment_name() {
		return apartment_name;
	}

	public void setApartment_name(String apartment_name) {
		this.apartment_name = apartment_name;
	}

	public String getApartment_type() {
		return apartment_type;
	}

	public void setApartment_type(String apartment_type) {
		this.apartment_type = apartment_type;
	}

	public String getApartment_size() {
		return apartment_size;
	}

	public void setApartment_size(String apartment_size) {
		this.apartment_size = apartment_size;
	}

	public String getApartment_image() {
		return apartment_image;
	}

	public void setApartment_image(String apartment_image) {
		this.apartment_image = apartment_image;
	}

	public String getApartment_title() {
		return apartment_title;
	}

	public void setApartment_title(String apartment_title) {
		this.apartment_title = apartment_title;
	}

}
