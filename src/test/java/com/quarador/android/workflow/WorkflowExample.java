/*
 * Runs the claim round trip end to end against StandInServer. EntryPage asks LWorkFlowHelper for
 * entry wf-e1's running data in init and rebuilds its layout each time the helper answers. Taps on
 * 保存 and 发送 copy the edited amount and child records back into that data, then call helper.save or
 * helper.send. The test drives the page from outside with await and tap and fills the send-to form
 * the helper puts on top. After each stage, report prints the window's texts and writes a picture
 * under target.
 */
package com.quarador.android.workflow;

import static com.quarador.android.workflow.WorkflowTest.find;
import static com.quarador.oa.phone.plugins.home.HomeMenu.await;
import static com.quarador.oa.phone.plugins.home.HomeMenu.tap;
import static com.quarador.oa.phone.plugins.home.HomeMenu.top;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.czt.phone.quarador.AppStart;
import com.quarador.LWFP.BLL.Mobile.Object.WMBRunningData;
import com.quarador.LWFP.BLL.Object.opinions;
import com.quarador.android.FormParameter;
import com.quarador.android.FormStackTest;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.LFView;
import com.quarador.android.widget.LEditTextView;
import com.quarador.android.widget.LTextView;
import com.quarador.android.workflow.lwflowview_pad_bz.ZWAdapter;
import com.quarador.android.workflow.lwflowview_pad_bz.ZWLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/**
 * The workflow module's example (README: mvn -B test -Dtest=WorkflowExample). A page on a window of
 * an LFActivity opens the claim entry wf-e1 of the workflow engine's stand-in (record, child records,
 * opinions, attachments), saves it with a new amount and sends it: the send-to form shows the
 * candidates of 审核, 李审核 is ticked with an opinion, and the entry moves on. Each step prints the
 * visible texts and writes target/workflow-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class WorkflowExample
{
	/** A page showing an entry with 保存 and 发送, through LWorkFlowHelper. */
	static class EntryPage extends LFView implements LWorkFlowHelper.OnLWorkFlowHelperGetRunningDataFinishListener,
			LWorkFlowHelper.OnLWorkFlowHelperSendFinishListener, View.OnClickListener
	{
		/**
		 * helper is the page's only route to the server. The constructor registers the page as its
		 * running-data and send listener, so both answers come back to this object.
		 */
		final LWorkFlowHelper helper;
		final String entryid;
		LinearLayout view;
		WMBRunningData data;
		LEditTextView amount;
		LChildTableView items;

		EntryPage(android.content.Context c, String entryid)
		{
			super(c);
			this.entryid = entryid;
			helper = new LWorkFlowHelper(c);
			helper.setOnLWorkFlowHelperGetRunningDataFinishListener(this);
			helper.setOnLWorkFlowHelperSendFinishListener(this);
		}

		@Override
		public void init()
		{
			view = new LinearLayout(getContext());
			view.setOrientation(LinearLayout.VERTICAL);
			view.setBackgroundColor(Color.WHITE);
			// Nothing is shown yet: view stays an empty white column until the helper's
			// running-data answer arrives.
			helper.getRunningData(entryid, null);
		}

		@Override
		public void onLWorkFlowHelperGetRunningDataFinish(WMBRunningData runData)
		{
			data = runData;
			// Clearing first lets this method run again after a successful send reloads the entry,
			// without stacking a second copy of the form.
			view.removeAllViews();
			LinearLayout body = new LinearLayout(getContext());
			body.setOrientation(LinearLayout.VERTICAL);
			ScrollView scroll = new ScrollView(getContext());
			scroll.addView(body);
			// Height 0 with weight 1 lets the scrolling body take all the height left over by the
			// button row added below it.
			view.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			body.addView(field("标题", data.getEntry().getEventName()));
			body.addView(field("编号", data.getEntry().getEventCode()));
			body.addView(field("当前步骤", data.getCurrentStep().getName()));
			amount = new LEditTextView(getContext());
			amount.setTitleWidth(120);
			amount.setTitle("金额");
			// The amount is the record's only editable field, and onClick writes it back under the
			// same key before saving or sending.
			amount.setValue(data.getModule().getData().getString("amount"));
			body.addView(amount);
			items = new LChildTableView(getContext());
			items.setFlow(true);
			items.setModuleName("wf_claimitem");
			items.setFilter("claimid");
			items.setValues(new String[] { "name", "amount" });
			items.setTitles(new String[] { "项目", "金额" });
			items.setIscodeTables(new boolean[] { false, false });
			// The child table starts from the records that came with the running data, and onClick
			// copies its current list back with getData.
			items.setChildBeans(data.getModule().getChildData());
			items.refresh();
			body.addView(items);
			for (opinions o : data.getOpinions())
				body.addView(field(o.getstepname() + " " + o.getusername(), o.getcontent()));
			ZWLayout attachments = new ZWLayout(getContext());
			attachments.setTitle("附件");
			ZWAdapter adapter = new ZWAdapter(getContext());
			adapter.setData(data.getAttachments());
			attachments.setListViewAdapter(adapter);
			body.addView(attachments, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
			// The buttons appear only when the data has next actions, so an entry with none gets
			// no buttons. Both buttons share this page as listener and are told apart by their
			// text in onClick.
			if (data.getNextActions() != null)
			{
				LinearLayout buttons = new LinearLayout(getContext());
				for (String name : new String[] { "保存", "发送" })
				{
					Button b = new Button(getContext());
					b.setText(name);
					b.setOnClickListener(this);
					buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
				view.addView(buttons);
			}
		}

		/**
		 * Builds one read-only titled row whose 120 title width matches the amount editor, so the
		 * labels line up.
		 */
		private View field(String title, String value)
		{
			LTextView field = new LTextView(getContext());
			field.setTitleWidth(120);
			field.setTitle(title);
			field.setValue(value);
			return field;
		}

		@Override
		public void onClick(View v)
		{
			// Both buttons first push the edits into data, so the server gets the current amount
			// and child list either way. Any text other than 保存 sends.
			data.getModule().getData().set("amount", amount.getValue());
			data.getModule().setChildData(items.getData());
			if ("保存".equals(((Button) v).getText().toString()))
				helper.save(data);
			else
				helper.send(data);
		}

		@Override
		public void onLWorkFlowHelperSendFinish(WMBRunningData runData, int result)
		{
			// Only result 1 reloads. The reload calls onLWorkFlowHelperGetRunningDataFinish again,
			// which rebuilds the page at the entry's new step, and that rebuild is what the test's
			// last await watches for.
			if (1 == result)
				helper.getRunningData(entryid, null);
		}

		/**
		 * The page has nothing to do on refresh calls and offers no form parameter; its content
		 * changes only through the helper's callbacks.
		 */
		@Override public View getView() { return view; }
		@Override public void refresh() { }
		@Override public void refreshByTime() { }
		@Override public FormParameter getFormParameter() { return null; }
	}

	@Test
	public void openSaveAndSendAnEntry() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		// The server URL is set before the page is shown, so the page's first request goes to
		// StandInServer.
		Global.getInstance().setServerUrl(StandInServer.url());
		FormStackTest.HostActivity activity = Robolectric.buildActivity(FormStackTest.HostActivity.class).setup().get();
		EntryPage page = new EntryPage(activity, "wf-e1");
		FrameworkManager.getInstance().showNewForm(activity, page);
		// Loading is asynchronous, and await polls until the helper's answer has set page.data.
		await("the entry", () -> page.data != null);
		report(activity, 1, "the entry opened");

		page.amount.setValue("3500");
		// Resetting toasts makes the next await wait for a toast from this save, not one already
		// shown.
		ShadowToast.reset();
		tap(find(page.view, "保存"));
		await("the save", () -> ShadowToast.getTextOfLatestToast() != null);
		report(activity, 2, "saved");

		ShadowToast.reset();
		tap(find(page.view, "发送"));
		// Here 发送 does not send at once. The helper puts an LWorkFlowView on top, and the wait
		// ends only once that form lists the unit 审核科.
		await("the send-to form", () -> top() instanceof LWorkFlowView && find(top().getView(), "审核科") != null);
		View form = top().getView();
		// Tapping the unit's row, the parent of its label, opens the unit so its people become
		// visible.
		tap((View) find(form, "审核科").getParent());
		ViewGroup row = (ViewGroup) find(form, "李审核").getParent();
		// The check box sits beside the name label in the same row, so each check box in 李审核's row
		// is ticked.
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof CheckBox)
				((CheckBox) row.getChildAt(i)).setChecked(true);
		// Each EditText among the form's focusable views receives the same opinion text.
		for (View v : form.getFocusables(View.FOCUS_DOWN))
			if (v instanceof EditText)
				((EditText) v).setText("同意，请审核");
		report(activity, 3, "the send-to form");

		ShadowToast.reset();
		tap(find(form, "发送"));
		// Success is judged by the page itself: after result 1 it reloads, and the wait ends when
		// the reloaded step is 审核.
		await("the entry at its next step", () -> page.data != null && "审核".equals(page.data.getCurrentStep().getName()));
		report(activity, 4, "sent");
		StandInServer.stop();
	}

	/**
	 * Prints the step number and label, the window's texts, the latest toast if any, and the texts
	 * of a dialog still showing. It then saves a picture of the decor view, so step 3, for
	 * example, writes target/workflow-3.png.
	 */
	private static void report(android.app.Activity activity, int n, String what) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		System.out.println("workflow example " + n + ": " + what);
		AppStart.printTexts(root);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			AppStart.printTexts(dialog.getWindow().getDecorView());
		AppStart.picture(root, new File("target/workflow-" + n + ".png"));
	}
}
