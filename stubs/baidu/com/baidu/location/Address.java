/*
 * Stand-in for the Baidu location SDK's com.baidu.location.Address, which cannot be had: the
 * province and city of a fix.
 */
package com.baidu.location;

public class Address {
	public final String province;
	public final String city;

	public Address(String province, String city) {
		this.province = province;
		this.city = city;
	}
}
