/*
 * Opens each travel row of the home menu, with the device located at a Beijing address, and checks
 * the page that row brings up. Robolectric's WebView renders nothing, so show() fetches the last
 * loaded URL from the server over HTTP and pushes it into the shadow's history. followFirstLink
 * passes a page's link to the WebViewClient the way the engine would. Together these let the
 * back-key and title-button tests walk real page history. The traffic-condition tests build
 * BaiduMapActivity from the intent the page started and feed its result back to MainActivity.
 */
package com.quarador.oa.phone.plugins.home;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.find;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tap;
import static com.quarador.oa.phone.plugins.home.HomeMenu.text;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.bjjt.home.HomeViewTest;
import com.quarador.oa.phone.plugins.home.illegalQuery.IllegalQueryView;
import com.quarador.oa.phone.plugins.home.trafficCondition.BaiduMapActivity;
import com.quarador.oa.phone.plugins.home.trafficCondition.TrafficConditionView;
import com.quarador.oa.phone.plugins.home.trafficNotice.TrafficNoticeView;
import com.quarador.oa.phone.plugins.home.useGuide.UseGuideView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** The home menu's travel pages: traffic condition, traffic notice, illegal query and use guide. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeViewTest.PlaceGeocoder.class)
public class TravelPagesTest
{
	/**
	 * A new window is built in setUp for each test and closed in tearDown, which stops the server
	 * and releases the framework's forms.
	 */
	private HomeMenu home;

	@Before
	public void setUp() throws Exception
	{
		home = new HomeMenu("北京市东城区东长安街");
	}

	@After
	public void tearDown() throws Exception
	{
		home.close();
	}

	/**
	 * Plays the web engine for the page's WebView: fetches the URL it was last told to load from
	 * the server, keeps it in its history and returns the page.
	 */
	private static String show(WebView web) throws Exception
	{
		// getLastLoadedUrl returns the URL set last, either by loadUrl or by a link the client
		// took over. A status other than 200, or content that is not HTML, fails the test with the
		// URL in the message.
		String url = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, http.getResponseCode());
		assertTrue(http.getContentType().startsWith("text/html"));
		String page;
		try (InputStream in = http.getInputStream())
		{
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// web.getUrl() and canGoBack() in the tests read this shadow history, so each page shown
		// is pushed here.
		shadowOf(web).pushEntryToHistory(url);
		return page;
	}

