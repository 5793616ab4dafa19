package com.quarador.android.widget;

/**
 * Told by LTreeViewAdapter.notifyDataSetChanged that the tree's nodes changed.
 */
public interface LTreeViewNotifyChangedListener {

	void onNotifyChanged();
}
