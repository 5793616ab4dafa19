/*
 * Robolectric tests of UiUtil's select pop-up, process dialog, two-button and one-button dialogs,
 * and the AlertDialogTips builder. record makes listeners that append a name to clicks, so a test
 * can check which buttons ran and in what order. popupList finds the pop-up's ListView by
 * searching the shown window roots, because showSelectPopWindow hands back no reference to it.
 * idle runs the main looper so pop-ups lay out and close.
 */
package com.quarador.bjjt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.ui.AlertDialog;
import com.quarador.bjjt.ui.AlertDialogTips;
import com.quarador.bjjt_lib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screens' dialogs and select pop-ups, called the way the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class UiUtilTest {

	private Activity activity;
	/**
	 * JUnit makes a new test instance for each test, so clicks starts empty every time.
	 */
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(name);
			}
		};
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView popupList() {
		// Only shown roots are searched, so a closed pop-up is no longer found and the method
		// returns null.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			View list = root.isShown() ? root.findViewById(R.id.listview) : null;
			if (list != null) {
				return (ListView) list;
			}
		}
		return null;
	}

	/** AddCarLFView: the province row opens the list, the tapped province comes back with the row. */
	@Test
	public void selectPopWindowHandsBackTheTappedItemAndItsAnchor() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, 900, 0, 0);
		final TextView province = new TextView(activity);
		province.setId(R.id.tv_select_province);
		layout.addView(province, 400, 80);
		activity.setContentView(layout);
		idle();
		final List<String> provinces = Arrays.asList("京", "津", "沪", "渝");
		final View[] anchor = new View[1];

		// The listener gets the tapped position and the anchor view, and sets the text only when
		// the anchor is the province row.
		UiUtil.showSelectPopWindow(activity, provinces, new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos, View v) {
				anchor[0] = v;
				if (v.getId() == R.id.tv_select_province) {
					province.setText(provinces.get(pos));
				}
			}
		}, province);
		idle();

		ListView list = popupList();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("沪", ((TextView) list.getChildAt(2)).getText().toString());
		// Tapping row 2 hands back "沪" with the anchor and closes the pop-up, so popupList finds
		// nothing afterwards.
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertSame(province, anchor[0]);
		assertEquals("沪", province.getText().toString());
		assertNull(popupList());
	}

	/** A short list with warp content is as high as its rows, a long one stops at 0.3 of the screen. */
	@Test
	public void selectPopWindowHeight() {
		TextView anchor = new TextView(activity);
		activity.setContentView(anchor);
		idle();
		int screen = activity.getResources().getDisplayMetrics().heightPixels;
		List<String> many = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			many.add("保险公司" + i);
		}

		UiUtil.showSelectPopWindow(activity, many, null, anchor, true);
		idle();
		// Sixty rows are cut off at (int) (screen * 0.3); with a height of 800 px that would be
		// 240.
		assertEquals((int) (screen * 0.3), popupList().getRootView().getLayoutParams().height);
		// Tapping a row closes this pop-up, so the next popupList call finds the new one.
		popupList().performItemClick(null, 0, 0);
		idle();

		UiUtil.showSelectPopWindow(activity, Arrays.asList("小型汽车", "大型汽车"), null, anchor, true);
		idle();
		ListView list = popupList();
		// Two rows plus two divider heights. The total is under the 0.3 cap and must equal the
		// pop-up's height exactly.
		int rows = list.getChildAt(0).getHeight() + list.getChildAt(1).getHeight() + 2 * list.getDividerHeight();
		assertTrue(rows > 0 && rows < screen * 0.3);
		assertEquals(rows, list.getRootView().getLayoutParams().height);
	}

	/** LoginView: the spinner shows while the request runs and the caller takes it away. */
	@Test
	public void processDialogShowsUntilTheCallerDismissesIt() {
		// The dialog is already showing when returned and stays up until the caller dismisses it.
		Dialog dialog = UiUtil.showProcessDialog(activity, "正在加载数据");
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		assertFalse(dialog.isShowing());
	}

	/** SetView's logout confirm: 取消 only closes, 确定 runs the confirm listener. */
	@Test
	public void twoButtonDialogCallsTheTappedButtonsListener() {
		// Without a title argument the title view is hidden. btn_pos runs the second listener and
		// closes the dialog.
		UiUtil.showDialog(activity, "是否退出当前账号", record("left"), record("right"));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("是否退出当前账号", ((TextView) shown.findViewById(R.id.txt_msg)).getText().toString());
		assertEquals(View.GONE, shown.findViewById(R.id.txt_title).getVisibility());

		shown.findViewById(R.id.btn_pos).performClick();
		assertEquals(Arrays.asList("right"), clicks);
		assertFalse(shown.isShowing());

		// The form with a title shows that title and the given button texts. btn_neg runs the
		// first listener, so clicks now holds both names in tap order.
		UiUtil.showDialog(activity, "提示", "拨打122?", "取消", "拨打122", record("left"), record("right"));
		shown = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("拨打122", ((TextView) shown.findViewById(R.id.btn_pos)).getText().toString());
		shown.findViewById(R.id.btn_neg).performClick();
		assertEquals(Arrays.asList("right", "left"), clicks);
		assertFalse(shown.isShowing());
	}

	/** ObtainEvidenceView keeps its retry dialog, makes it not cancelable and shows it again. */
	@Test
	public void keptDialogShowsAgainAfterAButtonClosedIt() {
		// The returned AlertDialog drives the same Dialog that is shown: setCancelable on it
		// reaches that dialog, and show() brings the same dialog back after a button closed it.
		AlertDialog dialog = UiUtil.showDialog(activity, "上传失败，是否重新上传照片?", record("left"), record("right"));
		dialog.setCancelable(false);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(shown).isCancelable());
		shown.findViewById(R.id.btn_neg).performClick();
		assertFalse(shown.isShowing());

		dialog.show();
		assertTrue(shown.isShowing());
		shown.findViewById(R.id.btn_pos).performClick();
		assertEquals(Arrays.asList("left", "right"), clicks);
	}

	@Test
	public void singleDialogHasOneButton() {
		UiUtil.showSingleDialog(activity, "请输入内容进行查询", "确定", record("ok"));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, shown.findViewById(R.id.btn_neg).getVisibility());
		assertEquals("确定", ((TextView) shown.findViewById(R.id.btn_pos)).getText().toString());
		shown.findViewById(R.id.btn_pos).performClick();
		assertEquals(Arrays.asList("ok"), clicks);
		assertFalse(shown.isShowing());
	}

	/** GuideResponseView's give-up question: left keeps going, right gives up. */
	@Test
	public void tipsDialogWithTwoButtonsCallsTheTappedButtonsListener() {
		// false selects the two-button layout: the confirm button is hidden, btn_neg runs the
		// first listener and btn_pos the second.
		AlertDialogTips tips = UiUtil.showDialogTips(activity, false, "是否放弃交警指导定责?", "不放弃", "放弃",
				record("stay"), record("give up"));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertFalse(shown.findViewById(R.id.tips_btn_confirm).isShown());
		assertEquals("不放弃", ((TextView) shown.findViewById(R.id.tips_btn_neg)).getText().toString());
		shown.findViewById(R.id.tips_btn_neg).performClick();
		assertFalse(shown.isShowing());

		// After the left button closed it, show() brings the same tips dialog back for the right
		// button.
		tips.show();
		shown.findViewById(R.id.tips_btn_pos).performClick();
		assertEquals(Arrays.asList("stay", "give up"), clicks);
	}

	/** RespAgreementView: one "我知道了" button, no left listener at all. */
	@Test
	public void singleTipsDialogShowsOnlyTheConfirmButton() {
		// true selects the single layout: only the confirm button shows, and a null left listener
		// is accepted.
		UiUtil.showDialogTips(activity, true, "定责完成", "", "我知道了", null, record("ok"));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertFalse(shown.findViewById(R.id.tips_btn_neg).isShown());
		assertFalse(shown.findViewById(R.id.tips_btn_pos).isShown());
		assertEquals("我知道了", ((TextView) shown.findViewById(R.id.tips_btn_confirm)).getText().toString());
		shown.findViewById(R.id.tips_btn_confirm).performClick();
		assertEquals(Arrays.asList("ok"), clicks);
		assertFalse(shown.isShowing());
	}

	/** ChatActivity builds its notice itself. */
	@Test
	public void builtTipsDialog() {
		// builder() is chained on the constructor, and its result is configured and then shown.
		AlertDialogTips dialog = new AlertDialogTips(activity).builder();
		dialog.isSingleConfirm(true);
		dialog.setCancelable(false);
		dialog.setContent("交警给您发来事故指导责任意见，请查收。");
		dialog.setPositiveButton("确定", record("ok"));
		dialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(shown).isCancelable());
		assertEquals("交警给您发来事故指导责任意见，请查收。",
				((TextView) shown.findViewById(R.id.tips_txt_msg)).getText().toString());
		shown.findViewById(R.id.tips_btn_confirm).performClick();
		assertEquals(Arrays.asList("ok"), clicks);
	}

	/** HomeView and VerifyHelper take colours from the application's resources, with no Context at hand. */
	@Test
	public void getResourceIsTheApplications() {
		// getResource() takes no Context; 0xff808080 is the fully opaque gray the resource must
		// hold.
		assertEquals(0xff808080, UiUtil.getResource().getColor(com.czt.phone.quarador.R.color.Gray));
	}
}
