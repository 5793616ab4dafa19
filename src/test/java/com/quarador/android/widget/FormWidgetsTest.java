package com.quarador.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFActivity;
import com.quarador.android.LFView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The framework's form controls on a page that an LFActivity hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormWidgetsTest
{
	public static class HostActivity extends LFActivity
	{
	}

	/** A page showing the given controls one under the other. */
	public static class Page extends LFView
	{
		private final View[] views;
		private LinearLayout body;

		public Page(Context c, View... views)
		{
			super(c);
			this.views = views;
		}

		@Override public void init()
		{
			body = new LinearLayout(getContext());
			body.setOrientation(LinearLayout.VERTICAL);
			for (View v : views)
				body.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		@Override public View getView() { return body; }
		@Override public void refresh() { }
		@Override public void refreshByTime() { }
		@Override public FormParameter getFormParameter() { return null; }
	}

	private ActivityController<HostActivity> controller;
	private HostActivity activity;

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(HostActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown()
	{
		controller.pause().stop().destroy();
	}

	private void show(View... views)
	{
		FrameworkManager.getInstance().showNewForm(activity, new Page(activity, views));
	}

	@Test
	public void anEditBoxTakesAndShowsItsValueAndReportsFocus()
	{
		LEditTextView edit = new LEditTextView(activity);
		edit.setTitle("车牌号");
		LEditTextView other = new LEditTextView(activity);
		show(edit, other);
		final List<Boolean> focus = new ArrayList<Boolean>();
		edit.setOnLEditTextViewFocusChangeListener(new OnLEditTextViewFocusChangeListener() {
			@Override public void onLEditTextViewFocusChange(View v, boolean hasFocus) { focus.add(hasFocus); }
		});

		edit.setValue("京A12345");
		EditText box = (EditText) ((ViewGroup) edit.getChildAt(2)).getChildAt(0);
		assertTrue(box.isShown());
		assertEquals("京A12345", box.getText().toString());
		box.setText("京B54321");
		assertEquals("京B54321", edit.getValue());

		box.requestFocus();
		((ViewGroup) other.getChildAt(2)).getChildAt(0).requestFocus();
		assertEquals(true, focus.get(0));
		assertEquals(false, focus.get(focus.size() - 1));
	}

	/** A tree row of the adapter's own making: the expander shows on a node with children only. */
	static class Tree extends LTreeViewAdapter
	{
		Tree(Context c) { super(c); }
		@Override public ViewGroup getView(int position) { return position == 0 ? getView(true, "1", null, "交警支队") : getView(false, "2", "1", "张三"); }
		@Override public Object getItem(int position) { return null; }
		@Override public int getCount() { return 2; }
	}

	@Test
	public void theTreeAdapterShowsTheExpanderOfANodeWithChildrenAndTellsItsListenerOfChanges()
	{
		Tree tree = new Tree(activity);
		ViewGroup org = tree.getView(0);
		ViewGroup man = tree.getView(1);
		show(org, man);
		assertTrue(org.getTag() instanceof LTreeData);
		assertTrue(org.getChildAt(0).isShown());
		assertFalse(man.getChildAt(0).isShown());

		final int[] told = {0};
		tree.setListener(new LTreeViewNotifyChangedListener() {
			@Override public void onNotifyChanged() { told[0]++; }
		});
		tree.notifyDataSetChanged();
		tree.OnDestroy();
		tree.notifyDataSetChanged();
		assertEquals(1, told[0]);
	}
}
