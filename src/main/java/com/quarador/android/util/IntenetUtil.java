/*
 * Reads the active network from ConnectivityManager. A missing manager, no active network, or a
 * network that is not connected all count as having no network.
 */
package com.quarador.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class IntenetUtil
{
	/** 当前网络：0 无网络，1 WIFI，2 移动网络 */
	public static int getNetworkState(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null)
			return 0;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null || !info.isConnected())
			return 0;
		if(info.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		// Any connected network type other than Wi-Fi, such as ethernet, also reports 2.
		return 2;
	}
}
