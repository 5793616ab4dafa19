package com.photoView;

import android.widget.ImageView;

/**
 * The PhotoView library's attacher under the name the app uses; the app takes its listener types
 * (OnPhotoTapListener) from here.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
