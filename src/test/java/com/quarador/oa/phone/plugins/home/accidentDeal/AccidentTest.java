/*
 * Runs the accident flow end to end against the server at a geocoded Beijing address, then checks
 * what the server stored: cases, images, parties, duties, agreements and insurance reports. The
 * helpers mirror a user's steps. photograph() answers the camera request with a made-up JPEG.
 * signed() draws a stroke on SignatureActivity and returns its result for later delivery.
 * smsCode() reads the code from the server's log. police() posts a decision as the operator would.
 * The helpers build on one another in flow order: login, photos, parties, responsibility. Waits
 * for LoadDataManager threads to end cover replies that leave nothing visible.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.awaitTop;
import static com.quarador.oa.phone.plugins.home.HomeMenu.calls;
import static com.quarador.oa.phone.plugins.home.HomeMenu.confirmDialog;
import static com.quarador.oa.phone.plugins.home.HomeMenu.find;
import static com.quarador.oa.phone.plugins.home.HomeMenu.logIn;
import static com.quarador.oa.phone.plugins.home.HomeMenu.pick;
import static com.quarador.oa.phone.plugins.home.HomeMenu.row;
import static com.quarador.oa.phone.plugins.home.HomeMenu.rows;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tap;
import static com.quarador.oa.phone.plugins.home.HomeMenu.text;
import static com.quarador.oa.phone.plugins.home.HomeMenu.toastAfter;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static com.quarador.oa.phone.plugins.home.HomeMenu.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chat.main.ChatActivity;
import com.czt.phone.quarador.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.widget.ImageHost;
import com.quarador.bjjt.camera.SurfaceViewCameraActivity;
import com.quarador.bjjt.home.HomeViewTest;
import com.quarador.oa.phone.plugins.home.HomeMenu;
import com.quarador.oa.phone.plugins.home.accidentDeal.camera.ObtainEvidenceView;
import com.quarador.oa.phone.plugins.home.accidentDeal.camera.RemindViewOne;
import com.quarador.oa.phone.plugins.home.accidentDeal.camera.TipsView;
import com.quarador.oa.phone.plugins.home.accidentDeal.insurancereport.MainView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.GuideResponseView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.InputInfoView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.RespAgreementView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.RespConfirmView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.RespDetailView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.RespPoliceDetailView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SelectAccidentView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SelectCarView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SignatureActivity;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SelfInfoConfirmView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SelfInputInfoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PushPaths;
import standin.StandInServer;

/**
 * The accident flow (事故快处) as a driver goes through it from the home menu, against the
 * stand-in server: scene photos from the camera, the parties, responsibility and signatures,
 * the police's decision on a disputed case, and the insurance report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeViewTest.PlaceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccidentTest
{
	/**
	 * The one-argument HomeMenu constructor resets the server's data, so the newest stored case is
	 * always the one this test made.
	 */
	private HomeMenu home;

	@Before
	public void setUp() throws Exception
	{
		// the device's geocoder names the scene's address
		home = new HomeMenu("北京市朝阳区建国路88号");
	}

	@After
	public void tearDown() throws Exception
	{
		home.close();
	}

	// ---- what a driver does and sees

	/** The home menu's 事故快处 row, with the login it asks for; ends on the accident page. */
	private static void openAccidentDeal(HomeMenu home) throws Exception
	{
		// The row requires a login, so the login form comes first. The accident page opens on top
		// once the login completes.
		home.open("事故快处");
		logIn();
		awaitTop(AccidentView.class);
		assertEquals("事故处理", text(R.id.tv_title));
	}

	/** What the camera activity hands back: a JPEG of the scene. */
	private static Intent cameraResult(int color)
	{
		// Creates a uniform 640×480 frame in the given colour and compresses it as JPEG at quality
		// 80. Only the bytes under "image" and an id of 0 go in the intent.
		Bitmap scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		scene.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		scene.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		return new Intent().putExtra("image", jpeg.toByteArray()).putExtra("id", 0);
	}

	/** Takes the photo of one slot: the camera opens with the slot's title and its shot comes back. */
	private static void photograph(HomeMenu home, int slot, int image, String title) throws InterruptedException
	{
		tap(slot);
		ShadowActivity.IntentForResult camera = shadowOf(home.activity).getNextStartedActivityForResult();
		assertEquals(SurfaceViewCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		// The camera request must carry code 110 and the slot's title. receiveResult reuses the
		// same intent so the page matches its own request.
		assertEquals(110, camera.requestCode);
		assertEquals(title, camera.intent.getStringExtra("title"));
		shadowOf(home.activity).receiveResult(camera.intent, Activity.RESULT_OK, cameraResult(Color.rgb(90, 120, 150)));
		ImageView shown = (ImageView) find(image);
		// The thumbnail only appears after the upload is answered; a failed upload leaves it
		// empty. So a non-null drawable marks the upload as done.
		await(title + " uploaded", () -> shown.getDrawable() != null);
	}

	/** Step 1 on the accident page: the reminder, the kind of accident and the photos of a single car. */
	private static void photographSingleCar(HomeMenu home) throws Exception
	{
		tap(R.id.rl_photograph);
		assertTrue(top() instanceof RemindViewOne);
		tap(R.id.iv_only);
		assertTrue(top() instanceof ObtainEvidenceView);
		photograph(home, R.id.ll_dccq, R.id.iv_dccq, "前方");
		photograph(home, R.id.ll_dcch, R.id.iv_dcch, "后方");
		// Submitting before the third photo is taken is refused with a toast asking for the
		// collision-part photo.
		assertEquals("请拍摄碰撞部位照片", toastAfter(() -> tap(R.id.btn_dcqz)));
		photograph(home, R.id.ll_dcpzbw, R.id.iv_dcpzbw, "碰撞部位");
		tap(R.id.btn_dcqz);
		// TipsView appears only after the server answers, so it is awaited rather than asserted at
		// once.
		awaitTop(TipsView.class);
		tap(R.id.tips_ikonw);
		assertTrue(top() instanceof AccidentView);
	}

	/** Step 1 for an accident of several cars: the five required photos. */
	private void photographTwoCars() throws Exception
	{
		tap(R.id.rl_photograph);
		tap(R.id.iv_more);
		assertTrue(top() instanceof ObtainEvidenceView);
		photograph(home, R.id.ll_ceqian, R.id.iv_ceqian, "侧前方");
		photograph(home, R.id.ll_cehou, R.id.iv_cehou, "侧后方");
		photograph(home, R.id.ll_bfqj, R.id.iv_bfqj, "本方全景");
		photograph(home, R.id.ll_pzbw, R.id.iv_pzbw, "碰撞部位");
		// Four of the five photos are not enough; the toast asks for the other side's overall
		// photo.
		assertEquals("请拍摄对方全景照片", toastAfter(() -> tap(R.id.btn_quzheng)));
		photograph(home, R.id.ll_dfqj, R.id.iv_dfqj, "对方全景");
		tap(R.id.btn_quzheng);
		awaitTop(TipsView.class);
		tap(R.id.tips_ikonw);
		// The second step's label now reads the responsibility text, not the data-entry text that
		// a single-car case shows there.
		assertEquals("责任认定", text(R.id.tv_account));
	}

	/**
	 * The car list that the button opens, once the page's own reload of it is in (that reply clears
	 * a car picked before it).
	 */
	private static ListView carList(int button) throws InterruptedException
	{
		// The count is taken before the tap. The list is fetched twice, by the page and by its
		// reload, and a pick made before the second reply is cleared. So the wait also needs two
		// new calls and no thread still inside LoadDataManager.
		int lists = calls("appbase/appsearchcarlist");
		tap(button);
		awaitTop(SelectCarView.class);
		await("the list's reload", () -> calls("appbase/appsearchcarlist") == lists + 2 && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains(LoadDataManager.class.getName())));
		// There are three rows: the seeded car, an "other" entry, and a last row that holds the
		// confirm button.
		return rows(R.id.selectCarPullToRefreshList, 3);
	}

	/** Step 2 up to the parties: a rear-end collision, own car from the list and the other driver. */
	private void twoPartiesEntered() throws Exception
	{
		ownPartyEntered();
		// The other driver's phone is typed here, outside ownPartyEntered, so the validation test
		// can try bad values in that field.
		type(R.id.info_phone_number2, "13800000002");
		tap(R.id.bottom_btn2);
		awaitTop(RespDetailView.class);
		// The detail page shows the other car's plate with its prefix and number joined.
		assertEquals("京B54321", text(R.id.rb_number1));
	}

	/** The parties' page of a two-car case, filled in but for the other driver's phone. */
	private void ownPartyEntered() throws Exception
	{
		openAccidentDeal(home);
		photographTwoCars();
		tap(R.id.rl_account);
		assertTrue(top() instanceof SelectAccidentView);
		assertEquals("请选择事故类型", toastAfter(() -> tap(R.id.accident_confirm)));
		tap(R.id.accident_rear);
		type(R.id.supplementaryCase_text, "路口等灯时被后车追尾");
		ListView cars = carList(R.id.accident_confirm);
		// Row 0 is picked by an item click, and the confirm button in row 2 then applies the pick.
		cars.performItemClick(row(cars, 0), 0, 0);
		tap(row(cars, 2).findViewById(R.id.selectCarConfirm));

		assertTrue(top() instanceof InputInfoView);
		assertEquals("A12345", text(R.id.info_lpn));
		assertEquals("中国人民财产保险", text(R.id.info_insuranceCompany));
		// The own phone comes from the logged-in account and cannot be edited.
		assertTrue(!find(R.id.info_phone_number).isEnabled());
		type(R.id.info_name, "王五");
		type(R.id.info_licenseNumber, "110101198001010011");
		type(R.id.info_name2, "李四");
		// pick() keeps reopening the popup until its rows have arrived from the server.
		pick(R.id.shorthand2, "京");
		type(R.id.info_lpn2, "B54321");
		pick(R.id.info_insuranceCompany2, "中国平安财产保险");
		type(R.id.info_licenseNumber2, "110101199001010022");
	}

	/** Signs on the signature screen that the button opens, as the driver does with a finger. */
	private void sign(int button) throws Exception
	{
		// Counts upload calls before signing. One more call means this signature reached the
		// server.
		int uploads = calls("kckpzcslrest/kckpAppUploadFile");
		signed(button).run();
		await("the signature's upload", () -> calls("kckpzcslrest/kckpAppUploadFile") == uploads + 1);
		// nothing shows that the signature's address came back: wait for the reply to be handled
		await("the reply", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains(LoadDataManager.class.getName())));
	}

	/** Signs on the signature screen that the button opens; what it returns hands the signature back. */
	private Runnable signed(int button) throws Exception
	{
		// Robolectric only records the started activity, so the signature screen is built from
		// that intent and driven here.
		tap(button);
		ShadowActivity.IntentForResult started = shadowOf(home.activity).getNextStartedActivityForResult();
		assertEquals(SignatureActivity.class.getName(), started.intent.getComponent().getClassName());
		SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, started.intent).setup().get();
		// Taps the signing area first, then draws on the first child of the signature view.
		tap(pad.findViewById(R.id.signature_rl));
		View canvas = ((ViewGroup) pad.findViewById(R.id.signatureview)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The four points make one stroke. They send DOWN at the first point, MOVE at the middle
		// two and UP at the last, 20 ms apart from time t.
		float[][] stroke = { { 20, 40 }, { 60, 20 }, { 100, 60 }, { 140, 30 } };
		for (int i = 0; i < stroke.length; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, stroke[i][0], stroke[i][1], 0));
		}
		tap(pad.findViewById(R.id.signature_btn2));
		assertTrue(pad.isFinishing());
		// The result is delivered only when the returned Runnable runs, which lets a test hold
		// back or reorder the two signatures. onActivityResult is called directly with the pad's
		// result code and intent.
		return () -> home.activity.onActivityResult(started.requestCode, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
	}

	/** Sends the SMS code to the other party and types what they read out. */
	private void smsCode(int button, int field, String phone) throws Exception
	{
		assertEquals("短信发送成功", toastAfter(() -> tap(button)));
		// fromLog waits for the next log line with an SMS to that phone and returns its digits.
		// Its read position moves on, so each call consumes a new line.
		type(field, home.fromLog("SMS to " + phone + ": 您的验证码是(\\d+)"));
	}

	/** The case this test reported: the newest one the server stores. */
	private static JsonObject newCase() throws Exception
	{
		// Cases are appended, so the last element is the newest one.
		JsonArray cases = StandInServer.store().table("cases");
		return cases.get(cases.size() - 1).getAsJsonObject();
	}

	/**
	 * A single-car case: photos, own car from the list, the driver's data confirmed and submitted
	 * (HistoryCaseTest's case from the accident flow too).
	 */
	public static JsonObject singleCarCaseSubmitted(HomeMenu home) throws Exception
	{
		openAccidentDeal(home);
		photographSingleCar(home);
		JsonObject kase = newCase();
		// After the photos the case already exists, with state 1 and casetype 0 for a single car.
		// Submitting the driver's data moves it on.
		assertEquals(1, kase.get("state").getAsInt());
		assertEquals(0, kase.get("casetype").getAsInt());
		assertEquals("资料录入", text(R.id.tv_account));

		ListView cars = carList(R.id.rl_account);
		assertEquals("京A12345", ((TextView) row(cars, 0).findViewById(R.id.carText)).getText().toString());
		assertEquals("其他", ((TextView) row(cars, 1).findViewById(R.id.carText)).getText().toString());
		cars.performItemClick(row(cars, 0), 0, 0);
		tap(row(cars, 2).findViewById(R.id.selectCarConfirm));

		assertTrue(top() instanceof SelfInputInfoView);
		assertEquals("京", text(R.id.shorthand));
		assertEquals("A12345", text(R.id.self_info_lpn));
		assertEquals("中国人民财产保险", text(R.id.self_info_insuranceCompany));
		assertEquals("13900001111", text(R.id.self_info_phone_number));
		// An empty name is refused with a toast before anything is sent.
		assertEquals("本方驾驶人姓名不能为空", toastAfter(() -> tap(R.id.self_info_next)));
		type(R.id.self_info_name, "王五");
		type(R.id.self_info_licenseNumber, "110101198001010011");
		tap(R.id.self_info_next);

		assertTrue(top() instanceof SelfInfoConfirmView);
		assertEquals("京A12345", text(R.id.confirm_number));
		// The success toast follows the server's reply, and the page then returns to AccidentView.
		assertEquals("数据提交成功", toastAfter(() -> tap(R.id.confirm_info_next)));
		awaitTop(AccidentView.class);
		return newCase();
	}

	// ---- jobs

	@Test
	public void aSingleCarCaseIsPhotographedFilledInAndStored() throws Exception
	{
		JsonObject kase = singleCarCaseSubmitted(home);
		// The state is 2 after submission. The case's phone is the account's, and its address is
		// the geocoded one from setUp.
		assertEquals(2, kase.get("state").getAsInt());
		assertEquals("13900001111", kase.get("casetelephone").getAsString());
		assertEquals("北京市朝阳区建国路88号", kase.get("caseaddress").getAsString());
		String appcaseno = kase.get("appcaseno").getAsString();
		List<Integer> types = new ArrayList<Integer>();
		for (JsonObject image : StandInServer.store().where("caseimages", "appcaseno", appcaseno))
		{
			types.add(image.get("imagetype").getAsInt());
			assertNotNull(StandInServer.store().file(image.get("imagefile").getAsString()));
		}
		// Image types 0, 1 and 2 are stored in upload order: front, rear and collision part. Each
		// has its file in the store.
		assertEquals(Arrays.asList(0, 1, 2), types);
		List<JsonObject> parties = StandInServer.store().where("casecars", "appcaseno", appcaseno);
		assertEquals(1, parties.size());
		assertEquals("京A12345", parties.get(0).get("casecarno").getAsString());
		assertEquals("王五", parties.get(0).get("carownname").getAsString());
		assertEquals("PICC", parties.get(0).get("inscomcode").getAsString());
		// In this data duty type "0" is full responsibility, which the lone party of a single-car
		// case carries.
		assertEquals("0", parties.get(0).get("dutytype").getAsString());
		// step 2 is done: the page says so and goes on to the insurance report only
		assertEquals("责任认定已完成，请进入下一步", openDialogText(R.id.rl_account));
	}

	@Test
	public void aTwoCarCaseWithoutDisputeIsSignedAndStoredWithItsAgreement() throws Exception
	{
		twoPartiesEntered();
		// Submitting without choosing a responsibility type is refused.
		assertEquals("请选择本方责任类型", toastAfter(() -> tap(R.id.bottom_btn2)));
		// two parties: full responsibility on one side means none on the other
		tap(R.id.orderBy1);
		// Choosing full responsibility for the own side sets none for the other side, which is
		// orderBy21 in the group orderBy111.
		assertEquals(R.id.orderBy21, ((RadioGroup) find(R.id.orderBy111)).getCheckedRadioButtonId());
		tap(R.id.bottom_btn2);
		assertTrue(top() instanceof RespConfirmView);
		assertEquals("全责", text(R.id.rdc_rd));
		assertEquals("无责", text(R.id.rdc_rd1));
		// The submit button's checks run in order: own signature, then the other driver's
		// signature, then the other driver's SMS code. Each missing item has its own toast.
		assertEquals("本方驾驶员请签名", toastAfter(() -> tap(R.id.confirm_submit_xieyi)));
		sign(R.id.the_side_driver_signature);
		sign(R.id.the_other_driver_signature);
		assertEquals("对方驾驶员请输入短信验证码", toastAfter(() -> tap(R.id.confirm_submit_xieyi)));
		smsCode(R.id.message_code_confirm, R.id.rdc_pvc, "13800000002");
		assertEquals("提交成功", toastAfter(() -> tap(R.id.confirm_submit_xieyi)));
		awaitTop(RespAgreementView.class);
		tap(R.id.webviewConfirm);
		// confirmDialog returns the message and taps the dialog's button, which leads back to the
		// accident page.
		assertEquals("责任认定已完成，请进行保险报案", confirmDialog());
		awaitTop(AccidentView.class);

		JsonObject kase = newCase();
		assertEquals(2, kase.get("state").getAsInt());
		// casetype 1 marks a multi-car case, and accidenttype "0" marks the rear-end choice. The
		// parties are stored in order: own car with duty "0" (full), then the other car with "1"
		// (none).
		assertEquals(1, kase.get("casetype").getAsInt());
		assertEquals("0", kase.get("accidenttype").getAsString());
		assertEquals("路口等灯时被后车追尾", kase.get("accidentdes").getAsString());
		List<JsonObject> parties = StandInServer.store().where("casecars", "appcaseno", kase.get("appcaseno").getAsString());
		assertEquals("京A12345", parties.get(0).get("casecarno").getAsString());
		assertEquals("0", parties.get(0).get("dutytype").getAsString());
		assertEquals("京B54321", parties.get(1).get("casecarno").getAsString());
		assertEquals("1", parties.get(1).get("dutytype").getAsString());
		assertEquals("PAIC", parties.get(1).get("inscomcode").getAsString());
		String agreement = new String(StandInServer.store().file(kase.get("resbookfile").getAsString()), "UTF-8");
		// The stored agreement must name the other driver and contain the address of their
		// uploaded signature.
		assertTrue(agreement.contains("李四") && agreement.contains(parties.get(1).get("signimgurl").getAsString()));
	}

	/** The police at the other end: their operator call on the server (ChatPaths' operator/send). */
	private static JsonObject police(String appcaseno, String... duties) throws Exception
	{
		JsonArray dutylist = new JsonArray();
		// The duties come as plate and duty-type pairs. As the pages show, "0" is full, "1" none
		// and "2" equal responsibility.
		for (int i = 0; i < duties.length; i += 2)
		{
			JsonObject duty = new JsonObject();
			duty.addProperty("casecarno", duties[i]);
			duty.addProperty("dutytype", duties[i + 1]);
			dutylist.add(duty);
		}
		JsonObject decision = new JsonObject();
		decision.addProperty("appcaseno", appcaseno);
		// The fastsingleno set here is found on the stored case once the decision has been signed.
		decision.addProperty("msgtype", "2");
		decision.addProperty("fastsingleno", "JJ20240601001");
		decision.add("dutylist", dutylist);
		HttpURLConnection post = (HttpURLConnection) new URL(StandInServer.url() + "operator/send").openConnection();
		post.setDoOutput(true);
		// Writing a body makes the request a POST. The reply's data.subscribers says how many
		// listeners on the case's channel the decision reached.
		post.getOutputStream().write(decision.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream reply = post.getInputStream())
		{
			return JsonParser.parseString(new String(reply.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	@Test
	public void aDisputedCaseWaitsForThePoliceWhoseDecisionShowsOnThePoliceDetailPage() throws Exception
	{
		twoPartiesEntered();
		assertEquals("数据提交成功", toastAfter(() -> tap(R.id.bottom_btn1)));
		awaitTop(GuideResponseView.class);
		String appcaseno = newCase().get("appcaseno").getAsString();
		// Submitting through bottom_btn1 rather than choosing responsibility records the case as
		// disputed.
		assertEquals("1", newCase().get("dispute").getAsString());
		// the page listens on the case's channel, having asked for a decision sent before
		await("the push channel", () -> PushPaths.subscribers(appcaseno) == 1 && calls("kckpzcslrest/zdsearchunreceivemsg") == 1);
		// The page is the only listener, so the decision reaches exactly one subscriber.
		assertEquals(1, police(appcaseno, "京A12345", "1", "京B54321", "0").getAsJsonObject("data").get("subscribers").getAsInt());
		await("the decision", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("交警已给出定责意见，请查看", confirmDialog());
		awaitTop(RespPoliceDetailView.class);
		assertEquals("京A12345", text(R.id.rpd_number));
		assertEquals("无责", text(R.id.rpd_resp));
		assertEquals("京B54321", text(R.id.rpd_number1));
		assertEquals("全责", text(R.id.rpd_resp1));
		// Showing the decision sends a receipt callback, which marks the stored message as
		// received.
		await("the acknowledgement", () -> calls("kckpzcslrest/zdreceivermsgcallback") == 1);
		assertEquals("1", StandInServer.store().first("casemsgs", "appcaseno", appcaseno).get("received").getAsString());
		// not agreeing: the online talk with the police opens the chat on this case
		tap(R.id.bottom_btn1);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.police_online_communicate));
		ShadowActivity.IntentForResult chat = shadowOf(home.activity).getNextStartedActivityForResult();
		assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
		// The chat is started with request code 99 and carries the case number and the logged-in
		// account.
		assertEquals(99, chat.requestCode);
		assertEquals(appcaseno, chat.intent.getStringExtra("appcaseno"));
		assertEquals("13900001111", chat.intent.getStringExtra("account"));
	}

	/**
	 * Taps a step, then returns the message of the dialog it raises and taps that dialog's button.
	 */
	private static String openDialogText(int id)
	{
		tap(id);
		return confirmDialog();
	}

	// ---- rules and error paths

	@Test
	public void theStepsOpenOnlyInTurnAndANewCaseStartsAfresh() throws Exception
	{
		openAccidentDeal(home);
		// Steps 2 and 3 refuse to open, each with its own message, until the step before them is
		// done.
		assertEquals("请先拍照，然后进行责任认定", openDialogText(R.id.rl_account));
		assertEquals("请先进行责任认定，按照流程操作", openDialogText(R.id.rl_baoan));
		photographSingleCar(home);
		assertEquals("请先进行责任认定，按照流程操作", openDialogText(R.id.rl_baoan));
		// photographing again is a new case: asked first, then step 2 waits for the new photos
		tap(R.id.rl_photograph);
		// Confirming the question about a new case opens the reminder page again. Going back from
		// it shows step 2 reset to wait for new photos.
		assertEquals("您是否要处理新案件?", confirmDialog());
		assertTrue(top() instanceof RemindViewOne);
		tap(com.chat.main.R.id.btn_back);
		assertEquals("责任认定", text(R.id.tv_account));
		assertEquals("请先拍照，然后进行责任认定", openDialogText(R.id.rl_account));
	}

	@Test
	public void aFailedPhotoUploadOffersToTakeItAgain() throws Exception
	{
		openAccidentDeal(home);
		tap(R.id.rl_photograph);
		tap(R.id.iv_only);
		// the network fails: the case server can't be reached
		String server = home.app.getServerUrl();
		// Nothing listens on local port 1, so the upload's connection fails.
		home.app.setServerUrl("http://127.0.0.1:1/");
		tap(R.id.ll_dccq);
		ShadowActivity.IntentForResult camera = shadowOf(home.activity).getNextStartedActivityForResult();
		shadowOf(home.activity).receiveResult(camera.intent, Activity.RESULT_OK, cameraResult(Color.GRAY));
		// The dialog is told apart from a tips-style dialog by its txt_msg view.
		await("the retry question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
		assertTrue(((ImageView) find(R.id.iv_dccq)).getDrawable() == null);
		// The server address is restored before the retry is confirmed, so the second upload
		// succeeds.
		home.app.setServerUrl(server);
		assertEquals("上传失败，是否重新上传照片?", confirmDialog());
		// Confirming the retry reopens the camera for the same slot, with the same title.
		camera = shadowOf(home.activity).getNextStartedActivityForResult();
		assertEquals("前方", camera.intent.getStringExtra("title"));
		shadowOf(home.activity).receiveResult(camera.intent, Activity.RESULT_OK, cameraResult(Color.GRAY));
		ImageView shown = (ImageView) find(R.id.iv_dccq);
		await("the photo", () -> shown.getDrawable() != null);
		// Only the retried upload reached the server, and it is stored as image type 0.
		assertEquals(0, StandInServer.store().where("caseimages", "appcaseno", newCase().get("appcaseno").getAsString()).get(0).get("imagetype").getAsInt());
	}

	@Test
	public void theCameraShowsTheSlotsTitleAndOnlyItsArrowGoesBack() throws Exception
	{
		openAccidentDeal(home);
		tap(R.id.rl_photograph);
		tap(R.id.iv_only);
		tap(R.id.ll_dccq);
		Intent started = shadowOf(home.activity).getNextStartedActivityForResult().intent;
		SurfaceViewCameraActivity camera = Robolectric.buildActivity(SurfaceViewCameraActivity.class, started).setup().get();
		View screen = camera.getWindow().getDecorView();
		// The camera screen shows the slot's title and no separate back text. Only the tv_return
		// arrow finishes it.
		assertNotNull(ImageHost.text(screen, "前方"));
		assertNull(ImageHost.text(screen, "返回"));
		tap(camera.findViewById(R.id.tv_return));
		assertTrue(camera.isFinishing());
	}

	@Test
	public void theOtherPartyMustBeCompleteAndHaveAPhoneOfTheirOwn() throws Exception
	{
		ownPartyEntered();
		// The checks run in order. An empty phone is refused, then the too-short "13800", then the
		// own account's phone, each with its own toast.
		assertEquals("对方手机号不能为空", toastAfter(() -> tap(R.id.bottom_btn2)));
		type(R.id.info_phone_number2, "13800");
		assertEquals("对方手机号格式不正确", toastAfter(() -> tap(R.id.bottom_btn2)));
		type(R.id.info_phone_number2, "13900001111");
		assertEquals("手机号重复", toastAfter(() -> tap(R.id.bottom_btn2)));
		type(R.id.info_phone_number2, "13800000002");
		// a third car must be filled in too, until it is taken away again
		tap(R.id.bottom_btn1);
		assertEquals("删除第三方车辆", text(R.id.bottom_btn1));
		assertEquals("其他驾驶人姓名不能为空", toastAfter(() -> tap(R.id.bottom_btn2)));
		assertTrue(top() instanceof InputInfoView);
		tap(R.id.bottom_btn1);
		tap(R.id.bottom_btn2);
		awaitTop(RespDetailView.class);
		// With the third car removed, the detail page hides the other-car section.
		assertEquals(View.GONE, find(R.id.otherCarInfo).getVisibility());
	}

	@Test
	public void aWrongSmsCodeIsRefusedAndNothingIsAgreed() throws Exception
	{
		twoPartiesEntered();
		// equal responsibility on one side means equal on the other
		tap(R.id.orderBy31);
		// Choosing equal responsibility for one side checks equal for the other side, which is
		// orderBy3 in the group orderBy.
		assertEquals(R.id.orderBy3, ((RadioGroup) find(R.id.orderBy)).getCheckedRadioButtonId());
		tap(R.id.bottom_btn2);
		assertEquals("同责", text(R.id.rdc_rd));
		sign(R.id.the_side_driver_signature);
		sign(R.id.the_other_driver_signature);
		assertEquals("短信发送成功", toastAfter(() -> tap(R.id.message_code_confirm)));
		String code = home.fromLog("SMS to 13800000002: 您的验证码是(\\d+)");
		// Any code other than the logged one is wrong. "111111" is used in the one case where the
		// real code is "000000".
		type(R.id.rdc_pvc, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码不正确", toastAfter(() -> tap(R.id.confirm_submit_xieyi)));
		assertTrue(top() instanceof RespConfirmView);
		// A refused code leaves the case at state 1, with no parties stored.
		assertEquals(1, newCase().get("state").getAsInt());
		assertTrue(StandInServer.store().where("casecars", "appcaseno", newCase().get("appcaseno").getAsString()).isEmpty());
	}

	@Test
	public void signaturesBackBeforeTheFirstUploadIsAnsweredKeepTheirOwnPlaces() throws Exception
	{
		twoPartiesEntered();
		tap(R.id.orderBy1);
		tap(R.id.bottom_btn2);
		// a slow network: the other driver has signed before the own signature's upload is answered
		Runnable own = signed(R.id.the_side_driver_signature);
		Runnable other = signed(R.id.the_other_driver_signature);
		// Both results are delivered back to back before either upload is answered. The wait needs
		// two upload calls and all reply handlers finished. The toast then shows that only the SMS
		// code is missing, so both signatures kept their places.
		int uploads = calls("kckpzcslrest/kckpAppUploadFile");
		own.run();
		other.run();
		await("the uploads", () -> calls("kckpzcslrest/kckpAppUploadFile") == uploads + 2 && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains(LoadDataManager.class.getName())));
		assertEquals("对方驾驶员请输入短信验证码", toastAfter(() -> tap(R.id.confirm_submit_xieyi)));
	}

	/** A disputed case up to the police's decision on the police-detail page. */
	private String policeDecided(String ownDuty, String otherDuty) throws Exception
	{
		twoPartiesEntered();
		tap(R.id.bottom_btn1);
		awaitTop(GuideResponseView.class);
		String appcaseno = newCase().get("appcaseno").getAsString();
		// Only the subscription is awaited here, not the page's query for decisions sent earlier.
		await("the push channel", () -> PushPaths.subscribers(appcaseno) == 1);
		police(appcaseno, "京A12345", ownDuty, "京B54321", otherDuty);
		await("the decision", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		confirmDialog();
		awaitTop(RespPoliceDetailView.class);
		return appcaseno;
	}

	@Test
	public void anApprovedPoliceDecisionIsSignedAndItsNoFaultDriverMayNotReportToTheInsurer() throws Exception
	{
		// The own car gets "1" (none) and the other car "0" (full).
		String appcaseno = policeDecided("1", "0");
		tap(R.id.bottom_btn2);
		assertTrue(top() instanceof RespConfirmView);
		assertEquals("无责", text(R.id.rdc_rd));
		assertEquals("全责", text(R.id.rdc_rd1));
		sign(R.id.the_side_driver_signature);
		sign(R.id.the_other_driver_signature);
		smsCode(R.id.message_code_confirm, R.id.rdc_pvc, "13800000002");
		assertEquals("提交成功", toastAfter(() -> tap(R.id.confirm_submit_xieyi)));
		awaitTop(RespAgreementView.class);
		tap(R.id.webviewConfirm);
		confirmDialog();
		awaitTop(AccidentView.class);
		JsonObject kase = newCase();
		assertEquals(2, kase.get("state").getAsInt());
		// The decision's fastsingleno is stored on the case, and the own car keeps the police's
		// duty type.
		assertEquals("JJ20240601001", kase.get("fastsingleno").getAsString());
		assertEquals("1", StandInServer.store().where("casecars", "appcaseno", appcaseno).get(0).get("dutytype").getAsString());
		// the driver without fault has nothing to report: the refusal ends the flow
		assertEquals("本方为无责类型，不允许保险报案", openDialogText(R.id.rl_baoan));
		// A null top means no form is open and the window's tabs show.
		assertEquals(null, top());
	}

	@Test
	public void theChatsAnswerAfterTheSigningPageWasLeftDoesNotEndTheApp() throws Exception
	{
		policeDecided("1", "0");
		tap(R.id.bottom_btn2);
		assertTrue(top() instanceof RespConfirmView);
		// Leaves the signing page to take the chat route instead.
		tap(com.chat.main.R.id.btn_back);
		// not agreeing after all: the police answer in the chat
		tap(R.id.bottom_btn1);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.police_online_communicate));
		ShadowActivity.IntentForResult chat = shadowOf(home.activity).getNextStartedActivityForResult();
		// A chat answer that arrives after RespConfirmView was closed, here with an empty duty
		// list, must leave the police detail page on top.
		shadowOf(home.activity).receiveResult(chat.intent, Activity.RESULT_OK,
				new Intent().putExtra("fastsingleno", "JJ20240601002").putExtra("dutylist", "[]"));
		assertTrue(top() instanceof RespPoliceDetailView);
	}

	@Test
	public void givingUpThePoliceGuidanceCancelsTheCase() throws Exception
	{
		twoPartiesEntered();
		tap(R.id.bottom_btn1);
		awaitTop(GuideResponseView.class);
		tap(com.chat.main.R.id.btn_back);
		// The first request to leave is answered with the negative button, which keeps the page.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_neg));
		assertTrue(top() instanceof GuideResponseView);
		tap(R.id.guide_cancel_btn);
		// confirmDialog taps the positive button and the toast confirms the cancellation. State 6
		// on the case marks it.
		assertEquals("放弃交警定责成功！", toastAfter(() -> confirmDialog()));
		await("the page to close", () -> top() instanceof RespDetailView);
		assertEquals(6, newCase().get("state").getAsInt());
	}

	@Test
	public void keptAfterTheBackKeyWithItsQueryFailingTheGuidancePageStillGetsTheDecision() throws Exception
	{
		twoPartiesEntered();
		// the server fails the page's query for a decision sent while away
		StandInServer.start(StandInServer.DEFAULT_PORT).add("kckpzcslrest/zdsearchunreceivemsg", call -> {
			throw new IllegalStateException("server down");
		});
		// A short heartbeat lets the server notice within the wait that the page has left the
		// channel.
		PushPaths.heartbeatMillis = 300;
		tap(R.id.bottom_btn1);
		awaitTop(GuideResponseView.class);
		String appcaseno = newCase().get("appcaseno").getAsString();
		await("the push channel", () -> PushPaths.subscribers(appcaseno) == 1);
		// the back key, then not giving up
		home.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key makes the page leave the channel while it asks whether to give up.
		await("the channel left", () -> PushPaths.subscribers(appcaseno) == 0);
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.tips_btn_neg));
		assertTrue(top() instanceof GuideResponseView);
		// Staying makes the page subscribe again. The decision still arrives even though the query
		// for missed messages fails.
		await("the push channel again", () -> PushPaths.subscribers(appcaseno) == 1);
		police(appcaseno, "京A12345", "1", "京B54321", "0");
		await("the decision", () -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals("交警已给出定责意见，请查看", confirmDialog());
		awaitTop(RespPoliceDetailView.class);
	}

	@Test
	public void whenThePushServerFailsTheGuidancePageSaysSoAndKeepsNoThread() throws Exception
	{
		twoPartiesEntered();
		// The push stream answers 404 with no body, so the page's push connection fails.
		StandInServer.start(StandInServer.DEFAULT_PORT).addRaw("pushlet/stream", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		tap(R.id.bottom_btn1);
		awaitTop(GuideResponseView.class);
		await("the warning", () -> "网络连接异常，请检查网络!".equals(ShadowToast.getTextOfLatestToast()));
		// The wait ends only when no thread is still inside GuideResponseView's onFail.
		await("the failure's thread to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> Arrays.toString(thread.getStackTrace()).contains(".onFail(GuideResponseView.java")));
	}

	@Test
	public void handlingOnTheSpotWithdrawsTheCaseAndClosesTheFlow() throws Exception
	{
		// "2" on both sides is equal responsibility.
		policeDecided("2", "2");
		assertEquals("同责", text(R.id.rpd_resp));
		tap(R.id.bottom_btn1);
		// Handling the case on the spot withdraws it, which is state 8, and closes the flow back
		// to the tabs.
		assertEquals("已撤销案件,转现场处理", toastAfter(() -> tap(ShadowDialog.getLatestDialog().findViewById(R.id.police_site_treatment))));
		await("the home tab", () -> top() == null);
		assertEquals(8, newCase().get("state").getAsInt());
	}

	@Test
	public void theInsuranceReportOfACaseGoesToTheOwnInsurer() throws Exception
	{
		String appcaseno = singleCarCaseSubmitted(home).get("appcaseno").getAsString();
		tap(R.id.rl_baoan);
		assertTrue(top() instanceof MainView);
		assertEquals("提交成功", toastAfter(() -> tap(R.id.insurance_btn1)));
		// the case is done: the flow closes back to the home tab
		await("the home tab", () -> top() == null);
		JsonObject kase = newCase();
		assertEquals(3, kase.get("state").getAsInt());
		// The report moves the case to state 3 and records the insurer's phone on it. The stored
		// report carries the own car and its insurer code.
		assertEquals("95518", kase.get("insreporttel").getAsString());
		JsonObject report = StandInServer.store().first("insreports", "appcaseno", appcaseno);
		assertEquals("京A12345", report.get("casecarno").getAsString());
		assertEquals("PICC", report.get("inscomcode").getAsString());
	}
}
