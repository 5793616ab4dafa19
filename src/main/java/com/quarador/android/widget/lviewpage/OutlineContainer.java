package com.quarador.android.widget.lviewpage;

import android.content.Context;

import com.quarador.android.widget.LViewPagerOutlineContainer;

/**
 * The frame around one page of lviewpage.LViewPager: the framework's LViewPagerOutlineContainer
 * under the name this package uses.
 */
public class OutlineContainer extends LViewPagerOutlineContainer {

	public OutlineContainer(Context context) {
		super(context);
	}
}
