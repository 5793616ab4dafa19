package com.quarador.android.widget.lviewpage;

import android.content.Context;

import com.quarador.android.widget.LViewPagerChildView;

/**
 * The pager inside lviewpage.LViewPager: the framework's LViewPagerChildView (transition effect,
 * page objects kept by position) under the name this package uses.
 */
public class JazzyViewPager extends LViewPagerChildView {

	public JazzyViewPager(Context context) {
		super(context);
	}
}
