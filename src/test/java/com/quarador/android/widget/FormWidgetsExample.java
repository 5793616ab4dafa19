/*
 * Builds form pages in a FormWidgetsTest.HostActivity from the framework's widgets and drives each
 * one once: focus on an edit box, a choice from LSelectView's pop-up, a flipper swipe, a tap on a
 * pager tab and confirming a DateDiolog. After each step report prints the visible texts and
 * writes a numbered PNG through AppStart.picture. Global's server URL is set to StandInServer
 * before the activity is built, so the select view's code values come from that server. Work
 * queued on the main looper runs only when the test idles it, so each step is followed by idle()
 * or idleFor(). Page and swipe are shared with FormWidgetsTest.
 */
package com.quarador.android.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.czt.phone.quarador.AppStart;
import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.widget.lviewpage.FragmentView;
import com.quarador.bjjt.widget.pickview.lib.WheelView;
import com.quarador.android.widget.lviewpage.LViewPager;
import com.quarador.android.widget.lviewpage.SwitchBtnParam;
import com.quarador.oa.phone.plugins.widget.date.DateDiolog;
import com.quarador.oa.phone.plugins.widget.date.DateLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

/**
 * The form widgets' example (README): an LFActivity's page with an LEditTextView, an LTextView, an
 * LSelectView of the accident types (code values from the LEAP stand-in, the host's part), an
 * LViewFlipper and two rows of an LTreeViewAdapter; a value is chosen and the flipper swiped. Then a
 * page with the tab pager lviewpage.LViewPager, and the app's DateDiolog. Prints what shows and the
 * results and writes target/formwidgets-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class FormWidgetsExample
{
	private Activity activity;

	/**
	 * Two fixed rows: row 0 is passed true and no parent id, and row 1 has id 2 with parent id 1;
	 * per FormWidgetsTest, only row 0 then shows the expander.
	 */
	static class Tree extends LTreeViewAdapter
	{
		Tree(Context c) { super(c); }
		@Override public ViewGroup getView(int position) { return position == 0 ? getView(true, "1", null, "交警支队") : getView(false, "2", "1", "张三"); }
		@Override public Object getItem(int position) { return null; }
		@Override public int getCount() { return 2; }
	}

	/**
	 * Each tab's page is a single 20sp TextView holding that tab's text.
	 */
	static class Tab extends FragmentView
	{
		final String text;
		Tab(String text) { this.text = text; }
		@Override public View onCreateView(Context context)
		{
			TextView v = new TextView(context);
			v.setText(text);
			v.setTextSize(20);
			return v;
		}
	}

	@Test
	public void example() throws Exception
	{
		StandInServer.start(StandInServer.DEFAULT_PORT);
		// Set before the activity and the select view exist, so the code-value load goes to
		// StandInServer.
		Global.getInstance().setServerUrl(StandInServer.url());
		activity = Robolectric.buildActivity(FormWidgetsTest.HostActivity.class).setup().get();

		LEditTextView plate = new LEditTextView(activity);
		plate.setTitle("车牌号");
		plate.setValue("京A12345");
		plate.setOnLEditTextViewFocusChangeListener(new OnLEditTextViewFocusChangeListener() {
			@Override public void onLEditTextViewFocusChange(View v, boolean hasFocus) { System.out.println("edit box focus: " + hasFocus); }
		});
		LTextView owner = new LTextView(activity);
		owner.setTitle("车主");
		owner.setValue("王五");
		LSelectView type = new LSelectView(activity);
		type.setTitleText("事故类型");
		type.setCodeTypeName("accidenttype");
		LViewFlipper flipper = new LViewFlipper(activity);
		for (String t : new String[] { "现场照片 1/3", "现场照片 2/3", "现场照片 3/3" })
		{
			TextView v = new TextView(activity);
			v.setText(t);
			flipper.addItem(v);
		}
		Tree tree = new Tree(activity);
		// Page stacks these views vertically, each given weight 1 and so an equal share of the
		// height.
		FormWidgetsTest.Page first = new FormWidgetsTest.Page(activity, plate, owner, type, flipper, tree.getView(0), tree.getView(1));
		FrameworkManager.getInstance().showNewForm(activity, first);
		// Runs the work that showNewForm queued, so the page is laid out before the first picture
		// is taken.
		shadowOf(Looper.getMainLooper()).idle();
		report(activity.getWindow().getDecorView(), "the page: LEditTextView, LTextView, LSelectView, LViewFlipper, tree rows", 1);

		((ViewGroup) plate.getChildAt(2)).getChildAt(0).requestFocus();
		// The pop-up does not appear synchronously.
		type.performClick();
		PopupWindow pop = null;
		// Polls up to 100 times at 50 ms, about 5 s, for the application's latest PopupWindow
		// while the looper is idled.
		for (int i = 0; i < 100 && pop == null; i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		report(pop.getContentView(), "LSelectView's pop-up", 2);
		// ImageHost.text finds the view showing that text; clicking it chooses that value.
		ImageHost.text(pop.getContentView(), "双车事故").performClick();
		// getData holds the chosen LCodeValue, whose code value is printed next to the shown text.
		System.out.println("chosen: " + type.getText() + " (" + ((com.quarador.android.database.table.LCodeValue) type.getData()).getCodeValue() + ")");
		// Swipes the container of the flipper's current page 300 px to the left, moving on one
		// page.
		FormWidgetsTest.swipe((View) flipper.getCurrentView().getParent(), -300);
		System.out.println("flipper shows: " + ((TextView) flipper.getCurrentView()).getText());

		LViewPager pager = new LViewPager(activity);
		for (String t : new String[] { "事故", "车辆", "保险" })
			pager.addSwitchBtn(new SwitchBtnParam(t, new Tab(t + "的页面")));
		// Called only after every addSwitchBtn, the same order FormWidgetsTest uses.
		pager.createView();
		// The first page is closed before the pager's page is shown in its place.
		first.closeForm();
		FrameworkManager.getInstance().showNewForm(activity, new FormWidgetsTest.Page(activity, pager));
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the pager's drawing code once into an offscreen bitmap before the tab is clicked,
		// as FormWidgetsTest does.
		pager.draw(new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		((View) ImageHost.text(pager, "保险").getParent()).performClick();
		// the screen redraws while the pager scrolls and the tab's line moves
		for (int i = 0; i < 10; i++)
		{
			// Ten draws with 100 ms clock steps, about one second in all, let the scroll finish
			// while each frame is drawn.
			pager.draw(new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		report(activity.getWindow().getDecorView(), "lviewpage.LViewPager on its third tab", 3);

		DateDiolog date = new DateDiolog(activity, new DateDiolog.OnDateSetListener() {
			@Override public void onDateSet(DateLayout view, String d) { System.out.println("date: " + d); }
		}, DateDiolog.DATE_TYPE_STATE_TIME);
		date.show();
		date.setDefaultData(2024, 5, 20, 9, 30);
		shadowOf(Looper.getMainLooper()).idle();
		report(date.getWindow().getDecorView(), "DateDiolog", 4);
		// Clicks the view with that text; onDateSet then prints the chosen string.
		ImageHost.text(date.getWindow().getDecorView(), "确定").performClick();
		// Global is torn down before the server stops, the same order FormWidgetsTest's select
		// test uses in its finally.
		Global.getInstance().onDistory();
		StandInServer.stop();
	}

	private static void report(View root, String what, int n) throws Exception
	{
		System.out.println("shows: " + what);
		printTexts(root);
		// n numbers the PNG files in the order of the steps.
		AppStart.picture(root, new File("target/formwidgets-" + n + ".png"));
	}

	private static void printTexts(View view)
	{
		// A view that is not shown or is fully clipped is skipped along with its whole subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		// A WheelView prints its current item through its adapter.
		if (view instanceof WheelView)
			System.out.println("  wheel: " + ((WheelView) view).getAdapter().getItem(((WheelView) view).getCurrentItem()));
		// Separate if statements, so a view matching more than one type prints once for each.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
