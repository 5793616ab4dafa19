/*
 * Inflates the pull-to-refresh header layout and drives its text and spinner through three states:
 * pulling, ready to release, and refreshing, then hidden. The owning list calls showPull with
 * whether the pull has gone far enough, showRefreshing while loading, and hide afterwards. The
 * ILoadingLayout setters only replace the stored labels or colour, so they take effect on the next
 * show call.
 */
package com.quarador.android.listview_library_refrush;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.R;

/**
 * One label of a pull-to-refresh view (the header above the list or the footer below it). It is
 * hidden until a pull starts.
 */
class LoadingLayout implements ILoadingLayout {
	final View view;
	private final TextView text;
	private final View progress;
	/**
	 * The layout's own colours are kept so showPull can restore them after showRefreshing applied
	 * a custom colour.
	 */
	private final ColorStateList textColor;
	/**
	 * Null keeps the current text colour during refreshing.
	 */
	private Integer refreshingTextColor = null;
	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence refreshingLabel;

	LoadingLayout(Context context, int pull, int release, int refreshing) {
		view = View.inflate(context, R.layout.listview_refresh_header_vertical, null);
		text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		progress = view.findViewById(R.id.pull_to_refresh_progress);
		textColor = text.getTextColors();
		pullLabel = context.getString(pull);
		releaseLabel = context.getString(release);
		refreshingLabel = context.getString(refreshing);
		hide();
	}

	void showPull(boolean canRelease) {
		view.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		text.setTextColor(textColor);
		// Example: showPull(false) shows the pull label and showPull(true) the release label; the
		// spinner is hidden in both cases.
		text.setText(canRelease ? releaseLabel : pullLabel);
	}

	void showRefreshing() {
		view.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		if (refreshingTextColor != null) {
			text.setTextColor(refreshingTextColor);
		}
		text.setText(refreshingLabel);
	}

	void hide() {
		view.setVisibility(View.GONE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setRefreshingTextColor(int color) {
		this.refreshingTextColor = color;
	}
}
