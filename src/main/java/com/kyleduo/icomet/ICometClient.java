package com.kyleduo.icomet;

import android.util.Log;

import com.kyleduo.icomet.message.Message;
import com.kyleduo.icomet.message.MessageInputStream;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The push client, one for the process: it subscribes to one channel of the push server with a
 * long-lived HTTP GET (http://host:port/url?cname=&seq=&token=) whose endless reply carries one JSON
 * {@link Message} a line, and hands the messages to the ICometCallback.
 * <p>
 * prepare() takes the server, callbacks and the channel (asked of the ChannelAllocator); connect()
 * opens the stream and tells iConnCallback.onSuccess(), or, when it can't, onFail() (on a thread of
 * its own) and throws; comet() starts reading on a thread of its own; stopComet() stops reading and
 * stopConnect() closes the stream. Every message goes to onMsgArrived, and a "data" message's content
 * also to onDataMsgArrived; "error" messages go to onErrorMsgArrived only, and a line that is no
 * message to onMsgFormatError. When the stream ends unasked, iConnCallback hears onDisconnect() and is
 * asked onReconnect(count): true lets the client connect again by itself (onReconnectSuccess(count)),
 * false leaves it to the caller.
 */
public class ICometClient {

	private static final String TAG = "ICometClient";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int RECONNECT_DELAY = 2000;

	private static ICometClient instance;

	private ICometConf conf;
	private String url;
	private HttpURLConnection connection;
	private MessageInputStream input;
	private Thread cometThread;
	private Thread readerThread;
	private boolean stopped;

	private ICometClient() {
	}

	public static synchronized ICometClient getInstance() {
		if (instance == null) {
			instance = new ICometClient();
		}
		return instance;
	}

	public synchronized void prepare(ICometConf conf) throws IOException {
		if (conf.host == null || conf.port == null || conf.url == null || conf.iCometCallback == null
				|| conf.channelAllocator == null) {
			throw new IllegalArgumentException("host, port, url, iCometCallback and channelAllocator must be set");
		}
		this.conf = conf;
		Channel channel = conf.channelAllocator.allocate();
		url = "http://" + conf.host + ":" + conf.port + "/" + conf.url + "?cname="
				+ URLEncoder.encode(channel.cname, "UTF-8") + "&seq=" + channel.seq + "&token="
				+ (channel.token == null ? "" : URLEncoder.encode(channel.token, "UTF-8"));
	}

	/** Opens the stream; the messages wait in it until comet() reads them. */
	public void connect() throws IOException {
		synchronized (this) {
			stopped = false;
		}
		try {
			open();
		} catch (IOException e) {
			fail(e.toString());
			throw e;
		}
		if (conf.iConnCallback != null) {
			conf.iConnCallback.onSuccess();
		}
	}

	private synchronized void open() throws IOException {
		if (conf == null) {
			throw new IOException("not prepared");
		}
		closeConnection();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(0);
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			con.disconnect();
			throw new IOException("HTTP " + con.getResponseCode() + " " + url);
		}
		connection = con;
		input = new MessageInputStream(con.getInputStream());
		Log.i(TAG, "connected " + url);
	}

	/** onFail is told on a thread of its own, which has no Looper. */
	private void fail(final String reason) {
		final IConnCallback callback = conf == null ? null : conf.iConnCallback;
		if (callback != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					callback.onFail(reason);
				}
			}, TAG + " fail").start();
		}
	}

	/** Starts reading the open stream, unless it is read already. */
	public synchronized void comet() {
		if (input == null || cometThread != null) {
			return;
		}
		if (readerThread != null) {
			cometThread = readerThread;
			return;
		}
		final MessageInputStream in = input;
		cometThread = new Thread(new Runnable() {
			@Override
			public void run() {
				read(in);
			}
		}, TAG + " comet");
		readerThread = cometThread;
		cometThread.start();
	}

	private void read(MessageInputStream in) {
		ICometCallback callback = conf.iCometCallback;
		while (true) {
			Message msg;
			try {
				msg = in.readMessage();
			} catch (JsonParseException e) {
				callback.onMsgFormatError();
				continue;
			} catch (Exception e) {
				msg = null;
			}
			if (msg == null || !isReading(in)) {
				break;
			}
			if (Message.TYPE_ERROR.equals(msg.type)) {
				callback.onErrorMsgArrived(msg);
				continue;
			}
			callback.onMsgArrived(msg);
			if (Message.TYPE_DATA.equals(msg.type) && msg.content != null && msg.content.length() > 0) {
				callback.onDataMsgArrived(msg.content);
			}
		}
		synchronized (this) {
			if (!isReading(in)) {
				return;
			}
			cometThread = null;
			closeConnection();
		}
		Log.i(TAG, "stream ended " + url);
		IConnCallback connCallback = conf.iConnCallback;
		if (connCallback == null) {
			return;
		}
		connCallback.onDisconnect();
		for (int count = 1; connCallback.onReconnect(count); count++) {
			try {
				Thread.sleep(RECONNECT_DELAY * count);
				if (!reopen()) {
					return;
				}
				connCallback.onReconnectSuccess(count);
				return;
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				Log.i(TAG, "reconnect " + count + ": " + e);
			}
		}
	}

	private synchronized boolean reopen() throws IOException {
		if (stopped) {
			return false;
		}
		open();
		return true;
	}

	private synchronized boolean isReading(MessageInputStream in) {
		if (in == input && cometThread == Thread.currentThread()) {
			return true;
		}
		if (readerThread == Thread.currentThread()) {
			readerThread = null;
		}
		return false;
	}

	public synchronized void stopComet() {
		cometThread = null;
	}

	public void stopConnect() {
		boolean open;
		synchronized (this) {
			open = connection != null;
			stopped = true;
			cometThread = null;
			closeConnection();
		}
		if (open && conf.iConnCallback != null) {
			conf.iConnCallback.onStop();
		}
	}

	private void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
		input = null;
		readerThread = null;
	}
}
