/*
 * Exercises the page stack that LFActivity hosts: pages shown through FrameworkManager.showNewForm
 * or a page's showForm, closed by the title bar's close button, closeForm or the back key, and the
 * messages pages exchange. Page is a minimal LFView that records every message type it receives
 * and answers -10 with whatever its answer field holds, which decides whether a close goes ahead.
 * Further tests cover the double back press that leaves the app, settings and login users kept in
 * the database, and the cleanup that runs when the activity is destroyed. Each test builds a fresh
 * HostActivity, and tearDown destroys it unless the test already has.
 */
package com.quarador.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.database.LDBHelper;
import com.quarador.android.database.table.LoginUserInfo;
import com.quarador.android.database.table.MarkCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The form stack as LFActivity hosts it: pages shown by FrameworkManager, closed by button or back key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormStackTest
{
	public static class HostActivity extends LFActivity
	{
	}

	/** A page that shows one text and answers -10 with answer. */
	static class Page extends LFView implements ILFMsgListener
	{
		/**
		 * Text shown by the page's single TextView.
		 */
		final String text;
		/**
		 * Null until init runs; the tests read it right after showNewForm or showForm, so those
		 * calls run init before returning.
		 */
		TextView view;
		/**
		 * The reply to message -10; null and the string true both let the page close, while
		 * Boolean false keeps it open.
		 */
		Object answer = null;
		/**
		 * Every message type received, in order, so tests can check which message came first.
		 */
		final List<Integer> got = new ArrayList<Integer>();

		Page(Context c, String text)
		{
			super(c);
			this.text = text;
		}

		@Override public void init()
		{
			view = new TextView(getContext());
			view.setText(text);
			// The page listens to messages itself; a test that wants another page to receive one
			// removes this listener first.
			addILFMsgListener(this);
		}
		@Override public View getView() { return view; }
		@Override public void refresh() { }
		@Override public void refreshByTime() { }
		@Override public FormParameter getFormParameter() { return null; }

		@Override public Object onLFMsg(int msgtype, Object... params)
		{
			got.add(msgtype);
			// Only -10 gets the answer; every other type is recorded and answered with null.
			return -10 == msgtype ? answer : null;
		}
	}

	private ActivityController<HostActivity> controller;
	private HostActivity activity;

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown()
	{
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	private View closeButton()
	{
		// The close button lives in the main layout's title bar, not in the page, so it is found
		// through FrameworkManager.
		return FrameworkManager.getInstance().getMainLayout().findViewById(R.id.framework_quarador_form_titletop_title_close_btn);
	}

	@Test
	public void showNewFormOpensAPageOverTheBodyAndItsCloseButtonClosesIt()
	{
		Page page = new Page(activity, "第一页");
		// The first page shown over the body gets form level 0 and return value 0.
		assertEquals(0, FrameworkManager.getInstance().showNewForm(activity, page));
		assertTrue(page.view.isShown());
		assertEquals(0, page.getFormLevel());
		assertEquals("关闭", ((TextView) closeButton()).getText().toString());

		closeButton().performClick();
		// Clicking close asks the page first with -10, and with the null answer the page closes.
		assertEquals(Integer.valueOf(-10), page.got.get(0));
		assertFalse(page.view.isShown());
	}

	@Test
	public void aPageThatAnswersMinus10WithFalseStaysOpen()
	{
		Page page = new Page(activity, "填写中");
		page.answer = false;
		FrameworkManager.getInstance().showNewForm(activity, page);
		closeButton().performClick();
		// A false answer to -10 keeps the page shown.
		assertTrue(page.view.isShown());

		page.answer = "true";
		page.closeForm();
		assertFalse(page.view.isShown());
	}

	@Test
	public void aPageShownFromAPageOpensAboveItAndTheBackKeyClosesTheTopOne()
	{
		Page first = new Page(activity, "列表");
		Page second = new Page(activity, "详情");
		FrameworkManager.getInstance().showNewForm(activity, first);
		// A page opened from another page sits one level above it, here level 1.
		first.showForm(second);
		assertEquals(1, second.getFormLevel());
		assertTrue(second.view.isShown());

		// With two pages open, one back press closes only the top page and does not finish the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(second.view.isShown());
		assertTrue(first.view.isShown());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backPressedTwiceWithinTwoSecondsLeavesTheApp()
	{
		// With no page open, the first back press only shows a toast and arms a two-second window.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 2100 ms later the window has passed, so this press counts as a first press again; 1000
		// ms after that the next press lands within the window and finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anLFMessageFromOnePageReachesTheListenerOfAnotherUntilItIsDestroyed()
	{
		Page addCar = new Page(activity, "添加车辆");
		Page noNetwork = new Page(activity, "无网络");
		FrameworkManager.getInstance().showNewForm(activity, addCar);
		addCar.showForm(noNetwork);
		// Removing noNetwork's own listener leaves addCar's as the one that can answer, so the
		// message is seen to cross between pages.
		noNetwork.removeILFMsgListener(noNetwork);

		noNetwork.LFMsgCall(4372);
		assertEquals(Integer.valueOf(4372), addCar.got.get(0));

		// OnDestroy unregisters addCar's listener, so the second 4372 no longer reaches it and its
		// count stays at 1.
		addCar.OnDestroy();
		noNetwork.LFMsgCall(4372);
		assertEquals(1, addCar.got.size());
	}

	@Test
	public void theDatabaseKeepsSettingsAndLoginUsersThatFrameworkManagerReads()
	{
		FrameworkManager fm = FrameworkManager.getInstance();
		// Cleaning the cache on exit is on until it is set otherwise, and the setting is read back
		// from the database.
		assertTrue(fm.getCleanCacheOnExit(activity));
		fm.setCleanCacheOnExit(activity, false);
		assertFalse(fm.getCleanCacheOnExit(activity));

		LoginUserInfo user = new LoginUserInfo();
		user.setId("u1");
		user.setUserName("zhangsan");
		user.setCreattime(new Date());
		// The user row has to exist before the lock password and auto-login are set; for a user
		// with no row, lisi here, the lock password reads back as 0.
		LDBHelper.create(activity, LoginUserInfo.class, user);
		fm.setLockPassword(activity, "zhangsan", 1234);
		fm.setAutoLogin(activity, "zhangsan", 1);
		assertEquals(1234, fm.getLockPassword(activity, "zhangsan"));
		assertEquals(1, fm.getAutoLogin(activity, "zhangsan"));
		assertEquals(0, fm.getLockPassword(activity, "lisi"));
	}

	@Test
	public void aLockPasswordAndAutoLoginAreKeptBeforeAnyActivityHasSetItsLayout()
	{
		// leaving the activity drops the manager: the next one has no main layout yet
		controller.pause().stop().destroy();
		// After the destroy the manager has no main layout, yet settings for a user are still
		// written to and read from the database.
		FrameworkManager fm = FrameworkManager.getInstance();
		LoginUserInfo user = new LoginUserInfo();
		user.setId("u2");
		user.setUserName("lisi");
		user.setCreattime(new Date());
		LDBHelper.create(activity, LoginUserInfo.class, user);
		fm.setLockPassword(activity, "lisi", 4321);
		fm.setAutoLogin(activity, "lisi", 1);
		assertEquals(4321, fm.getLockPassword(activity, "lisi"));
		assertEquals(1, fm.getAutoLogin(activity, "lisi"));
	}

	@Test
	public void leavingTheActivityCleansMarkCacheOlderThanAMonthAndItsFiles() throws Exception
	{
		// Three marks: two dated two months back, one of type 2 whose caches field is the path of
		// a real file, and one new; destroying the activity leaves only the new one, deletes that
		// file and clears the main layout.
		Calendar old = Calendar.getInstance();
		old.add(Calendar.MONTH, -2);
		File cached = File.createTempFile("cache", ".jpg");
		addMark(1, old.getTime(), "输入一");
		addMark(2, old.getTime(), cached.getAbsolutePath());
		addMark(1, new Date(), "输入二");

		controller.pause().stop().destroy();

		List<MarkCache> left = LDBHelper.query(activity, MarkCache.class, LDBHelper.getQueryBuilder(activity, MarkCache.class).prepare());
		assertEquals(1, left.size());
		assertEquals("输入二", left.get(0).getCaches());
		assertFalse(cached.exists());
		assertNull(FrameworkManager.getInstance().getMainLayout());
	}

	/**
	 * Creates one MarkCache row with the given type, creation time and caches text.
	 */
	private void addMark(int type, Date time, String caches)
	{
		MarkCache mc = new MarkCache();
		mc.setType(type);
		mc.setCreattime(time);
		mc.setCaches(caches);
		LDBHelper.create(activity, MarkCache.class, mc);
	}
}
