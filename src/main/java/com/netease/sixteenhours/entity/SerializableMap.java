/*
 * Wraps a string map so the whole map can travel as one Serializable extra.
 */
package com.netease.sixteenhours.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 封装Map,用于在Intent中传递推送数据("pushMessageMap")。The map is kept as a HashMap copy so the
 * wrapper serializes whatever Map the producer had.
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private HashMap<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		// Because of the copy, later changes to the caller's map do not reach the stored one. A
		// null argument throws from the HashMap constructor.
		this.map = new HashMap<String, String>(map);
	}
}
