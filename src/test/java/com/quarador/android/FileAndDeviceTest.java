/*
 * Drives FrameworkManager's file and device calls from an activity built with Robolectric,
 * checking the intents the activity starts, the files left on external storage and the messages
 * its listener receives. setUp starts StandInServer and clears its store, builds HostActivity,
 * points the manager at the quarador app directory and records every listener message into one
 * list that the assertions compare. Each test runs against that shared state: files are fetched
 * from the server's files/ path, intents are read back from the activity's shadow, and broadcast
 * or activity results are fed in by hand. tearDown destroys the activity unless a test already
 * has, then stops the server.
 */
package com.quarador.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** FrameworkManager's file and device calls, as an LFActivity hosts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileAndDeviceTest
{
	/**
	 * An empty LFActivity subclass, so Robolectric has a concrete activity class to build and
	 * drive through its lifecycle.
	 */
	public static class HostActivity extends LFActivity
	{
	}

	private ActivityController<HostActivity> controller;
	private HostActivity activity;
	/**
	 * Each entry is one listener call flattened to [type, param1, param2, ...], so a whole
	 * exchange can be checked with one assertEquals against nested lists.
	 */
	private final List<List<Object>> messages = new ArrayList<List<Object>>();
	private final FrameworkManager fm = FrameworkManager.getInstance();

	@Before
	public void setUp() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
		// Files then land under external storage in quarador/, the same root that appFile builds
		// its paths from.
		FrameworkManager.getInstance().setAppdir("quarador");
		FrameworkManager.getInstance().addILSMsgListener((type, params) -> {
			List<Object> message = new ArrayList<Object>();
			message.add(type);
			message.addAll(Arrays.asList(params));
			messages.add(message);
			// The listener answers null; these tests only record what arrives.
			return null;
		});
	}

	@After
	public void tearDown()
	{
		// Tests that leave the app themselves have already destroyed the activity, and destroying
		// it twice is skipped here.
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
		StandInServer.stop();
	}

	private File appFile(String path)
	{
		return new File(Environment.getExternalStorageDirectory(), "quarador/" + path);
	}

	@Test
	public void aFileOpensFromItsUrlThroughTheCache() throws Exception
	{
		// Without this mapping the shadowed MimeTypeMap knows no pdf extension, and the view
		// intent below could not carry application/pdf.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		byte[] first = "%PDF-1 指南".getBytes(StandardCharsets.UTF_8);
		StandInServer.store().putFile("docs/guide.pdf", first);
		String url = StandInServer.url() + "files/docs/guide.pdf";

		// openFile downloads the URL into quarador/doc/guide.pdf and starts ACTION_VIEW on that
		// local file, not on the URL.
		assertTrue(fm.openFile(activity, url, "doc", "guide.pdf"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals(appFile("doc/guide.pdf"), new File(view.getData().getPath()));
		assertArrayEquals(first, Files.readAllBytes(appFile("doc/guide.pdf").toPath()));

		// the cached copy opens while it is there; cleared, the file is fetched again
		StandInServer.store().putFile("docs/guide.pdf", "%PDF-2".getBytes(StandardCharsets.UTF_8));
		// The server now holds %PDF-2, yet the bytes on disk are still the first ones, so openFile
		// used the cached copy without fetching again.
		assertTrue(fm.openFile(activity, url, "doc", "guide.pdf"));
		assertArrayEquals(first, Files.readAllBytes(appFile("doc/guide.pdf").toPath()));
		fm.clearFileCache(activity, "doc", "guide.pdf");
		assertFalse(appFile("doc/guide.pdf").exists());
		// After clearFileCache, getFile fetches again and returns the local path, and the file now
		// holds the server's newer bytes.
		assertEquals(appFile("doc/guide.pdf").getPath(), fm.getFile(activity, url, "doc", "guide.pdf"));
		assertEquals("%PDF-2", new String(Files.readAllBytes(appFile("doc/guide.pdf").toPath()), StandardCharsets.UTF_8));

		// a file the server doesn't have opens nothing and leaves nothing
		shadowOf(activity).clearNextStartedActivities();
		// A URL the server has no file for makes openFile return false, start no activity and
		// leave no partial file behind.
		assertFalse(fm.openFile(activity, StandInServer.url() + "files/docs/none.pdf", "doc", "none.pdf"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(appFile("doc/none.pdf").exists());
	}

	@Test
	public void leavingTheAppCleansTheFileCacheButItsSystemDirectoryWhenSetSo() throws Exception
	{
		// With cleaning off, leaving the app keeps the cached doc/a.pdf.
		fm.setCleanCacheOnExit(activity, false);
		appFile("doc").mkdirs();
		Files.write(appFile("doc/a.pdf").toPath(), new byte[] { 1 });
		exitByBackKey();
		assertTrue(appFile("doc/a.pdf").exists());

		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
		// The app directory is set again after the restart so the cleaning that runs on exit works
		// in the same quarador/ root that appFile checks.
		FrameworkManager.getInstance().setAppdir("quarador");
		FrameworkManager.getInstance().setCleanCacheOnExit(activity, true);
		appFile("System").mkdirs();
		Files.write(appFile("System/keep.db").toPath(), new byte[] { 2 });
		exitByBackKey();
		// With cleaning on, the whole doc directory goes, while System and the file in it are
		// kept.
		assertFalse(appFile("doc").exists());
		assertTrue(appFile("System/keep.db").exists());
	}

	/**
	 * Two back presses with no looper time between them fall inside the double-press window, so
	 * the second one finishes the activity; the lifecycle is then run to destroy so that the
	 * cleanup on leaving actually happens.
	 */
	private void exitByBackKey()
	{
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void aPhoneCallAndAnSmsAreHandedToTheSystemAndTheSmsResultComesBack() throws Exception
	{
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// hasSimCard follows the SIM state that TelephonyManager reports: absent gives false,
		// ready gives true.
		assertFalse(fm.hasSimCard(activity));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(fm.hasSimCard(activity));

		fm.callPhone(activity, "122");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:122"), call.getData());

		// With the last argument true, the message is handed to the SMS app through ACTION_SENDTO
		// with the text in sms_body rather than sent.
		fm.sendMessage(activity, "12122", "京A12345 事故", true);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:12122"), sms.getData());
		assertEquals("京A12345 事故", sms.getStringExtra("sms_body"));

		// With false it is sent directly through SmsManager, whose shadow keeps the destination,
		// text and sent PendingIntent.
		fm.sendMessage(activity, "12122", "已到达", false);
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("12122", sent.getDestinationAddress());
		assertEquals("已到达", sent.getText());
		// Firing the sent PendingIntent with a result code and idling the main looper delivers it;
		// RESULT_OK arrives as [-10, true, null], and RESULT_ERROR_NO_SERVICE as [-10, false]
		// followed by the code's name.
		sent.getSentIntent().send(activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		sent.getSentIntent().send(activity, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(Arrays.asList(-10, true, null), Arrays.asList(-10, false, "RESULT_ERROR_NO_SERVICE")), messages);
	}

	@Test
	public void theCameraAndTheFileChooserDeliverTheirResults() throws Exception
	{
		fm.callCamera(activity);
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names its output file through EXTRA_OUTPUT, which lies in
		// quarador/Camera; two bytes are written there so a file exists when the result comes
		// back.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(appFile("Camera"), photo.getParentFile());
		Files.write(photo.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8 });
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A RESULT_OK from the camera reaches the listener as [-3, OnCameraResult, photo path].
		assertEquals(Arrays.asList(-3, "OnCameraResult", photo.getPath()), messages.get(messages.size() - 1));

		fm.openFileChooser("选择文件", "application/pdf", "attach");
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser wraps an ACTION_GET_CONTENT intent limited to the requested MIME type.
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("application/pdf", pick.getType());
		File picked = appFile("doc/report.pdf");
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The picked file's path comes back together with the tag passed to openFileChooser, here
		// attach, in a -5 OnFileChooserResult message.
		assertEquals(Arrays.asList(-5, "OnFileChooserResult", "attach", picked.getPath()), messages.get(messages.size() - 1));

		// a cancelled camera sends nothing
		int before = messages.size();
		fm.callCamera(activity);
		camera = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(before + 1, messages.size());
	}
}
