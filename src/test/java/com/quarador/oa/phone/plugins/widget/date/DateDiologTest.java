/*
 * Tests the date picker dialog under Robolectric. Each test builds a dialog on a host activity and
 * shows it. It finds the wheels by a depth-first search of the window's views and turns them with
 * synthetic touch drags. It then taps buttons found by their label. Every handed-back date lands
 * in one list through a shared listener, so the assertions compare that list's text.
 */
package com.quarador.oa.phone.plugins.widget.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.main.R;
import com.quarador.android.widget.FormWidgetsTest;
import com.quarador.bjjt.widget.pickview.lib.OnWheelChangedListener;
import com.quarador.bjjt.widget.pickview.lib.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The app's date picker: wheels turned by a drag, 确定 and 取消. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateDiologTest
{
	private Activity activity;
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty list.
	 */
	private final List<String> dates = new ArrayList<String>();
	private final DateDiolog.OnDateSetListener listener = new DateDiolog.OnDateSetListener() {
		@Override public void onDateSet(DateLayout view, String date) { dates.add(date); }
	};

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(FormWidgetsTest.HostActivity.class).setup().get();
	}

	/**
	 * Visits a view before its children, in child order, so wheel indexes follow the layout order.
	 */
	private static List<View> find(View v, Class<?> type, List<View> found)
	{
		if (type.isInstance(v))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	private static View button(DateDiolog d, String text)
	{
		for (View v : find(d.getWindow().getDecorView(), TextView.class, new ArrayList<View>()))
			if (text.equals(((TextView) v).getText().toString()))
				return v;
		// A missing label fails the test and names the button it looked for.
		throw new AssertionError("no " + text);
	}

	/** Drags the wheel by the given number of items (up is positive: the next items come in). */
	private static void drag(WheelView wheel, int items)
	{
		// One item is taken as a fifth of the wheel's height. For a 200-pixel wheel and items 2,
		// the touch starts at y 100 and moves in four 20-pixel steps to y 20.
		float unit = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 4; i++)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, y - items * unit * i / 4, 0));
		// The drag ends at the last move point 100 ms after the down, so the release adds no extra
		// distance.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y - items * unit, 0));
	}

	private DateDiolog shown(DateDiolog d)
	{
		d.show();
		// Runs the tasks queued on the main looper, so the dialog's show work is done before its
		// views are searched.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void confirmHandsBackTheDateTheWheelsWereTurnedTo()
	{
		DateDiolog d = shown(new DateDiolog(activity, R.style.framework_quarador_alertdialog, listener, 2024, 1, 28));
		List<View> wheels = find(d.getWindow().getDecorView(), WheelView.class, new ArrayList<View>());
		assertEquals(3, wheels.size());
		drag((WheelView) wheels.get(1), 1);
		drag((WheelView) wheels.get(2), 2);

		button(d, "确定").performClick();
		// The list's text holds one date, so confirm reported exactly once.
		assertEquals("[2024-02-29]", dates.toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void theTimeTypeAddsHourAndMinuteAndCancelHandsBackNothing()
	{
		DateDiolog d = shown(new DateDiolog(activity, listener, DateDiolog.DATE_TYPE_STATE_TIME));
		// The values are set after the dialog is shown, and confirm still reports them.
		d.setDefaultData(2023, 12, 31, 23, 30);
		List<View> wheels = find(d.getWindow().getDecorView(), WheelView.class, new ArrayList<View>());
		assertEquals(5, wheels.size());
		button(d, "确定").performClick();
		assertEquals("[2023-12-31 23:30]", dates.toString());

		d = shown(new DateDiolog(activity, listener, DateDiolog.DATE_TYPE_STATE_TIME));
		button(d, "取消").performClick();
		assertFalse(d.isShowing());
		// The count is still the one date from the first dialog, so cancel reported nothing.
		assertEquals(1, dates.size());
	}

	@Test
	public void theConstructorWithAnHourAndMinuteHandsBackThatTime()
	{
		DateDiolog d = shown(new DateDiolog(activity, R.style.framework_quarador_alertdialog, listener, 2024, 1, 28, 9, 30));
		assertEquals(5, find(d.getWindow().getDecorView(), WheelView.class, new ArrayList<View>()).size());
		button(d, "确定").performClick();
		assertEquals("[2024-01-28 09:30]", dates.toString());
	}

	@Test
	public void aWheelsChangeListenerHearsEachNewItemOfADrag()
	{
		DateDiolog d = shown(new DateDiolog(activity, R.style.framework_quarador_alertdialog, listener, 2024, 3, 10));
		WheelView days = (WheelView) find(d.getWindow().getDecorView(), WheelView.class, new ArrayList<View>()).get(2);
		final List<String> heard = new ArrayList<String>();
		days.addChangingListener(new OnWheelChangedListener() {
			@Override public void onChanged(WheelView wheel, int oldValue, int newValue) { heard.add(oldValue + ">" + newValue); }
		});
		drag(days, -2);
		// A drag of two items reports two steps, each with its old and new index.
		assertEquals("[9>8, 8>7]", heard.toString());
		// The day wheel's items are text, and the current one begins with the day number.
		assertTrue(days.getAdapter().getItem(days.getCurrentItem()).startsWith("08"));
	}
}
