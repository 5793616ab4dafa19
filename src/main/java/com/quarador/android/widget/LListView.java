package com.quarador.android.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list of the rows its adapter makes, one row chosen at a time; a tap chooses the row and is
 * handed on to the OnLListViewClickListener with the adapter's item.
 */
public class LListView extends ListView implements AdapterView.OnItemClickListener {

	private OnLListViewClickListener _clickListener = null;

	public LListView(Context context) {
		super(context);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(this);
	}

	public void setOnLListViewClickListener(OnLListViewClickListener listener) {
		_clickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (_clickListener != null) {
			_clickListener.onLListViewClick(view, getItemAtPosition(position), position, isItemChecked(position));
		}
	}
}
