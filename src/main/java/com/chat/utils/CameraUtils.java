package com.chat.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class CameraUtils {

	/**
	 * Opens the gallery to pick a picture; its content Uri comes back to the activity's
	 * onActivityResult under requestCode.
	 */
	public static void selectPic(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, requestCode);
	}
}
