package com.photoView;

import android.content.Context;

/**
 * The zoomable picture of BigImageActivity: the PhotoView library's view (uk.co.senab.photoview),
 * under the name the app uses.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}
}
