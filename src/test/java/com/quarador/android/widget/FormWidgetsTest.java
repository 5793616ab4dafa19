/*
 * Tests the framework's form widgets on a Page shown through FrameworkManager.showNewForm, in a
 * HostActivity built before each test and destroyed after it. Touch is simulated with hand-built
 * MotionEvent sequences (swipe) and performClick, and queued main-looper work runs only when a
 * test idles the looper. The select-view test also starts StandInServer and points Global at it,
 * then checks that the code values are fetched once and reused by a second view. The drawing test
 * uses native graphics so pixel colours can be read from offscreen bitmaps. HostActivity, Page and
 * swipe are also used by FormWidgetsExample.
 */
package com.quarador.android.widget;

import static com.quarador.android.widget.ImageHost.find;
import static com.quarador.android.widget.ImageHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFActivity;
import com.quarador.android.Global;
import com.quarador.android.LFView;
import com.quarador.android.database.table.LCodeValue;
import com.quarador.android.widget.lviewpage.FragmentView;
import com.quarador.android.widget.lviewpage.LViewPager;
import com.quarador.android.widget.lviewpage.OnCurrentViewPagerSelectedListener;
import com.quarador.android.widget.lviewpage.SwitchBtnParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/** The framework's form controls on a page that an LFActivity hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormWidgetsTest
{
	/**
	 * Adds nothing to LFActivity; it only gives Robolectric a concrete activity that can host a
	 * Page.
	 */
	public static class HostActivity extends LFActivity
	{
	}

	/** A page showing the given controls one under the other. */
	public static class Page extends LFView
	{
		/**
		 * Stored by the constructor and added to body only in init; getView returns null until
		 * init has run.
		 */
		private final View[] views;
		private LinearLayout body;

		public Page(Context c, View... views)
		{
			super(c);
			this.views = views;
		}

		@Override public void init()
		{
			body = new LinearLayout(getContext());
			body.setOrientation(LinearLayout.VERTICAL);
			// Height 0 with weight 1 gives every control an equal share of the page's height.
			for (View v : views)
				body.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		@Override public View getView() { return body; }
		@Override public void refresh() { }
		@Override public void refreshByTime() { }
		/**
		 * This page has no form parameters.
		 */
		@Override public FormParameter getFormParameter() { return null; }
	}

	private ActivityController<HostActivity> controller;
	private HostActivity activity;

	@Before
	public void setUp()
	{
		// setup() takes the activity through create, start and resume, so it has a window before
		// showNewForm is called.
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown()
	{
		// Takes the activity back down through its lifecycle so the next test starts with a new
		// one.
		controller.pause().stop().destroy();
	}

	private void show(View... views)
	{
		FrameworkManager.getInstance().showNewForm(activity, new Page(activity, views));
	}

	@Test
	public void anEditBoxTakesAndShowsItsValueAndReportsFocus()
	{
		LEditTextView edit = new LEditTextView(activity);
		edit.setTitle("车牌号");
		LEditTextView other = new LEditTextView(activity);
		show(edit, other);
		final List<Boolean> focus = new ArrayList<Boolean>();
		edit.setOnLEditTextViewFocusChangeListener(new OnLEditTextViewFocusChangeListener() {
			@Override public void onLEditTextViewFocusChange(View v, boolean hasFocus) { focus.add(hasFocus); }
		});

		edit.setValue("京A12345");
		// The real EditText is the first child of the edit view's third child; the test depends on
		// that layout.
		EditText box = (EditText) ((ViewGroup) edit.getChildAt(2)).getChildAt(0);
		assertTrue(box.isShown());
		assertEquals("京A12345", box.getText().toString());
		// getValue reflects text typed into the box after setValue.
		box.setText("京B54321");
		assertEquals("京B54321", edit.getValue());

		box.requestFocus();
		((ViewGroup) other.getChildAt(2)).getChildAt(0).requestFocus();
		// Moving focus from this box to the other view's box reports true first and false last;
		// events in between are not checked.
		assertEquals(true, focus.get(0));
		assertEquals(false, focus.get(focus.size() - 1));

		// read-only: the box takes no focus, so no typing
		edit.setReadOnly(true);
		// requestFocus returns false because a read-only box cannot take focus.
		assertFalse(box.requestFocus());
	}

	/** A tree row of the adapter's own making: the expander shows on a node with children only. */
	static class Tree extends LTreeViewAdapter
	{
		Tree(Context c) { super(c); }
		/**
		 * Row 0 is passed true, the node with children, and has no parent; row 1 is a leaf with id
		 * 2 under parent 1.
		 */
		@Override public ViewGroup getView(int position) { return position == 0 ? getView(true, "1", null, "交警支队") : getView(false, "2", "1", "张三"); }
		@Override public Object getItem(int position) { return null; }
		@Override public int getCount() { return 2; }
	}

	@Test
	public void theTreeAdapterShowsTheExpanderOfANodeWithChildrenAndTellsItsListenerOfChanges()
	{
		Tree tree = new Tree(activity);
		ViewGroup org = tree.getView(0);
		ViewGroup man = tree.getView(1);
		show(org, man);
		// Each row carries its LTreeData as its tag.
		assertTrue(org.getTag() instanceof LTreeData);
		assertTrue(org.getChildAt(0).isShown());
		// Child 0 is the expander: shown for the node with children and hidden for the leaf.
		assertFalse(man.getChildAt(0).isShown());

		final int[] told = {0};
		tree.setListener(new LTreeViewNotifyChangedListener() {
			@Override public void onNotifyChanged() { told[0]++; }
		});
		tree.notifyDataSetChanged();
		// After OnDestroy the listener is no longer told, so the count stays at 1.
		tree.OnDestroy();
		tree.notifyDataSetChanged();
		assertEquals(1, told[0]);
	}

	/** A quick horizontal swipe over v by dx pixels. */
	public static void swipe(View v, float dx)
	{
		// Starts at 80% of the width for a left swipe and at 20% for a right one, so the stroke
		// stays over v; for width 1000 and dx -300 it goes down at 800, moves through 740, 680,
		// 620, 560, 500 and lifts at 500.
		float x = dx < 0 ? v.getWidth() * 0.8f : v.getWidth() * 0.2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Every event shares downTime t, so together they form one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 10 ms apart and an up at 60 ms make the stroke short and quick.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		// A second of clock lets the settling scroll finish and its callbacks run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void theFlipperPagesBySwipeBothWaysAndReportsATapOnThePageShown()
	{
		LViewFlipper flipper = new LViewFlipper(activity);
		for (String t : new String[] { "第一页", "第二页", "第三页" })
		{
			TextView page = new TextView(activity);
			page.setText(t);
			flipper.addItem(page);
		}
		show(flipper);
		final List<String> got = new ArrayList<String>();
		flipper.setOnLViewFlipperChangeListener(new LViewFlipper.OnLViewFlipperChangeListener() {
			@Override public void onLViewFlipperChange(View f, View child, int position) { got.add(position + ((TextView) child).getText().toString()); }
		});
		flipper.setOnLViewFlipperClickListener(new LViewFlipper.OnLViewFlipperClickListener() {
			@Override public void onLViewFlipperClick(View f, View child, int position, float x, float y) { got.add("tap" + position); }
		});

		// Left, left, right moves through pages 0→1→2→1; each change reports its position and the
		// page's text.
		swipe((View) flipper.getCurrentView().getParent(), -300);
		swipe((View) flipper.getCurrentView().getParent(), -300);
		swipe((View) flipper.getCurrentView().getParent(), 300);
		View item = (View) flipper.getCurrentView().getParent();
		long t = SystemClock.uptimeMillis();
		// A down and an up 2 px apart and 50 ms later count as a tap, reported with the current
		// position 1.
		item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 52, 51, 0));
		assertEquals("[1第二页, 2第三页, 1第二页, tap1]", got.toString());
		assertEquals("第二页", ((TextView) flipper.getCurrentView()).getText().toString());
	}

	/** A page of the tab pager: one text, its lifecycle calls noted in calls. */
	static class Fragment extends FragmentView
	{
		final String text;
		/**
		 * Shared with the test, which records page creations and selections in the same list.
		 */
		final List<String> calls;

		Fragment(String text, List<String> calls) { this.text = text; this.calls = calls; }
		@Override public void onCreate() { calls.add("create " + text); }
		@Override public View onCreateView(Context context)
		{
			TextView v = new TextView(context);
			v.setText(text);
			return v;
		}
	}

	@Test
	public void theTabPagerPagesByTabAndBySwipeAndMarksTheTabSelected()
	{
		final List<String> calls = new ArrayList<String>();
		LViewPager pager = new LViewPager(activity);
		for (String t : new String[] { "事故", "车辆", "保险" })
			pager.addSwitchBtn(new SwitchBtnParam(t, new Fragment(t + "页", calls)));
		// Called after all three tabs are added.
		pager.createView();
		pager.setCurrentViewPagerSelectedListener(new OnCurrentViewPagerSelectedListener() {
			@Override public void onViewPageScrollStateChanged(int state) { }
			@Override public void onViewPageScrolled(int position, float offset, int pixels) { }
			@Override public void onViewPageSelected(int position) { calls.add("selected " + position); }
		});
		show(pager);
		shadowOf(Looper.getMainLooper()).idle();
		// Draws once offscreen so work the pager does while drawing runs before the assertions;
		// the idle after it runs anything that posted.
		pager.draw(new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		View page = activity.getWindow().getDecorView();
		assertTrue(text(page, "事故页") != null);

		((View) text(page, "保险").getParent()).performClick();
		// Clicking the tab's parent view scrolls to page 2, and a second of clock completes the
		// scroll.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(text(page, "保险页") != null);
		// The selected tab's text is 0xFF0000FF and an unselected tab's is 0xFF666666.
		assertEquals(0xFF0000FF, text(page, "保险").getCurrentTextColor());
		assertEquals(0xFF666666, text(page, "事故").getCurrentTextColor());

		// A swipe of 300 px to the right moves back one page, from 2 to 1.
		swipe(pager.getJazzyViewPager(), 300);
		assertEquals(1, pager.getJazzyViewPager().getCurrentItem());
		assertEquals(0xFF0000FF, text(page, "车辆").getCurrentTextColor());
		// containsAll checks only that these entries are present, not their order or how many
		// times they occur.
		assertTrue(calls.containsAll(java.util.Arrays.asList("create 事故页", "create 车辆页", "create 保险页", "selected 2", "selected 1")));
	}

	@Test
	public void theViewPagerPagesBySwipeAndBySelection()
	{
		// Fully qualified: this is the widget package's own LViewPager, not the tab pager from
		// lviewpage.
		com.quarador.android.widget.LViewPager pager = new com.quarador.android.widget.LViewPager(activity);
		for (String t : new String[] { "第一页", "第二页", "第三页" })
		{
			TextView page = new TextView(activity);
			page.setText(t);
			pager.addItem(page);
		}
		final List<String> got = new ArrayList<String>();
		pager.setOnLViewPagerSelectedListener(new com.quarador.android.widget.LViewPager.OnLViewPagerSelectedListener() {
			@Override public void onLViewPagerSelected(View v, int position) { got.add(position + ((TextView) v).getText().toString()); }
		});
		show(pager);
		shadowOf(Looper.getMainLooper()).idle();

		// The swipe goes to the pager's first child, which receives the touch events.
		swipe(pager.getChildAt(0), -300);
		// setSelected(2) moves straight to the third page and reports it to the listener.
		pager.setSelected(2);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The swipe and the selection each report exactly once.
		assertEquals("[1第二页, 2第三页]", got.toString());
		assertTrue(text(activity.getWindow().getDecorView(), "第三页") != null);
	}

	/** Clicks the select view and waits for its pop-up; the pop-up's item named item is chosen. */
	private static void choose(LSelectView select, String item) throws InterruptedException
	{
		// The latest pop-up before the click is remembered, so a pop-up left by an earlier choose
		// is not mistaken for the new one.
		android.widget.PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		select.performClick();
		android.widget.PopupWindow pop = null;
		// Polls up to 100 times at 50 ms, about 5 s, until a different pop-up appears.
		for (int i = 0; i < 100 && (pop == null || pop == before); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		// Fails if no new pop-up appeared in time or if it is not showing.
		assertTrue(pop != before && pop.isShowing());
		text(pop.getContentView(), item).performClick();
	}

	@Test
	public void aSelectViewFillsFromTheServerOnceThenFromTheLocalTableAndShowsTheChosenValue() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		// Global is pointed at the reset server before the select views are created and load their
		// values.
		Global.getInstance().setServerUrl(StandInServer.url());
		try
		{
			LSelectView first = new LSelectView(activity);
			first.setCodeTypeName("accidenttype");
			LSelectView second = new LSelectView(activity);
			second.setCodeTypeName("accidenttype");
			show(first, second);
			final List<String> changes = new ArrayList<String>();
			first.setOnLSelectViewChangeListener(new LSelectView.OnLSelectViewChangeListener() {
				@Override public void onLSelectViewChange(View view, String oldvalue, String newvalue, Object data) {
					changes.add(newvalue + " " + ((LCodeValue) data).getOrderid());
				}
			});

			choose(first, "双车事故");
			assertEquals("双车事故", first.getText().toString());
			// The listener receives the chosen LCodeValue as data, and the test checks its
			// orderid.
			assertEquals("[双车事故 2]", changes.toString());
			choose(second, "多车事故");
			assertEquals("多车事故", second.getText().toString());
			// Only one code-value request reached the server for both views, so the second view
			// filled from the local table.
			assertEquals(1, com.quarador.oa.phone.plugins.home.HomeMenu.calls("LEAP getCodeValues2"));
		}
		finally
		{
			// In finally so Global is torn down and the port is freed even when an assertion
			// fails.
			Global.getInstance().onDistory();
			StandInServer.stop();
		}
	}

	/** The view as it draws itself, laid out on a page. */
	private static Bitmap drawn(View v)
	{
		// Needs the view laid out, because Bitmap.createBitmap throws on a zero width or height.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theListRowsShowTheirTypesIconAndALableItsDefaultImages()
	{
		LListViewGWBLView row = new LListViewGWBLView(activity);
		LLableView lable = new LLableView(activity);
		lable.setText("附件");
		lable.setTitleImageVisibility(View.VISIBLE);
		lable.setEndImageVisibility(View.VISIBLE);
		show(row, lable);
		ImageView icon = find(row, ImageView.class);
		Set<Integer> icons = new HashSet<Integer>();
		// Type 9 lies outside 0 to 5.
		for (int type : new int[] { 0, 1, 2, 3, 4, 5, 9 })
		{
			row.setData(type, "关于事故快处的通知", "交警支队", "2016-11-01");
			shadowOf(Looper.getMainLooper()).idle();
			// Checks that the icon is laid out before drawn() is called on it.
			assertTrue(icon.getWidth() > 0);
			// The centre pixel stands for the icon's colour for each type.
			icons.add(drawn(icon).getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
		}
		// six colours: type 9 falls back to type 0's
		assertEquals(6, icons.size());
		// No type may leave the icon's centre transparent.
		assertFalse(icons.contains(0));

		Bitmap ends = drawn(lable);
		// Pixels 8 px in from each edge at mid-height sample the title image and the end image.
		assertEquals(0xFF1565C0, ends.getPixel(8, lable.getHeight() / 2));
		assertEquals(0xFF43A047, ends.getPixel(lable.getWidth() - 8, lable.getHeight() / 2));
	}
}
