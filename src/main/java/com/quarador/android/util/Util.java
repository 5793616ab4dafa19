/*
 * Static helpers that read the display metrics of the context's resources.
 */
package com.quarador.android.util;

import android.content.Context;

/**
 * 尺寸与屏幕工具
 */
public class Util
{
	/** dp转为像素 */
	public static int dip2px(Context context, int dp)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dp * scale + 0.5f);
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
