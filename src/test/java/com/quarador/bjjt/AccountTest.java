/*
 * Drives the account screens the way a user does, through HomeMenu's static helpers that tap,
 * type, wait and read the toast each action leaves. Codes the user would receive are taken from
 * the log: the picture code once its image loads, and SMS codes and new passwords by phone number.
 * Results are then checked in StandInServer's store, in the in-memory session on the
 * BaseApplication, and in PrefUtils preferences. The helpers build on one another: loggedIn calls
 * register and then login. Every test begins on the 我的 page opened by setUp, and startAgain swaps
 * in a new HomeMenu and activity.
 */
package com.quarador.bjjt;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.find;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tap;
import static com.quarador.oa.phone.plugins.home.HomeMenu.text;
import static com.quarador.oa.phone.plugins.home.HomeMenu.toastAfter;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static com.quarador.oa.phone.plugins.home.HomeMenu.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarador.android.FrameworkManager;
import com.quarador.bjjt.home.HomeViewTest;
import com.quarador.bjjt.login.LoginView;
import com.quarador.bjjt.login.RegisterLFView;
import com.quarador.bjjt.set.modifypwd.FindPwdView;
import com.quarador.bjjt.set.modifypwd.ModifyPhoneView;
import com.quarador.bjjt.set.modifypwd.ModifyPwdView;
import com.quarador.bjjt.set.personinfo.ClipHeaderActivity;
import com.quarador.bjjt.set.personinfo.PersionInfoView;
import com.quarador.bjjt.util.EnCryptDeCrypt;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt_lib.R;
import com.quarador.oa.phone.MainActivity;
import com.quarador.oa.phone.plugins.home.HomeMenu;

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

import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.StandInServer;

