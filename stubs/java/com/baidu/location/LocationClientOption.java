/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which plays the phone's location
 * device here. The options are kept but change nothing: the stand-in reports one fix per start.
 */
package com.baidu.location;

/**
 * 定位参数。
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	String prodName;
	boolean openGps;
	String coorType;
	LocationMode locationMode;
	int scanSpan;
	boolean isNeedAddress;
	boolean needDeviceDirect;

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
