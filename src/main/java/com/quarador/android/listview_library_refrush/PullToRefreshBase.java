package com.quarador.android.listview_library_refrush;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.quarador.android.R;

/**
 * A view that wraps a scrolling view (the refreshable view) between a header and a footer label.
 * Pulling down at its top (or up at its bottom) past the release distance and letting go shows the
 * refreshing label and calls the refresh listener; the caller ends it with onRefreshComplete().
 * The mode says which pulls are allowed (layout attribute ptrMode, by default pull from start).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls refresh; the order matches the flag values of the ptrMode attribute. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final int touchSlop;
	private final int releaseDistance;
	private Mode mode;
	private OnRefreshListener<T> onRefreshListener = null;
	private OnRefreshListener2<T> onRefreshListener2 = null;
	private boolean refreshing = false;
	private float startY;
	/** The label of the pull under way, or null. */
	private LoadingLayout pulling = null;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
		headerLayout = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
		footerLayout = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label,
				R.string.pull_to_refresh_from_bottom_release_label, R.string.pull_to_refresh_from_bottom_refreshing_label);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** The labels of the header (start), the footer (end) or both, set together. */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) headerLayout.setPullLabel(pullLabel);
				if (includeEnd) footerLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (includeStart) headerLayout.setRefreshingLabel(refreshingLabel);
				if (includeEnd) footerLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (includeStart) headerLayout.setReleaseLabel(releaseLabel);
				if (includeEnd) footerLayout.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setRefreshingTextColor(int color) {
				if (includeStart) headerLayout.setRefreshingTextColor(color);
				if (includeEnd) footerLayout.setRefreshingTextColor(color);
			}
		};
	}

	/** Ends the refresh: both labels hide and pulls are allowed again. */
	public final void onRefreshComplete() {
		refreshing = false;
		pulling = null;
		headerLayout.hide();
		footerLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing || mode == Mode.DISABLED) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = null;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && pulling == null) {
			float dy = event.getY() - startY;
			if (dy > touchSlop && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
				pulling = headerLayout;
			} else if (dy < -touchSlop && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
				pulling = footerLayout;
			}
		}
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == null) {
			return false;
		}
		boolean canRelease = Math.abs(event.getY() - startY) >= releaseDistance;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			pulling.showPull(canRelease);
			return true;
		case MotionEvent.ACTION_UP:
			if (canRelease) {
				refreshing = true;
				pulling.showRefreshing();
				callRefreshListener(pulling == headerLayout);
				return true;
			}
			// falls through: a short pull refreshes nothing
		case MotionEvent.ACTION_CANCEL:
			pulling.hide();
			pulling = null;
			return true;
		}
		return true;
	}

	private void callRefreshListener(boolean fromStart) {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
