package com.quarador.android.loaddata;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Util.HttpResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 数据请求管理: posts an EntityBean as JSON to baseUrl + path on a background thread and hands the
 * server's JSON reply back, as an EntityBean, to the listener on the main thread.
 */
public class LoadDataManager
{
	private static final String TAG = "LoadDataManager";
	private static final int connectionTimeout = 20000;
	private static final int soTimeout = 40000;

	private static LoadDataManager instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized LoadDataManager getInstance()
	{
		if (instance == null)
		{
			instance = new LoadDataManager();
		}
		return instance;
	}

	/**
	 * 请求回调, called on the main thread: onSuccess or onError, then always onFinished.
	 * isOnCallback is true when the error was thrown by onSuccess itself.
	 */
	public interface OnRequestCallListener
	{
		void onSuccess(String key, String service, Object backValue);

		void onFinished(String key, String service);

		void onError(String key, String service, Throwable ex, boolean isOnCallback);
	}

	/**
	 * Sends params (null sends an empty object) and returns at once; the listener hears the
	 * whole reply (restate, redes, data, count).
	 */
	public void callService(final String key, final String baseUrl, final String path, final EntityBean params,
			final OnRequestCallListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				EntityBean reply = null;
				Throwable error = null;
				try
				{
					reply = post(baseUrl + path, params == null ? "{}" : JSONSerializer.getInstance().Serialize(params));
				}
				catch (Throwable e)
				{
					error = e;
				}
				final EntityBean backValue = reply;
				final Throwable ex = error;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						deliver(key, path, backValue, ex, listener);
					}
				});
			}
		}, TAG).start();
	}

	private void deliver(String key, String path, EntityBean backValue, Throwable ex, OnRequestCallListener listener)
	{
		try
		{
			if (ex != null)
			{
				listener.onError(key, path, ex, false);
			}
			else
			{
				try
				{
					listener.onSuccess(key, path, backValue);
				}
				catch (Throwable e)
				{
					Log.e(TAG, path, e);
					listener.onError(key, path, e, true);
				}
			}
		}
		finally
		{
			listener.onFinished(key, path);
		}
	}

	private EntityBean post(String url, String body) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(connectionTimeout);
		con.setReadTimeout(soTimeout);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		con.setDoOutput(true);
		HttpResult result = new HttpResult(con);
		try
		{
			OutputStream out = con.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (result.getStatus() != HttpResult.STATUS_SUCESS)
			{
				throw new IOException("HTTP " + result.getStatus() + " " + url);
			}
			String text = result.getResultAsString();
			Object reply = text == null ? null : JSONSerializer.getInstance().DeSerialize(text, EntityBean.class);
			if (!(reply instanceof EntityBean))
			{
				throw new IOException("unreadable reply from " + url);
			}
			return (EntityBean) reply;
		}
		finally
		{
			result.close();
		}
	}
}
