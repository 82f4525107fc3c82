/*
 * Holds one car entry: name, order ID, status, content, plate, score, head image and date. All
 * fields are public, so they can be read or written directly as well as through the getter and
 * setter pairs, which add no checks.
 */
package com.netease.sixteenhours.entity;

public class MyCarList {
	public String mycar_name;
	public String mycar_orderid;
	public int mycar_status;
	public String mycar_content;
	public String mycar_plate;
	/**
	 * mycar_date is declared further down. Field order in a Java class does not affect access from
	 * methods.
	 */
	public String getMycar_date() {
		return mycar_date;
	}
	public void setMycar_date(String mycar_date) {
		this.mycar_date = mycar_date;
	}
	public String getMycar_name() {
		return mycar_name;
	}
	public void setMycar_name(String mycar_name) {
		this.mycar_name = mycar_name;
	}
	public String getMycar_plate() {
		return mycar_plate;
	}
	public void setMycar_plate(String mycar_plate) {
		this.mycar_plate = mycar_plate;
	}
	public String getMycar_orderid() {
		return mycar_orderid;
	}
	public void setMycar_orderid(String mycar_orderid) {
		this.mycar_orderid = mycar_orderid;
	}
	public String getMycar_content() {
		return mycar_content;
	}
	public void setMycar_content(String mycar_content) {
		this.mycar_content = mycar_content;
	}
	public int getMycar_status() {
		return mycar_status;
	}
	public void setMycar_status(int mycar_status) {
		this.mycar_status = mycar_status;
	}
	public double getMycar_score() {
		return mycar_score;
	}
	public void setMycar_score(double mycar_score) {
		this.mycar_score = mycar_score;
	}
	public String getMycar_headimg() {
		return mycar_headimg;
	}
	public void setMycar_headimg(String mycar_headimg) {
		this.mycar_headimg = mycar_headimg;
	}
	/**
	 * Score is a double and defaults to 0.0 when never set, just as status defaults to 0.
	 */
	public double mycar_score;
	public String mycar_headimg;
	public String mycar_date;
	
}
