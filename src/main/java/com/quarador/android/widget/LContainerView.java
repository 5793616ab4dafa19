package com.quarador.android.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.quarador.android.R;

/**
 * Vertical page of two parts: a title bar (getTitleLayout) over a body (getBodyLayout) that takes
 * the rest of the height; callers fill both.
 */
public class LContainerView extends LinearLayout {

	private LinearLayout _title = null;
	private LinearLayout _body = null;

	public LContainerView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		_title = new LinearLayout(context);
		_title.setBackgroundResource(R.drawable.lcontainerview_title_bg);
		addView(_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_body = new LinearLayout(context);
		addView(_body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	public LinearLayout getTitleLayout() {
		return _title;
	}

	public LinearLayout getBodyLayout() {
		return _body;
	}
}
