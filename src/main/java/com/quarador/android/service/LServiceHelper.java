package com.quarador.android.service;

import android.content.Context;

import com.quarador.android.Global;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Calls a method of the LEAP service (Global's client) and waits for its answer. Its callers call
 * it on the UI thread, where Android forbids the network, so the call itself runs on a thread of its
 * own.
 */
public class LServiceHelper
{
	private Context _context = null;

	public LServiceHelper(Context context)
	{
		_context = context;
	}

	/** The answer as type, or null when the call fails or the helper is destroyed. */
	public Object call(final String method, final Class<?> type, final Object... args)
	{
		if (_context == null)
			return null;
		FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>()
		{
			@Override
			public Object call()
			{
				return Global.getInstance().call(method, type, args);
			}
		});
		new Thread(task, "LServiceHelper_" + method).start();
		try
		{
			return task.get();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void OnDestroy()
	{
		_context = null;
	}
}
