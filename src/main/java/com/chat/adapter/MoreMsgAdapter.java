/*
 * Feeds a grid with MoreData items, each drawn as one TextView that shows the item's name with its
 * icon above it; setDataLists replaces the whole list and makes the grid redraw.
 */
package com.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chat.main.R;
import com.chat.model.MoreData;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the chat's "+" panel (a GridView): each its icon above its name.
 */
public class MoreMsgAdapter extends BaseAdapter {

	private Context context;
	private List<MoreData> dataLists = new ArrayList<MoreData>();

	public MoreMsgAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept as given, not copied, so later changes to it show only after another
	 * notifyDataSetChanged.
	 */
	public void setDataLists(List<MoreData> dataLists) {
		this.dataLists = dataLists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataLists.size();
	}

	@Override
	public Object getItem(int position) {
		return dataLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and name and icon are set on every call, so a reused row never
		// shows an earlier item.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_moremsg_item, parent, false);
		}
		TextView nameTV = (TextView) convertView.findViewById(R.id.moremsg_item_tv);
		MoreData data = dataLists.get(position);
		nameTV.setText(data.getName());
		nameTV.setCompoundDrawablesWithIntrinsicBounds(0, data.getDrawable(), 0, 0);
		return convertView;
	}
}
