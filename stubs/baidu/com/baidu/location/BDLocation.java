/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation, which cannot be had: one
 * fix, with the place that Android's Geocoder gave for it (none if it gave none). Android knows no
 * Baidu city numbers, so the city code is the geocoder's postal code.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String cityCode;
	private final Address address;

	BDLocation(double latitude, double longitude, android.location.Address place) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = place == null ? null : place.getAddressLine(0);
		this.cityCode = place == null ? null : place.getPostalCode();
		this.address = place == null ? null : new Address(place.getAdminArea(), place.getLocality());
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCityCode() {
		return cityCode;
	}

	public Address getAddress() {
		return address;
	}
}
