/*
 * Robolectric tests that drive ChatActivity end to end against StandInServer over HTTP and its
 * push stream. setUp starts and resets the server for each test. tearDown destroys any open chat,
 * then waits until the push channels have no subscribers before stopping the server. The police
 * side is played by posting JSON to operator/send. Assertions read the rows that the chat's
 * ListView draws, the server's stored rows and files, its log lines, and files under external
 * storage. Waiting is done by polling with await while the main looper is idled.
 */
package com.chat.main;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.core.AppActionImpI;
import com.chat.utils.RecordPlayListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.photoView.HackyViewPager;
import com.photoView.PhotoView;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.android.widget.ImageHost;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import standin.PushPaths;
import standin.StandInServer;

/**
 * The police chat (ChatActivity, started as RespPoliceDetailView starts it) against the stand-in
 * server, its push stream and its police operator (operator/send).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest
{
	/** The disputed case waiting for the police (data-chat.json). */
	private static final String CASE = "HC2016110100017";
	/**
	 * The account extra passed to the chat. sendsText checks that the stored message carries it.
	 */
	private static final String ACCOUNT = "13800138000";
	/** The case that com.demo.DemoActivity opens the chat for (data-chat.json). */
	private static final String DEMO_CASE = "2015110160003333302656534";

	/**
	 * Non-null only after a test has opened a chat. tearDown uses it to decide whether there is a
	 * push connection to wait out.
	 */
	private ActivityController<ChatActivity> controller;
	private ChatActivity chat;

	@Before
	public void setUp() throws Exception
	{
		// Starts the server on its default port, which the chat's url extra also points at. reset
		// then returns the server's store and log to their seeded state, so tests do not see each
		// other's rows.
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		// Sets the heartbeat interval of the server's push paths to 300 ms for every test.
		PushPaths.heartbeatMillis = 300;
		// Marks external storage mounted, because the chat's recordings and its cache live under
		// it and the helpers dir and files read them there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception
	{
		if (controller != null)
		{
			// Some tests finish or destroy the chat themselves; destroying it a second time is
			// avoided.
			if (!chat.isDestroyed())
				controller.pause().stop().destroy();
			// the push client is one for the process: the next test's connection starts once this one is gone
			await("the stream closed", () -> PushPaths.subscribers(CASE) + PushPaths.subscribers(DEMO_CASE) == 0);
		}
		// Stopped only after the subscribers have dropped to zero, so the next test's start does
		// not meet a connection still open.
		StandInServer.stop();
	}

	// ---- the chat as RespPoliceDetailView opens it

	private void open(String password)
	{
		// The extras below are what the chat reads on creation: case, service account and
		// password, user account, origin, REST base url and location text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("appcaseno", CASE);
		intent.putExtra("username", "KCKP_USERNAME");
		intent.putExtra("password", password);
		intent.putExtra("account", ACCOUNT);
		intent.putExtra("origin", 2);
		// Points the chat's REST calls at the local server under the kckpzcslrest path.
		intent.putExtra("url", "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/kckpzcslrest/");
		intent.putExtra("location", "北京市东城区东长安街");
		// setup runs create, start and resume, so the chat's startup requests begin here.
		controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		chat = controller.get();
	}

	/** Opens the chat and waits until it reads the push stream (after the unread messages). */
	private void open() throws InterruptedException
	{
		// The password that the seeded service account accepts;
		// aWrongPasswordSendsNothingButThePushesStillShow passes a different one.
		open("70e268a5bcaf992e698f265aeb3782e5");
		// Both conditions are needed: one subscriber on the case channel, and a log line showing
		// the unread-messages query has been made.
		await("the push stream", () -> PushPaths.subscribers(CASE) == 1 && logged("zdsearchunreadmsgs"));
	}

	/**
	 * Scans the whole server log each call and matches by substring, so any earlier line
	 * containing the text counts.
	 */
	private static boolean logged(String text)
	{
		for (String line : StandInServer.logLines())
			if (line.contains(text))
				return true;
		return false;
	}

	private void tap(int id)
	{
		chat.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the message list (the header with the time left out), as drawn now. */
	private List<View> rows()
	{
		// Idles first so that adapter changes posted by the chat are laid out. Only rows currently
		// attached to the ListView are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) chat.findViewById(R.id.chat_msg_lv);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.listview_header_tv) == null)
				rows.add(list.getChildAt(i));
		return rows;
	}

	private View lastRow()
	{
		List<View> rows = rows();
		// Requires at least one row; an empty list makes get throw.
		return rows.get(rows.size() - 1);
	}

	private static boolean shown(View row, int id)
	{
		// The view must exist in the row, or the call on null throws.
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean sent(View row)
	{
		// Only rows laid out for the app's own messages contain msg_item_icon_right, which is how
		// a sent row is told from a received one.
		return row.findViewById(R.id.msg_item_icon_right) != null;
	}

	/** Waits until the last row's message is sent: no spinner, no failure mark. */
	private void awaitSent() throws InterruptedException
	{
		// Both marks must be hidden; a failed send leaves msg_item_fail shown, so this waits until
		// the send succeeds.
		await("the message sent", () -> !shown(lastRow(), R.id.msg_item_progress) && !shown(lastRow(), R.id.msg_item_fail));
	}

	// ---- the police operator and the server's state

	private static JsonObject operator(JsonObject params) throws IOException
	{
		// Posts the JSON body to the server's operator/send path.
		HttpURLConnection con = (HttpURLConnection) new URL(StandInServer.url() + "operator/send").openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(params.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = con.getInputStream();
		JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		// Every operator call fails the test unless the server answers with restate "0".
		assertEquals("0", reply.get("restate").getAsString());
		return reply;
	}

	private static JsonObject policeMessage(String messagetype)
	{
		JsonObject msg = new JsonObject();
		msg.addProperty("appcaseno", CASE);
		// msgtype "0" is a chat message, as opposed to the "2" that decision sends. messagetype
		// chooses the kind: "2" text, "1" picture, "0" voice, matching what the app stores for its
		// own messages in the tests below.
		msg.addProperty("msgtype", "0");
		msg.addProperty("messagetype", messagetype);
		return msg;
	}

	private static JsonObject policeText(String text) throws IOException
	{
		return policeText(CASE, text);
	}

	private static JsonObject policeText(String caseno, String text) throws IOException
	{
		JsonObject msg = policeMessage("2");
		// Replaces the CASE set by policeMessage, so a text can go to another case's channel.
		msg.addProperty("appcaseno", caseno);
		msg.addProperty("messagecontent", text);
		return operator(msg);
	}

	private static JsonObject decision() throws IOException
	{
		JsonObject msg = new JsonObject();
		msg.addProperty("appcaseno", CASE);
		msg.addProperty("msgtype", "2");
		// The decision number and the second duty entry are what
		// pushedPoliceDecisionReturnsToTheCase reads back from the chat's result.
		msg.addProperty("fastsingleno", "KC201611010017");
		JsonArray duties = new JsonArray();
		duties.add(duty("京N11111", "1"));
		duties.add(duty("京N22222", "0"));
		msg.add("dutylist", duties);
		return operator(msg);
	}

	private static JsonObject duty(String carno, String type)
	{
		JsonObject duty = new JsonObject();
		duty.addProperty("casecarno", carno);
		duty.addProperty("dutytype", type);
		return duty;
	}

	/** The stored chat messages of the case from the given side ("2" the app, "1" the police). */
	private static List<JsonObject> stored(String origin) throws IOException
	{
		List<JsonObject> rows = new ArrayList<JsonObject>();
		// Filters by case first and by messageorigin second; rows keep the store's order, so
		// get(0) is the earliest match.
		for (JsonObject row : StandInServer.store().where("chatmsgs", "appcaseno", CASE))
			if (row.get("messageorigin").getAsString().equals(origin))
				rows.add(row);
		return rows;
	}

	private static byte[] storedFile(JsonObject msg) throws IOException
	{
		String url = msg.get("messageurl").getAsString();
		// Takes the part of messageurl after "/files/", which is 7 characters long; for example,
		// ".../files/a.jpg" gives "a.jpg", the key under which the store keeps the bytes.
		return StandInServer.store().file(url.substring(url.indexOf("/files/") + 7));
	}

	private static byte[] jpeg(int width, int height)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Fills the bitmap with a solid colour so that it compresses into a valid JPEG of the
		// given size, at quality 90.
		bitmap.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static File dir(String path)
	{
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static List<File> files(String path, String ending)
	{
		List<File> found = new ArrayList<File>();
		// listFiles returns null when the folder does not exist, which gives an empty list rather
		// than an exception.
		File[] files = dir(path).listFiles();
		if (files != null)
			for (File file : files)
				if (file.getName().endsWith(ending))
					found.add(file);
		return found;
	}

	private void touchRecord(int action, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Touches at x 20 and the given y. A negative y lies above the button, which is how a
		// slide up off it is made.
		MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
		chat.findViewById(R.id.chat_record_btn).dispatchTouchEvent(event);
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds the talk button for the given time (the microphone's sound written to the file), then lets go at y. */
	private byte[] record(long millis, float upY) throws Exception
	{
		tap(R.id.chat_record_iv);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_record_btn).getVisibility());
		// Pressing inside the button starts the recording and relabels the button.
		touchRecord(MotionEvent.ACTION_DOWN, 10);
		assertEquals("松开 结束", ((TextView) chat.findViewById(R.id.chat_record_btn)).getText().toString());
		// Pressing must have created exactly one .mp3 file under chatdemo/data.
		List<File> recording = files("chatdemo/data", ".mp3");
		assertEquals(1, recording.size());
		// Overwrites the recording with known bytes, so the upload can be compared byte for byte
		// in sendsVoice.
		byte[] sound = "ADTS sound of the microphone".getBytes(StandardCharsets.UTF_8);
		Files.write(recording.get(0).toPath(), sound);
		// Waits in real time while idling the looper, so the chat's recording timer runs; millis 0
		// lets go at once, which the chat treats as too short.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// A move to the negative y comes before the release, so the release happens outside the
		// button and cancels the recording.
		if (upY < 0)
			touchRecord(MotionEvent.ACTION_MOVE, upY);
		touchRecord(MotionEvent.ACTION_UP, upY);
		// After letting go, the button shows its idle label again, whatever became of the
		// recording.
		assertEquals("按住 说话", ((TextView) chat.findViewById(R.id.chat_record_btn)).getText().toString());
		return sound;
	}

	// ---- the jobs

	@Test
	public void openShowsTheUnreadMessagesAndMarksThemRead() throws Exception
	{
		// Sent before the chat opens, so it can only reach the chat as an unread message fetched
		// at startup.
		policeText("请描述一下事故经过");
		open();
		await("the unread message", () -> rows().size() == 1);
		View row = lastRow();
		assertEquals("请描述一下事故经过", ((TextView) row.findViewById(R.id.msg_item_text)).getText().toString());
		assertFalse(sent(row));
		// stored declares IOException, which the lambda wraps as an AssertionError.
		await("marked read", () -> {
			try
			{
				return "1".equals(stored("1").get(0).get("isread").getAsString());
			}
			catch (IOException e)
			{
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void sendsText() throws Exception
	{
		open();
		((EditText) chat.findViewById(R.id.chat_content_et)).setText("我在东长安街路口，对方车辆追尾");
		// With text entered, the send button replaces the more button.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_send_iv).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_more_iv).getVisibility());
		tap(R.id.chat_send_iv);
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_content_et)).getText().toString());
		assertTrue(sent(lastRow()));
		awaitSent();
		assertEquals("我在东长安街路口，对方车辆追尾", ((TextView) lastRow().findViewById(R.id.msg_item_text)).getText().toString());
		JsonObject msg = stored("2").get(0);
		assertEquals("我在东长安街路口，对方车辆追尾", msg.get("messagecontent").getAsString());
		assertEquals(ACCOUNT, msg.get("account").getAsString());
		// the police get it on the case's channel; the app, listening there too, does not show it twice
		await("the push to the police", () -> logged("push " + CASE + " {\"type\":\"1\""));
		// Gives the echo time to arrive before checking that it drew no second row.
		Thread.sleep(300);
		assertEquals(1, rows().size());
	}

	@Test
	public void sendsThePhotoTheCameraTook() throws Exception
	{
		open();
		tap(R.id.chat_more_iv);
		// The panel of extra actions is the second child of chat_layout once the more button has
		// been tapped.
		GridView more = (GridView) ((ViewGroup) chat.findViewById(R.id.chat_layout)).getChildAt(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("照相", ((TextView) more.getChildAt(0).findViewById(R.id.moremsg_item_tv)).getText().toString());
		// Item 0 is the camera entry, as the label checked above shows.
		more.performItemClick(more.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(SurfaceViewCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		// The chat asks the camera screen not to show its info, through isShowInfo false.
		assertFalse(camera.intent.getBooleanExtra("isShowInfo", true));

		// the camera screen saves its JPEG under KCKP and returns the bytes and the path
		byte[] photo = jpeg(1280, 960);
		File saved = new File(dir("Android/data/" + chat.getPackageName() + "/KCKP"), "2016年11月01日10时20分30秒.jpg");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), photo);
		Intent result = new Intent();
		result.putExtra("image", photo);
		result.putExtra("path", saved.getAbsolutePath());
		// Delivers the camera result directly, because Robolectric does not run the started
		// activity.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, result);

		assertTrue(sent(lastRow()));
		assertNotNull(lastRow().findViewById(R.id.msg_item_img));
		awaitSent();
		JsonObject msg = stored("2").get(0);
		assertEquals("1", msg.get("messagetype").getAsString());
		// The stored width and height are the original 1280 by 960, while the uploaded file is
		// scaled down.
		assertEquals("1280", msg.get("imagewide").getAsString());
		assertEquals("960", msg.get("imageheigth").getAsString());
		// uploaded smaller: at most 480 pixels on the longer side
		Bitmap uploaded = BitmapFactory.decodeByteArray(storedFile(msg), 0, storedFile(msg).length);
		// 1280 by 960 scaled so that the longer side is 480 gives a factor of 0.375, hence 480 by
		// 360, keeping the 4:3 shape.
		assertEquals(480, uploaded.getWidth());
		assertEquals(360, uploaded.getHeight());
	}

	@Test
	public void sendsTheLocation() throws Exception
	{
		open();
		tap(R.id.chat_more_iv);
		GridView more = (GridView) ((ViewGroup) chat.findViewById(R.id.chat_layout)).getChildAt(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 sends the location text that came in the location extra.
		more.performItemClick(more.getChildAt(1), 1, 1);
		awaitSent();
		assertEquals("北京市东城区东长安街", ((TextView) lastRow().findViewById(R.id.msg_item_map)).getText().toString());
		assertEquals("北京市东城区东长安街", stored("2").get(0).get("messagecontent").getAsString());
	}

	@Test
	public void sendsVoice() throws Exception
	{
		open();
		// Held for 1500 ms and released at y 10, inside the button, so the recording is kept and
		// sent.
		byte[] sound = record(1500, 10);
		View row = lastRow();
		assertTrue(sent(row));
		String shown = ((TextView) row.findViewById(R.id.msg_item_record_time)).getText().toString();
		// The shown length depends on real timing, so either 2 or 3 seconds is accepted.
		assertTrue(shown, shown.matches("[23]\""));
		awaitSent();
		JsonObject msg = stored("2").get(0);
		assertEquals("0", msg.get("messagetype").getAsString());
		assertEquals("mp3", msg.get("resourcetype").getAsString());
		// the server takes the length in minutes
		assertEquals(String.format("%.2f", Integer.parseInt(shown.substring(0, 1)) / 60.0), msg.get("voicelength").getAsString());
		assertEquals(new String(sound, StandardCharsets.UTF_8), new String(storedFile(msg), StandardCharsets.UTF_8));
	}

	@Test
	public void showsAPushedText() throws Exception
	{
		open();
		policeText("请拍摄两车碰撞部位的照片");
		await("the pushed message", () -> rows().size() == 1);
		assertEquals("请拍摄两车碰撞部位的照片", ((TextView) lastRow().findViewById(R.id.msg_item_text)).getText().toString());
		assertFalse(sent(lastRow()));
		// acknowledged: it is read, and no longer unread when the chat opens again
		await("the acknowledgement", () -> logged("zdreceivermsgcallback"));
		assertEquals("1", stored("1").get(0).get("isread").getAsString());
	}

	@Test
	public void downloadsAPushedPictureAndVoice() throws Exception
	{
		open();
		byte[] picture = jpeg(200, 100);
		JsonObject image = policeMessage("1");
		// The operator sends the file content as Base64 in filedata.
		image.addProperty("filedata", Base64.getEncoder().encodeToString(picture));
		image.addProperty("imagewide", "200");
		image.addProperty("imageheigth", "100");
		operator(image);
		await("the picture", () -> rows().size() == 1);
		byte[] sound = "police voice".getBytes(StandardCharsets.UTF_8);
		JsonObject voice = policeMessage("0");
		voice.addProperty("filedata", Base64.getEncoder().encodeToString(sound));
		// 0.05 minutes times 60 is 3 seconds, which the chat shows as 3".
		voice.addProperty("voicelength", "0.05");
		operator(voice);
		await("the voice", () -> rows().size() == 2);

		// Each downloaded file is saved once, by its ending, under chatdemo/cache.
		assertEquals(1, files("chatdemo/cache", "jpg").size());
		assertEquals(1, files("chatdemo/cache", "mp3").size());
		assertTrue(java.util.Arrays.equals(picture, Files.readAllBytes(files("chatdemo/cache", "jpg").get(0).toPath())));
		assertTrue(java.util.Arrays.equals(sound, Files.readAllBytes(files("chatdemo/cache", "mp3").get(0).toPath())));
		ImageView shownPicture = (ImageView) rows().get(0).findViewById(R.id.msg_item_img);
		// Decoding into the ImageView happens asynchronously, so the test waits for a
		// BitmapDrawable.
		await("the picture drawn", () -> shownPicture.getDrawable() instanceof BitmapDrawable);
		// 0.05 minutes
		assertEquals("3\"", ((TextView) lastRow().findViewById(R.id.msg_item_record_time)).getText().toString());
	}

	@Test
	public void aPushedPictureServedWithoutALengthShows() throws Exception
	{
		open();
		byte[] picture = jpeg(200, 100);
		// served chunked, with no Content-Length
		StandInServer.start(StandInServer.DEFAULT_PORT).addRaw("chunked/police.jpg", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(picture);
			ex.close();
		});
		JsonObject image = policeMessage("1");
		// Points the message at that route by messageurl instead of sending filedata.
		image.addProperty("messageurl", StandInServer.url() + "chunked/police.jpg");
		image.addProperty("imagewide", "200");
		image.addProperty("imageheigth", "100");
		operator(image);
		await("the picture", () -> rows().size() == 1);
		assertTrue(java.util.Arrays.equals(picture, Files.readAllBytes(files("chatdemo/cache", "jpg").get(0).toPath())));
	}

	@Test
	public void pushedPoliceDecisionReturnsToTheCase() throws Exception
	{
		open();
		// The reply's data carries the id of the stored decision, which is checked at the end.
		JsonObject decided = decision().getAsJsonObject("data");
		await("the decision", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("交警给您发来事故指导责任意见，请查收。", ((TextView) dialog.findViewById(R.id.tips_txt_msg)).getText().toString());
		// Confirming the dialog finishes the chat with the decision as its result.
		dialog.findViewById(R.id.tips_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(chat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chat).getResultCode());
		Intent result = shadowOf(chat).getResultIntent();
		assertEquals("KC201611010017", result.getStringExtra("fastsingleno"));
		// The duty list comes back as a JSON string extra, in the order it was sent.
		JsonArray duties = JsonParser.parseString(result.getStringExtra("dutylist")).getAsJsonArray();
		assertEquals(2, duties.size());
		assertEquals("京N22222", duties.get(1).getAsJsonObject().get("casecarno").getAsString());
		assertEquals("0", duties.get(1).getAsJsonObject().get("dutytype").getAsString());
		await("the acknowledgement", () -> logged("zdreceivermsgcallback"));
		String id = decided.get("id").getAsString();
		// The chat's acknowledgement sets received to "1" on the stored decision.
		assertEquals("1", StandInServer.store().first("casemsgs", "id", id).get("received").getAsString());
	}

	@Test
	public void resendsAFailedMessage() throws Exception
	{
		open();
		// for a moment the server refuses the app's service account
		JsonObject account = StandInServer.store().first("kckpusers", "username", "KCKP_USERNAME");
		StandInServer.store().table("kckpusers").remove(account);
		((EditText) chat.findViewById(R.id.chat_content_et)).setText("对方已离开现场");
		tap(R.id.chat_send_iv);
		await("the failure mark", () -> shown(lastRow(), R.id.msg_item_fail));
		StandInServer.store().table("kckpusers").add(account);

		lastRow().findViewById(R.id.msg_item_fail).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(chat).getNextStartedActivityForResult();
		// The resend asks for confirmation through RequestAlertDialog, started for result with
		// request code 99.
		assertEquals(99, ask.requestCode);
		// The dialog is built by hand and its result passed back to the chat, since started
		// activities do not run on their own.
		RequestAlertDialog dialog = Robolectric.buildActivity(RequestAlertDialog.class, ask.intent).setup().get();
		dialog.findViewById(R.id.btn_pos).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(chat).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

		awaitSent();
		// Still one row: the resend reuses the failed message's row instead of adding a new one.
		assertEquals(1, rows().size());
		assertEquals("对方已离开现场", stored("2").get(0).get("messagecontent").getAsString());
	}

	@Test
	public void tappingAVoicePlaysItAndTappingAgainStops() throws Exception
	{
		open();
		JsonObject voice = policeMessage("0");
		voice.addProperty("filedata", Base64.getEncoder().encodeToString("police voice".getBytes(StandardCharsets.UTF_8)));
		voice.addProperty("voicelength", "0.10");
		operator(voice);
		await("the voice", () -> rows().size() == 1);
		String path = files("chatdemo/cache", "mp3").get(0).getAbsolutePath();
		// ShadowMediaPlayer needs media info for the file's data source before it can play it;
		// here the duration is 6000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(6000, 0));

		View bubble = lastRow().findViewById(R.id.msg_item_record);
		bubble.performClick();
		// RecordPlayListener.isPlaying is a static flag that the tests read to see whether
		// playback is running.
		assertTrue(RecordPlayListener.isPlaying);
		ImageView icon = (ImageView) lastRow().findViewById(R.id.msg_item_record_img);
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
		bubble.performClick();
		assertFalse(RecordPlayListener.isPlaying);
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);

		// leaving the chat stops it too
		bubble.performClick();
		assertTrue(RecordPlayListener.isPlaying);
		// Pausing the chat alone clears the playing flag.
		controller.pause();
		assertFalse(RecordPlayListener.isPlaying);
	}

	@Test
	public void tappingAPictureOpensItLargeAndATapClosesIt() throws Exception
	{
		open();
		JsonObject image = policeMessage("1");
		image.addProperty("filedata", Base64.getEncoder().encodeToString(jpeg(300, 200)));
		operator(image);
		await("the picture", () -> rows().size() == 1);
		lastRow().findViewById(R.id.msg_item_img).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals("file:///" + files("chatdemo/cache", "jpg").get(0).getAbsolutePath(), big.getStringExtra("url"));

		BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class, big).setup().get();
		assertNotNull(find(viewer.getWindow().getDecorView(), HackyViewPager.class));
		PhotoView photo = find(viewer.getWindow().getDecorView(), PhotoView.class);
		assertNotNull(photo);
		await("the picture drawn", () -> photo.getDrawable() instanceof BitmapDrawable);
		long now = SystemClock.uptimeMillis();
		// Taps the middle of the photo, with a 50 ms press.
		float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the clock past the double-tap wait, so the tap is handled as a single tap,
		// which closes the viewer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(viewer.isFinishing());
	}

	/**
	 * Searches depth first in child order and returns the first view of the type, or null if there
	 * is none.
	 */
	private static <T> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void theDemoStartOpensTheChatOfItsCase() throws Exception
	{
		Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.demo.DemoActivity");
		// Checks that the manifest declares DemoActivity before building it.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0));
		com.demo.DemoActivity demo = Robolectric.buildActivity(com.demo.DemoActivity.class, start).setup().get();
		demo.findViewById(R.id.demo_enter).performClick();
		// Opens the chat with exactly the intent that DemoActivity started.
		controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(demo).getNextStartedActivity()).setup();
		chat = controller.get();
		await("the push stream", () -> PushPaths.subscribers(DEMO_CASE) == 1 && logged("zdsearchunreadmsgs"));
		((EditText) chat.findViewById(R.id.chat_content_et)).setText("我在路口等候");
		tap(R.id.chat_send_iv);
		awaitSent();
		JsonObject msg = StandInServer.store().where("chatmsgs", "appcaseno", DEMO_CASE).get(0);
		assertEquals("我在路口等候", msg.get("messagecontent").getAsString());
		// DemoActivity passes its own account, not the ACCOUNT used by open.
		assertEquals("10000000000", msg.get("account").getAsString());
		policeText(DEMO_CASE, "请拍摄现场照片");
		await("the pushed message", () -> rows().size() == 2);
		assertEquals("请拍摄现场照片", ((TextView) lastRow().findViewById(R.id.msg_item_text)).getText().toString());
	}

	@Test
	public void theHistoryHoldsTheCasesEarlierMessages() throws Exception
	{
		policeText("请描述一下事故经过");
		policeText("请拍摄两车碰撞部位的照片");
		// the history is what was sent before now, to the second
		Thread.sleep(1100);
		AppActionImpI action = new AppActionImpI();
		action.setUrl(StandInServer.url() + "kckpzcslrest/");
		// A one-slot array lets the anonymous listener hand back its result. On an error a
		// Throwable is stored instead, and the cast to EntityBean below then fails the test.
		Object[] reply = new Object[1];
		action.searchHistoryMsg(CASE, "KCKP_USERNAME", "70e268a5bcaf992e698f265aeb3782e5", new OnRequestCallListener()
		{
			public void onSuccess(String key, String service, Object backValue)
			{
				reply[0] = backValue;
			}

			public void onFinished(String key, String service)
			{
			}

			public void onError(String key, String service, Throwable ex, boolean isOnCallback)
			{
				reply[0] = ex;
			}
		});
		await("the history", () -> reply[0] != null);
		// the seeded chat of another case (data-history.json) stays out
		EntityBean[] history = ((EntityBean) reply[0]).getBeans("data");
		assertEquals(2, history.length);
		assertEquals("请描述一下事故经过", history[0].getString("messagecontent"));
		assertEquals("请拍摄两车碰撞部位的照片", history[1].getString("messagecontent"));
	}

	// ---- rules and error paths

	@Test
	public void aDecisionSentWhileAwayShowsOnOpening() throws Exception
	{
		// Sent before opening, so the dialog can only come from what the chat fetches at startup.
		decision();
		open();
		await("the decision", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("交警给您发来事故指导责任意见，请查收。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_txt_msg)).getText().toString());
	}

	@Test
	public void aMessagePushedTwiceShowsOnce() throws Exception
	{
		open();
		policeText("请保持电话畅通");
		await("the pushed message", () -> rows().size() == 1);
		// Keeps the last push line of the case, which is the text just sent, and replays its
		// payload on the channel as a duplicate.
		String line = null;
		for (String logged : StandInServer.logLines())
			if (logged.startsWith("push " + CASE + " "))
				line = logged;
		PushPaths.push(CASE, line.substring(("push " + CASE + " ").length()));
		policeText("谢谢配合");
		// The following text makes two rows, not three, so the replayed duplicate was not drawn.
		await("the next message", () -> rows().size() == 2);
		assertEquals("谢谢配合", ((TextView) lastRow().findViewById(R.id.msg_item_text)).getText().toString());
	}

	@Test
	public void aWrongPasswordSendsNothingButThePushesStillShow() throws Exception
	{
		// A password that the server refuses, so the unread query and every send fail.
		open("0123456789abcdef0123456789abcdef");
		await("the unread messages refused", () -> logged("zdsearchunreadmsgs"));
		((EditText) chat.findViewById(R.id.chat_content_et)).setText("你好");
		tap(R.id.chat_send_iv);
		await("the failure mark", () -> shown(lastRow(), R.id.msg_item_fail));
		// Nothing from the app was stored.
		assertTrue(stored("2").isEmpty());
		// the refused unread messages don't keep the chat from reading the push stream
		await("the push stream", () -> PushPaths.subscribers(CASE) == 1);
		policeText("请描述一下事故经过");
		await("the pushed text", () -> rows().size() == 2);
	}

	@Test
	public void aShortRecordingIsDropped() throws Exception
	{
		open();
		ShadowToast.reset();
		// Letting go at once gives the too-short toast, deletes the recording file, and neither
		// adds a row nor uploads.
		record(0, 10);
		assertEquals("录音时间太短!", ShadowToast.getTextOfLatestToast());
		assertTrue(files("chatdemo/data", ".mp3").isEmpty());
		assertTrue(rows().isEmpty());
		assertFalse(logged("kckpAppUploadFile"));
	}

	@Test
	public void slidingUpCancelsARecording() throws Exception
	{
		open();
		ShadowToast.reset();
		// The slide up cancels the recording without a toast and removes the file.
		record(1500, -40);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(files("chatdemo/data", ".mp3").isEmpty());
		assertTrue(rows().isEmpty());
		assertFalse(logged("kckpAppUploadFile"));
	}

	@Test
	public void recordsAgainWhenTheChatIsOpenedAgain() throws Exception
	{
		open();
		// The first chat records once and is then closed and destroyed; its push subscription must
		// end before the chat is opened again.
		record(0, 10);
		tap(R.id.public_back);
		assertTrue(chat.isFinishing());
		controller.pause().stop().destroy();
		await("the stream closed", () -> PushPaths.subscribers(CASE) == 0);
		open();
		record(1500, 10);
		// the recording's popup was shown on this chat, not on the one closed
		assertEquals(chat, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext());
		awaitSent();
		assertEquals(1, stored("2").size());
	}

	@Test
	public void whenThePushServerRefusesTheChatSaysSo() throws Exception
	{
		// the push server has no channel for a case it does not know
		StandInServer.store().table("cases").remove(StandInServer.store().first("cases", "appcaseno", CASE));
		ShadowToast.reset();
		open("70e268a5bcaf992e698f265aeb3782e5");
		await("the warning", () -> "服务连接异常，请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logged("no channel " + CASE));
		// the thread that told of the failure is not kept
		await("the failure's thread to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains(".onFail(ChatActivity.java")));
	}

	/** A device whose camera can't be opened: no permission, or another app holds it. */
	@Implements(Camera.class)
	public static class NoCamera extends ShadowCamera
	{
		@Implementation
		protected static Camera open()
		{
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void theCameraScreenSaysSoWhenTheCameraCannotBeOpened()
	{
		SurfaceViewCameraActivity camera = Robolectric.buildActivity(SurfaceViewCameraActivity.class).setup().get();
		ImageHost.showSurface(camera.getWindow().getDecorView());
		// The camera screen reports the failure in an alert with a title, a message and one
		// positive button.
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("提示", shadowOf(alert).getTitle().toString());
		assertEquals("无法获取系统相机功能，请检查是否开启摄像头权限", shadowOf(alert).getMessage().toString());
		assertEquals("确定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
