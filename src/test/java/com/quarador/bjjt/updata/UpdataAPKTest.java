/*
 * Robolectric tests of UpdataAPK's version check against StandInServer. The runner uses a plain
 * Application, and the check is built as MainActivity builds it. In one test the offer dialog's
 * positive button must lead to an install intent whose file has the same bytes as the server's
 * stored APK. In the other, a stored version of 1 must bring no dialog at all. await here only
 * polls the main looper, and each test asserts afterwards.
 */
package com.quarador.bjjt.updata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdataAPKTest
{
	private Activity activity;

	@Before
	public void setUp() throws Exception
	{
		// Started before reset, and stopped again in tearDown after every test.
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		StandInServer.stop();
	}

	/** As MainActivity.checkVersion calls it. */
	private void checkVersion()
	{
		// The base URL is written out rather than taken from StandInServer.url(), so it has to
		// name the address and port the server started on.
		new UpdataAPK(activity, "事故快处", "http://127.0.0.1:18080/", "kckpdecanrest/lbcp_getAppVersion/", "arg1").checkVersion();
	}

	/**
	 * Unlike the car tests' await, a timeout returns silently, and the caller's next assertion
	 * reports the failure.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception
	{
		checkVersion();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());

		// Accepting the offer starts the download; the test waits until an activity start has been
		// recorded.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file path, and its bytes must equal the APK file held in the
		// store.
		byte[] downloaded = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		assertArrayEquals(StandInServer.store().file("apk/quarador-2.apk"), downloaded);
	}

	@Test
	public void noOfferWhenTheServerHasNoNewerVersion() throws Exception
	{
		JsonObject stored = StandInServer.store().table("appversions").get(0).getAsJsonObject();
		// The first appversions row gets version 1 before the check, so the server has no newer
		// version to report.
		stored.addProperty("appversion", 1);

		checkVersion();
		// Absence cannot be awaited. After the server has logged the request, the main looper is
		// idled 50 times, 10 ms apart, so a late reply would have shown its dialog before the null
		// check.
		await(() -> StandInServer.logLines().toString().contains("lbcp_getAppVersion"));
		for (int i = 0; i < 50; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
