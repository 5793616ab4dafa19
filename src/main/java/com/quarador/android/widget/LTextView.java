package com.quarador.android.widget;

import android.content.Context;

/**
 * A title and a value to read: LEditTextView's row (setTitleWidth, setTitle, setValue) with its
 * edit box read-only.
 */
public class LTextView extends LEditTextView {

	public LTextView(Context context) {
		super(context);
		setReadOnly(true);
	}
}
