package com.quarador.android.workflow.lwflowview_pad_bz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The workflow lists' common part: one text row for each item of an array, in its order. */
public abstract class TextRowAdapter<T> extends BaseAdapter
{
	protected Context _context = null;
	protected T[] _data = null;

	public TextRowAdapter(Context context)
	{
		_context = context;
	}

	public void setData(T[] data)
	{
		_data = data;
	}

	/** The row's text for an item. */
	protected abstract String text(T item);

	@Override
	public int getCount()
	{
		return _data == null ? 0 : _data.length;
	}

	@Override
	public Object getItem(int position)
	{
		return _data[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(_context);
		tv.setPadding(12, 16, 12, 16);
		tv.setTextSize(18);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setText(text(_data[position]));
		return tv;
	}
}
