/*
 * Drives LPopButtonGroupView inside a Robolectric activity. It adds one button (id 1) and one
 * pop-up item (id 7), then taps the pop button to show the item. The test checks that taps on the
 * item and on an enabled button reach the group's click listener, in order, while opening the
 * pop-up and tapping a disabled button do not.
 */
package com.quarador.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** LPopButtonGroupView: a bar of buttons with a pop button that opens the pop-up items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LPopButtonGroupViewTest
{
	@Test
	public void thePopUpItemAnswersItsClickAndADisabledButtonDoesNot()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LPopButtonGroupView bar = new LPopButtonGroupView(activity);
		activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90));
		bar.addButtonView(1, "确 定");
		bar.addPopItemView(7, "更多");
		final List<View> clicked = new ArrayList<View>();
		bar.setOnLPopButtonGroupViewClickListener(new LPopButtonGroupView.OnLPopButtonGroupViewClickListener() {
			@Override
			public void onLPopButtonGroupViewClick(View view, View v) {
				clicked.add(v);
			}
		});
		// Idling the main looper runs any work the adds posted, so the pop button's visibility
		// reflects the added item before it is asserted.
		shadowOf(Looper.getMainLooper()).idle();

		View item = bar.getPopViewAt(0);
		assertFalse(item.isShown());
		// the pop button, shown once there is an item, opens the pop-up
		View popButton = bar.getChildAt(1);
		assertEquals(View.VISIBLE, popButton.getVisibility());
		popButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(item.isShown());
		// Opening the pop-up does not reach the listener: the list stays empty until the item
		// itself is tapped.
		assertTrue(clicked.isEmpty());

		item.performClick();
		assertEquals(1, clicked.size());
		assertEquals(7, clicked.get(0).getId());

		// A disabled button's click adds nothing, so the count stays at 1. After re-enabling, the
		// next click lands at index 1 of the list with id 1.
		bar.setButtonEnabled(1, false);
		bar.findViewById(1).performClick();
		assertEquals(1, clicked.size());
		bar.setButtonEnabled(1, true);
		bar.findViewById(1).performClick();
		assertEquals(1, clicked.get(1).getId());
	}
}
