/*
 * Drives LoadDataManager.callService against StandInServer on loopback port 18080 and checks what
 * reaches the listener. It checks the order of the success, error and finished calls, that every
 * callback arrives on the main looper, and the fields of the reply beans. Each test starts and
 * resets the server first and stops it afterwards. A request is made to look synchronous by idling
 * the main looper in a poll loop until the listener notes "finished" for that path, so callbacks
 * posted to the main thread are delivered while the request runs elsewhere. The shared listener
 * keeps the last reply and error in fields that the assertions read.
 */
package com.quarador.android.loaddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quarador.LEAP.Base.Objects.EntityBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.AccountPaths;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadDataManagerTest
{
	/** What the listener heard, in order, and on which thread. */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Set only by onSuccess, so after a failing call it still holds the previous call's reply, or
	 * null if there was none.
	 */
	private Object reply;
	private Throwable error;
	/**
	 * Starts true and is ANDed on every callback, so a single callback off the main looper keeps
	 * it false for the rest of the test.
	 */
	private boolean allOnMain = true;

	private final LoadDataManager.OnRequestCallListener listener = new LoadDataManager.OnRequestCallListener()
	{
		@Override
		public void onSuccess(String key, String service, Object backValue)
		{
			// The note carries the service name, which the assertions expect to equal the path
			// passed to call; call's wait loop matches on this.
			note("success " + service);
			reply = backValue;
		}

		@Override
		public void onFinished(String key, String service)
		{
			note("finished " + service);
		}

		@Override
		public void onError(String key, String service, Throwable ex, boolean isOnCallback)
		{
			note("error " + service);
			error = ex;
		}
	};

	private void note(String what)
	{
		heard.add(what);
		allOnMain &= Looper.myLooper() == Looper.getMainLooper();
	}

	@Before
	public void startServer() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		// Reset comes after start, so every test begins from the server's reset state rather than
		// from what an earlier test left.
		StandInServer.reset();
	}

	@After
	public void stopServer()
	{
		StandInServer.stop();
	}

	private EntityBean call(String path, EntityBean params) throws InterruptedException
	{
		// Targets the loopback port that startServer opened.
		return call("http://127.0.0.1:18080/", path, params);
	}

	private EntityBean call(String baseUrl, String path, EntityBean params) throws InterruptedException
	{
		// The key is null, and the listener never reads it; the call returns at once and results
		// come back only through listener.
		LoadDataManager.getInstance().callService(null, baseUrl, path, params, listener);
		// Waits up to 20 s. idle() runs the callbacks posted to the main looper, and the sleep
		// gives other threads time to work.
		long end = System.currentTimeMillis() + 20000;
		while (!heard.contains("finished " + path) && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A null reply casts to null; a reply that is not an EntityBean throws ClassCastException.
		return (EntityBean) reply;
	}

	private static EntityBean point(String lat, String lon)
	{
		// Takes latitude first, although maplon is set first; device and menutype are always 0.
		return new EntityBean().set("maplon", lon).set("maplat", lat).set("device", 0).set("menutype", 0);
	}

	@Test
	public void areaWeatherGivesTheAreasMenuOnTheMainThread() throws Exception
	{
		EntityBean back = call("appbase/appgetareaweather", point("39.832670", "116.46037"));

		// The exact list proves success comes before finished and that there was no error.
		assertEquals("[success appbase/appgetareaweather, finished appbase/appgetareaweather]", heard.toString());
		assertTrue(allOnMain);
		assertEquals("1", back.getString("restate"));
		EntityBean data = back.getBean("data");
		assertEquals("110000", data.getBean("area").getString("areaid"));
		assertEquals("晴", data.getBean("weahther").getString("weather"));
		assertEquals("http://127.0.0.1:18080/", data.getBean("menu").getString("kckpareaurl"));
		EntityBean[] first = data.getBean("menu").getBeans("data");
		EntityBean accident = first[0].getBeans("second")[0];
		assertEquals("com.quarador.oa.phone.plugins.home.accidentDeal.AccidentView", accident.getString("classorpath"));
		// The default 1 makes this fail if islogin is missing, so the key must be present and 0.
		assertEquals(0, (int) accident.getInt("islogin", 1));
	}

	@Test
	public void aPointOutsideEveryAreaGetsAnEmptyMenu() throws Exception
	{
		// For a point the server maps to no area, area is null but menu still holds an empty data
		// array.
		EntityBean data = call("appbase/appgetareaweather", point("31.23", "121.47")).getBean("data");

		assertNull(data.getBean("area"));
		assertEquals(0, data.getBean("menu").getBeans("data").length);
	}

	@Test
	public void validateTokenAcceptsTheIssuedTokenOnly() throws Exception
	{
		// Issues the token straight into the server's store, with no login request.
		String token = AccountPaths.issueToken(StandInServer.store(), "u1");

		assertEquals("1", call("appbase/appvalidatetoken", new EntityBean().set("userflag", "u1").set("token", token)).getString("restate"));
		// Cleared because the next call waits for the same "finished" note; without clearing, that
		// wait would end at once on the old entry.
		heard.clear();
		// A token with an extra leading character is rejected.
		assertEquals("0", call("appbase/appvalidatetoken", new EntityBean().set("userflag", "u1").set("token", "x" + token)).getString("restate"));
		heard.clear();
		// The right token under another userflag is rejected too.
		assertEquals("0", call("appbase/appvalidatetoken", new EntityBean().set("userflag", "u2").set("token", token)).getString("restate"));
	}

	@Test
	public void noServerGivesErrorThenFinished() throws Exception
	{
		int port;
		// Binding port 0 picks a free port, and closing the socket leaves that port with no
		// listener, so the request's connection fails.
		try (ServerSocket closed = new ServerSocket(0))
		{
			port = closed.getLocalPort();
		}

		call("http://127.0.0.1:" + port + "/", "appbase/appgetareaweather", point("39.83", "116.46"));

		assertEquals("[error appbase/appgetareaweather, finished appbase/appgetareaweather]", heard.toString());
		assertTrue(allOnMain);
		assertTrue(error != null);
	}

	@Test
	public void aPathTheServerLacksIsAnError() throws Exception
	{
		// Null params; the unknown path still produces error followed by finished.
		call("appbase/nosuchpath", null);

		assertEquals("[error appbase/nosuchpath, finished appbase/nosuchpath]", heard.toString());
	}

	@Test
	public void anExceptionInOnSuccessIsReportedAsOnCallbackError() throws Exception
	{
		final List<Boolean> onCallback = new ArrayList<Boolean>();
		LoadDataManager.getInstance().callService(null, "http://127.0.0.1:18080/", "appbase/appgetareaweather", point("39.83", "116.46"),
				new LoadDataManager.OnRequestCallListener()
				{
					public void onSuccess(String key, String service, Object backValue)
					{
						// Throwing here checks that the manager catches a listener's own exception
						// and reports it through onError.
						throw new IllegalStateException("from the listener");
					}

					public void onFinished(String key, String service)
					{
						// Notes a bare "finished", so this test needs its own wait loop below
						// instead of call.
						heard.add("finished");
					}

					public void onError(String key, String service, Throwable ex, boolean isOnCallback)
					{
						onCallback.add(isOnCallback);
					}
				});
		long end = System.currentTimeMillis() + 20000;
		while (!heard.contains("finished") && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Exactly one onError, and it carries isOnCallback true.
		assertEquals("[true]", onCallback.toString());
	}
}
