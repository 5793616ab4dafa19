package com.quarador.android.widget;

import android.view.View;

/**
 * LListView's row tap: v is the tapped row, obj the adapter's item at position, selected whether
 * that row is now the list's chosen one.
 */
public interface OnLListViewClickListener {

	void onLListViewClick(View v, Object obj, int position, boolean selected);
}
