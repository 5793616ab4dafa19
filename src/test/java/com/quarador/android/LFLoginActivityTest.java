/*
 * Starts LFLoginActivity as declared by LoginExample against StandInServer and follows what it
 * shows: the self-check rows for free space, network, service and version, the retries when the
 * server is down, the settings page and the app update. Rows are found by their title text and
 * polled with until, because the checks and calls finish on other threads. serverVersion and
 * freeSpace arrange the server's app version and the free space the check reads before start is
 * called; signedAlike makes the downloaded APK look signed like the installed app. Each test
 * starts with StandInServer freshly reset and 100 MB free.
 */
package com.quarador.android;

import static com.quarador.android.LoginExample.find;
import static com.quarador.android.LoginExample.row;
import static com.quarador.android.LoginExample.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.quarador.android.database.LDBHelper;
import com.quarador.android.database.table.LoginLog;
import com.quarador.android.database.table.LoginSettingInfo;
import com.quarador.android.database.table.LoginUserInfo;
import com.quarador.android.widget.LContainerView;
import com.quarador.android.widget.LDownloadFileProgressView;
import com.quarador.android.widget.LInputView;
import com.quarador.android.widget.LLableView;
import com.quarador.android.widget.LViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/**
 * LFLoginActivity as the README's example declares it (LoginExample.declare: the stand-in on
 * loopback, ExampleLoginPlugin): the self-check, the plugin's login, the settings page and the
 * update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LFLoginActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		LoginExample.declare();
		// Free space defaults to 100 MB, which the check shows as 100M; one test lowers it to 1
		// MB.
		freeSpace(100);
	}

	@After
	public void tearDown()
	{
		StandInServer.stop();
	}

	private static void freeSpace(int mb)
	{
		// Converts megabytes to filesystem blocks for the shadowed /data, so the activity reads
		// back the same size: 100 gives 100 * 1024 * 1024 / BLOCK_SIZE blocks, shown again as
		// 100M.
		int blocks = mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats("/data", blocks, blocks, blocks);
	}

	/** Sets the version of the app that the LEAP stand-in has (the seed has 2; the app is 1). */
	private static void serverVersion(int version) throws Exception
	{
		// Every row in leapappversions gets the version, so with 1 the app, also at 1, sees no
		// newer version.
		for (JsonElement row : StandInServer.store().table("leapappversions"))
			row.getAsJsonObject().addProperty("appversion", version);
	}

	private static Activity start()
	{
		// Each call builds a new activity through its full setup, so it reads the settings and
		// saved user as they stand.
		return Robolectric.buildActivity(LFLoginActivity.class).setup().get();
	}

	private static String text(View root, String title)
	{
		LLableView row = row(root, title);
		// Null when the row isn't shown, which the tests use to check that a row has gone or never
		// appeared.
		return row == null ? null : row.getText().toString();
	}

	private static ExampleLoginPlugin plugin(Activity a) throws Exception
	{
		// The plugin is added after the self-check, so this waits for it to appear in the view
		// tree.
		until(() -> find(a.getWindow().getDecorView(), ExampleLoginPlugin.class) != null, Duration.ofMillis(200));
		return find(a.getWindow().getDecorView(), ExampleLoginPlugin.class);
	}

	@Test
	public void theSelfCheckPassesAndShowsThePluginWhichLogsIn() throws Exception
	{
		serverVersion(1);
		Activity activity = start();
		View root = activity.getWindow().getDecorView();
		until(() -> "暂无新版本".equals(text(root, "版本信息：")), Duration.ofMillis(200));
		assertEquals("100M", text(root, "可用空间："));
		assertEquals("移动网络", text(root, "网络状态："));
		assertEquals("正常", text(root, "服务状态："));
		assertEquals("暂无新版本", text(root, "版本信息："));

		ExampleLoginPlugin plugin = plugin(activity);
		assertNotNull(plugin);
		// Once the plugin is shown, the self-check rows are gone.
		assertNull(row(root, "服务状态："));
		((EditText) plugin.getChildAt(0)).setText("wang5");
		((EditText) plugin.getChildAt(1)).setText("secret1");
		// The login runs on a background thread and the outcome is set back on the UI thread, so
		// the test polls until the outcome text is filled in.
		plugin.getChildAt(2).performClick();
		TextView outcome = (TextView) plugin.getChildAt(3);
		until(() -> outcome.length() > 0, Duration.ofMillis(100));
		assertEquals("登录成功", outcome.getText().toString());
		// A successful login leaves one session for wang5 on the server and one login log row
		// whose state is 1.
		assertEquals(1, loggedIn("wang5"));
		List<LoginLog> logs = LDBHelper.query(activity, LoginLog.class, LDBHelper.getQueryBuilder(activity, LoginLog.class).prepare());
		assertEquals(1, logs.size());
		assertEquals(1, logs.get(0).getLoginState());

		// the next start hands the plugin the user saved at this login
		ExampleLoginPlugin next = plugin(start());
		assertEquals("wang5", ((EditText) next.getChildAt(0)).getText().toString());
		assertEquals("secret1", ((EditText) next.getChildAt(1)).getText().toString());
	}

	/** The stand-in's sessions in which that user is logged in. */
	private static int loggedIn(String user) throws Exception
	{
		int n = 0;
		// Counts only sessions that have a user whose username equals the argument.
		for (JsonElement s : StandInServer.store().table("leapsessions"))
			if (s.getAsJsonObject().has("user") && user.equals(s.getAsJsonObject().getAsJsonObject("user").get("username").getAsString()))
				n++;
		return n;
	}

	@Test
	public void withTheServerDownTheCheckRetriesThenReportsTheConnectionError() throws Exception
	{
		// With the server stopped and only 1 MB free, the service check can't connect and the
		// space row carries the low-space text.
		StandInServer.stop();
		freeSpace(1);
		Activity activity = start();
		View root = activity.getWindow().getDecorView();
		// Collects each distinct service status seen while polling, so the retry messages that
		// come and go can be checked afterwards.
		Set<String> seen = new LinkedHashSet<String>();
		until(() -> {
			String now = text(root, "服务状态：");
			if (now != null)
				seen.add(now);
			return "服务连接异常".equals(now);
		}, Duration.ofMillis(500));
		assertEquals("1M 空间不足", text(root, "可用空间："));
		// five retries, each after twice the wait before, then the error
		for (int wait : new int[] { 5, 10, 20, 40, 80 })
			assertTrue(seen.contains(wait + " 秒后重试"));
		assertFalse(seen.contains("81 秒后重试"));
		assertEquals("服务连接异常", text(root, "服务状态："));
		// A failed check shows neither the version row nor the plugin.
		assertNull(row(root, "版本信息："));
		assertNull(find(root, ExampleLoginPlugin.class));
	}

	@Test
	public void theSettingsAreSavedAndReadBack() throws Exception
	{
		Activity activity = start();
		View root = activity.getWindow().getDecorView();
		LViewPager pager = find(root, LViewPager.class);
		// The view with id 10 opens the settings page, which is page 1 of the pager.
		root.findViewById(10).performClick();
		assertEquals(1, pager.getSelected());
		ViewGroup settings = find(root, LContainerView.class).getBodyLayout();
		// In the settings body, id 1 is the server URL input and id 2 the update URL input, and
		// the button with id 1 inside view 6 saves them.
		LInputView server = (LInputView) settings.findViewById(1);
		LInputView update = (LInputView) settings.findViewById(2);
		assertEquals("http://127.0.0.1:18080/", server.getText().toString());
		View ok = settings.findViewById(6).findViewById(1);

		// An empty server URL is refused with a toast, and nothing is written to LoginSettingInfo.
		server.setText("");
		ok.performClick();
		assertEquals("请输入支撑平台地址", ShadowToast.getTextOfLatestToast());
		assertTrue(LDBHelper.query(activity, LoginSettingInfo.class, LDBHelper.getQueryBuilder(activity, LoginSettingInfo.class).prepare()).isEmpty());

		server.setText("http://127.0.0.1:18081/");
		update.setText("http://127.0.0.1:18082/");
		ok.performClick();
		// A valid save returns the pager to page 0 and sets Global's server URL at once.
		assertEquals(0, pager.getSelected());
		assertEquals("http://127.0.0.1:18081/", Global.getInstance().getServerUrl());

		// a new start reads them back over the meta-data's
		ViewGroup again = find(start().getWindow().getDecorView(), LContainerView.class).getBodyLayout();
		assertEquals("http://127.0.0.1:18081/", ((LInputView) again.findViewById(1)).getText().toString());
		assertEquals("http://127.0.0.1:18082/", ((LInputView) again.findViewById(2)).getText().toString());
	}

	@Test
	public void theUpdateDownloadsAfterTheSettingsAreSaved() throws Exception
	{
		// The signatures are arranged before the start, as the download is checked when it
		// finishes.
		signedAlike(new File(Environment.getExternalStorageDirectory(), "quarador/lupdate.apk"));
		Activity activity = start();
		View root = activity.getWindow().getDecorView();
		until(() -> text(root, "版本信息：") != null && text(root, "版本信息：").startsWith("发现新版本"), Duration.ofMillis(100));
		root.findViewById(10).performClick();
		// Saving the settings unchanged brings the pager back to page 0, and the update offered
		// earlier can still be taken.
		find(root, LContainerView.class).getBodyLayout().findViewById(6).findViewById(1).performClick();
		assertEquals(0, find(root, LViewPager.class).getSelected());
		update(root);
		assertEquals("下载完成", text(root, "版本信息："));
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
	}

	@Test
	public void aNewerVersionIsOfferedAndWhenNotTakenTheLoginGoesOn() throws Exception
	{
		Activity activity = start();
		View root = activity.getWindow().getDecorView();
		until(() -> text(root, "版本信息：") != null && text(root, "版本信息：").startsWith("发现新版本"), Duration.ofMillis(100));
		// With the seeded server version 2 above the app's 1, a newer version is offered with a
		// countdown, and the row's end text invites a tap.
		assertEquals("发现新版本 5 秒", text(root, "版本信息："));
		assertEquals("点击更新", row(root, "版本信息：").getEndText());
		// When the countdown runs out without a tap, the row changes to the not-updated text and
		// the login plugin appears.
		until(() -> "未更新 ".equals(text(root, "版本信息：")), Duration.ofMillis(200));
		assertNotNull(plugin(activity));
	}

	/** Clicks the end of the version row (点击更新) and waits for the download's outcome. */
	private static LDownloadFileProgressView update(View root) throws Exception
	{
		until(() -> text(root, "版本信息：") != null && text(root, "版本信息：").startsWith("发现新版本"), Duration.ofMillis(100));
		LLableView row = row(root, "版本信息：");
		// The down and up events land 5 pixels in from the row's right edge, where its end text is
		// drawn.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			row.dispatchTouchEvent(MotionEvent.obtain(t, t, action, row.getWidth() - 5, row.getHeight() / 2f, 0));
		// The download starts at once: the status text changes and a progress view is added, then
		// the test waits for the status to change again.
		assertEquals("下载中，请稍候....", text(root, "版本信息："));
		LDownloadFileProgressView download = find(root, LDownloadFileProgressView.class);
		assertNotNull(download);
		until(() -> !"下载中，请稍候....".equals(text(root, "版本信息：")), Duration.ofMillis(100));
		return download;
	}

	/** The downloaded APK is this app, signed as the installed one. */
	private static PackageInfo signedAlike(File apk)
	{
		// The installed package and the archive get the same signature and package name, the pair
		// of conditions the update is accepted on.
		Signature ours = new Signature("0a0b0c");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[] { ours };
		PackageInfo archive = new PackageInfo();
		archive.packageName = pkg;
		archive.signatures = new Signature[] { ours };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		return archive;
	}

	@Test
	public void anUpdateDownloadsWithProgressForTheInstallerOnlyWhenItIsThisAppSignedAlike() throws Exception
	{
		File apk = new File(Environment.getExternalStorageDirectory(), "quarador/lupdate.apk");
		PackageInfo archive = signedAlike(apk);

		Activity activity = start();
		View root = activity.getWindow().getDecorView();
		LDownloadFileProgressView download = update(root);
		assertEquals("下载完成", text(root, "版本信息："));
		// On success the progress bar reached 100, the progress view is removed, and an install
		// intent opens the downloaded file.
		assertEquals(100, find(download, ProgressBar.class).getProgress());
		assertNull(find(root, LDownloadFileProgressView.class));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer has exactly the bytes of the server's
		// apk/quarador-2.apk.
		assertArrayEquals(StandInServer.store().file("apk/quarador-2.apk"), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertNotNull(plugin(activity));

		// signed by someone else: refused and deleted
		archive.signatures = new Signature[] { new Signature("0d0e0f") };
		Activity other = start();
		update(other.getWindow().getDecorView());
		assertEquals("下载失败", text(other.getWindow().getDecorView(), "版本信息："));
		assertNull(shadowOf(other).getNextStartedActivity());
		assertFalse(apk.exists());
	}
}
