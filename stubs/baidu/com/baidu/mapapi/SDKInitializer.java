/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer, which cannot be had. The app
 * calls it once at start-up; no screen here draws a Baidu map, so there is no engine to prepare.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
