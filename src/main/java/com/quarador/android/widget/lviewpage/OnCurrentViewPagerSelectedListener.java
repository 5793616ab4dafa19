package com.quarador.android.widget.lviewpage;

/**
 * lviewpage.LViewPager's page events, as its pager reports them.
 */
public interface OnCurrentViewPagerSelectedListener {

	void onViewPageScrollStateChanged(int state);

	void onViewPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onViewPageSelected(int position);
}
