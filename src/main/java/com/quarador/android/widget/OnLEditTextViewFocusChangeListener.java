package com.quarador.android.widget;

import android.view.View;

/**
 * LEditTextView's focus listener: v is the edit box inside the view, hasFocus its new state.
 */
public interface OnLEditTextViewFocusChangeListener {

	void onLEditTextViewFocusChange(View v, boolean hasFocus);
}
