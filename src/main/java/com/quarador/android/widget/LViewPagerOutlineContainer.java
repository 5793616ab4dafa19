package com.quarador.android.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame around one page of a pager: the page is its first child, which the pager's adapter
 * matches against its page objects.
 */
public class LViewPagerOutlineContainer extends FrameLayout {

	public LViewPagerOutlineContainer(Context context) {
		super(context);
	}
}
