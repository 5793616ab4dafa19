package com.quarador.android.widget.lviewpage;

import android.widget.TextView;

/**
 * The parts of one tab button of lviewpage.LViewPager that change when it is selected: its image
 * (a view whose background is the picture) and its title, either of which may be null.
 */
public class ItemChildView {

	private TextView _imageView = null;
	private TextView _textView = null;

	public TextView getImageView() {
		return _imageView;
	}

	public void setImageView(TextView imageView) {
		_imageView = imageView;
	}

	public TextView getTextView() {
		return _textView;
	}

	public void setTextView(TextView textView) {
		_textView = textView;
	}
}
