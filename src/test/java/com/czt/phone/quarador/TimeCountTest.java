/*
 * Starts a 3-second countdown with 1-second ticks on a new button, then steps Robolectric's main
 * looper to check the button while it counts down and after it ends.
 */
package com.czt.phone.quarador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;

import com.quarador.oa.phone.util.TimeCount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The SMS resend button's countdown, with its colour and drawable from res/. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeCountTest {

	@Test
	public void countsDownGreyThenRestoresTheButton() {
		Button button = new Button(RuntimeEnvironment.getApplication());
		new TimeCount(3000, 1000, button, RuntimeEnvironment.getApplication()).start();
		// idle() runs only the tasks already due and does not move the clock, so these checks see
		// the state the countdown sets when it starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(button.isClickable());
		assertEquals(0xff808080, ((ColorDrawable) button.getBackground()).getColor());
		assertTrue(button.getText().toString().endsWith("秒"));

		// Four seconds is past the 3000 ms total, so the finish step has run and restored the
		// text, clickability and the res/ drawable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("重发验证码", button.getText().toString());
		assertTrue(button.isClickable());
		assertEquals(R.drawable.common_button_style,
				shadowOf(button.getBackground()).getCreatedFromResId());
	}
}