/** The account screens as a user goes through them from the 我的 tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeViewTest.PlaceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest
{
	/**
	 * Owns the running main window; tearDown closes it, and startAgain closes it and replaces it.
	 */
	private HomeMenu home;
	/**
	 * Taken from home and replaced together with it, so finds after startAgain look in the new
	 * window.
	 */
	private MainActivity activity;
	/**
	 * Not reassigned in startAgain: the same application object keeps the store-backed preferences
	 * across restarts.
	 */
	private BaseApplication app;

	@Before
	public void setUp() throws Exception
	{
		home = new HomeMenu();
		activity = home.activity;
		app = home.app;
		// Each test therefore starts on the 我的 page with nobody logged in.
		openMyPage();
	}

	@After
	public void tearDown() throws Exception
	{
		home.close();
	}

	// ---- what a user does and sees

	private void openMyPage()
	{
		// findViewsWithText matches the tab's label; the label's parent is the clickable tab, so
		// the click goes to the parent. get(0) throws if no view shows the text.
		ArrayList<View> tabs = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(tabs, "我的", View.FIND_VIEWS_WITH_TEXT);
		((View) tabs.get(0).getParent()).performClick();
		assertTrue(onMyPage());
	}

	/** The app started again while logged in (a new process: no session in memory), on its 我的 page. */
	private void startAgain() throws Exception
	{
		home.close();
		// Only the in-memory session is cleared; the login saved in preferences stays, and the new
		// window must restore it from there.
		app.setLoginInfo(null);
		app.setToken(null);
		home = new HomeMenu("北京市东城区东长安街", false);
		activity = home.activity;
		// Restoring is asynchronous, so the page is opened only once a login is back in memory.
		await("the stored login", () -> app.getLoginInfo() != null);
		openMyPage();
	}

	private boolean onMyPage()
	{
		// top() being null means no framework form is open above the main window, and loginInfoL
		// exists only while the 我的 page is shown.
		return top() == null && activity.findViewById(R.id.loginInfoL) != null;
	}

	/** The picture code on the screen, once its picture shows (read from the log). */
	private String captcha() throws InterruptedException
	{
		ImageView picture = (ImageView) find(R.id.iv_getvalidcode);
		await("the picture code", () -> picture.getDrawable() instanceof BitmapDrawable);
		// Group 1 of the pattern is the digits of the code.
		return home.fromLog("captcha \\d+: (\\d+)");
	}

	private String sms(String phone) throws InterruptedException
	{
		// The phone is put into the pattern as it is; digits match themselves, so only the SMS to
		// this number matches.
		return home.fromLog("SMS to " + phone + ": 您的验证码是(\\d+)");
	}

	/** Registers through the screens, from the login form; ends back on it. */
	private void register(String user, String phone, String password) throws Exception
	{
		tap(R.id.tv_register);
		assertTrue(top() instanceof RegisterLFView);
		type(R.id.et_userflag, user);
		type(R.id.et_phone, phone);
		type(R.id.et_getvalidcode, captcha());
		// toastAfter returns the text of the toast the action produced, so each step is checked by
		// its exact message.
		assertEquals("发送验证码成功", toastAfter(() -> tap(R.id.btn_send)));
		type(R.id.et_identifyingcode, sms(phone));
		type(R.id.et_password, password);
		type(R.id.et_repeatpassword, password);
		assertEquals("注册成功,进入登录界面", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		assertTrue(top() instanceof LoginView);
	}

	private void login(String user, String password) throws Exception
	{
		type(R.id.loginUserName, user);
		type(R.id.loginPassword, password);
		// Only the toast is checked; callers assert which page follows.
		assertEquals("登录成功", toastAfter(() -> tap(R.id.loginBtn)));
	}

	/** A user registered and logged in from the 我的 page's header; ends on that page. */
	private void loggedIn(String user, String phone, String password) throws Exception
	{
		// While logged out, tapping the header opens the login form, where register starts.
		tap(R.id.loginInfoL);
		assertTrue(top() instanceof LoginView);
		register(user, phone, password);
		login(user, password);
		assertTrue(onMyPage());
	}

	private static JsonObject storedUser(String user) throws Exception
	{
		// Returns the first record in the users collection whose userflag equals user, or null
		// when there is none, as the check after the failed attempt relies on.
		return StandInServer.store().first("users", "userflag", user);
	}

	// ---- jobs

	@Test
	public void registerChecksEachFieldThenTheServerCreatesTheUser() throws Exception
	{
		tap(R.id.loginInfoL);
		tap(R.id.tv_register);
		assertTrue(top() instanceof RegisterLFView);
		// Confirm starts disabled, before any field has text.
		assertFalse(find(R.id.btn_confirmpassword).isEnabled());

		type(R.id.et_userflag, "zhang");
		type(R.id.et_phone, "13812345678");
		// The picture code is checked on the phone before any SMS is requested.
		assertEquals("图片验证码不能为空", toastAfter(() -> tap(R.id.btn_send)));
		type(R.id.et_getvalidcode, captcha());
		assertEquals("发送验证码成功", toastAfter(() -> tap(R.id.btn_send)));
		// After a successful send, the send button stays disabled.
		assertFalse(find(R.id.btn_send).isEnabled());
		String code = sms("13812345678");
		type(R.id.et_identifyingcode, code);
		type(R.id.et_password, "abc");
		type(R.id.et_repeatpassword, "abc");

		// The client checks run in a fixed order, and each later step corrects only the field just
		// reported: "zhang" has 5 characters, below the 6–15 rule, and "zhang3" passes.
		assertEquals("用户名不满足注册要求，长度6-15位字母和数字组成", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		type(R.id.et_userflag, "zhang3");
		// Ten digits fail the phone check; the next line restores the 11-digit number.
		type(R.id.et_phone, "1381234567");
		assertEquals("请输入一个正确的手机号码", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		type(R.id.et_phone, "13812345678");
		// A single space counts as empty.
		type(R.id.et_identifyingcode, " ");
		assertEquals("验证码不能为空", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		// Chooses a six-digit code that differs from the one sent, so the server's check can fail
		// later: a sent code of 000000 gives 111111, any other gives 000000.
		type(R.id.et_identifyingcode, code.equals("000000") ? "111111" : "000000");
		// The wrong code is not reported here because the password rule comes first: "abc" has 3
		// characters, below 6.
		assertEquals("请输入长度为6到16位字母、数字组成的密码", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		type(R.id.et_password, "secret1");
		// The repeat field still holds "abc".
		assertEquals("两次输入的密码不一致", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		type(R.id.et_repeatpassword, "secret1");
		((CheckBox) find(R.id.cb_login)).setChecked(false);
		// The agreement box is the last client check; once it is ticked, only the server's code
		// check remains.
		assertEquals("请阅读并同意使用协议", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		((CheckBox) find(R.id.cb_login)).setChecked(true);
		assertEquals("验证码不正确", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		// The refused attempt wrote no user.
		assertNull(storedUser("zhang3"));

		type(R.id.et_identifyingcode, code);
		assertEquals("注册成功,进入登录界面", toastAfter(() -> tap(R.id.btn_confirmpassword)));
		assertTrue(top() instanceof LoginView);
		JsonObject user = storedUser("zhang3");
		assertEquals("13812345678", user.get("mobilephone").getAsString());
		// Compares by encrypting the same plain text, so this holds only while EnCrypt gives the
		// same output for the same input.
		assertEquals(EnCryptDeCrypt.getInstance().EnCrypt("secret1"), user.get("password").getAsString());
	}

	@Test
	public void loginShowsTheServersMessageOnAWrongPasswordAndLogsInAgainByItself() throws Exception
	{
		tap(R.id.loginInfoL);
		register("zhang3", "13812345678", "secret1");

		type(R.id.loginUserName, "zhang3");
		type(R.id.loginPassword, "secret2");
		// The toast carries the server's message, and the failed attempt stores no session.
		assertEquals("用户名或密码错误", toastAfter(() -> tap(R.id.loginBtn)));
		assertTrue(top() instanceof LoginView);
		assertNull(app.getLoginInfo());

		login("zhang3", "secret1");
		assertTrue(onMyPage());
		assertEquals("zhang3", app.getLoginInfo().getBean("userinfo").getString("userflag"));
		// The session token is the one the server issued to this user.
		assertEquals(StandInServer.store().first("tokens", "userflag", "zhang3").get("token").getAsString(), app.getToken());

		// the home tab finds the token refused: the session goes, the saved name and password stay;
		// the next login form logs in with them by itself
		app.setLoginInfo(null);
		app.setToken(null);
		// Sends the same message number that HomeViewTest's refused-token test waits for after the
		// server turns a token down.
		FrameworkManager.getInstance().LSMsgCall(4374);
		assertEquals("请登录", text(R.id.tv_name));
		tap(R.id.loginInfoL);
		// Nothing is typed; the form uses the saved name and password, and the wait covers the
		// asynchronous request.
		await("the automatic login", () -> app.getLoginInfo() != null);
		assertTrue(onMyPage());
		assertEquals("zhang3", text(R.id.tv_name));
	}

	@Test
	public void forgotPasswordSendsANewOneThatLogsIn() throws Exception
	{
		tap(R.id.loginInfoL);
		register("zhang3", "13812345678", "secret1");

		tap(R.id.tv_forgetpwd);
		assertTrue(top() instanceof FindPwdView);
		type(R.id.findpwd_username, "zhang3");
		type(R.id.verify_phonenum, "13812345678");
		type(R.id.et_getvalidcode, captcha());
		assertEquals("验证码已发送", toastAfter(() -> tap(R.id.verify_codebtn)));
		type(R.id.verify_code, sms("13812345678"));
		assertEquals("新密码已发送到您的手机", toastAfter(() -> tap(R.id.findpwd_confirmBtn)));
		assertTrue(top() instanceof LoginView);

		// The new password exists only in the logged SMS.
		String password = home.fromLog("SMS to 13812345678: 您的新密码是(\\d+)");
		type(R.id.loginUserName, "zhang3");
		type(R.id.loginPassword, "secret1");
		// The old password no longer works once a new one has been sent.
		assertEquals("用户名或密码错误", toastAfter(() -> tap(R.id.loginBtn)));
		login("zhang3", password);
		// After login, preferences hold the encrypted new password.
		assertEquals(EnCryptDeCrypt.getInstance().EnCrypt(password), PrefUtils.getString(activity, "loginPassword", null));
	}

	@Test
	public void myPageShowsTheLoggedInUserAndLogoutClearsTheSession() throws Exception
	{
		assertEquals("请登录", text(R.id.tv_name));
		// While logged out, the phone line is hidden.
		assertFalse(find(R.id.tv_phone).isShown());
		// Change password refuses to open without a session and asks for a login.
		assertEquals("请登录", toastAfter(() -> tap(R.id.rl_changepassword)));

		// The avatar leads to the same login form as the header.
		tap(R.id.civ_head);
		assertTrue(top() instanceof LoginView);
		register("zhang3", "13812345678", "secret1");
		login("zhang3", "secret1");
		assertTrue(onMyPage());
		assertEquals("zhang3", text(R.id.tv_name));
		// The phone is masked, keeping the first three and last four digits: 13812345678 becomes
		// 138****5678.
		assertEquals("138****5678", text(R.id.tv_phone));
		assertTrue(find(R.id.tv_phone).isShown());

		tap(R.id.rl_outlogin);
		// Logout first asks for confirmation; btn_pos confirms it.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否退出当前账号", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
		assertEquals("退出登录成功", toastAfter(() -> ask.findViewById(R.id.btn_pos).performClick()));
		// Logout clears both memory and the two preference keys, so a later start restores
		// nothing.
		assertNull(app.getLoginInfo());
		assertNull(app.getToken());
		assertNull(PrefUtils.getString(activity, "loginInfo", null));
		assertNull(PrefUtils.getString(activity, "loginPassword", null));
		assertTrue(top() instanceof LoginView);
		// The login form it opens has an empty password field.
		assertEquals("", text(R.id.loginPassword));
		tap(R.id.btn_back);
		assertTrue(onMyPage());
		assertEquals("请登录", text(R.id.tv_name));
		assertFalse(find(R.id.tv_phone).isShown());
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception
	{
		loggedIn("zhang3", "13812345678", "secret1");
		tap(R.id.rl_changepassword);
		assertTrue(top() instanceof ModifyPwdView);

		type(R.id.modifypwd_old, "secret2");
		type(R.id.modifypwd_new, "secret9");
		type(R.id.modifypwd_confirm, "secret9");
		// A wrong old password is refused even when the new and confirm fields match.
		assertEquals("旧密码输入不正确", toastAfter(() -> tap(R.id.modifypwd_confirmBtn)));
		type(R.id.modifypwd_old, "secret1");
		type(R.id.modifypwd_confirm, "secret8");
		// The old password is now right, so the mismatched confirmation is the next error.
		assertEquals("两次输入的新密码不一致!", toastAfter(() -> tap(R.id.modifypwd_confirmBtn)));
		type(R.id.modifypwd_confirm, "secret9");
		assertEquals("密码修改成功", toastAfter(() -> tap(R.id.modifypwd_confirmBtn)));
		assertTrue(onMyPage());

		String encrypted = EnCryptDeCrypt.getInstance().EnCrypt("secret9");
		assertEquals(encrypted, storedUser("zhang3").get("password").getAsString());
		// Both the server record and the saved password take the encrypted new value.
		assertEquals(encrypted, PrefUtils.getString(activity, "loginPassword", null));

		// a second change in the same session checks the new one
		tap(R.id.rl_changepassword);
		// The old-password check uses the value set by the first change, not the one from login.
		type(R.id.modifypwd_old, "secret9");
		type(R.id.modifypwd_new, "secret7");
		type(R.id.modifypwd_confirm, "secret7");
		assertEquals("密码修改成功", toastAfter(() -> tap(R.id.modifypwd_confirmBtn)));
		encrypted = EnCryptDeCrypt.getInstance().EnCrypt("secret7");
		assertEquals(encrypted, storedUser("zhang3").get("password").getAsString());
		// and the login restored on the next start knows it
		startAgain();
		// The login restored on a fresh start carries the latest encrypted password.
		assertEquals(encrypted, app.getLoginInfo().getBean("userinfo").getString("password"));
	}

	@Test
	public void changePhoneWithAnSmsCodeToTheNewNumber() throws Exception
	{
		loggedIn("zhang3", "13812345678", "secret1");
		tap(R.id.rl_personinfo);
		// The personal page masks the phone the same way as the 我的 page.
		assertEquals("138****5678", text(R.id.mobilePhone));
		tap(R.id.rl_changephone);
		assertTrue(top() instanceof ModifyPhoneView);

		type(R.id.verify_oldphonenum, "13812345678");
		type(R.id.verify_phonenum, "13700002222");
		type(R.id.et_getvalidcode, captcha());
		assertEquals("验证码已发送", toastAfter(() -> tap(R.id.verify_codebtn)));
		// The code button stays disabled after a successful send.
		assertFalse(find(R.id.verify_codebtn).isEnabled());
		// The SMS code goes to the new number, not the old one.
		type(R.id.verify_code, sms("13700002222"));
		assertEquals("手机号修改成功", toastAfter(() -> tap(R.id.modifyphone_confirmBtn)));

		// Success returns to the personal page with the new number masked: 13700002222 shows as
		// 137****2222.
		assertTrue(top() instanceof PersionInfoView);
		assertEquals("137****2222", text(R.id.mobilePhone));
		assertEquals("13700002222", storedUser("zhang3").get("mobilephone").getAsString());
		// btn_menu leaves the personal page and returns to the 我的 page.
		tap(R.id.btn_menu);
		assertTrue(onMyPage());
		assertEquals("137****2222", text(R.id.tv_phone));

		startAgain();
		// The new number survives a restart because the restored login carries it.
		assertEquals("137****2222", text(R.id.tv_phone));
	}

	@Test
	public void personalInfoSavesNamesTheMaskedIdNumberAndANewAvatar() throws Exception
	{
		loggedIn("zhang3", "13812345678", "secret1");
		tap(R.id.rl_personinfo);
		assertTrue(top() instanceof PersionInfoView);
		assertEquals("138****5678", text(R.id.mobilePhone));

		type(R.id.name, "张三");
		type(R.id.showName, "小张");
		type(R.id.carnoone, "11010119900307001X");
		// The save sends all three fields together.
		assertEquals("修改成功", toastAfter(() -> tap(R.id.bt_addcar)));
		// The ID number is masked, keeping the first six and last four characters with eight stars
		// between: 18 characters become 110101********001X.
		assertEquals("110101********001X", text(R.id.carnoone));
		JsonObject user = storedUser("zhang3");
		assertEquals("张三", user.get("name").getAsString());
		assertEquals("小张", user.get("showname").getAsString());
		assertEquals("11010119900307001X", user.get("usercode").getAsString());

		// a new avatar from the camera, cut square by ClipHeaderActivity
		tap(R.id.splPhoto);
		// The photo dialog's camera choice starts a capture for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.changetakephoto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The capture writes its picture to the file given in EXTRA_OUTPUT; writing there stands
		// in for the camera.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath()))
		{
			// A 400×300 picture, so the square crop to 200 shows in the stored size.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Delivering the capture result makes the activity start the crop.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ClipHeaderActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop is asked for a square of side 200.
		assertEquals(200, crop.intent.getIntExtra("side_length", 0));
		// Runs the crop screen with the intent the app built; bt_ok finishes it with its result.
		ClipHeaderActivity clip = Robolectric.buildActivity(ClipHeaderActivity.class, crop.intent).setup().get();
		clip.findViewById(R.id.bt_ok).performClick();
		assertTrue(clip.isFinishing());
		// Passes the crop's own result code and intent back, as the system would.
		shadowOf(activity).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

		// the save sends it with the fields; the ID number goes whole though it shows masked
		assertEquals("修改成功", toastAfter(() -> tap(R.id.bt_addcar)));
		user = storedUser("zhang3");
		// The stored number is the full one typed earlier, not the masked text now in the field.
		assertEquals("11010119900307001X", user.get("usercode").getAsString());
		// The photo field holds the key of the uploaded file in the store.
		byte[] stored = StandInServer.store().file(user.get("photo").getAsString());
		Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		assertEquals(200, avatar.getWidth());
		// The 400×300 capture arrives as a 200×200 square.
		assertEquals(200, avatar.getHeight());

		// the 我的 page shows it
		tap(R.id.btn_menu);
		assertTrue(onMyPage());
		ImageView head = (ImageView) find(R.id.civ_head);
		// The avatar loads asynchronously, so the test waits for its bitmap.
		await("the avatar", () -> head.getDrawable() instanceof BitmapDrawable);
	}
}
