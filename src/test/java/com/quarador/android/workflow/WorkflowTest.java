/*
 * Tests LWorkFlowHelper, its send-to forms, and its child-record and list widgets against
 * StandInServer, which is reset before each test so the data starts the same. All of the helper's
 * answers go to one Heard object. answer clears its done flag, makes a call and waits until some
 * listener sets the flag again, so one call at a time is awaited. find, edit, tick and alert reach
 * into view trees and dialogs by visible text, and show puts a lone widget on a window of its own.
 * Several tests then check server effects through the StandInServer store and log lines.
 */
package com.quarador.android.workflow;

import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.calls;
import static com.quarador.oa.phone.plugins.home.HomeMenu.row;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tap;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tapRow;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityBeanSet;
import com.quarador.LWFP.BLL.Mobile.Object.WMBRunningData;
import com.quarador.LWFP.BLL.Object.opinions;
import com.quarador.LWFP.BO.Extend.lwfpattachment;
import com.quarador.LWFP.BO.Extend.lwfprelatedentry;
import com.quarador.android.FormStackTest;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.widget.LAlert;
import com.quarador.android.widget.LTextView;
import com.quarador.android.workflow.lwflowview_pad_bz.ConjunctionListView;
import com.quarador.android.workflow.lwflowview_pad_bz.ZWAdapter;
import com.quarador.android.workflow.lwflowview_pad_bz.ZWLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The workflow module against the workflow engine's stand-in (data-workflow.json: the claim flow
 * 登记 → 受理 (张受理 alone) → 审核 (the unit 审核科: 李审核, 赵审核) → 办结; entry wf-e1 stands at 受理,
 * wf-e2 at 登记, wf-e3 at 审核), on a window of an LFActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkflowTest
{
	/** What the helper's listeners heard last. */
	static class Heard implements LWorkFlowHelper.OnLWorkFlowHelperSendFinishListener,
			LWorkFlowHelper.OnLWorkFlowHelperSaveFinishListener, LWorkFlowHelper.OnLWorkFlowHelperDoReadFinishListener,
			LWorkFlowHelper.OnLWorkFlowHelperStartFlowFinishListener,
			LWorkFlowHelper.OnLWorkFlowHelperGetStartDataFinishListener,
			LWorkFlowHelper.OnLWorkFlowHelperGetRunningDataFinishListener,
			LWorkFlowHelper.OnLWorkFlowHelperGetQongQianDataFinishListener
	{
		/**
		 * data and result hold the last listener's arguments. result is null for every callback
		 * except the send one, and done is what answer and the tests' awaits poll.
		 */
		Object data;
		Integer result;
		boolean done;

		/**
		 * Every callback funnels here, so whichever listener fires last wins. A test must clear
		 * done before the call it waits for, or an earlier answer ends the wait.
		 */
		private void heard(Object data, Integer result)
		{
			this.data = data;
			this.result = result;
			done = true;
		}

		@Override public void onLWorkFlowHelperSendFinish(WMBRunningData runData, int result) { heard(runData, result); }
		@Override public void onLWorkFlowHelperSaveFinish(WMBRunningData runData) { heard(runData, null); }
		/**
		 * The read answer is boxed to Boolean, which is why tests compare it with Boolean.TRUE and
		 * Boolean.FALSE.
		 */
		@Override public void onLWorkFlowHelperDoReadFinish(boolean flag) { heard(flag, null); }
		@Override public void onLWorkFlowHelperStartFlowFinish(WMBRunningData runData) { heard(runData, null); }
		@Override public void onLWorkFlowHelperGetStartDataFinish(WMBRunningData runData) { heard(runData, null); }
		@Override public void onLWorkFlowHelperGetRunningDataFinish(WMBRunningData runData) { heard(runData, null); }
		@Override public void onLWorkFlowHelperGetQongQianDataFinish(EntityBeanSet bean) { heard(bean, null); }
	}

	private ActivityController<FormStackTest.HostActivity> controller;
	private FormStackTest.HostActivity activity;
	private LWorkFlowHelper helper;
	/**
	 * One Heard serves all seven listeners of the one helper, so tests read every kind of answer
	 * from the same fields.
	 */
	private final Heard heard = new Heard();

	@Before
	public void setUp() throws Exception
	{
		// The server is started and then reset, so data changed by an earlier test, such as wf-e1
		// moved on to 审核, does not carry over.
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		Global.getInstance().setServerUrl(StandInServer.url());
		// setup() takes the host activity through create, start and resume, giving the helper a
		// live activity for its dialogs and forms.
		controller = Robolectric.buildActivity(FormStackTest.HostActivity.class).setup();
		activity = controller.get();
		helper = new LWorkFlowHelper(activity);
		helper.setOnLWorkFlowHelperSendFinishListener(heard);
		helper.setOnLWorkFlowHelperSaveFinishListener(heard);
		helper.setOnLWorkFlowHelperDoReadFinishListener(heard);
		helper.setOnLWorkFlowHelperStartFlowFinishListener(heard);
		helper.setOnLWorkFlowHelperGetStartDataFinishListener(heard);
		helper.setOnLWorkFlowHelperGetRunningDataFinishListener(heard);
		helper.setOnLWorkFlowHelperGetQongQianDataFinishListener(heard);
		// Clearing toasts here makes getTextOfLatestToast report only toasts from this test's own
		// calls.
		ShadowToast.reset();
	}

	@After
	public void tearDown()
	{
		// Tears down in the reverse order of setUp: helper, activity, Global, then the server.
		helper.OnDestroy();
		controller.pause().stop().destroy();
		Global.getInstance().onDistory();
		StandInServer.stop();
	}

	/** Runs call and waits for what the helper's listener hears. */
	private Object answer(Runnable call) throws InterruptedException
	{
		// done is cleared before the call, not after it. A helper may answer inside run, as
		// getRunningData(null, null) does, and clearing afterwards would lose that answer and
		// leave the await waiting.
		heard.done = false;
		call.run();
		await("the helper's answer", () -> heard.done);
		return heard.data;
	}

	private WMBRunningData load(String entryid) throws InterruptedException
	{
		return (WMBRunningData) answer(() -> helper.getRunningData(entryid, null));
	}

	/** The text view showing text under root, or null. */
	static TextView find(View root, String text)
	{
		// Searches depth-first over children in index order, and the first view whose whole text
		// equals text wins. Returns null when nothing matches, which makes callers' getParent
		// throw.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Ticks the person of that name on the send-to form. */
	private static void tick(View form, String name)
	{
		// The name label's parent is taken as the person's row. Asserting it is shown catches a
		// row still inside a closed unit, where the tick would land on a hidden box.
		ViewGroup row = (ViewGroup) find(form, name).getParent();
		assertTrue(name + " shown", row.isShown());
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof CheckBox)
				((CheckBox) row.getChildAt(i)).setChecked(true);
	}

	/** Waits for the helper's alert, taps its button whose id is id, and returns the alert's text. */
	private static String alert(int id) throws InterruptedException
	{
		// Waits for the latest dialog to be a showing LAlert, reads its body by the framework's
		// body id, then taps the button with the given id. The tests use 1 to confirm and 0 to
		// decline.
		await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof LAlert && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(com.quarador.android.R.id.framework_quarador_alertdialog_body_tv)).getText().toString();
		tap(dialog.findViewById(id));
		return text;
	}

	@Test
	public void startsAFlowFromItsStartData() throws Exception
	{
		// The start data for business claim stands at 登记 with an empty wf_claim record. The test
		// fills that record and starts the flow with one child item, one opinion and one
		// attachment.
		WMBRunningData start = (WMBRunningData) answer(() -> helper.getStartData("claim"));
		assertEquals("登记", start.getCurrentStep().getName());
		assertEquals("送受理", start.getNextActions()[0].getAliasName());
		EntityBean claim = start.getModule().getData();
		assertEquals("wf_claim", claim.getbeanname());
		claim.set("title", "京B20000刮擦理赔").set("code", "LP2024009").set("amount", "600");
		opinions opinion = new opinions();
		opinion.setcontent("请尽快处理");
		lwfpattachment photo = new lwfpattachment();
		photo.setname("现场照片.jpg");
		EntityBean item = new EntityBean().set("name", "左前门").set("itemtype", "3").set("amount", "600");

		WMBRunningData started = (WMBRunningData) answer(() -> helper.startFlow("claim", claim, new EntityBean[] { item },
				new opinions[] { opinion }, new lwfpattachment[] { photo }));

		assertEquals("京B20000刮擦理赔", started.getEntry().getEventName());
		assertEquals("LP2024009", started.getEntry().getEventCode());
		assertEquals("登记", started.getCurrentStep().getName());
		assertEquals("左前门", started.getModule().getChildData()[0].getString("name"));
		// The opinion is sent with content only, and the answer carries it with user 王五 and step
		// 登记.
		assertEquals("王五", started.getOpinions()[0].getusername());
		assertEquals("登记", started.getOpinions()[0].getstepname());
		assertNotNull(started.getAttachments()[0].getid());
		// Loading by the new entry id shows that the start was stored, not only echoed back.
		assertEquals("京B20000刮擦理赔", load(started.getEntry().getEntryId()).getEntry().getEventName());
	}

	@Test
	public void savesTheRecordItsChildRecordsAndOpinions() throws Exception
	{
		WMBRunningData data = load("wf-e1");
		data.getModule().getData().set("amount", "3500");
		LChildTableView items = new LChildTableView(activity);
		items.setFlow(true);
		items.setModuleName("wf_claimitem");
		items.setFilter("claimid");
		items.setValues(new String[] { "name", "amount" });
		items.setTitles(new String[] { "项目", "金额" });
		items.setChildBeans(data.getModule().getChildData());
		items.refresh();
		show(items);
		// wf-e1 comes with two child records. Deleting the first card and adding 后视镜 leaves 尾灯
		// then 后视镜, the order checked after the save.
		assertEquals(2, items.getChildCount());
		tap(find(items.getChildAt(0), "删除"));
		items.addBean(new EntityBean().set("name", "后视镜").set("amount", "300"));
		data.getModule().setChildData(items.getData());
		opinions opinion = new opinions();
		opinion.setcontent("同意受理");
		// The entry's first opinion is kept and the new one appended, so index 1 of the saved
		// opinions is the new one, stamped 张受理 at 受理.
		data.setOpinions(new opinions[] { data.getOpinions()[0], opinion });

		WMBRunningData saved = (WMBRunningData) answer(() -> helper.save(data));

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3500", saved.getModule().getData().getString("amount"));
		EntityBean[] children = saved.getModule().getChildData();
		assertEquals(2, children.length);
		assertEquals("尾灯", children[0].getString("name"));
		assertEquals("后视镜", children[1].getString("name"));
		assertEquals("同意受理", saved.getOpinions()[1].getcontent());
		assertEquals("张受理", saved.getOpinions()[1].getusername());
		assertEquals("受理", saved.getOpinions()[1].getstepname());
		assertEquals("3500", load("wf-e1").getModule().getData().getString("amount"));
	}

	@Test
	public void sendsToTheOnlyCandidateOnceConfirmed() throws Exception
	{
		WMBRunningData data = load("wf-e2");
		// done is cleared before send, because the confirmation alert must be answered before any
		// send listener fires.
		heard.done = false;
		helper.send(data);
		// wf-e2 at 登记 goes to 受理, where 张受理 alone may take it. The helper therefore asks for
		// confirmation with the action's alias instead of opening a send-to form, and tapping
		// button 1 confirms.
		assertEquals("是否发送到 送受理", alert(1));
		await("the send", () -> heard.done);

		assertEquals(Integer.valueOf(1), heard.result);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("受理", ((WMBRunningData) heard.data).getCurrentStep().getName());
		// remind type 5 = mail and SMS, with the entry's title
		assertTrue(StandInServer.logLines().contains(
				"workflow remind [wf-u1] type 5: 系统提醒您:有标题为【京C33333剐蹭理赔】的事务等待您处理！"));
	}

	@Test
	public void sendsThroughTheSendToFormWhenSeveralMayTakeIt() throws Exception
	{
		// wf-e1 at 受理 goes to 审核, which the unit 审核科 may take, so a send-to form appears instead
		// of an alert.
		helper.send(load("wf-e1"));
		heard.done = false;
		await("the send-to form", () -> top() instanceof LWorkFlowView && find(top().getView(), "审核科") != null);
		View form = top().getView();
		assertTrue(find(form, "事故处理中心").isShown());
		assertFalse("the unit starts closed", find(form, "李审核").isShown());
		tap((View) find(form, "审核科").getParent());
		// closing the top unit hides its units and people; opening it again shows the open 审核科's
		tap((View) find(form, "事故处理中心").getParent());
		assertFalse(find(form, "审核科").isShown() || find(form, "李审核").isShown());
		tap((View) find(form, "事故处理中心").getParent());
		tick(form, "李审核");
		edit(form).setText("同意，请审核");
		tap(find(form, "发送"));
		await("the send", () -> heard.done);

		assertEquals(Integer.valueOf(1), heard.result);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A successful send takes the form off screen.
		assertFalse(form.isShown());
		WMBRunningData sent = load("wf-e1");
		assertEquals("审核", sent.getCurrentStep().getName());
		opinions note = sent.getOpinions()[sent.getOpinions().length - 1];
		assertEquals("同意，请审核", note.getcontent());
		assertEquals("张受理", note.getusername());
		assertEquals("受理", note.getstepname());
		// The step record created for 审核 lists only the ticked person, whose id is wf-u2.
		JsonObject visit = StandInServer.store().first("wf_steps", "id", sent.getCurrentStep().getId());
		assertEquals("[\"wf-u2\"]", visit.get("owners").toString());
	}

	@Test
	public void aFinishingActionChosenAfterTickingAnOwnerSendsNoOwner() throws Exception
	{
		// here 受理 may also finish the flow
		JsonObject finish = new JsonObject();
		finish.addProperty("actionName", "finish");
		finish.addProperty("aliasName", "办结");
		finish.addProperty("toFinish", true);
		// A finish action is added to the accept step of the claim flow in the server store before
		// the entry loads, so the send-to form offers 办结 beside the people.
		for (JsonElement step : StandInServer.store().first("wf_flows", "business", "claim").getAsJsonArray("steps"))
			if ("accept".equals(step.getAsJsonObject().get("id").getAsString()))
				step.getAsJsonObject().getAsJsonArray("actions").add(finish);
		helper.send(load("wf-e1"));
		heard.done = false;
		await("the send-to form", () -> top() instanceof LWorkFlowView && find(top().getView(), "审核科") != null);
		View form = top().getView();
		tap((View) find(form, "审核科").getParent());
		tick(form, "李审核");
		// Choosing 办结 after ticking 李审核 must drop that tick: no wmb_DoAction log line may carry
		// wf-u2.
		tap(find(form, "办结"));
		tap(find(form, "发送"));
		await("the send", () -> heard.done);

		assertEquals(Integer.valueOf(1), heard.result);
		for (String line : StandInServer.logLines())
			if (line.startsWith("LEAP wmb_DoAction "))
				assertFalse(line, line.contains("wf-u2"));
	}

	@Test
	public void aReadMarkHandledWhileASendAwaitsConfirmationLeavesTheSendAlone() throws Exception
	{
		WMBRunningData data = load("wf-e2");
		helper.send(data);
		await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof LAlert && ShadowDialog.getLatestDialog().isShowing());
		// The read mark is asked for and answered while the confirmation is still up. Since it
		// fires a listener too, done is cleared only afterwards, so the wait below is for the
		// send.
		assertEquals(Boolean.TRUE, answer(() -> helper.doRead(data)));
		heard.done = false;
		alert(1);
		await("the send", () -> heard.done);

		assertEquals(Integer.valueOf(1), heard.result);
		assertEquals("受理", load("wf-e2").getCurrentStep().getName());
	}

	private static EditText edit(View root)
	{
		if (root instanceof EditText)
			return (EditText) root;
		if (root instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				EditText found = edit(((ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void thePhoneFormListsThePeopleAlone() throws Exception
	{
		// Type 2 makes the helper open LWorkFlowPhoneView, which lists people without unit rows,
		// so 审核科 is absent and 赵审核 can be ticked at once.
		helper.setType(2);
		helper.send(load("wf-e1"));
		heard.done = false;
		await("the phone form", () -> top() instanceof LWorkFlowPhoneView && find(top().getView(), "赵审核") != null);
		View form = top().getView();
		assertNull(find(form, "审核科"));
		tick(form, "赵审核");
		tap(find(form, "发送"));
		await("the send", () -> heard.done);

		assertEquals(Integer.valueOf(1), heard.result);
		// The owners of the new step hold just the ticked 赵审核, id wf-u3.
		assertEquals("[\"wf-u3\"]", StandInServer.store().first("wf_steps", "id", load("wf-e1").getCurrentStep().getId())
				.get("owners").toString());
	}

	@Test
	public void sendsThatFailReportFailure() throws Exception
	{
		// the server refuses an action with no next owner: the form says so and stays
		WMBRunningData stale = load("wf-e1");
		helper.send(load("wf-e1"));
		await("the send-to form", () -> top() instanceof LWorkFlowView && find(top().getView(), "审核科") != null);
		View form = top().getView();
		heard.done = false;
		tap(find(form, "发送"));
		await("the refusal", () -> heard.done);
		// Sending with nobody ticked comes back -1 with a 发送失败 toast, and the form stays up.
		assertEquals(Integer.valueOf(-1), heard.result);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShown());
		heard.done = false;
		tap(find(form, "取消"));
		// Cancelling reports result 0, checked right after the tap without an await, and leaves
		// the entry at 受理.
		assertEquals(Integer.valueOf(0), heard.result);
		assertEquals("受理", load("wf-e1").getCurrentStep().getName());

		// once the entry has moved on, data loaded before is refused at its save: -2
		helper.send(load("wf-e1"));
		// isShown is added so the wait ends on a form that is on screen, not on the one just
		// cancelled.
		await("the send-to form", () -> top() instanceof LWorkFlowView && top().getView().isShown()
				&& find(top().getView(), "审核科") != null);
		form = top().getView();
		tap((View) find(form, "审核科").getParent());
		tick(form, "李审核");
		heard.done = false;
		tap(find(form, "发送"));
		await("the send", () -> heard.done);
		assertEquals(Integer.valueOf(1), heard.result);
		// With wf-e1 now at 审核, sending the data loaded at 受理 comes back -2 with no running data.
		assertEquals(Integer.valueOf(-2), answerSend(stale));
		assertNull(heard.data);
	}

	/**
	 * Returns the send's result code rather than the data that answer hands back.
	 */
	private Integer answerSend(WMBRunningData data) throws InterruptedException
	{
		answer(() -> helper.send(data));
		return heard.result;
	}

	@Test
	public void finishingIsConfirmedAndDecliningSendsNothing() throws Exception
	{
		WMBRunningData data = load("wf-e3");
		heard.done = false;
		helper.send(data);
		// wf-e3 at 审核 moves to 办结, so the helper asks first. Declining with button 0 reports
		// result 0 and hands back the data still at 审核.
		assertEquals("是否发送到 办结", alert(0));
		assertEquals(Integer.valueOf(0), heard.result);
		assertEquals("审核", ((WMBRunningData) heard.data).getCurrentStep().getName());

		heard.done = false;
		helper.send(data);
		alert(1);
		await("the send", () -> heard.done);
		assertEquals(Integer.valueOf(1), heard.result);
		// Confirming the second time finishes the entry, and its reload has null next actions.
		assertNull("a finished entry has no next actions", load("wf-e3").getNextActions());
	}

	@Test
	public void loadsRunningDataMarksItReadAndListsItsSteps() throws Exception
	{
		// no entry named: answered at once with nothing, and the server is not asked
		assertNull(answer(() -> helper.getRunningData(null, null)));
		WMBRunningData data = load("wf-e1");
		// calls counts the log lines of the running-data request. It is 1 after both the null load
		// and the wf-e1 load, so the null load did not reach the server.
		assertEquals(1, calls("LEAP wmb_GetRunningData"));
		assertEquals("京A12345追尾理赔", data.getEntry().getEventName());
		assertEquals("受理", data.getCurrentStep().getName());
		assertEquals("送审核", data.getNextActions()[0].getAliasName());
		assertEquals("材料齐全，请受理", data.getOpinions()[0].getcontent());
		assertEquals("维修发票.jpg", data.getAttachments()[1].getname());
		assertEquals(2, data.getModule().getChildData().length);

		assertEquals(Boolean.TRUE, answer(() -> helper.doRead(data)));
		assertTrue(StandInServer.store().first("wf_steps", "id", "wf-s2").get("read").getAsBoolean());
		// Pointing the step at an id the server does not hold makes the read mark answer false.
		data.getCurrentStep().setId("wf-none");
		assertEquals(Boolean.FALSE, answer(() -> helper.doRead(data)));

		// getSongQianData answers through the GetQongQianData listener with an EntityBeanSet whose
		// rows are the entry's steps, 登记 first.
		EntityBean[] steps = ((EntityBeanSet) answer(() -> helper.getSongQianData("wf-e1"))).getResult();
		assertEquals(2, steps.length);
		assertEquals("登记", steps[0].getString("stepname"));
		assertEquals("toAccept", steps[0].getString("action"));
		assertEquals("张受理", steps[1].getString("owners"));
	}

	@Test
	public void childTableListsAddsEditsAndDeletesChildRecords() throws Exception
	{
		EntityBean claim = new EntityBean().set("id", "wf-c1");
		LChildTableView items = new LChildTableView(activity);
		// The view is bound to parent wf-c1 and lists wf_claimitem rows whose claimid is wf-c1.
		// Column 1 goes through the code table wf_itemtype, so it shows names such as 钣金.
		items.setHaveParentId(true);
		items.setParentBean(claim);
		items.setFilter("claimid");
		items.setFilterValue("wf-c1");
		items.setModuleName("wf_claimitem");
		items.setValues(new String[] { "name", "itemtype", "amount" });
		items.setTitles(new String[] { "项目", "类别", "金额" });
		items.setIscodeTables(new boolean[] { false, true, false });
		items.setCodeTables(new String[] { null, "wf_itemtype", null });
		List<EntityBean> edited = new ArrayList<EntityBean>();
		items.setiChildTableEditListener((view, bean) -> edited.add(bean));
		items.refresh();
		show(items);
		assertEquals(2, items.getChildCount());
		assertEquals("钣金", value(items.getChildAt(0), 1));
		assertEquals("配件", value(items.getChildAt(1), 1));

		// With a parent id set, addBean saves at once: the 保存成功 toast appears and the new card is
		// appended third.
		items.addBean(new EntityBean().set("name", "后视镜").set("itemtype", "2").set("amount", "300"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, items.getChildCount());
		assertEquals("后视镜", value(items.getChildAt(2), 0));

		tap(find(items.getChildAt(1), "修改"));
		EntityBean lamp = edited.get(0);
		assertEquals("尾灯", lamp.getString("name"));
		lamp.set("amount", "1500");
		// Passing back a bean the edit listener handed out updates its card in place, toasted
		// 修改成功, instead of adding a card.
		items.addBean(lamp);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1500", value(items.getChildAt(1), 2));

		tap(find(items.getChildAt(0), "删除"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, items.getChildCount());

		// a refresh shows what the server keeps, once
		items.refresh();
		assertEquals(2, items.getChildCount());
		assertEquals("尾灯", value(items.getChildAt(0), 0));
		assertEquals("1500", value(items.getChildAt(0), 2));
		assertEquals("后视镜", value(items.getChildAt(1), 0));
	}

	@Test
	public void aChildRecordEditedAfterAFailedSaveKeepsItsOneCard() throws Exception
	{
		LChildTableView items = new LChildTableView(activity);
		items.setFilter("claimid");
		items.setModuleName("wf_claimitem");
		items.setValues(new String[] { "name", "amount" });
		items.setTitles(new String[] { "项目", "金额" });
		items.setIscodeTables(new boolean[] { false, false });
		List<EntityBean> edited = new ArrayList<EntityBean>();
		items.setiChildTableEditListener((view, bean) -> edited.add(bean));
		show(items);
		// This view has no parent set. The added record stays in the view, and save(claim) is what
		// sends claim and children to the server.
		items.addBean(new EntityBean().set("name", "后视镜").set("amount", "300"));
		EntityBean claim = new EntityBean().set("title", "京B20000刮擦理赔");
		claim.setbeanname("wf_claim");
		// the server is out of reach: nothing is created
		Global.getInstance().setServerUrl("http://127.0.0.1:1/");
		assertFalse(items.save(claim));
		Global.getInstance().setServerUrl(StandInServer.url());

		tap(find(items.getChildAt(0), "修改"));
		edited.get(0).set("amount", "350");
		items.addBean(edited.get(0));
		// Editing after the failed save must update the same card, leaving one card and, after the
		// later save, one stored 后视镜 row.
		assertEquals(1, items.getChildCount());
		assertEquals("350", value(items.getChildAt(0), 1));
		assertTrue(items.save(claim));
		assertEquals(1, StandInServer.store().where("bean.wf_claimitem", "name", "后视镜").size());
	}

	/** Shows view on a window of its own. */
	private void show(View view)
	{
		// A Dialog gives the view a window so isShown and taps work on it, and idling the main
		// looper lets pending layout run before any check.
		Dialog window = new Dialog(activity);
		window.setContentView(view);
		window.show();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The value shown by a child record's card's field i. */
	private static String value(View card, int i)
	{
		// Reads child i of the card as an LTextView, so i follows the column order of the titles
		// set on the view.
		return ((LTextView) ((ViewGroup) card).getChildAt(i)).getValue();
	}

	@Test
	public void relatedEntriesAndTheAttachmentListHandBackTheTappedRow() throws Exception
	{
		lwfprelatedentry first = new lwfprelatedentry();
		first.setrelatedentryid("wf-e2");
		first.setrelatedentryname("京C33333剐蹭理赔");
		lwfprelatedentry second = new lwfprelatedentry();
		second.setrelatedentryid("wf-e3");
		second.setrelatedentryname("京D44444水淹理赔");
		List<Object> got = new ArrayList<Object>();
		ConjunctionListView related = new ConjunctionListView(activity);
		// The handler records each message as what plus obj. A row tap posts 110 with the entry
		// id, and the close button posts 111 with no object.
		related.setHandler(new Handler(Looper.getMainLooper(), msg -> got.add(msg.what + " " + msg.obj)));
		related.setLwfprelatedentry(new lwfprelatedentry[] { first, second });
		FrameworkManager.getInstance().showNewForm(activity, related);
		// Child 1 of the form's root is the list. Child 0 is the title bar, whose child 1 is the
		// close button.
		ListView list = (ListView) ((ViewGroup) related.getView()).getChildAt(1);
		assertEquals("京D44444水淹理赔", ((TextView) row(list, 1)).getText().toString());
		tapRow(list, 1);
		assertEquals("110 wf-e3", got.get(0));
		// the tab's close button: 关闭 is its picture's word alone, and a tap asks for the list to close
		TextView close = (TextView) ((ViewGroup) ((ViewGroup) related.getView()).getChildAt(0)).getChildAt(1);
		assertEquals("", close.getText().toString());
		tap(close);
		assertEquals("111 null", got.get(1));

		WMBRunningData data = load("wf-e1");
		ZWLayout zw = new ZWLayout(activity);
		zw.setTitle("正文");
		ZWAdapter adapter = new ZWAdapter(activity);
		adapter.setData(data.getAttachments());
		zw.setListViewAdapter(adapter);
		// The item listener stores the adapter's item, so assertSame shows that the tapped row
		// hands back the very attachment object from the loaded data.
		zw.setOnZWLayoutListItemListener((parent, view, position, id) -> got.add(parent.getItemAtPosition(position)));
		zw.setOnZWLayoutButtonListener(view -> got.add("关闭"));
		show(zw);
		// Child 2 of the ZWLayout is its list, and row 0 shows the first attachment's name.
		ListView attachments = (ListView) zw.getChildAt(2);
		assertEquals("事故认定书.pdf", ((TextView) row(attachments, 0)).getText().toString());
		tapRow(attachments, 1);
		assertSame(data.getAttachments()[1], got.get(2));
		tap(find(zw, "关闭"));
		assertEquals("关闭", got.get(3));
	}
}
