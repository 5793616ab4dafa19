/*
 * Robolectric tests that drive the maintenance screens through the framework's form stack against
 * the local StandInServer. They check what a user would see: titles, rows, colours, dialogs and
 * toasts. setUp starts and resets the server and builds the activity, then points the
 * application's two server URLs at that server. Each test then shows forms in order, usually
 * logging in before showing the maintenance view. The helpers act as a finger would, through
 * dispatched touch events and taps, and results are checked on screen, in the server's request log
 * and in its stored records.
 */
package com.quarador.oa.phone.plugins.maintenance;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.confirmDialog;
import static com.quarador.oa.phone.plugins.home.HomeMenu.find;
import static com.quarador.oa.phone.plugins.home.HomeMenu.pick;
import static com.quarador.oa.phone.plugins.home.HomeMenu.row;
import static com.quarador.oa.phone.plugins.home.HomeMenu.rows;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tap;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tapRow;
import static com.quarador.oa.phone.plugins.home.HomeMenu.text;
import static com.quarador.oa.phone.plugins.home.HomeMenu.toastAfter;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static com.quarador.oa.phone.plugins.home.HomeMenu.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFActivity;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.LoginView;
import com.google.gson.JsonObject;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.Mode;
import com.quarador.oa.phone.plugins.home.HomeMenu;
import com.quarador.oa.phone.plugins.maintenance.addcarlfview.AddCarLFView;
import com.quarador.oa.phone.plugins.maintenance.addcarlfview.AddCarNoNetworkView;
import com.quarador.oa.phone.plugins.maintenance.evaluate.EvaluateLFView;
import com.quarador.oa.phone.plugins.maintenance.heleathdetailslfview.HealthDeatilsLFView;
import com.quarador.oa.phone.plugins.maintenance.search.SearchCompanyLFView;
import com.quarador.oa.phone.plugins.maintenance.searchshoplfview.SearchShopDetailsLFView;
import com.quarador.oa.phone.plugins.maintenance.validtedlfview.ValidatedLFView;
import com.quarador.oa.phone.plugins.set.CarControlLFview.CarControlLFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

import standin.MaintenancePaths;
import standin.StandInServer;

