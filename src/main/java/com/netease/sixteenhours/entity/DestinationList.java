/*
 * Holds one trip of a driver's itinerary list as plain fields with getters and setters.
 * destinationId carries the trip order id, and a destinationStatus of 1 marks the trip as
 * delivered.
 */
package com.netease.sixteenhours.entity;

/**
 * 司机的去向(行程)列表项
 */
public class DestinationList {
	private String destinationId; // 行程Id (TripOrderID)
	private String destinationName; // 目的地名字
	private int destinationStatus; // 订单任务状态, 1 已送达

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public int getDestinationStatus() {
		return destinationStatus;
	}

	public void setDestinationStatus(int destinationStatus) {
		this.destinationStatus = destinationStatus;
	}
}