	/** A tap on the page's first link, as the engine hands it to the page's client. */
	private static void followFirstLink(WebView web, String page)
	{
		// Takes the first site-relative href. For example, href="/a/b" yields "a/b", which is
		// appended to the server's base URL; that base ends in a slash.
		Matcher link = Pattern.compile("href=\"/([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		String url = StandInServer.url() + link.group(1);
		// The client must claim the link by returning true, and must load it into the same WebView
		// itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	private void pressBack()
	{
		// onKeyDown is called directly, then the looper idles so that any posted close of the form
		// runs before the assertions.
		home.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trafficNoticeLoadsItsPageFromTheServerAndBackWalksItsHistory() throws Exception
	{
		home.open("交通公告");
		assertTrue(top() instanceof TrafficNoticeView);
		assertEquals("交通公告", text(R.id.tv_title));
		WebView web = (WebView) find(R.id.webview);
		String list = show(web);
		// getUrl only reports the notice list's address after show() has pushed it into history.
		assertEquals(StandInServer.url() + "webmap/trafficnotice", web.getUrl());
		assertTrue(list.contains("<h3>交通公告</h3>"));

		followFirstLink(web, list);
		assertTrue(show(web).contains("夜间施工"));
		// the title's back button goes back a page
		tap(com.chat.main.R.id.btn_back);
		assertTrue(top() instanceof TrafficNoticeView);
		assertEquals(StandInServer.url() + "webmap/trafficnotice", web.getUrl());

		// Following the link again restores a second history entry, so the back key can be tested
		// in the same way.
		followFirstLink(web, list);
		show(web);
		// so does the back key: the page vetoes its form's close (-10) while it can go back
		pressBack();
		assertTrue(top() instanceof TrafficNoticeView);
		assertEquals(StandInServer.url() + "webmap/trafficnotice", web.getUrl());
		// Back at the first entry there is nothing left to go back to, so this press closes the
		// notice page.
		pressBack();
		assertFalse(top() instanceof TrafficNoticeView);
	}

	@Test
	public void theProgressBarShowsWhileAPageLoads() throws Exception
	{
		home.open("交通公告");
		WebView web = (WebView) find(R.id.webview);
		ProgressBar bar = (ProgressBar) find(R.id.webview_progress);
		ShadowWebView engine = shadowOf(web);
		// Progress 100 hides the bar. A lower value, here 40, shows the bar and sets its progress.
		// Only these two values are checked.
		engine.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		engine.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
	}

	@Test
	public void theTitleBackButtonClosesTheNoticeWithoutHistory() throws Exception
	{
		home.open("交通公告");
		WebView web = (WebView) find(R.id.webview);
		show(web);
		tap(com.chat.main.R.id.btn_back);
		assertFalse(top() instanceof TrafficNoticeView);
		// With a single history entry, the title's back button closes the page and also destroys
		// its WebView.
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void illegalQueryLoadsItsPageAndBackClosesIt() throws Exception
	{
		home.open("违法查询");
		assertTrue(top() instanceof IllegalQueryView);
		assertEquals("违法查询", text(R.id.tv_title));
		WebView web = (WebView) find(R.id.webview);
		assertEquals(StandInServer.url() + "weifachaxun/wfcxnew.htm", shadowOf(web).getLastLoadedUrl());
		assertTrue(show(web).contains("号牌号码"));
		// the user sends the query form; back still closes the page at once, with no walk back
		shadowOf(web).pushEntryToHistory(StandInServer.url() + "weifachaxun/wfcxnew.htm?hphm=A12345&fdjh=123456");
		// canGoBack is true here, but unlike the notice page, the button does not walk history.
		assertTrue(web.canGoBack());
		tap(com.chat.main.R.id.btn_back);
		assertFalse(top() instanceof IllegalQueryView);
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void illegalQueryAnswersFromTheStoredViolations() throws Exception
	{
		home.open("违法查询");
		WebView web = (WebView) find(R.id.webview);
		String form = shadowOf(web).getLastLoadedUrl();
		show(web);
		// the engine sends the form to the page's own address (wang5's car, data-violations.json)
		web.loadUrl(form + "?hphm=%E4%BA%ACA12345&fdjh=1A8866");
		String found = show(web);
		assertTrue(found.contains("不按导向车道行驶") && found.contains("违反禁令标志指示"));
		web.loadUrl(form + "?hphm=%E4%BA%ACA12345&fdjh=123456");
		assertTrue(show(web).contains("没有查到该车的违法记录"));
		web.loadUrl(form + "?hphm=%E4%BA%ACA12345&fdjh=");
		assertTrue(show(web).contains("请输入号牌号码和发动机号后六位"));
	}

	@Test
	public void useGuideLoadsItsPageAndTheBackKeyClosesIt() throws Exception
	{
		home.open("使用指南");
		assertTrue(top() instanceof UseGuideView);
		assertEquals("使用指南", text(R.id.tv_title));
		WebView web = (WebView) find(R.id.webview);
		assertEquals(StandInServer.url() + "s/K33DL95S", shadowOf(web).getLastLoadedUrl());
		assertTrue(show(web).contains("事故快处使用指南"));
		pressBack();
		assertFalse(top() instanceof UseGuideView);
	}

	@Test
	public void trafficConditionShowsTheTrafficOfTheLocatedPlaceAndClosesWithTheMap() throws Exception
	{
		home.open("路况查询");
		assertTrue(top() instanceof TrafficConditionView);
		// Opening the page shows a locating dialog and, at the same time, starts BaiduMapActivity
		// for a result.
		Dialog locating = ShadowDialog.getLatestDialog();
		assertTrue(locating.isShowing());
		ArrayList<View> words = new ArrayList<View>();
		locating.getWindow().getDecorView().findViewsWithText(words, "正在获取地理位置...", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, words.size());
		ShadowActivity.IntentForResult started = shadowOf(home.activity).getNextStartedActivityForResult();
		assertEquals(BaiduMapActivity.class.getName(), started.intent.getComponent().getClassName());

		ActivityController<BaiduMapActivity> map = Robolectric.buildActivity(BaiduMapActivity.class, started.intent).setup();
		// In this build the view with id bmapView is a TextView holding the traffic line. It is
		// awaited because the located address arrives asynchronously.
		TextView traffic = (TextView) map.get().findViewById(R.id.bmapView);
		await("the located place", () -> traffic.getText().toString().contains("北京市东城区东长安街"));
		assertTrue(traffic.getText().toString().startsWith("实时路况"));
		assertEquals("路况查询", ((TextView) map.get().findViewById(R.id.tv_title)).getText().toString());

		// its back button ends the map; its result closes the page and its locating box
		map.get().findViewById(R.id.btn_back).performClick();
		assertTrue(map.get().isFinishing());
		// The finished map is taken through its lifecycle by hand, and its cancelled result is
		// handed to MainActivity. That one result both dismisses the locating dialog and closes
		// the page.
		map.pause().stop().destroy();
		shadowOf(home.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(locating.isShowing());
		assertFalse(top() instanceof TrafficConditionView);
	}

	@Test
	public void backOnTheLocatingBoxClosesTheTrafficPage() throws Exception
	{
		home.open("路况查询");
		Dialog locating = ShadowDialog.getLatestDialog();
		// Cancelling the dialog, as the back key on it would, closes the traffic page even though
		// the map never answered.
		locating.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(locating.isShowing());
		assertFalse(top() instanceof TrafficConditionView);
	}
}
