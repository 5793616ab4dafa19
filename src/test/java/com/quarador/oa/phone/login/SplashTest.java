/*
 * Builds TransitionActivity2 and runs Robolectric's paused main looper by hand. launch() checks
 * that nothing has started at 2.9 s and that by 3.1 s the splash has finished and started its next
 * activity. The three launches in one test share the app's state, so the first goes to
 * GuideActivity and the next two go to MainActivity. Other tests cover leaving the splash early
 * and tapping the guide's last page.
 */
package com.quarador.oa.phone.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.czt.phone.quarador.R;
import com.quarador.oa.phone.GuideActivity;
import com.quarador.oa.phone.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher splash hands on to the guide on the first launch and to MainActivity after. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	private Intent launch()
	{
		Activity splash = Robolectric.buildActivity(TransitionActivity2.class).setup().get();
		// Idling 2900 ms and then 200 ms more brackets the hand-on: it must fire after 2.9 s and
		// no later than 3.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheGuideAndLaterLaunchesGoToMain()
	{
		assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
		// The second and third launches run in the same application, so whatever the first launch
		// records makes them skip the guide.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void backOnTheSplashOpensNothingAfterwards()
	{
		ActivityController<TransitionActivity2> splash = Robolectric.buildActivity(TransitionActivity2.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Back is pressed at 1 s. The full lifecycle then runs, and the looper idles 3 s more,
		// well past the delay, yet no activity may be started.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void theGuidesLastPageLeadsToMain()
	{
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guideviewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// Jumping to page 1 without animation and then idling lets the pager lay out that page, so
		// it becomes the pager's last child.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View last = pager.getChildAt(pager.getChildCount() - 1);
		last.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
