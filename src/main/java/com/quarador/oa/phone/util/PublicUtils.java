/*
 * Static helpers that format dates, compress bitmaps to JPEG bytes or a serialized string, measure
 * bitmap memory and check phone-number text. The date formats are shared public static fields that
 * any caller can use directly.
 */
package com.quarador.oa.phone.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.quarador.LEAP.Base.IO.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 仅仅只是取出了一些常用的，应用广泛的Utils
 * 
 */

@SuppressLint({ "SimpleDateFormat", "SdCardPath", "DefaultLocale",
		"HandlerLeak", "WorldWriteableFiles" })
@TargetApi(9)
public class PublicUtils {
	public static SimpleDateFormat log_SimpleDateFormat = new SimpleDateFormat(
			"yyyy_MM_dd_HH_mm_ss");
	public static SimpleDateFormat dateSimple = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateSimple2 = new SimpleDateFormat(
			"yyyy年MM月dd日  E");
	public static SimpleDateFormat dateSimple3 = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * 把图片压缩为JPEG后序列化为字符串
	 */
	public static String Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses at quality 100, then hands the bytes to JSONSerializer to produce the
		// returned string.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		return JSONSerializer.getInstance().Serialize(baos.toByteArray());
	}

	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap bitmap) {
		// Chooses the byte count by API level: allocation size from KitKat on, getByteCount from
		// Honeycomb MR1 on, and otherwise row bytes times height. For example, 400 row bytes times
		// a height of 50 gives 20000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}

		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	// 压缩图片的函数
	public static byte[] BitmaptoBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality is 80 here, lower than the 100 used by Bitmap2Bytes.
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * 得到格式化后的当前时间
	 */
	public static String getNowTime() {
		String s = null;
		try {
			// If formatting throws, the exception is swallowed and null is returned.
			s = "" + dateSimple.format(new Date());
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 判断手机格式是否正确
	 */
	public static boolean checkPhone(String phoneNumber) {
		boolean flagphone = false;
		try {
			// The first pattern accepts exactly 11 digits, optionally with a leading 0. The second
			// accepts 7 or 8 digits, optionally preceded by a 3-4 digit area code that may start
			// with "(" and must end with "-" or ")", as in "(0755)1234567". A null argument
			// throws, the exception is caught, and the method returns false.
			if (phoneNumber.matches("^0?\\d{11}$")) {
				flagphone = true;
			} else if (phoneNumber.matches("^(\\(?\\d{3,4}[-\\)])?\\d{7,8}$")) {
				flagphone = true;
			}
		} catch (Exception e) {
		}
		return flagphone;
	}
	

}
