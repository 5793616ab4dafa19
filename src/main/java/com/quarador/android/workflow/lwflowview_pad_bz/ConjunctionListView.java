/*
 * Shows a list of related entries inside a closable tab panel and reports user actions to a parent
 * through a Handler. init builds the tab, the list and its adapter, and registers this object as
 * click listener on both. refresh then pushes the entries given to setLwfprelatedentry into the
 * adapter. Tapping a row posts a message with what = 110 carrying that entry's related-entry id.
 * The tab's close button posts what = 111. Both are dropped unless setHandler has been called.
 * onDeStory releases the list, the adapter and the entries.
 */
package com.quarador.android.workflow.lwflowview_pad_bz;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.quarador.LWFP.BO.Extend.lwfprelatedentry;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.service.LServiceHelper;
import com.quarador.android.widget.LListView;
import com.quarador.android.widget.LTabView;
import com.quarador.android.widget.OnLListViewClickListener;

public class ConjunctionListView extends LFView implements
		LTabView.OnLTabViewClickListener, OnLListViewClickListener
{

	private Context _context = null;

	private LListView _tlist = null;
	private LTabView ltab = null;
	private ConjunctionAdapter adapter = null;
	/**
	 * Entries shown by the list; row positions index this array directly in onLListViewClick, so
	 * it must match the data last pushed to the adapter.
	 */
	private lwfprelatedentry[] _rs = null;

	private LServiceHelper _service = null;

	/**
	 * 父view把handler传给子view，便于通信
	 */
	private Handler handler = null;

	public ConjunctionListView(Context c)
	{
		super(c);
		_context = c;
	}

	public lwfprelatedentry[] getLwfprelatedentry()
	{
		return _rs;
	}

	/**
	 * 把form类传过来的数据给子view
	 * 
	 * @param _rs
	 */
	public void setLwfprelatedentry(lwfprelatedentry[] _rs)
	{
		this._rs = _rs;
	}

	/**
	 * 把父View的handler传给子view，子view的listView的每一项被点击时由handler发送message给
	 * Form
	 * 
	 * @param handler
	 */
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public View getView()
	{
		// Null until init has run, because the tab is created there.
		return ltab;
	}

	@Override
	public void init()
	{
		// Without a context nothing is built, and getView keeps returning null.
		if (_context != null)
		{
			try
			{
				// Each component is created only while its field is still null, so a second init
				// call reuses existing objects.
				if (ltab == null)
				{
					ltab = new LTabView(_context);
				}
				if (_service == null)
					_service = new LServiceHelper(_context);

				if (ltab != null)
				{
					// The title gets event value -1, the same value given to the close button
					// below, which onLTabViewClick treats as the close request.
					ltab.setTitle(-1, "关联件",
							22.0F,
							Color.parseColor("#0066ff"),
							3);
					ltab.setShowCloseButton(true);
					ltab.setCloseButtonEventValue(-1);

					// One fill-parent params object is shared by the tab and the list.
					LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					if (LP != null)
					{
						ltab.setLayoutParams(LP);
					}

					if (adapter == null)
					{
						adapter = new ConjunctionAdapter(_context);
					}

					if (_tlist == null)
					{
						_tlist = new LListView(_context);
					}

					if (_tlist != null)
					{
						if (LP != null)
						{
							_tlist.setLayoutParams(LP);
						}
						ltab.addView(_tlist);

						if (adapter != null)
						{
							_tlist.setAdapter(adapter);
						}
					}
				}

				regEvent(true);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void refresh()
	{
		// Does nothing until init has created the list and adapter and entries have been set; a
		// null entry array leaves the adapter's previous data in place.
		if (_tlist != null && adapter != null && _rs != null)
		{
			adapter.setData(_rs);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears each listener first and reattaches this object only when b is true, so
	 * regEvent(false) leaves both views with no listener.
	 */
	private void regEvent(boolean b)
	{
		if (ltab != null)
		{
			ltab.setOnLTabViewClickListener(null);
			if (b)
				ltab.setOnLTabViewClickListener(this);
		}
		if (_tlist != null)
		{
			_tlist.setOnLListViewClickListener(null);
			if (b)
				_tlist.setOnLListViewClickListener(this);
		}
	}

	@Override
	public void refreshByTime()
	{
	}

	@Override
	public FormParameter getFormParameter()
	{
		// Asks the host form for no title bar and a margin of 2 on each side.
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		fp.setBottom(2);
		fp.setTop(2);
		fp.setRight(2);
		fp.setLeft(2);
		return fp;
	}

	/**
	 * Leaves ltab and the handler untouched; the adapter's own OnDestroy is called before its
	 * reference is dropped.
	 */
	public void onDeStory()
	{
		_tlist = null;
		if (adapter != null)
		{
			adapter.OnDestroy();
			adapter = null;
		}
		_rs = null;
	}

	@Override
	public void onLTabViewClick(View v, View eventview, int eventValue)
	{
		if (eventview != null)
		{
			// -1 is the event value assigned to the close button in init; other tab events are
			// ignored.
			if (-1 == eventValue)
			{
				if (handler != null)
				{
					// 通知父view关闭关联件列表
					Message message = new Message();
					message.what = 111;
					if (handler != null)
					{
						handler.sendMessage(message);
					}
				}
			}
		}
	}

	@Override
	public void onLListViewClick(View v, Object obj, int position, boolean selected)
	{
		if (v != null)
		{

			if (_rs != null)
			{
				try
				{
					// The position indexes _rs directly; an out-of-range position throws, the
					// catch prints the trace, and no message is sent.
					String entryId = _rs[position].getrelatedentryid();
					if (handler != null)
					{
						// 通知父view显示所选关联件
						Message message = new Message();
						message.what = 110;
						message.obj = entryId;
						if (handler != null)
						{
							handler.sendMessage(message);
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
