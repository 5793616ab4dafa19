package com.quarador.android.widget.lviewpage;

import android.content.Context;
import android.view.View;

/**
 * One page of lviewpage.LViewPager, given by the caller in its SwitchBtnParam. The pager calls
 * onCreate and onStart the first time the page is shown, onCreateView each time it builds the
 * page, onDestroyView when the page leaves, and onDestroyView, onStop and OnDestroy when the pager
 * is destroyed.
 */
public abstract class FragmentView {

	public void onCreate() {
	}

	public void onStart() {
	}

	public abstract View onCreateView(Context context);

	public void onDestroyView() {
	}

	public void onStop() {
	}

	public void OnDestroy() {
	}
}
