/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which plays the phone's location
 * device here. The options change nothing: the stand-in reports one fix per start.
 */
package com.baidu.location;

/**
 * 定位参数。
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setProdName(String prodName) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
