package com.quarador.oa.phone.plugins.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.Form;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.home.HomeViewTest;
import com.quarador.bjjt.login.LoginView;
import com.quarador.bjjt_lib.R;
import com.quarador.oa.phone.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The app's window as a user starts it, in Beijing (a location fix that the device's geocoder
 * names, see HomeViewTest.PlaceGeocoder), with its home menu loaded from the stand-in server, and
 * the steps a user takes on it. Test classes using it run with that geocoder shadow.
 */
public class HomeMenu
{
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final BaseApplication app;

	public HomeMenu() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("北京市");
		place.setLocality("北京市");
		place.setPostalCode("100006");
		place.setAddressLine(0, "北京市东城区东长安街");
		HomeViewTest.PlaceGeocoder.places = Collections.singletonList(place);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9087);
		location.setLongitude(116.3975);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		await("the home menu", () -> menu().getCount() > 0);
	}

	/** Ends the window as AccountTest does (MainActivity.onDestroy would end the process). */
	public void close() throws Exception
	{
		controller.pause().stop();
		Method release = FrameworkManager.class.getDeclaredMethod("onDestroy");
		release.setAccessible(true);
		release.invoke(FrameworkManager.getInstance());
		StandInServer.stop();
	}

	private ListView menu()
	{
		return ((PullToRefreshListView) activity.findViewById(R.id.homePullToRefreshList)).getRefreshableView();
	}

	/** Taps the home menu's row of that name. */
	public void open(String name)
	{
		ListView list = menu();
		for (int i = 0; i < list.getCount(); i++)
		{
			if (name.equals(((EntityBean) list.getAdapter().getItem(i)).getString("name", null)))
			{
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	/** On the login form (opened by a row that needs a login): logs in as the seeded car owner. */
	public void logIn() throws InterruptedException
	{
		assertTrue(top() instanceof LoginView);
		((EditText) find(R.id.loginUserName)).setText("wang5");
		((EditText) find(R.id.loginPassword)).setText("secret1");
		tap(R.id.loginBtn);
		await("the login", () -> app.getLoginInfo() != null && !(top() instanceof LoginView));
	}

	/** The page of the form on top (closed forms are hidden), or null. */
	public static LFView top()
	{
		Form form = null;
		for (int level = 0; FrameworkManager.getInstance().getForm(level) != null; level++)
			if (FrameworkManager.getInstance().getForm(level).getVisibility() == View.VISIBLE)
				form = FrameworkManager.getInstance().getForm(level);
		return form == null ? null : form.getLFView();
	}

	public static View find(int id)
	{
		View view = top().getView().findViewById(id);
		assertNotNull("no view " + id + " on " + top().getClass().getSimpleName(), view);
		return view;
	}

	public static String text(int id)
	{
		return ((TextView) find(id)).getText().toString();
	}

	public static void tap(View view)
	{
		assertTrue(view.isShown());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(int id)
	{
		tap(find(id));
	}

	public static void await(String what, BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the toast that the action brings and returns its text. */
	public static String toastAfter(Runnable action) throws InterruptedException
	{
		ShadowToast.reset();
		action.run();
		await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
