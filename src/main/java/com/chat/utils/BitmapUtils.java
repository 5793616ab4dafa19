package com.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * The picture file as a JPEG of the given quality whose longer side is at most maxSize pixels
	 * (a smaller picture keeps its size). The file is read at the smallest power-of-two reduction that
	 * still leaves that side at least maxSize, then scaled down to it.
	 */
	public static ByteArrayOutputStream compressBitmap(String filePath, int maxSize, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSize) {
			float scale = (float) maxSize / longer;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out;
	}
}
