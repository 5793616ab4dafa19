package com.quarador.android.workflow.lwflowview_pad_bz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarador.LWFP.BO.Extend.lwfprelatedentry;

/** ConjunctionListView's list: the related entries (关联件), one row with the entry's title each, in their order. */
public class ConjunctionAdapter extends BaseAdapter
{
	private Context _context = null;
	private lwfprelatedentry[] _data = null;

	public ConjunctionAdapter(Context context)
	{
		_context = context;
	}

	public void setData(lwfprelatedentry[] data)
	{
		_data = data;
	}

	public void OnDestroy()
	{
		_data = null;
		_context = null;
	}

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
		tv.setText(_data[position].getrelatedentryname());
		return tv;
	}
}