/** The maintenance screens (维修) as a car owner goes through them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest
{
	/**
	 * Kept as a field so tearDown can destroy the activity; the test that destroys the window
	 * early builds a fresh controller so tearDown still has a live one.
	 */
	private ActivityController<LFActivity> controller;
	private LFActivity activity;
	private BaseApplication app;

	@Before
	public void setUp() throws Exception
	{
		// The server is started and reset before the activity is built, so every request made in
		// this test reaches a freshly reset server; the exact request counts awaited below rely on
		// this.
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		// a phone with its storage mounted (the image cache lives there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() takes the activity through create, start and resume, so its views exist before
		// any form is shown on it.
		controller = Robolectric.buildActivity(LFActivity.class).setup();
		activity = controller.get();
		// The cast fails with a ClassCastException unless the application under test is a
		// BaseApplication.
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// as MainActivity and the home page's reply set them
		app.setBaseServerUrl(StandInServer.url());
		app.setWxServerUrl(StandInServer.url());
		app.setAreaid("110000");
	}

	@After
	public void tearDown()
	{
		// closing the window ends the framework's forms and listeners, as in the app
		controller.destroy();
		// Stopped last, after the activity is gone; the next test's setUp starts it again on the
		// same port.
		StandInServer.stop();
	}

	// ---- what a user does and sees

	private static String rowText(ListView list, int position, int id)
	{
		// Throws a ClassCastException if the view with that id in the row is not a TextView.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Scrolls to the start (or end) and pulls the list down (or up) by a finger. */
	private static void pull(int id, boolean down)
	{
		PullToRefreshListView pull = (PullToRefreshListView) find(id);
		ListView list = pull.getRefreshableView();
		// The list is moved to the edge the gesture starts from: the first row for a pull down,
		// the last for a pull up.
		list.setSelection(down ? 0 : list.getCount() - 1);
		// Runs the layout for the new selection before the touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		float x = pull.getWidth() / 2f;
		// The finger lands 10 pixels inside the top edge for a pull down, or inside the bottom
		// edge for a pull up.
		float y = down ? 10 : pull.getHeight() - 10;
		// The pull is 200 dp converted to pixels and negated for a pull up. At density 1.0 that is
		// +200 or −200 px, and at density 2.0 it is ±400 px.
		float step = (down ? 1 : -1) * 200 * pull.getResources().getDisplayMetrics().density;
		long start = SystemClock.uptimeMillis();
		touch(pull, start, MotionEvent.ACTION_DOWN, x, y);
		// The finger moves a fifth of the way first (40 px at density 1.0) and then the whole
		// distance, so the gesture passes through an intermediate point as a real drag would.
		touch(pull, start, MotionEvent.ACTION_MOVE, x, y + step / 5);
		touch(pull, start, MotionEvent.ACTION_MOVE, x, y + step);
		touch(pull, start, MotionEvent.ACTION_UP, x, y + step);
		// Runs the work the release posted to the main looper, such as starting the refresh.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long down, int action, float x, float y)
	{
		// Every event of one gesture carries the same down time and the current event time, so the
		// view treats them as a single touch sequence.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool once dispatched; it is not kept anywhere.
		event.recycle();
	}

	/** A finger tap on a rating bar at the given share of its width (1 gives all stars). */
	private static void rate(int id, float share)
	{
		View bar = find(id);
		long start = SystemClock.uptimeMillis();
		// The x position is width × share − 1, so it stays inside the bar. With a 500 px bar,
		// share 1 taps at 499 and share 0.8 taps at 399.
		touch(bar, start, MotionEvent.ACTION_DOWN, bar.getWidth() * share - 1, bar.getHeight() / 2f);
		touch(bar, start, MotionEvent.ACTION_UP, bar.getWidth() * share - 1, bar.getHeight() / 2f);
	}

	private static int color(ListView list, int position, int id)
	{
		// The visited-shop tests compare this against Color.GRAY and Color.BLACK.
		return ((TextView) row(list, position).findViewById(id)).getCurrentTextColor();
	}

	/** Logs in as the stored car owner on the login form, as a user does. */
	private void logIn() throws InterruptedException
	{
		LoginView login = new LoginView(activity);
		login.setShowForm(false);
		// The login form must be on top of the form stack before HomeMenu.logIn acts on it.
		FrameworkManager.getInstance().showNewForm(activity, login);
		HomeMenu.logIn();
	}

	private MaintenanceView showMaintenance()
	{
		// as the home page's menu opens it (classorpath)
		MaintenanceView maintenance = new MaintenanceView(activity);
		// showNewForm makes this view the top form, which top() then reports.
		FrameworkManager.getInstance().showNewForm(activity, maintenance);
		return maintenance;
	}

	// ---- the jobs

	@Test
	public void loggedOutThePageAsksToLogInAndShowsTheListsAfterTheLogin() throws Exception
	{
		showMaintenance();
		assertEquals("维修", text(R.id.tv_title));
		// Logged out, the page shows its log-in prompt and hides the pager with the lists.
		assertEquals(View.VISIBLE, find(R.id.ll_tologin).getVisibility());
		assertEquals(View.GONE, find(R.id.vp_maintenanceview).getVisibility());

		// The dialog's message is read back through confirmDialog before the login is carried out.
		assertEquals("当前尚未登录，请先登录", confirmDialog());
		HomeMenu.logIn();

		// After the login the maintenance view is on top again, with the pager shown and the shop
		// list filled.
		assertTrue(top() instanceof MaintenanceView);
		assertEquals(View.GONE, find(R.id.ll_tologin).getVisibility());
		assertEquals(View.VISIBLE, find(R.id.vp_maintenanceview).getVisibility());
		ListView companies = rows(R.id.prl_SearchCompanyPager, 10);
		assertEquals("北京顺达汽车维修有限公司", rowText(companies, 0, R.id.tv_shopname));
	}

	@Test
	public void theShopListPagesAndGreysAVisitedShop() throws Exception
	{
		logIn();
		showMaintenance();
		ListView companies = rows(R.id.prl_SearchCompanyPager, 10);

		// Pulling up at the end of the first page loads the second page. That page brings the last
		// 2 shops, giving 12 rows, and the toast says no page follows.
		assertEquals("已经是最后一页了", toastAfter(() -> pull(R.id.prl_SearchCompanyPager, false)));
		rows(R.id.prl_SearchCompanyPager, 12);
		assertEquals("北京远航汽车服务站", rowText(companies, 11, R.id.tv_shopname));
		// With nothing more to load, the list only offers a pull from the start.
		assertEquals(Mode.PULL_FROM_START, ((PullToRefreshListView) find(R.id.prl_SearchCompanyPager)).getMode());

		tapRow(companies, 1);
		assertTrue(top() instanceof SearchShopDetailsLFView);
		// The menu button leaves the shop details and returns to the maintenance view.
		tap(R.id.btn_menu);
		assertTrue(top() instanceof MaintenanceView);

		// a pull down loads the first page again, and the visited shop stays grey
		pull(R.id.prl_SearchCompanyPager, true);
		// Three shop-list requests are expected: page one, page two and this reload.
		await("the first page again", () -> StandInServer.logLines().stream().filter(l -> l.contains("appsearchfixcompany")).count() == 3);
		rows(R.id.prl_SearchCompanyPager, 10);
		// Only the visited shop, row 1, turns grey; its neighbours stay black, and the mark
		// survives the reload.
		assertEquals(Color.GRAY, color(companies, 1, R.id.tv_shopname));
		assertEquals(Color.BLACK, color(companies, 0, R.id.tv_shopname));
		assertEquals(Color.BLACK, color(companies, 2, R.id.tv_shopname));
	}

	@Test
	public void aShopPageThatFailedToLoadComesWithTheNextPull() throws Exception
	{
		logIn();
		showMaintenance();
		rows(R.id.prl_SearchCompanyPager, 10);
		// the server fails the next page's request, then answers again
		StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
		// Every request to the shop list now fails, and the server logs it as a 500.
		server.add("businessapp/appsearchfixcompany", call -> { throw new IOException("down"); });
		pull(R.id.prl_SearchCompanyPager, false);
		// The wait needs both conditions: the logged 500, and the pull view's third child hidden,
		// so the failed load has settled before the next pull.
		await("the failed page", () -> StandInServer.logLines().stream().anyMatch(l -> l.startsWith("500 "))
				&& ((ViewGroup) find(R.id.prl_SearchCompanyPager)).getChildAt(2).getVisibility() == View.GONE);
		// Registering the maintenance paths again restores working answers. The next pull then
		// asks for the same second page and gets its 2 rows.
		new MaintenancePaths().register(server);
		assertEquals("已经是最后一页了", toastAfter(() -> pull(R.id.prl_SearchCompanyPager, false)));
		ListView companies = rows(R.id.prl_SearchCompanyPager, 12);
		assertEquals("北京远航汽车服务站", rowText(companies, 11, R.id.tv_shopname));
	}

	@Test
	public void searchesShopsByNameAndRefusesAnEmptyQuery() throws Exception
	{
		logIn();
		showMaintenance();
		rows(R.id.prl_SearchCompanyPager, 10);
		tap(R.id.et_search);
		assertTrue(top() instanceof SearchCompanyLFView);
		assertEquals("找企业", text(R.id.tv_title));

		// A query of only spaces counts as empty and is refused; the result list stays hidden.
		type(R.id.et_search, "  ");
		tap(R.id.tv_search);
		assertEquals("请输入内容进行查询", confirmDialog());
		assertEquals(View.GONE, find(R.id.prl_Searchlfview).getVisibility());

		type(R.id.et_search, "汽修");
		tap(R.id.tv_search);
		// Only two shops match this name query.
		ListView found = rows(R.id.prl_Searchlfview, 2);
		assertEquals("北京京通汽修服务中心", rowText(found, 0, R.id.tv_shopname));
		assertEquals("北京恒通汽修", rowText(found, 1, R.id.tv_shopname));
		assertEquals("地址：北京市房山区良乡拱辰大街6号", rowText(found, 1, R.id.tv_shop_place));

		type(R.id.et_search, "上海");
		tap(R.id.tv_search);
		// A query with no match shows the no-result block instead of rows.
		await("the no-result page", () -> find(R.id.ll_search).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aShopShowsItsEvaluationsAndDialsItsNumber() throws Exception
	{
		logIn();
		showMaintenance();
		tapRow(rows(R.id.prl_SearchCompanyPager, 10), 0);
		assertTrue(top() instanceof SearchShopDetailsLFView);
		await("the shop", () -> text(R.id.tv_evaluation_total).length() > 0);
		assertEquals("北京顺达汽车维修有限公司", text(R.id.tv_title));
		assertEquals("评价(3)", text(R.id.tv_evaluation_total));
		assertEquals("1", text(R.id.tv_good));
		assertEquals("北京市朝阳区建国路88号", text(R.id.tv_address));
		// the header, then the evaluations, newest first
		ListView evaluations = rows(R.id.prl_SearchShopDetailsLFView, 4);
		assertEquals("孙*", rowText(evaluations, 1, R.id.tv_showname));
		assertEquals("差评", rowText(evaluations, 1, R.id.tv_evluation_which));
		assertEquals("赵*远", rowText(evaluations, 3, R.id.tv_showname));
		assertEquals("好评", rowText(evaluations, 3, R.id.tv_evluation_which));

		// The list is scrolled back to the header so the phone icon inside it is laid out and can
		// be tapped.
		evaluations.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		tap(R.id.iv_telephone);
		// The dial intent is recorded by the shadow rather than started, so its action and number
		// can be checked.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-65550100", dial.getData().toString());

		// a shop nobody has evaluated yet
		tap(R.id.btn_menu);
		tapRow(rows(R.id.prl_SearchCompanyPager, 10), 2);
		await("the shop", () -> text(R.id.tv_evaluation_total).length() > 0);
		assertEquals("评价(0)", text(R.id.tv_evaluation_total));
		// A shop without evaluations has two rows: the header and the row at position 1, whose
		// rl_evluation block is checked below.
		ListView none = rows(R.id.prl_SearchShopDetailsLFView, 2);
		none.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Subtracting the first visible position turns adapter position 1 into a child index. If
		// position 1 is the first one shown, the index is 0.
		assertEquals(View.VISIBLE, none.getChildAt(1 - none.getFirstVisiblePosition()).findViewById(R.id.rl_evluation).getVisibility());
	}

	@Test
	public void theWindowClosedWhileAShopLoadsLetsItsReplyPass() throws Exception
	{
		logIn();
		showMaintenance();
		ListView companies = rows(R.id.prl_SearchCompanyPager, 10);
		companies.performItemClick(row(companies, 0), 0, 0);
		assertTrue(top() instanceof SearchShopDetailsLFView);
		// the window closes before the shop's reply is handled, which then comes in
		controller.destroy();
		// The wait ends once the details request has been sent exactly once and no thread named
		// LoadDataManager is still running.
		await("the shop's reply", () -> HomeMenu.calls("businessapp/appsearchcompanyinfo") == 1
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("LoadDataManager")));
		// Handles the reply on the main looper after the window is gone; the test passes if
		// nothing throws here.
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh activity gives tearDown a live controller to destroy.
		controller = Robolectric.buildActivity(LFActivity.class).setup();
	}

	/** From the 维修记录 tab: my car, its repairs, the newest repair's details. */
	private void openTheNewestRepair() throws InterruptedException
	{
		logIn();
		showMaintenance();
		tap(R.id.tv_maintenance_record);
		// Tapping the 维修记录 tab moves the pager to its second page.
		assertEquals(1, ((ViewPager) find(R.id.vp_maintenanceview)).getCurrentItem());
		ListView cars = rows(R.id.prl_MainTenanceRecordPager, 1);
		assertEquals("京A12345", rowText(cars, 0, R.id.tv_plate_number));
		assertEquals("大众朗逸", rowText(cars, 0, R.id.tv_car_brand_need));
		tapRow(cars, 0);
		assertEquals("健康档案", text(R.id.tv_title));
		// The car's health record lists three repairs, and the newest one is row 0.
		ListView repairs = rows(R.id.ElectronichealthListview, 3);
		assertEquals("北京北方汽车服务有限公司", rowText(repairs, 0, R.id.tv_car_company));
		assertEquals("2380.00", rowText(repairs, 0, R.id.tv_fixcar_price));
		assertEquals("2015-03-12", rowText(repairs, 2, R.id.tv_time));
		tapRow(repairs, 0);
		assertTrue(top() instanceof HealthDeatilsLFView);
		// The details load after the form opens, so the test waits for the shop name.
		await("the repair", () -> text(R.id.tv_fixshopname).length() > 0);
	}

	@Test
	public void myCarsTheirRepairsAndARepairsDetails() throws Exception
	{
		openTheNewestRepair();
		assertEquals("北京北方汽车服务有限公司", text(R.id.tv_fixshopname));
		assertEquals("2015-11-05 17:20", text(R.id.tv_fixcar_time));
		assertEquals("46020(公里)", text(R.id.tv_repairmile));
		assertEquals("30天", text(R.id.tv_securitydate));
		assertEquals("680.00", text(R.id.tv_time_cost));
		ViewGroup items = (ViewGroup) find(R.id.ll_type);
		// The repair-items block has two children; the item text is the second one.
		assertEquals(2, items.getChildCount());
		assertEquals("右前叶子板喷漆", ((TextView) items.getChildAt(1)).getText().toString());
		// A rating of zero and a shown 评价 link mean the repair has not been evaluated yet.
		assertEquals(0f, ((RatingBar) find(R.id.rb_stars_evaluateservice)).getRating(), 0f);
		assertTrue(find(R.id.tv_pingjia).isShown());
	}

	@Test
	public void evaluatesARepairWithRatingsAVerdictAndTenTo500Characters() throws Exception
	{
		openTheNewestRepair();
		tap(R.id.tv_pingjia);
		assertTrue(top() instanceof EvaluateLFView);
		assertEquals("评价", text(R.id.tv_title));
		assertEquals("北京北方汽车服务有限公司", text(R.id.tv_fixshopname));
		rate(R.id.rb_stars_evaluateservice, 1f);
		// Tapping at 0.8 of the width gives a quality score that depends on the bar's steps. It is
		// read from the screen and compared with the stored record rather than fixed here.
		rate(R.id.rb_stars_evaluatequality, 0.8f);
		assertEquals("5.0", text(R.id.tv_scord_evaluateservice));
		assertTrue(find(R.id.ll_evaluatequality).isShown());
		String quality = text(R.id.tv_scord_evaluatequality);
		tap(R.id.rb_good);

		type(R.id.edt_evaluate, "修得很好");
		tap(R.id.btn_confirm);
		// The length check runs only after the submit dialog is confirmed. The four characters are
		// under the minimum of 10, so the error toast follows.
		assertEquals("当前字数小于10个，请重新输入", toastAfter(() -> assertEquals("确定提交吗？", confirmDialog())));
		type(R.id.edt_evaluate, "钣金喷漆做得很细致，颜色几乎看不出差别，交车也准时。");
		tap(R.id.btn_confirm);
		assertEquals("提交成功了", toastAfter(() -> confirmDialog()));

		JsonObject stored = StandInServer.store().first("evaluations", "lciprepairrecordid", "4003");
		assertEquals("1", stored.get("evaluatetotle").getAsString());
		assertEquals("5.0", stored.get("evaluateservice").getAsString());
		assertEquals(quality, stored.get("evaluatequality").getAsString());
		// The price bar is never tapped, so its score is stored as 0.0.
		assertEquals("0.0", stored.get("evaluateprice").getAsString());
		assertEquals("王五", stored.get("showname").getAsString());
		// the repair shows the evaluation once the form has closed
		assertTrue(top() instanceof HealthDeatilsLFView);
		await("the evaluation", () -> text(R.id.tv_evaluate_fromperson).length() > 0);
		assertEquals("钣金喷漆做得很细致，颜色几乎看不出差别，交车也准时。", text(R.id.tv_evaluate_fromperson));
		assertEquals("好评", text(R.id.tv_evaluatedetails));
		// The details form reloads and shows the service rating of 5 that was given.
		assertEquals(5f, ((RatingBar) find(R.id.rb_stars_evaluateservice)).getRating(), 0f);
	}

	@Test
	public void complainsAboutARepair() throws Exception
	{
		openTheNewestRepair();
		tap(R.id.tv_complain);
		assertEquals("投诉", text(R.id.tv_title));
		// The complaint form reuses the evaluation form, but with its rating block hidden.
		assertEquals(View.GONE, find(R.id.ll_evaluate).getVisibility());
		type(R.id.edt_evaluate, "结算金额比报价多出三百元，且没有说明。");
		tap(R.id.btn_confirm);
		assertEquals("提交成功了", toastAfter(() -> confirmDialog()));

		JsonObject stored = StandInServer.store().first("complaints", "lciprepairrecordid", "4003");
		assertEquals("结算金额比报价多出三百元，且没有说明。", stored.get("complaininfo").getAsString());
		assertTrue(top() instanceof HealthDeatilsLFView);
		await("the complaint", () -> text(R.id.tv_fankui).length() > 0);
		assertEquals("结算金额比报价多出三百元，且没有说明。", text(R.id.tv_fankui));
	}

	/** Adds 京B66666 on the maintenance add-car form, which then asks who repaired the car last. */
	private void addACarAndOpenTheQuiz() throws Exception
	{
		addACar();
		// The quiz form opens only after the car is added, hence the wait.
		await("the quiz", () -> top() instanceof ValidatedLFView && find(R.id.sl_valimain).isShown());
		assertEquals("验证信息", text(R.id.tv_title));
		// A newly added car is stored as not approved until the quiz is passed.
		assertEquals("0", car("京B66666").get("isapprove").getAsString());
	}

	private void addACar() throws Exception
	{
		logIn();
		// the car list whose 添加车辆 opens the maintenance add-car form
		FrameworkManager.getInstance().showNewForm(activity, new CarControlLFView(activity));
		rows(R.id.prl_carcontrollfview, 1);
		tap(R.id.bt_addcar);
		assertTrue(top() instanceof AddCarLFView);
		// The picks below need the insurer and car-type choices, which come from the
		// appgetcodevalue request, so the test waits for that request too.
		await("the insurers and car types", () -> find(R.id.ll_addcarmain).isShown()
				&& StandInServer.logLines().toString().contains("appgetcodevalue"));
		// The province is picked separately from the rest of the plate, so the stored car number
		// is 京B66666.
		pick(R.id.tv_select_province, "京");
		type(R.id.et_carnumber, "B66666");
		type(R.id.et_idencationnum, "LFV2A21K5D3012345");
		type(R.id.et_engine_number, "CSS123456");
		pick(R.id.rl_choosecar, "小型汽车");
		pick(R.id.rl_choosesur, "中国平安财产保险");
		tap(R.id.btn_confirm);
	}

	private static JsonObject car(String carno) throws IOException
	{
		// Returns the first stored car with this plate, as the assertions see it on the server.
		return StandInServer.store().first("cars", "carno", carno);
	}

	/** Picks the company choice that does (or does not) name the company. */
	private static void choose(String company, boolean naming)
	{
		// The four choices are checked in this order, and the first whose text matches is tapped.
		// With naming false, that is the first wrong answer.
		for (int id : new int[] { R.id.rb_wxqy_f, R.id.rb_wxqy_s, R.id.rb_wxqy_t, R.id.rb_wxqy_fo })
		{
			if (text(id).contains(company) == naming)
			{
				tap(id);
				return;
			}
		}
		throw new AssertionError("no such choice");
	}

	@Test
	public void theOwnershipQuizAcceptsTheCompanyThatRepairedTheCarLast() throws Exception
	{
		addACarAndOpenTheQuiz();
		choose("北京盛世汽车养护中心", true);
		assertEquals("验证成功", toastAfter(() -> tap(R.id.btn_confirm)));
		// A correct answer marks the car as approved on the server.
		assertEquals("1", car("京B66666").get("isapprove").getAsString());
		// 4370: the car list shows the added car as approved
		assertTrue(top() instanceof CarControlLFView);
		// The existing car stays at row 0, and the added car follows at row 1.
		ListView cars = rows(R.id.prl_carcontrollfview, 2);
		assertEquals("京B66666", rowText(cars, 1, R.id.tv_plate_number));
		// The approved mark shows once the list has reloaded, hence the wait.
		await("the list again", () -> "已认证".equals(rowText(cars, 1, R.id.tv_is_approve)));
	}

	@Test
	public void theCarListPullsUpAgainOnceAReloadBringsAFullPage() throws Exception
	{
		logIn();
		FrameworkManager.getInstance().showNewForm(activity, new CarControlLFView(activity));
		rows(R.id.prl_carcontrollfview, 1);
		// 22 more cars: a pull down brings a full first page, and pull up the next one
		JsonObject mine = car("京A12345");
		// Adds cars 京A00001 to 京A00022 as copies of the first car, each with a new id, for 23 cars
		// in all.
		for (int i = 1; i < 23; i++)
		{
			JsonObject more = mine.deepCopy();
			more.addProperty("id", StandInServer.store().newId());
			more.addProperty("carno", String.format("京A%05d", i));
			StandInServer.store().insert("cars", more);
		}
		pull(R.id.prl_carcontrollfview, true);
		// The reload brings a full first page of 10 rows, and pull up then loads the next 10.
		rows(R.id.prl_carcontrollfview, 10);
		pull(R.id.prl_carcontrollfview, false);
		rows(R.id.prl_carcontrollfview, 20);
	}

	@Test
	public void theOwnershipQuizRefusesAnotherCompany() throws Exception
	{
		addACarAndOpenTheQuiz();
		choose("北京盛世汽车养护中心", false);
		assertEquals("验证失败，答案不正确", toastAfter(() -> tap(R.id.btn_confirm)));
		assertTrue(top() instanceof CarControlLFView);
		// A wrong answer returns to the car list and leaves the car unapproved.
		assertEquals("0", car("京B66666").get("isapprove").getAsString());
	}

	@Test
	public void withoutTheRepairServerTheQuizGivesWayToTheNoNetworkPage() throws Exception
	{
		// Port 0 gets a free port, and the socket closes at the end of the block. The repair
		// server URL then points at a port where nothing listens, while the other server stays
		// reachable.
		try (ServerSocket closed = new ServerSocket(0))
		{
			app.setWxServerUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		addACar();
		// Adding the car still works, but the quiz cannot load, so the no-network page takes its
		// place.
		await("the no-network page", () -> top() instanceof AddCarNoNetworkView);
		// its back button (4372) leaves the car list on top
		tap(R.id.btn_menu);
		assertTrue(top() instanceof CarControlLFView);
	}
}
