package com.quarador.android.workflow.lwflowview_pad_bz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarador.LWFP.BO.Extend.lwfpattachment;

/** ZWLayout's list: the attachments (正文) of an entry, one row with its file name each. */
public class ZWAdapter extends BaseAdapter
{
	private Context _context = null;
	private lwfpattachment[] _data = null;

	public ZWAdapter(Context context)
	{
		_context = context;
	}

	public void setData(lwfpattachment[] data)
	{
		_data = data;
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
		tv.setText(_data[position].getname());
		return tv;
	}
}
