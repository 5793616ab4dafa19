/*
 * Runs HomeView, the home tab, inside a small LFActivity against StandInServer, with Android's
 * location and geocoder services fed by the test. The shadow geocoder names one Beijing place for
 * every point; fix() sends a location through LocationManager, which starts the tab's area,
 * weather and menu request. A framework listener records each message number broadcast, so tests
 * can see a logout. A stored login is put in preferences before the tab starts, and the tests then
 * watch the token check that follows.
 */
package com.quarador.bjjt.home;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.calls;
import static com.quarador.oa.phone.plugins.home.HomeMenu.open;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFActivity;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.LoginView;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt_lib.R;
import com.quarador.oa.phone.plugins.home.useGuide.UseGuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.AccountPaths;
import standin.StandInServer;

/**
 * The home tab as MenuView puts it into the app's window: a location fix (Android's location and
 * geocoder services, set here), the area/weather/menu call to the stand-in server, the menu rows,
 * and the stored login checked against the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeViewTest.PlaceGeocoder.class)
public class HomeViewTest {

	/** The place that the device's geocoder service names for every point. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Static so the shadow can see it; setUp replaces it with a single place before each test.
		 */
		public static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as available, so the app asks it for an address.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults, so any location resolves to the same place.
			return places;
		}
	}

	/** The app's window (MainActivity is an LFActivity) with the home tab in its body, as MenuView adds it. */
	public static class Host extends LFActivity {
		/**
		 * Package-private so list() can reach the tab's views.
		 */
		HomeView home;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			home = new HomeView(this);
			home.init();
			getBodyView().addView(home.getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
	}

	private BaseApplication app;
	private ActivityController<Host> controller;
	/**
	 * Filled by listener with every message number FrameworkManager broadcasts; used to see
	 * whether a logout message was sent.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	private final ILSMsgListener listener = new ILSMsgListener() {
		@Override
		public Object onLSMsg(int msg, Object... objs) {
			messages.add(msg);
			return null;
		}
	};

	@Before
	public void setUp() throws Exception {
		// Resetting the store keeps users, tokens and call counts from leaking between tests.
		StandInServer.start(0);
		StandInServer.reset();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Points the app at the test server; the first test later checks the tab kept this URL.
		app.setBaseServerUrl(StandInServer.url());
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("北京市");
		place.setLocality("北京市");
		place.setPostalCode("100006");
		place.setAddressLine(0, "北京市东城区东长安街");
		// Set before any activity starts, so the first geocoder lookup already sees it.
		PlaceGeocoder.places = Collections.singletonList(place);
		FrameworkManager.getInstance().addILSMsgListener(listener);
	}

	@After
	public void tearDown() {
		// closing the window ends the framework's forms and listeners, as in the app
		if (controller != null) {
			// Runs the lifecycle down in order, which ends the framework's forms and listeners.
			controller.pause().stop().destroy();
		}
		StandInServer.stop();
	}

	private Host start() {
		// setup() runs create, start and resume, so the tab has begun its startup work when this
		// returns.
		controller = Robolectric.buildActivity(Host.class).setup();
		return controller.get();
	}

	private void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Gives the location a current timestamp.
		location.setTime(System.currentTimeMillis());
		// Delivers the location to every listener registered with LocationManager; with none
		// registered, nothing happens.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	private static ListView list(Host host) {
		// The pull-to-refresh wrapper holds the actual ListView, which is what carries the rows.
		return ((PullToRefreshListView) host.home.getView().findViewById(R.id.homePullToRefreshList)).getRefreshableView();
	}

	/** Starts the tab, gives it a fix in Beijing and waits for the menu. */
	private Host loaded() throws Exception {
		final Host host = start();
		fix(39.9087, 116.3975);
		// Waits up to 10 seconds for the adapter to have rows, which means the server reply was
		// applied.
		await("the menu", 10000, () -> list(host).getCount() > 0);
		return host;
	}

	@Test
	public void oneFixLoadsCityWeatherAndTheTwoLevelMenu() throws Exception {
		Host host = loaded();
		assertEquals("北京市", ((TextView) host.home.getView().findViewById(R.id.homeCity)).getText().toString());
		assertEquals("晴\n12℃~24℃", ((TextView) host.home.getView().findViewById(R.id.homeWeather)).getText().toString());
		ListView list = list(host);
		// Headers and their items share one flat list: row 0 is a first-level header with its item
		// part gone, and row 1 is an item with its header title gone.
		assertEquals(10, list.getCount());
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("事故处理", ((TextView) header.findViewById(R.id.firstTiele)).getText().toString());
		assertEquals(View.GONE, header.findViewById(R.id.secondLayout).getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("事故快处", ((TextView) row.findViewById(R.id.secondTitle)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.firstTiele).getVisibility());
		assertEquals(com.czt.phone.quarador.R.drawable.beijing_ico01, shadowOf(((ImageView) row.findViewById(R.id.secondImage)).getBackground()).getCreatedFromResId());
		// the fix went to the server and into the application
		assertTrue(StandInServer.logLines().toString().contains("\"maplat\":\"39.9087\""));
		assertEquals("39.9087", app.getLatitude());
		assertEquals("北京市东城区东长安街", app.getAddress());
		assertEquals("北京市", app.getAddressbean().city);
		// 110000 comes from the server's reply to the request, not from the geocoder, which gave
		// only names and postal code 100006.
		assertEquals("110000", app.getAreaid());
		assertEquals(StandInServer.url(), app.getServerUrl());
		// the location client stopped after its first fix: a later fix asks nothing
		fix(39.95, 116.40);
		// Gives any request a moment to start, then runs anything posted to the main thread before
		// the count is read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// One call in total: the second location triggered nothing.
		assertEquals(1, calls("appbase/appgetareaweather"));
	}

	@Test
	public void pullingDownLoadsTheMenuAgain() throws Exception {
		Host host = loaded();
		PullToRefreshListView pull = (PullToRefreshListView) host.home.getView().findViewById(R.id.homePullToRefreshList);
		long t = SystemClock.uptimeMillis();
		// The press is at y 50; moves run from 70 to 430 in steps of 40, ten in all, and the
		// release is at 450, a 400-pixel pull. Every event uses the same time t.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 70; y <= 450; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
		TextView label = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		// The label changes to the loading text as soon as the pull is released.
		assertEquals("正在载入...", label.getText().toString());
		// The refresh calls the server again only after a new location, since the client stopped
		// after its first one.
		fix(39.91, 116.40);
		// Done when the second call has happened and the pull header has gone.
		await("the menu again", 10000, () -> calls("appbase/appgetareaweather") == 2 && !label.isShown());
	}

	@Test
	public void aRowOpensThePageItsClassPathNames() throws Exception {
		Host host = loaded();
		// 事故处理 is a header row, and opening it opens no form.
		open(list(host), "事故处理");
		assertNull(top());
		// A row opens the page named by its class path; 使用指南 names UseGuideView.
		open(list(host), "使用指南");
		assertTrue(top() instanceof UseGuideView);
	}

	@Test
	public void aLoginRowOpensLoginViewWhenLoggedOut() throws Exception {
		Host host = loaded();
		assertNull(app.getLoginInfo());
		// 事故快处 needs a login, so with no session it opens LoginView instead.
		open(list(host), "事故快处");
		assertTrue(top() instanceof LoginView);
	}

	@Test
	public void theStoredLoginIsRestoredAndKeptWhileItsTokenIsValid() throws Exception {
		// issueToken records a valid token for driver01 in the store; the login is in preferences
		// before the tab starts, so startup restores it.
		EntityBean login = storedLogin("driver01", AccountPaths.issueToken(StandInServer.store(), "driver01"));
		loaded();
		// The tab checks the token once after it loads.
		await("the token check", 10000, () -> calls("appbase/appvalidatetoken") == 1);
		assertEquals(login.getString("token"), app.getToken());
		assertEquals("driver01", app.getLoginInfo().getBean("userinfo").getString("userflag"));
		// A valid token sends no broadcast at all.
		assertTrue(messages.isEmpty());
	}

	@Test
	public void aRefusedTokenLogsOut() throws Exception {
		// The store never issued this token, so the server refuses it.
		storedLogin("driver01", "stale-token");
		loaded();
		// Waits for 4374 among the broadcasts; the session is cleared by then.
		await("the logout message", 10000, () -> messages.contains(4374));
		assertNull(app.getLoginInfo());
		assertNull(app.getToken());
	}

	private EntityBean storedLogin(String userflag, String token) {
		EntityBean userinfo = new EntityBean();
		userinfo.set("userflag", userflag);
		EntityBean login = new EntityBean();
		login.set("token", token);
		login.set("userinfo", userinfo);
		// Uses the same loginInfo key that AccountTest finds cleared after logout.
		PrefUtils.setString(app, "loginInfo", JSONSerializer.getInstance().Serialize(login));
		return login;
	}

	@Test
	public void aServerThatIsDownGivesTheFailureToast() throws Exception {
		// Stopped before the tab starts, so the request after the location fails.
		StandInServer.stop();
		start();
		fix(39.9087, 116.3975);
		// Polls the latest toast until it shows the load-failure message, for up to 10 seconds.
		await("the failure toast", 10000, () -> "数据加载失败，请检查网络是否连接".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noNetworkGivesItsToastAndNoLocating() throws Exception {
		// A null active network means the device reports no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		// With no network, the tab never registers for location updates.
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void noNetworkLeavesNoLoadingDialogOverTheTab() throws Exception
	{
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		shadowOf(Looper.getMainLooper()).idle();
		// getLatestDialog returns the last dialog created; the test needs one created during
		// startup and not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
