/*
 * Robolectric tests that drive the car-management screens through their own views, against a local
 * StandInServer whose store is both seeded and inspected. setUp starts and resets the server,
 * inserts one user whose password is kept as EnCryptDeCrypt cipher text, points the application's
 * base and WX URLs at the server and builds an LFActivity. Each test first calls showCarList,
 * which logs in from the 我的 page and opens the car list. The test then pulls, taps or fills forms,
 * and waits with await until the UI or the store shows the result. repliesHandled treats a request
 * as finished only when no LoadDataManager thread is alive and the main looper is idle. tearDown
 * winds the activity down before stopping the server.
 */
package com.quarador.bjjt.set.carmanger;

import static com.quarador.oa.phone.plugins.home.HomeMenu.pick;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFActivity;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.Mode;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.set.AppsearchCarListData.AppsearchCarListChildData;
import com.quarador.bjjt.set.SetView;
import com.quarador.bjjt.util.EnCryptDeCrypt;
import com.quarador.bjjt_lib.R;
import com.quarador.oa.phone.plugins.maintenance.validtedlfview.ValidatedLFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Car management as the 我的 page opens it for the user logged in there, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarManagementTest
{
	/**
	 * One value serves as userflag, name and showname, so the login name typed into the form and
	 * the userflag that storedCars filters on are the same.
	 */
	private static final String USER = "caruser";
	/**
	 * Typed in plain text on the login form, while the store holds it only as EnCrypt output.
	 */
	private static final String PASSWORD = "secret8";

	/**
	 * Kept so tearDown can pause, stop and destroy the same activity that setUp created.
	 */
	private ActivityController<LFActivity> controller;
	private LFActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// The server is started before reset, and each test starts it afresh because tearDown
		// stops it.
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		JsonObject user = new JsonObject();
		// The three keys get the same value, so the logged-in user's name and its userflag match.
		for (String key : new String[] { "userflag", "name", "showname" })
			user.addProperty(key, USER);
		user.addProperty("password", EnCryptDeCrypt.getInstance().EnCrypt(PASSWORD));
		user.addProperty("mobilephone", "13800138000");
		user.addProperty("usercode", "110101199001010022");
		user.addProperty("photo", "");
		StandInServer.store().insert("users", user);
		((BaseApplication) RuntimeEnvironment.getApplication()).setBaseServerUrl(StandInServer.url());
		((BaseApplication) RuntimeEnvironment.getApplication()).setWxServerUrl(StandInServer.url());
		// setup() takes the activity through create, start and resume, so screens can be shown on
		// it at once.
		controller = Robolectric.buildActivity(LFActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown()
	{
		// The activity is wound down while the server still runs, and only then is the server
		// stopped.
		controller.pause().stop().destroy();
		StandInServer.stop();
	}

	/**
	 * Builds one car row for the given owner and inserts it, returning what the store's insert
	 * returns. The later fields are derived from carno minus its first two characters: for
	 * "京A22222" that suffix is "22222", so identificationnum is "LFV2A21K6A322222" and
	 * enginenumber is "E22222". The detail test checks exactly those values, so carno needs at
	 * least two characters.
	 */
	private static JsonObject storeCar(String userflag, String carno, String isapprove) throws Exception
	{
		JsonObject car = new JsonObject();
		// The id comes from the store, so rows stay distinct however many cars a test inserts.
		car.addProperty("id", StandInServer.store().newId());
		car.addProperty("userflag", userflag);
		car.addProperty("carno", carno);
		car.addProperty("brandtype", "大众牌FV7160");
		car.addProperty("cartype", "小型汽车");
		car.addProperty("usertype", "非营运");
		// The list shows "1" as 已认证 and "0" as 未认证, as the paging test asserts.
		car.addProperty("isapprove", isapprove);
		car.addProperty("identificationnum", "LFV2A21K6A3" + carno.substring(2));
		car.addProperty("enginenumber", "E" + carno.substring(2));
		car.addProperty("registerdate", "2015-06-01");
		car.addProperty("certificatedate", "2015-06-03");
		car.addProperty("transportnum", "京交运字1100" + carno.substring(2));
		car.addProperty("photo", "");
		return StandInServer.store().insert("cars", car);
	}

	private static List<JsonObject> storedCars() throws Exception
	{
		// Only rows whose userflag is USER, so cars stored for another owner never count here.
		return StandInServer.store().where("cars", "userflag", USER);
	}

	private static void idle()
	{
		// Advances the paused main looper by 100 ms, which also runs tasks posted with a delay
		// that falls inside that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Polls for up to 20 s of wall-clock time. Each round idles the main looper so replies posted
	 * from background threads are handled, then sleeps 10 ms to let those threads run. The closing
	 * idle() runs anything delayed after the condition first held, and the assertion fails with
	 * "timed out" if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		idle();
		assertTrue("timed out", done.getAsBoolean());
	}

	/** No request of LoadDataManager's is under way and the main thread has handled every reply. */
	private static boolean repliesHandled()
	{
		// Threads are found by name; any live LoadDataManager thread means a request is still
		// under way.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("LoadDataManager") && t.isAlive())
				return false;
		// Once no loader runs, an idle main looper means every reply it posted has been handled.
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	private static <T extends View> T find(LFView view, int id)
	{
		// The result is cast to whatever the caller expects, so a wrong view type fails at the
		// call site with a ClassCastException.
		return view.getView().findViewById(id);
	}

	/** The 我的 page: its header logs the user in (appbase/applogin), then its car row opens the list. */
	private CarControlLFView showCarList() throws Exception
	{
		SetView setView = new SetView(activity);
		// SetView is pushed as a new form, and idle() lets it lay out before its header is
		// clicked.
		FrameworkManager.getInstance().showNewForm(activity, setView);
		idle();
		((View) find(setView, R.id.loginInfoL)).performClick();
		// The header click shows the login form on top.
		LFView login = top();
		((EditText) find(login, R.id.loginUserName)).setText(USER);
		((EditText) find(login, R.id.loginPassword)).setText(PASSWORD);
		((View) find(login, R.id.loginBtn)).performClick();
		// Login is done once the login form has closed back to SetView and its replies have been
		// handled.
		await(() -> top() == setView && repliesHandled());

		((View) find(setView, R.id.rl_car_control)).performClick();
		// The car row opens the list form on top; an adapter on its ListView means the first page
		// load has arrived.
		CarControlLFView list = (CarControlLFView) top();
		await(() -> rows(list).getAdapter() != null);
		return list;
	}

	private static ListView rows(CarControlLFView list)
	{
		// Assertions look at the ListView inside the pull-to-refresh wrapper, not at the wrapper
		// itself.
		return ((PullToRefreshListView) find(list, R.id.prl_carcontrollfview)).getRefreshableView();
	}

	private static void touch(View v, int action, float y)
	{
		// Down time and event time are the same instant, and x is fixed at 20. The event is
		// recycled after dispatch because obtain() takes it from a pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger pulls the list down from its top or up from its end (scrolled there first). */
	private static void pull(CarControlLFView list, boolean down)
	{
		PullToRefreshListView prl = find(list, R.id.prl_carcontrollfview);
		ListView rows = prl.getRefreshableView();
		// Scrolling to the first or last row first puts the list at its start or end, where a pull
		// starts a refresh; idle() lays out the new position.
		rows.setSelection(down ? 0 : rows.getCount() - 1);
		idle();
		// The gesture starts halfway down the widget and moves 20 px and then 150 px in the pull
		// direction: downward with dir 1 and upward with dir -1. It lifts at 150 px.
		float y = prl.getHeight() / 2f;
		float dir = down ? 1 : -1;
		touch(prl, MotionEvent.ACTION_DOWN, y);
		touch(prl, MotionEvent.ACTION_MOVE, y + dir * 20);
		touch(prl, MotionEvent.ACTION_MOVE, y + dir * 150);
		touch(prl, MotionEvent.ACTION_UP, y + dir * 150);
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private AddCarLFView openAddCar(CarControlLFView list) throws Exception
	{
		((View) find(list, R.id.bt_addcar)).performClick();
		AddCarLFView add = (AddCarLFView) top();
		// The form is ready once ll_addcarmain is visible and its requests have been answered.
		await(() -> ((View) find(add, R.id.ll_addcarmain)).getVisibility() == View.VISIBLE && repliesHandled());
		return add;
	}

	@Test
	public void theListShowsTheUsersCarsPageByPage() throws Exception
	{
		// With a single approved car, the first load shows exactly one row.
		storeCar(USER, "京A00000", "1");
		CarControlLFView list = showCarList();
		ListView rows = rows(list);
		assertEquals(1, rows.getAdapter().getCount());

		// 22 more cars: a pull down loads page 1 again, and pull up reaches past it
		for (int i = 1; i < 23; i++)
			storeCar(USER, String.format("京A%05d", i), "0");
		// A car owned by another user must not appear in any page.
		storeCar("someoneelse", "京B00001", "1");
		pull(list, true);
		// Pages hold 10 rows: after 23 own cars are stored, the pull down shows 10 rows with
		// 京A00000 first.
		await(() -> rows.getAdapter().getCount() == 10);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("京A00000", text(first, R.id.tv_plate_number));
		assertEquals("大众牌FV7160", text(first, R.id.tv_car_brand_need));
		assertEquals("小型汽车", text(first, R.id.tv_car_property_need));
		assertEquals("非营运", text(first, R.id.tv_car_foruse_need));
		assertEquals("已认证", text(first, R.id.tv_is_approve));
		// Row 1 is one of the cars stored with isapprove "0".
		assertEquals("未认证", text(rows.getAdapter().getView(1, null, rows), R.id.tv_is_approve));

		// Each pull up appends a page: 10 + 10 = 20, then the last 3 rows make 23, the count of
		// the user's own cars.
		pull(list, false);
		await(() -> rows.getAdapter().getCount() == 20);
		pull(list, false);
		await(() -> rows.getAdapter().getCount() == 23);
		assertEquals("京A00022", ((AppsearchCarListChildData) rows.getAdapter().getItem(22)).carno);
		// After the short last page the list shows the last-page toast and allows only pulls from
		// the start.
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertSame(Mode.PULL_FROM_START, ((PullToRefreshListView) find(list, R.id.prl_carcontrollfview)).getMode());

		// A pull down replaces the list with page 1 again rather than adding to it.
		pull(list, true);
		await(() -> rows.getAdapter().getCount() == 10);
	}

	@Test
	public void aPullUpThatFailsIsLoadedAgainByTheNextOne() throws Exception
	{
		for (int i = 0; i < 23; i++)
			storeCar(USER, String.format("京A%05d", i), "1");
		CarControlLFView list = showCarList();
		ListView rows = rows(list);
		// 23 cars are stored but the first load shows only one page.
		assertEquals(10, rows.getAdapter().getCount());

		// the server can't be reached for one pull up
		StandInServer.stop();
		// The pull up fails while nothing listens, and the list keeps its 10 rows.
		pull(list, false);
		await(() -> repliesHandled());
		assertEquals(10, rows.getAdapter().getCount());
		// The server restarts on the same port. The next pull up must ask for page 2 again, so row
		// 10 is 京A00010, the eleventh car.
		StandInServer.start(StandInServer.DEFAULT_PORT);
		pull(list, false);
		await(() -> rows.getAdapter().getCount() == 20);
		assertEquals("京A00010", ((AppsearchCarListChildData) rows.getAdapter().getItem(10)).carno);
	}

	@Test
	public void aRowOpensItsDetailWhereDeleteRemovesTheCarAndTheListReloads() throws Exception
	{
		storeCar(USER, "京A11111", "1");
		JsonObject second = storeCar(USER, "京A22222", "0");
		CarControlLFView list = showCarList();
		ListView rows = rows(list);
		assertEquals(2, rows.getAdapter().getCount());

		// Position 1 is the second stored car, 京A22222.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		idle();
		LFView detail = top();
		assertTrue(detail instanceof CarControlDetailLFView);
		assertEquals("京A22222", ((TextView) find(detail, R.id.carNo)).getText().toString());
		assertEquals("LFV2A21K6A322222", ((TextView) find(detail, R.id.identificatioNnum)).getText().toString());
		assertEquals("E22222", ((TextView) find(detail, R.id.engineNumber)).getText().toString());
		assertEquals("2015-06-03", ((TextView) find(detail, R.id.certificateDate)).getText().toString());
		// The transport number is compared with the value storeCar derived for this car.
		assertEquals(second.get("transportnum").getAsString(), ((TextView) find(detail, R.id.transportNum)).getText().toString());

		((View) find(detail, R.id.btnDelCar)).performClick();
		idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除这辆车吗？", ((TextView) confirm.findViewById(R.id.txt_msg)).getText().toString());
		// Opening the confirm dialog must not delete anything yet.
		assertEquals(2, storedCars().size());
		// btn_pos confirms the delete. The list reloads to one row, the remaining car is the first
		// one, and the detail form is gone so the list is on top again.
		confirm.findViewById(R.id.btn_pos).performClick();

		await(() -> rows.getAdapter().getCount() == 1);
		assertEquals("京A11111", storedCars().get(0).get("carno").getAsString());
		assertEquals(1, storedCars().size());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertSame(list, top());
	}

	/** Adds 京B66666 (its repairs are stored) on the add-car form; the ownership quiz opens for it. */
	private ValidatedLFView addCar(CarControlLFView list) throws Exception
	{
		AddCarLFView add = openAddCar(list);
		// Chooses the province, the car type and the insurer through their select rows before the
		// text fields are filled.
		pick(R.id.tv_select_province, "京");
		pick(R.id.rl_choosecar, "小型汽车");
		pick(R.id.rl_choosesur, "中国平安财产保险");
		assertEquals("京", ((TextView) find(add, R.id.tv_select_province)).getText().toString());
		assertEquals("中国平安财产保险", ((TextView) find(add, R.id.tv_choose_insurance)).getText().toString());
		((EditText) find(add, R.id.et_carnumber)).setText("B66666");
		((EditText) find(add, R.id.et_idencationnum)).setText("LSVAU2180C2123456");
		((EditText) find(add, R.id.et_engine_number)).setText("CFB123456");
		((View) find(add, R.id.btn_confirm)).performClick();

		// The add is complete when the quiz form is on top with sl_valimain shown and the list
		// behind it has reloaded to one row.
		await(() -> top() instanceof ValidatedLFView && ((View) find(top(), com.czt.phone.quarador.R.id.sl_valimain)).isShown()
				&& rows(list).getAdapter().getCount() == 1);
		assertEquals("添加车辆成功", ShadowToast.getTextOfLatestToast());
		return (ValidatedLFView) top();
	}

	/** Taps the quiz's company choice that does (or does not) name the company that repaired the car last. */
	private static void answer(ValidatedLFView quiz, boolean right)
	{
		// Clicks the first choice whose text contains the repair company's name when right is
		// true, or the first that does not when it is false. Confirm is pressed even if no choice
		// matched.
		RadioGroup choices = find(quiz, com.czt.phone.quarador.R.id.rg_wxqy);
		for (int i = 0; i < choices.getChildCount(); i++)
		{
			TextView choice = (TextView) choices.getChildAt(i);
			if (choice.getText().toString().contains("北京盛世汽车养护中心") == right)
			{
				choice.performClick();
				break;
			}
		}
		((View) find(quiz, R.id.btn_confirm)).performClick();
	}

	@Test
	public void anAddedCarIsStoredAndTheOwnershipQuizApprovesIt() throws Exception
	{
		CarControlLFView list = showCarList();
		// The user starts with no cars, so the first load shows an empty list.
		assertEquals(0, rows(list).getAdapter().getCount());
		ValidatedLFView quiz = addCar(list);
		JsonObject car = storedCars().get(0);
		assertEquals("京B66666", car.get("carno").getAsString());
		assertEquals("LSVAU2180C2123456", car.get("identificationnum").getAsString());
		assertEquals("CFB123456", car.get("enginenumber").getAsString());
		assertEquals("小型汽车", car.get("cartype").getAsString());
		// The insurer chosen by name is stored as its code in incomcode.
		assertEquals("PAIC", car.get("incomcode").getAsString());
		// A new car is unapproved until the quiz is answered.
		assertEquals("未认证", text(rows(list).getAdapter().getView(0, null, rows(list)), R.id.tv_is_approve));

		// A right answer closes the quiz back to the list, and the reloaded row shows 已认证.
		answer(quiz, true);
		await(() -> top() == list && "已认证".equals(text(rows(list).getAdapter().getView(0, null, rows(list)), R.id.tv_is_approve)));
		assertEquals("京B66666", text(rows(list).getAdapter().getView(0, null, rows(list)), R.id.tv_plate_number));
	}

	@Test
	public void theOwnershipQuizRefusesAWrongAnswer() throws Exception
	{
		CarControlLFView list = showCarList();
		answer(addCar(list), false);
		// A wrong answer brings the list back with the refusal toast, and the stored car stays at
		// isapprove "0".
		await(() -> "验证失败，答案不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(list, top());
		assertEquals("0", storedCars().get(0).get("isapprove").getAsString());
	}

	@Test
	public void anAddWithoutEngineNumberIsRefusedAndTheFormStays() throws Exception
	{
		AddCarLFView add = openAddCar(showCarList());

		pick(R.id.tv_select_province, "京");
		pick(R.id.rl_choosecar, "大型汽车");
		pick(R.id.rl_choosesur, "中国人民财产保险");
		((EditText) find(add, R.id.et_carnumber)).setText("C88888");
		((EditText) find(add, R.id.et_idencationnum)).setText("LSVAU2180C2654321");
		((View) find(add, R.id.btn_confirm)).performClick();

		// The engine number is left empty, so confirm stops with its toast. Nothing is stored and
		// the form stays on top.
		await(() -> "请填写发动机号".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(storedCars().isEmpty());
		assertSame(add, top());
	}

	@Test
	public void theHelpPicturesShow() throws Exception
	{
		AddCarLFView add = openAddCar(showCarList());

		((View) find(add, R.id.iv_what)).performClick();
		// Each help icon opens a dialog with its own picture; assertNotSame shows the second icon
		// opens a new dialog rather than reusing the first.
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		assertEquals(R.drawable.car_indexnumb, helpPicture(first));

		((View) find(add, R.id.iv_what_2)).performClick();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertEquals(R.drawable.car_enginenub, helpPicture(second));
	}

	private static int helpPicture(Dialog dialog)
	{
		// Looks through the dialog's content for its picture and returns the resource the drawable
		// was created from.
		View content = dialog.findViewById(android.R.id.content);
		ImageView picture = findImage(content);
		assertNotNull(picture);
		return shadowOf(picture.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Depth-first search that returns the first ImageView in child order, or null when the tree
	 * holds none.
	 */
	private static ImageView findImage(View v)
	{
		if (v instanceof ImageView)
			return (ImageView) v;
		if (v instanceof android.view.ViewGroup)
		{
			android.view.ViewGroup group = (android.view.ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				ImageView found = findImage(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
