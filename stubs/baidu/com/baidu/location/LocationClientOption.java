/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption, which cannot be
 * had: the settings that the app gives its LocationClient. The coordinate type is kept but the
 * stand-in reports Android's own (WGS84) coordinates; the notify and kill-process settings have
 * nothing to act on here.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType;
	private int scanSpan = 0;
	private boolean isNeedAddress = false;
	private boolean openGps = false;
	private boolean locationNotify = false;
	private boolean ignoreKillProcess = true;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Interval between fixes, in milliseconds. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}
}
