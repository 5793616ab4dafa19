/*
 * Base for a framework page: subclasses supply the Android view, the form parameters and the
 * refresh work, while the page forwards form actions (close, open, title, body) to
 * FrameworkManager with its own form level. Form methods act on level -1 until setFormLevel is
 * called. LF listeners are kept twice, in the page's own list and in a static list shared by all
 * pages, so a message sent from one page also reaches other pages' listeners. OnDestroy takes this
 * page's listeners out of the shared list.
 */
package com.quarador.android;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：每个页面继承它，由FrameworkManager放进一个Form(窗体)中显示。
 * 它不是android的View，显示的内容来自getView()。
 */
public abstract class LFView
{
	/** 所有页面注册的LF监听 */
	private static List<ILFMsgListener> _allLFListeners = new ArrayList<ILFMsgListener>();

	private Context _context = null;
	/**
	 * Holds this page's listeners without duplicates; each one is also in the shared static list.
	 */
	private List<ILFMsgListener> _lflisteners = new ArrayList<ILFMsgListener>();
	/** 所在窗体的层级，-1为不在窗体中 */
	private int _formLevel = -1;
	/** 由本页面打开的子窗体层级，-1为没有 */
	private int _childFormLevel = -1;
	private boolean _isChildView = false;
	private boolean _backKeyClose = true;

	public LFView(Context context)
	{
		_context = context;
	}

	public abstract void init();

	public abstract View getView();

	public abstract void refresh();

	public abstract void refreshByTime();

	public abstract FormParameter getFormParameter();

	public void OnDestroy()
	{
		// The shared list is cleaned before the own list is cleared; in the reverse order nothing
		// would be removed and these listeners would keep answering other pages' messages.
		_allLFListeners.removeAll(_lflisteners);
		_lflisteners.clear();
	}

	public Context getContext()
	{
		return _context;
	}

	public float getDensity()
	{
		return FrameworkManager.getInstance().getDensity();
	}

	/** 关闭本页面所在的窗体(先询问页面LFMsgCall(-10)) */
	public void closeForm()
	{
		FrameworkManager.getInstance().closeForm(_formLevel, true);
	}

	/** 在新窗体中打开一个页面 */
	public void showForm(LFView view)
	{
		FrameworkManager.getInstance().showNewForm(_context, view);
	}

	/** 关闭由本页面打开的子窗体 */
	public void closeChildForm(boolean callback)
	{
		// Only a child level above the page's own level is closed. Example: form 2 with child 3
		// closes level 3, while child -1 (none) does nothing, so this or an outer form is never
		// closed here.
		if(_childFormLevel > _formLevel)
			FrameworkManager.getInstance().closeForm(_childFormLevel, callback);
	}

	public void LSMsgCall(int msgtype, Object... params)
	{
		FrameworkManager.getInstance().LSMsgCall(msgtype, params);
	}

	public void addILSMsgListener(ILSMsgListener l)
	{
		FrameworkManager.getInstance().addILSMsgListener(l);
	}

	public void removeILSMsgListener(ILSMsgListener l)
	{
		FrameworkManager.getInstance().removeILSMsgListener(l);
	}

	/**
	 * 发送LF消息：先交给本页面自己的监听，再交给其他页面的监听；第一个非null的回答即为结果
	 */
	public Object LFMsgCall(int msgtype, Object... params)
	{
		// Starting from a copy puts the page's own listeners first and lets listeners be removed
		// during dispatch; other pages' listeners follow, skipping any already present.
		List<ILFMsgListener> list = new ArrayList<ILFMsgListener>(_lflisteners);
		for(ILFMsgListener l : _allLFListeners)
		{
			if(!list.contains(l))
				list.add(l);
		}
		for(ILFMsgListener l : list)
		{
			// A listener that returns null passes the message on; if every listener returns null,
			// the result is null.
			Object ret = l.onLFMsg(msgtype, params);
			if(null != ret)
				return ret;
		}
		return null;
	}

	public void addILFMsgListener(ILFMsgListener l)
	{
		// Null and repeated listeners are ignored, which keeps this page from adding a listener
		// twice to the shared list.
		if(null == l || _lflisteners.contains(l))
			return;
		_lflisteners.add(l);
		_allLFListeners.add(l);
	}

	public void removeILFMsgListener(ILFMsgListener l)
	{
		// Removes from both lists; a listener that is not present is left without effect.
		_lflisteners.remove(l);
		_allLFListeners.remove(l);
	}

	public void setShowtitle(boolean show)
	{
		FrameworkManager.getInstance().setFormShowTitle(_formLevel, show);
	}

	public void setTitleText(String txt)
	{
		FrameworkManager.getInstance().setFormTitleText(_formLevel, txt);
	}

	public void setShowSwitchButton(boolean show)
	{
		FrameworkManager.getInstance().setFormShowSwitchButton(_formLevel, show);
	}

	public LinearLayout getTitlebuttonContentView()
	{
		return FrameworkManager.getInstance().getFormTitlebuttonContentView(_formLevel);
	}

	public LinearLayout getBodyView()
	{
		return FrameworkManager.getInstance().getFormBodyView(_formLevel);
	}

	public int getFormLevel()
	{
		return _formLevel;
	}

	public void setFormLevel(int level)
	{
		_formLevel = level;
	}

	public void setChildFormLevel(int level)
	{
		_childFormLevel = level;
	}

	public void setChildView(boolean isChild)
	{
		_isChildView = isChild;
	}

	/** 定时刷新的间隔(毫秒)，大于0时窗体每隔该时间调用refreshByTime */
	public int getRefreshByTime()
	{
		// The default 0 means no timed refresh; subclasses override it to return a positive
		// interval.
		return 0;
	}

	public boolean getBackKeyClose()
	{
		return _backKeyClose;
	}

	public void setBackKeyClose(boolean close)
	{
		_backKeyClose = close;
	}
}
