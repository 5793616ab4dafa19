package com.quarador.oa.phone.plugins.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.Form;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.home.HomeViewTest;
import com.quarador.bjjt.login.LoginView;
import com.quarador.oa.phone.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/**
 * The app's window as a user starts it, against the stand-in server, and the steps a user takes on
 * its pages. Located in Beijing (a location fix that the device's geocoder names, see
 * HomeViewTest.PlaceGeocoder), its home menu loads from the server: test classes using that run
 * with that geocoder shadow.
 */
public class HomeMenu
{
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final BaseApplication app;
	/** How far the test has read the server's log. */
	private int logRead;

	/** The window without a location fix (its home menu does not load). */
	public HomeMenu() throws Exception
	{
		this(true);
	}

	/** reset false: the app opens again on the server's present data (not the data files'). */
	private HomeMenu(boolean reset) throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		if (reset)
			StandInServer.reset();
		// a phone with its storage card in (the image caches and the camera's pictures go there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		app = (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * The window with the device at that address in Beijing (the place's postal code stands for
	 * Baidu's city code: Beijing's, the app's default city), once its home menu has loaded.
	 */
	public HomeMenu(String address) throws Exception
	{
		this(address, true);
	}

	public HomeMenu(String address, boolean reset) throws Exception
	{
		this(reset);
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("北京市");
		place.setLocality("北京市");
		place.setPostalCode("131");
		place.setAddressLine(0, address);
		HomeViewTest.PlaceGeocoder.places = Collections.singletonList(place);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(39.9087);
		location.setLongitude(116.3975);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		await("the home menu", () -> menu().getCount() > 0);
	}

	/**
	 * Ends the window: MainActivity.onDestroy would end the process; of it, the next test needs
	 * LFActivity's release of the forms and message listeners.
	 */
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
		open(menu(), name);
	}

	/** Taps the row of that name (a heading's name is its "first") in a home menu list. */
	public static void open(ListView menu, String name)
	{
		for (int i = 0; i < menu.getCount(); i++)
		{
			EntityBean row = (EntityBean) menu.getAdapter().getItem(i);
			if (name.equals(row.getString("name", row.getString("first", null))))
			{
				menu.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	/** On the login form (opened by a row that needs a login): logs in as the seeded car owner. */
	public static void logIn() throws InterruptedException
	{
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertTrue(top() instanceof LoginView);
		type(R.id.loginUserName, "wang5");
		type(R.id.loginPassword, "secret1");
		tap(R.id.loginBtn);
		await("the login", () -> app.getLoginInfo() != null && !(top() instanceof LoginView));
	}

	/** The page of the form on top (closed forms are hidden), or null: the window's tabs show. */
	public static LFView top()
	{
		Form form = null;
		for (int level = 0; FrameworkManager.getInstance().getForm(level) != null; level++)
			if (FrameworkManager.getInstance().getForm(level).getVisibility() == View.VISIBLE)
				form = FrameworkManager.getInstance().getForm(level);
		return form == null ? null : form.getLFView();
	}

	/** The view on the page on top, or on the window's tabs. */
	public static View find(int id)
	{
		LFView top = top();
		View view = top == null ? FrameworkManager.getInstance().getMainLayout().findViewById(id) : top.getView().findViewById(id);
		assertNotNull("no view " + id + " on " + (top == null ? "the tabs" : top.getClass().getSimpleName()), view);
		return view;
	}

	public static String text(int id)
	{
		return ((TextView) find(id)).getText().toString();
	}

	public static void type(int id, String text)
	{
		((EditText) find(id)).setText(text);
	}

	/** A tap: only a shown and enabled view answers it. */
	public static void tap(View view)
	{
		assertTrue("not shown: " + view, view.isShown());
		assertTrue("disabled: " + view, view.isEnabled());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tap(int id)
	{
		tap(find(id));
	}

	/** Waits for done (a server's reply handled, say) for up to 20 s. */
	public static void await(String what, BooleanSupplier done) throws InterruptedException
	{
		await(what, 20000, done);
	}

	/** Waits for done while the main looper runs its work, its clock going on as time passes. */
	public static void await(String what, long millis, BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void awaitTop(Class<?> page) throws InterruptedException
	{
		await(page.getSimpleName(), () -> page.isInstance(top()));
	}

	/** Waits for the toast that the action brings and returns its text. */
	public static String toastAfter(Runnable action) throws InterruptedException
	{
		ShadowToast.reset();
		action.run();
		await("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the positive (or only) button of the dialog on top and returns its message. */
	public static String confirmDialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View tips = dialog.findViewById(R.id.tips_txt_msg);
		String message = ((TextView) (tips != null ? tips : dialog.findViewById(R.id.txt_msg))).getText().toString();
		View button = dialog.findViewById(R.id.tips_btn_confirm);
		if (button == null || !button.isShown())
			button = dialog.findViewById(tips != null ? R.id.tips_btn_pos : R.id.btn_pos);
		tap(button);
		return message;
	}

	/**
	 * Taps the view and picks text from the list that it pops up, once the list shows it. A list
	 * whose rows have not come from the server yet pops up without them: the user closes it and
	 * taps again.
	 */
	public static void pick(int id, String text) throws InterruptedException
	{
		ListView[] list = new ListView[1];
		int[] row = { -1 };
		tap(id);
		await(text + " to pick", () -> {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			list[0] = popup == null || !popup.isShowing() ? null : (ListView) popup.getContentView().findViewById(R.id.listview);
			for (int i = 0; list[0] != null && i < list[0].getCount(); i++)
				if (text.equals(list[0].getAdapter().getItem(i)))
					row[0] = i;
			if (list[0] != null && row[0] < 0)
			{
				popup.dismiss();
				tap(id);
			}
			return row[0] >= 0;
		});
		list[0].performItemClick(null, row[0], row[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of the pull-to-refresh view on top once it shows that many rows. */
	public static ListView rows(int id, int count) throws InterruptedException
	{
		await(count + " rows", () -> {
			View pull = top() == null ? null : top().getView().findViewById(id);
			ListView list = pull == null ? null : ((PullToRefreshListView) pull).getRefreshableView();
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() > 0;
		});
		return ((PullToRefreshListView) find(id)).getRefreshableView();
	}

	/** The row at position of a list, scrolled into sight. */
	public static View row(ListView list, int position)
	{
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void tapRow(ListView list, int position)
	{
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many calls to path the server answered. */
	public static int calls(String path)
	{
		int n = 0;
		for (String line : StandInServer.logLines())
			if (line.startsWith(path + " "))
				n++;
		return n;
	}

	/** Group 1 of the next match of pattern in the server's log (an SMS, a picture code). */
	public String fromLog(String pattern) throws InterruptedException
	{
		Pattern p = Pattern.compile(pattern);
		String[] found = new String[1];
		await(pattern, () -> {
			List<String> lines = StandInServer.logLines();
			for (int i = logRead; i < lines.size(); i++)
			{
				Matcher m = p.matcher(lines.get(i));
				if (m.find())
				{
					found[0] = m.group(1);
					logRead = i + 1;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
