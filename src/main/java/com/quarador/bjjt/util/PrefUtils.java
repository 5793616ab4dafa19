package com.quarador.bjjt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (login info, user name and password, avatar, launch count), kept in one
 * preferences file. Storing null removes the key, so the next read gives the default.
 */
public class PrefUtils {

	private static final String PREF_NAME = "config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void removeStringData(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
