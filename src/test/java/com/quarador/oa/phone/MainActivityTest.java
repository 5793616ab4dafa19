/*
 * Each test starts MainActivity through Robolectric and drives it as a user or the framework
 * would. Tab taps swap the body page. A page opened from the second tab sits over the body until
 * the back key closes it. LSMsgCall messages on FrameworkManager change the orientation, theme or
 * font. tearDown releases the FrameworkManager and Global singletons so the next test starts
 * fresh. The last test checks that the default uncaught-exception handler writes a log file under
 * the app's root directory on external storage.
 */
package com.quarador.oa.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.bjjt.login.LoginView;
import com.quarador.oa.phone.font.FontStyle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** MainActivity as the app starts it: the menu, its tabs, pages opened over the body, its LS messages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** MainActivity.onDestroy ends the process, so the framework's state is released as LFActivity.onDestroy would. */
	@After
	public void tearDown() throws Exception
	{
		// This is called by reflection with setAccessible(true) because the test cannot call it
		// directly. Without it, forms and message listeners from one test would stay on the
		// singleton in the next test.
		Method destroy = FrameworkManager.class.getDeclaredMethod("onDestroy");
		destroy.setAccessible(true);
		destroy.invoke(FrameworkManager.getInstance());
		Global.getInstance().onDistory();
	}

	/**
	 * Searches the view tree depth first for the first TextView whose text equals the argument
	 * exactly. Returns null when no view matches.
	 */
	private TextView text(View root, String text)
	{
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private View root()
	{
		return activity.getWindow().getDecorView();
	}

	@Test
	public void theMenuShowsTwoTabsAndATapSwapsThePage()
	{
		// Tab labels are found by their text. The clickable tab cell is each label's parent, which
		// is why the clicks below go to getParent().
		TextView accident = text(root(), "事故处理");
		TextView mine = text(root(), "我的");
		assertTrue(accident.isShown());
		assertTrue(mine.isShown());
		// A third label is in the tree but is not shown.
		assertFalse(text(root(), "维修").isShown());
		assertTrue(activity.findViewById(R.id.homePullToRefreshList).isShown());
		// The login row is not in the hierarchy until its tab is chosen, so tab pages are swapped
		// in and out rather than only hidden.
		assertNull(activity.findViewById(R.id.loginInfoL));

		((View) mine.getParent()).performClick();
		assertTrue(activity.findViewById(R.id.loginInfoL).isShown());
		assertNull(activity.findViewById(R.id.homePullToRefreshList));
		// The chosen tab's text turns #00A7FF and the other tab's text turns #666666.
		assertEquals(Color.parseColor("#00A7FF"), mine.getCurrentTextColor());
		assertEquals(Color.parseColor("#666666"), accident.getCurrentTextColor());

		((View) accident.getParent()).performClick();
		assertTrue(activity.findViewById(R.id.homePullToRefreshList).isShown());
		assertEquals(Color.parseColor("#00A7FF"), accident.getCurrentTextColor());
	}

	@Test
	public void aPageOpenedFromTheMenuComesOverTheBodyAndTheBackKeyClosesIt()
	{
		((View) text(root(), "我的").getParent()).performClick();
		activity.findViewById(R.id.loginInfoL).performClick();

		// Form level 0 is the first form opened over the body, and the login row opens LoginView
		// there.
		LoginView login = (LoginView) FrameworkManager.getInstance().getForm(0).getLFView();
		assertTrue(login.getView().isShown());

		// onKeyDown is called directly. The back key closes the top form and does not finish the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(login.getView().isShown());
		assertTrue(activity.findViewById(R.id.loginInfoL).isShown());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void orientationMessageTurnsTheScreen()
	{
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// The value "1" requests landscape and "0" leaves the orientation unspecified. A call with
		// no value keeps it unspecified and does not finish the activity.
		FrameworkManager.getInstance().LSMsgCall(1, "screenState", "1");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		FrameworkManager.getInstance().LSMsgCall(1, "screenState", "0");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		FrameworkManager.getInstance().LSMsgCall(1, "screenState");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void themeMessageStoresTheThemeAndRestarts()
	{
		// The themeId is stored in the app's SharedPreferences file. isFinishing shows that the
		// activity ends itself so it can restart with the new theme.
		FrameworkManager.getInstance().LSMsgCall(2, "themeId", "2");
		assertEquals(2, activity.getSharedPreferences(Global.getInstance().getSPName(), Context.MODE_PRIVATE).getInt("themeId", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fontMessageSwitchesToTheSongTypefaceAndRestarts()
	{
		// The default font gives no typeface. After fontId 2, Global holds font type 2 and
		// FontStyle returns a typeface.
		assertNull(new FontStyle(activity).getTypeface());
		FrameworkManager.getInstance().LSMsgCall(3, "fontId", "2");
		assertEquals(2, Global.getInstance().getFontType());
		assertNotNull(new FontStyle(activity).getTypeface());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anUncaughtExceptionIsWrittenUnderTheAppsRootDir() throws Exception
	{
		// The installed default handler is called directly rather than by throwing, so the test
		// thread survives. Exactly one file must appear in the errorlog folder, and it must
		// contain the exception's message.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("测试异常"));
		File[] logs = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.appRootDir) + "/errorlog").listFiles();
		assertEquals(1, logs.length);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("测试异常"));
	}
}
