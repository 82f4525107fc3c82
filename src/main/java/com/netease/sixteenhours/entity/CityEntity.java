/*
 * A plain holder for one city record. The id and the sort letter can only be set here; only the
 * name can be read back.
 */
package com.netease.sixteenhours.entity;

/**
 * 城市 (filled by JsonParse.parseCity from the "city" asset)
 */
public class CityEntity {
	private String cityId; // 城市id (the record's parent_id)
	private String cityName; // 城市名称
	private String sortLetters; // 拼音首字母,A-Z 或 #

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
