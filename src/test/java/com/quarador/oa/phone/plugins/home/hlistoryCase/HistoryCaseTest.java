/*
 * Drives the history-of-cases screen in Robolectric against the local HTTP server behind
 * StandInServer, whose stored cases the tests both read and change. Each test gets a fresh
 * HomeMenu from setUp, and tearDown closes it. Most tests start with history(6), which opens the
 * menu row, logs in and waits for the six stored rows. Helpers read a row's four text fields, tap
 * its action cell, open its details, fake a pull-to-refresh drag, and post JSON straight to the
 * server so that server-side state can change between UI steps. Assertions then check views,
 * toasts, URLs loaded into web views, started intents and the records the server kept.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.calls;
import static com.quarador.oa.phone.plugins.home.HomeMenu.find;
import static com.quarador.oa.phone.plugins.home.HomeMenu.logIn;
import static com.quarador.oa.phone.plugins.home.HomeMenu.row;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tap;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tapRow;
import static com.quarador.oa.phone.plugins.home.HomeMenu.text;
import static com.quarador.oa.phone.plugins.home.HomeMenu.toastAfter;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static com.quarador.oa.phone.plugins.home.HomeMenu.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chat.main.BigImageActivity;
import com.czt.phone.quarador.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.home.HomeViewTest;
import com.quarador.oa.phone.plugins.home.HomeMenu;
import com.quarador.oa.phone.plugins.home.accidentDeal.AccidentTest;
import com.quarador.oa.phone.plugins.home.accidentDeal.AccidentView;
import com.quarador.oa.phone.plugins.home.accidentDeal.insurancereport.MainView;
import com.quarador.oa.phone.plugins.widget.ListViewSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/**
 * The history of cases (历史案件) as wang5 goes through it from the home menu, against the stand-in
 * server's stored cases (data-history.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeViewTest.PlaceGeocoder.class)
public class HistoryCaseTest
{
	/**
	 * The harness every test drives; its activity supplies colour resources and records the
	 * intents that taps start.
	 */
	private HomeMenu home;

	@Before
	public void setUp() throws Exception
	{
		// The address given here is the one the accident-flow test later expects in the new case's
		// details.
		home = new HomeMenu("北京市东城区东长安街");
	}

	@After
	public void tearDown() throws Exception
	{
		// Runs after every test, failed ones too, so no test inherits the previous test's harness.
		home.close();
	}

	/** Opens the menu row (logging in on the way) and waits for count cases. */
	private ListView history(int count) throws Exception
	{
		home.open("历史案件");
		logIn();
		// The login has to come before the list can load, so the row count is only checked once it
		// has run.
		return cases(count);
	}

	private static ListView cases(int count) throws InterruptedException
	{
		// Checking the screen before waiting makes a wrong screen fail at once instead of timing
		// out on the row count.
		assertTrue(top() instanceof HistoryCaseView);
		assertEquals("历史案件", text(R.id.tv_title));
		// Returns the list only once count rows are there, so callers may index rows 0 to count-1
		// right away.
		return HomeMenu.rows(R.id.historycase_listview, count);
	}

	/** type state time action, as the row shows them. */
	private static String rowText(ListView list, int position)
	{
		View row = row(list, position);
		// Builds "type state time action" with single spaces, for example "单车 待保险报案 <time> 处理".
		StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.histroycase_type, R.id.histroycase_state, R.id.histroycase_time, R.id.histroycase_action })
			text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		return text.toString();
	}

	private static void tapAction(ListView list, int position)
	{
		// Taps the action cell rather than the row, so the action's own click handler runs and the
		// row's item click, which opens the details, does not.
		tap(row(list, position).findViewById(R.id.histroycase_action));
	}

	/** A finger pull down on the list. */
	private static void pullDown()
	{
		PullToRefreshListView pull = (PullToRefreshListView) find(R.id.historycase_listview);
		// Moves the inner list to its first row and lets the main looper settle before the drag
		// starts.
		pull.getRefreshableView().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Every event shares one timestamp, so the drag is judged only by distance.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Moves at y = 70, 110, … 430 (ten steps of 40) after the down at 50, then lifts at 450,
		// for a 400-pixel pull.
		for (int y = 70; y <= 450; y += 40)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 450, 0));
		// Runs the callbacks the release queued, such as starting the reload.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back()
	{
		// The back button's id comes from the chat module's R class, not this app's.
		tap(com.chat.main.R.id.btn_back);
	}

	/** Opens the row's case and waits for its details. */
	private static void details(ListView list, int position) throws InterruptedException
	{
		tapRow(list, position);
		// The tap only starts the page change, so the test waits for the details view to reach the
		// top.
		await("the case's details", () -> top() instanceof CaseDetailView);
		assertEquals("案件详情", text(R.id.tv_title));
	}

	private static JsonObject storedCase(String appcaseno) throws Exception
	{
		// The first record in the server's "cases" collection whose appcaseno matches; tests read
		// its state to see what the app changed.
		return StandInServer.store().first("cases", "appcaseno", appcaseno);
	}

	// ---- the jobs

	@Test
	public void theListShowsTheUsersCasesNewestFirstAndARowItsDetails() throws Exception
	{
		ListView list = history(6);
		// The server log shows the list request carried the logged-in user's telephone.
		assertTrue(StandInServer.logLines().toString().contains("\"telephone\":\"13900001111\""));
		assertEquals("双车 待定责 2024-03-09 19:30:00 处理", rowText(list, 0));
		assertEquals("双车 待保险报案 2024-03-07 09:15:00 处理", rowText(list, 1));
		assertEquals("单车 待保险报案 2024-03-05 17:10:00 处理", rowText(list, 2));
		assertEquals("双车 待评价 2024-03-01 08:30:00 评价", rowText(list, 3));
		assertEquals("双车 完成 2024-02-20 12:00:00 完成", rowText(list, 4));
		assertEquals("双车 撤销案件 2024-01-12 18:20:00 已撤销", rowText(list, 5));
		// The action cell's colour follows the row's state: the evaluate row (3) is yellow and the
		// done row (4) is green.
		assertEquals(home.activity.getResources().getColor(R.color.histroycase_yellow),
				((ColorDrawable) row(list, 3).findViewById(R.id.histroycase_action).getBackground()).getColor());
		assertEquals(home.activity.getResources().getColor(R.color.histroycase_green),
				((ColorDrawable) row(list, 4).findViewById(R.id.histroycase_action).getBackground()).getColor());

		// Row 3 is the case waiting for its evaluation; the other detail tests reuse it as well.
		details(list, 3);
		assertEquals("事故类型：双车", text(R.id.casedetail_type));
		assertEquals("出险时间：2024-03-01 08:30:00", text(R.id.casedetail_time));
		assertEquals("北京市朝阳区建国路88号附近", text(R.id.casedetail_add));
		// the cars, the user's own first
		tap(R.id.casedetail_cars);
		assertTrue(top() instanceof CaseCarsView);
		LinearLayout cars = (LinearLayout) find(R.id.casecars_layout);
		assertEquals(2, cars.getChildCount());
		// The first car block is titled as the user's own car.
		assertEquals("本方车辆信息", ((TextView) cars.getChildAt(0).findViewById(R.id.rb_title)).getText().toString());
		assertEquals("京A12345", ((TextView) cars.getChildAt(0).findViewById(R.id.rb_number)).getText().toString());
		assertEquals("李四", ((TextView) cars.getChildAt(1).findViewById(R.id.rb_name)).getText().toString());
		back();
		// the agreement, a page of the server
		tap(R.id.casedetail_dealinfo);
		assertTrue(top() instanceof CaseDealView);
		String agreement = shadowOf((WebView) find(com.chat.main.R.id.webview)).getLastLoadedUrl();
		assertEquals(StandInServer.url() + "files/agreements/HC2024030001.html", agreement);
		// Fetching the loaded URL confirms that the server actually serves the agreement, as HTML.
		HttpURLConnection page = (HttpURLConnection) new URL(agreement).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
		// Each back pops one page: agreement to details, then details to list.
		back();
		assertTrue(top() instanceof CaseDetailView);
		back();
		assertTrue(top() instanceof HistoryCaseView);
	}

	@Test
	public void theChatWithThePoliceShowsAsARecordPage() throws Exception
	{
		ListView list = history(6);
		details(list, 0);
		tap(R.id.casedetail_communicaterecord);
		assertTrue(top() instanceof CaseCommRecordView);
		assertEquals("沟通记录", text(R.id.tv_title));
		// The chat record is a server page loaded into the web view, not rows drawn by the app.
		String record = shadowOf((WebView) find(com.chat.main.R.id.webview)).getLastLoadedUrl();
		assertEquals(StandInServer.url() + "files/chats/HC2024030008.html", record);
		HttpURLConnection page = (HttpURLConnection) new URL(record).openConnection();
		// The body is read as UTF-8 so the Chinese sender labels and messages match.
		String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(html.contains("我　2024-03-09 19:52:00<br/>我倒车时碰到了后面的车"));
		assertTrue(html.contains("交警　2024-03-09 19:55:00<br/>已收到"));
	}

	@Test
	public void evaluatingACaseStoresItAndTheListReloads() throws Exception
	{
		ListView list = history(6);
		// Row 3's action is "评价", which opens the evaluation form instead of the details.
		tapAction(list, 3);
		assertTrue(top() instanceof CaseEvaluateView);
		assertEquals("案件评价", text(R.id.tv_title));
		// The middle rating asks for a reason, so the reasons dialog opens.
		tap(R.id.caseevaluate_common);
		await("the reasons", () -> ShadowDialog.getLatestDialog() instanceof ListViewSelectDialog);
		ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
		assertEquals(4, reasons.getCount());
		assertEquals("处理时间过长", reasons.getAdapter().getItem(0));
		// Picking the first reason is what stores reasoncode "01" below, next to the middle
		// rating's score "2".
		reasons.performItemClick(null, 0, 0);
		// The padding is typed on purpose: the stored evaluation text below has it trimmed.
		type(R.id.caseevaluate_content, "  理赔有点慢 ");

		assertEquals("评价成功，感谢您的评价", toastAfter(() -> tap(R.id.caseevaluate_confirmBtn)));
		assertTrue(top() instanceof HistoryCaseView);
		JsonObject stored = StandInServer.store().first("caseevaluations", "appcaseno", "HC2024030001");
		assertEquals("京A12345", stored.get("casecarno").getAsString());
		assertEquals("2", stored.get("personescord").getAsString());
		assertEquals("01", stored.get("reasoncode").getAsString());
		assertEquals("理赔有点慢", stored.get("personevaluate").getAsString());
		// 256 reloads the list: the user has evaluated, though the other party has not yet
		await("the reload", () -> calls("kckpzcslrest/zdsearchallcase") == 2);
		await("the case done", () -> rowText(list, 3).endsWith("完成 2024-03-01 08:30:00 完成"));
		// The server moved the stored case to state 4, which the row now shows as done.
		assertEquals(4, storedCase("HC2024030001").get("state").getAsInt());
	}

	@Test
	public void insuranceReportOfACaseShowsItsTimeAndDialsItsLine() throws Exception
	{
		ListView list = history(6);
		// Row 3's case has insurance report info; row 2's case, used in the empty-details test,
		// has none.
		details(list, 3);
		tap(R.id.casedetail_reportinfo);
		assertTrue(top() instanceof CaseInsuranceReportView);
		assertEquals("保险报案信息", text(R.id.tv_title));
		assertEquals("保险报案时间：2024-03-01 08:30:00", text(R.id.casereport_time));
		assertEquals("保险报案电话：95518", text(R.id.casereport_phonenum));
		// without the call permission granted the dialer opens with the number
		tap(R.id.casereport_phoneimg);
		// The dialer intent is read from the intents the activity started, not from any screen.
		Intent call = shadowOf(home.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:95518", call.getDataString());
	}

	@Test
	public void reportingACaseToTheInsurerMovesItOnAndItsClaimResultShowsAsPayInfo() throws Exception
	{
		ListView list = history(6);
		// the single-car case waiting for its insurance report
		tapAction(list, 2);
		await("the insurance report", () -> top() instanceof MainView);
		tap(R.id.insurance_btn1);
		// 4359 reloads the list
		await("the reported case", () -> rowText(list, 2).equals("单车 待理赔 2024-03-05 17:10:00 待理赔"));
		// The report set the stored case to state 3, shown as "待理赔", where the action only asks
		// the user to wait.
		assertEquals(3, storedCase("HC2024030002").get("state").getAsInt());
		assertEquals("请等待理赔结果", toastAfter(() -> tapAction(list, 2)));

		details(list, 2);
		// Before any claim result, pay info gives a toast instead of opening a page.
		assertEquals("暂无理赔信息", toastAfter(() -> tap(R.id.casedetail_payinfo)));
		tap(R.id.casedetail_reportinfo);
		assertEquals("保险报案电话：95518", text(R.id.casereport_phonenum));
		back();
		// Two backs, report info then details, return to the list.
		back();

		// the insurer settles the claim; a pull brings the case back waiting for its evaluation
		JsonObject settled = post("operator/claimresult", "{\"appcaseno\":\"HC2024030002\",\"insresult\":\"定损1200元，已赔付。\"}");
		assertEquals("0", settled.get("restate").getAsString());
		// The list does not notice server changes by itself; only the pull reloads it.
		pullDown();
		await("the settled case", () -> rowText(list, 2).endsWith("待评价 2024-03-05 17:10:00 评价"));
		details(list, 2);
		tap(R.id.casedetail_payinfo);
		await("the pay info", () -> top() instanceof CasePayView);
		assertEquals("理赔信息", text(R.id.tv_title));
		assertEquals("定损1200元，已赔付。", text(R.id.casepay_info));
		// opened from the details, it has no case to evaluate
		assertEquals(View.INVISIBLE, find(R.id.casepay_confirmBtn).getVisibility());
	}

	@Test
	public void theCasesPhotosShowByKindAndOpenFullSize() throws Exception
	{
		ListView list = history(6);
		details(list, 3);
		tap(R.id.casedetail_videos);
		assertTrue(top() instanceof CaseVideosView);
		assertEquals("事故影像", text(R.id.tv_title));
		LinearLayout photos = (LinearLayout) find(R.id.casevideo_layout);
		assertEquals(3, photos.getChildCount());
		assertEquals("侧前方事故全景", ((TextView) photos.getChildAt(0).findViewById(R.id.casevideos_front_text)).getText().toString());
		assertEquals("碰撞部位", ((TextView) photos.getChildAt(1).findViewById(R.id.casevideos_front_text)).getText().toString());
		assertEquals("定责照片其它", ((TextView) photos.getChildAt(2).findViewById(R.id.casevideos_front_text)).getText().toString());
		ImageView thumbnail = (ImageView) photos.getChildAt(1).findViewById(R.id.casevideos_front_image);
		// the photo itself, fetched from the server (a failed load shows the pic_download shape)
		await("the thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable);

		tap(photos.getChildAt(1).findViewById(R.id.casevideos_front_image));
		// A tap on a thumbnail opens the full-size viewer with the photo's server URL as an extra.
		Intent big = shadowOf(home.activity).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		String url = big.getStringExtra("url");
		assertEquals(StandInServer.url() + "files/cases/HC2024030001/2-2.jpg", url);
		HttpURLConnection photo = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, photo.getResponseCode());
		// Checks the served photo's exact byte length, not just that the request succeeded.
		assertEquals(795, photo.getContentLength());
	}

	@Test
	public void aCaseMadeByTheAccidentFlowShowsOnTop() throws Exception
	{
		// Runs the whole accident flow to submit a single-car case and returns what was submitted,
		// including its case date.
		JsonObject kase = AccidentTest.singleCarCaseSubmitted(home);
		back();
		// No logIn call here, unlike history(); the list now holds seven rows, the new case first.
		home.open("历史案件");
		ListView list = cases(7);
		assertEquals("单车 待保险报案 " + kase.get("casedate").getAsString() + " 处理", rowText(list, 0));
		details(list, 0);
		// The new case carries the address HomeMenu was built with in setUp.
		assertEquals("北京市东城区东长安街", text(R.id.casedetail_add));
		tap(R.id.casedetail_videos);
		LinearLayout photos = (LinearLayout) find(R.id.casevideo_layout);
		assertEquals(3, photos.getChildCount());
		// The second photo caption differs from row 3's case, since this flow took a different
		// view.
		assertEquals("侧后方事故全景", ((TextView) photos.getChildAt(1).findViewById(R.id.casevideos_front_text)).getText().toString());
	}

	/** A call's fields: the app's service account and the case. */
	private static JsonObject caseCall(String appcaseno)
	{
		// Every direct kckpzcslrest call in these tests sends the same username and password
		// fields plus the case number.
		JsonObject call = new JsonObject();
		call.addProperty("username", "KCKP_USERNAME");
		call.addProperty("password", "7033b8eb4d26f046838cff7003ceba19");
		call.addProperty("appcaseno", appcaseno);
		return call;
	}

	/** The restate of a kckpzcslrest call. */
	private static String kckp(String path, JsonObject call) throws Exception
	{
		// Only the restate field is returned; callers compare it with "0" to see acceptance.
		return post("kckpzcslrest/" + path, call.toString()).get("restate").getAsString();
	}

	// ---- rules and error paths

	@Test
	public void aCaseWithoutDetailsSaysSoLinkByLink() throws Exception
	{
		ListView list = history(6);
		// Row 2's single-car case has no photos, agreement, chat or report info stored.
		details(list, 2);
		assertEquals("事故类型：单车", text(R.id.casedetail_type));
		assertEquals("暂无事故影像!", toastAfter(() -> tap(R.id.casedetail_videos)));
		assertEquals("暂无快处信息!", toastAfter(() -> tap(R.id.casedetail_dealinfo)));
		assertEquals("暂无沟通记录!", toastAfter(() -> tap(R.id.casedetail_communicaterecord)));
		// Missing report info shows in a dialog with the message in txt_msg, not as a toast, and
		// the details page stays open.
		tap(R.id.casedetail_reportinfo);
		Dialog none = ShadowDialog.getLatestDialog();
		assertEquals("暂无保险报案信息", ((TextView) none.findViewById(R.id.txt_msg)).getText().toString());
		assertTrue(top() instanceof CaseDetailView);
	}

	@Test
	public void anUnsatisfiedRatingNeedsAReasonAndAPickedReasonGoesWithAnotherRating() throws Exception
	{
		ListView list = history(6);
		tapAction(list, 3);
		// Confirming with no rating picked is refused before any request is made.
		assertEquals("请选择满意度", toastAfter(() -> tap(R.id.caseevaluate_confirmBtn)));
		tap(R.id.caseevaluate_bad);
		await("the reasons", () -> ShadowDialog.getLatestDialog() instanceof ListViewSelectDialog);
		// Cancelling the dialog leaves the low rating with no reason, which confirm then refuses.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("请选择不满意的原因", toastAfter(() -> tap(R.id.caseevaluate_confirmBtn)));
		// a reason picked, then another low rating: the reason is dropped with the rating
		tap(R.id.caseevaluate_bad);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv)).performItemClick(null, 1, 1);
		// Switching to the middle rating checks it, unchecks the low one and drops the reason
		// picked for the low rating.
		tap(R.id.caseevaluate_common);
		assertTrue(((RadioButton) find(R.id.caseevaluate_common)).isChecked());
		assertFalse(((RadioButton) find(R.id.caseevaluate_bad)).isChecked());
		// The middle rating opened the reasons dialog again; cancelling it leaves that rating
		// without a reason.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("请选择不满意的原因", toastAfter(() -> tap(R.id.caseevaluate_confirmBtn)));
		// None of the refused confirms reached the server.
		assertEquals(0, calls("kckpzcslrest/zdsubmitcarevaluationinfo"));
		// the reasons were asked for once
		assertEquals(1, calls("kckpzcslrest/zdsearchunsatisfiedreason"));
		// a good rating goes without a reason
		tap(R.id.caseevaluate_very);
		// The highest rating submits at once, with no reason asked.
		assertEquals("评价成功，感谢您的评价", toastAfter(() -> tap(R.id.caseevaluate_confirmBtn)));
		JsonObject stored = StandInServer.store().first("caseevaluations", "appcaseno", "HC2024030001");
		// The highest rating is stored as score "0" with an empty reason code.
		assertEquals("0", stored.get("personescord").getAsString());
		assertEquals("", stored.get("reasoncode").getAsString());
	}

	@Test
	public void aRefusedEvaluationKeepsTheFormAndShowsWhy() throws Exception
	{
		ListView list = history(6);
		tapAction(list, 3);
		// meanwhile the car's evaluation came in from another session
		JsonObject other = caseCall("HC2024030001");
		other.addProperty("casecarno", "京A12345");
		other.addProperty("casetelephoe", "13900001111");
		other.addProperty("personescord", "1");
		// The server accepted the other session's evaluation of the same car, so the app's one is
		// now a duplicate.
		assertEquals("0", kckp("zdsubmitcarevaluationinfo", other));
		tap(R.id.caseevaluate_good);
		// The server's refusal message comes back as a toast, and the form stays open so nothing
		// typed is lost.
		assertEquals("该车辆已评价", toastAfter(() -> tap(R.id.caseevaluate_confirmBtn)));
		assertTrue(top() instanceof CaseEvaluateView);
	}

	@Test
	public void eachStateGivesItsActionAndANoFaultCarNeedsNoReport() throws Exception
	{
		ListView list = history(6);
		// Row 1 is waiting for an insurance report, but the user's car is not at fault, so the
		// action only gives a toast.
		assertEquals("无责事故无需处理", toastAfter(() -> tapAction(list, 1)));
		assertTrue(top() instanceof HistoryCaseView);
		// Done and revoked rows also only give toasts; the list stays on top.
		assertEquals("已完成", toastAfter(() -> tapAction(list, 4)));
		assertEquals("案件已撤销", toastAfter(() -> tapAction(list, 5)));
		assertTrue(top() instanceof HistoryCaseView);
		// a case waiting for the police's decision is taken up again where it stands
		tapAction(list, 0);
		await("the accident page", () -> top() instanceof AccidentView);
	}

	@Test
	public void aListThatCannotLoadSaysSoAndKeepsItsRows() throws Exception
	{
		ListView list = history(6);
		// With the server stopped, the pull's reload fails.
		StandInServer.stop();
		assertEquals("加载数据失败", toastAfter(() -> pullDown()));
		// The failed reload keeps the six rows already loaded instead of emptying the list.
		assertEquals(6, list.getAdapter().getCount());
	}

	private static JsonObject post(String path, String json) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(StandInServer.url() + path).openConnection();
		// Turning on output makes HttpURLConnection send a POST with the JSON written below as its
		// body.
		http.setDoOutput(true);
		http.getOutputStream().write(json.getBytes("UTF-8"));
		// The reply must be a JSON object; an error status makes getInputStream throw, which fails
		// the calling test.
		return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), "UTF-8")).getAsJsonObject();
	}
}
