package com.quarador.android.listview_library_refrush;

/**
 * The texts of a pull-to-refresh label: while pulling, once far enough to release, and while
 * refreshing (with its own text colour).
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setRefreshingTextColor(int color);
}
