/*
 * Backs a list view with a List of items: refreshData replaces the list and redraws, and each row
 * is one spiner_item_layout whose textView shows String.valueOf of its item.
 */
package com.quarador.bjjt.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarador.bjjt_lib.R;

/**
 * The rows of a select pop-up: one line of text per item.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/** Told which row was tapped and on which view the pop-up was opened. */
	public static interface IOnItemSelectListener {
		void onItemClick(int pos, View v);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects) {
		// A null list becomes an empty one, so getCount gives 0 instead of failing; a given list
		// is kept as it is, so later changes to it show on the next redraw.
		mObjects = objects == null ? new ArrayList<T>() : objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a new row is inflated (not attached, so the list adds it); a reused row just
			// gets new text.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spiner_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView)).setText(String.valueOf(mObjects.get(pos)));
		return convertView;
	}
}
