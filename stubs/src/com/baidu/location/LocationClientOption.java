/*
 * Stand-in for the Baidu location SDK, which no registry serves: the options of a LocationClient.
 * Only the scan span changes what the stand-in does; the rest is kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String addrType;
	String coorType;
	/** ms between two fixes while the client is started */
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** the position the setting gives is reported as it is, in whatever system it was written */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
