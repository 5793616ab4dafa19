package com.quarador.bjjt.util;

import java.util.List;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.ui.AlertDialog;
import com.quarador.bjjt.ui.AlertDialogTips;
import com.quarador.bjjt.ui.SpinerPopWindow;

/**
 * The screens' toasts, dialogs and select pop-ups. Every dialog returned is already showing.
 */
public class UiUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** A spinner with msg; the caller dismisses it when its request ends. */
	public static Dialog showProcessDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** The application's resources. */
	public static Resources getResource() {
		return BaseApplication.getContext().getResources();
	}

	/** msg with 取消 (left) and 确定 (right). */
	public static AlertDialog showDialog(Context context, String msg, View.OnClickListener left,
			View.OnClickListener right) {
		return showDialog(context, null, msg, "取消", "确定", left, right);
	}

	public static AlertDialog showDialog(Context context, String title, String msg, String leftText,
			String rightText, View.OnClickListener left, View.OnClickListener right) {
		AlertDialog dialog = new AlertDialog(context).setMsg(msg).setNegativeButton(leftText, left)
				.setPositiveButton(rightText, right);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.show();
		return dialog;
	}

	public static AlertDialog showSingleDialog(Context context, String msg, String buttonText,
			View.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog(context).setMsg(msg).setPositiveButton(buttonText, listener);
		dialog.show();
		return dialog;
	}

	/** single: one button with rightText and right; otherwise leftText/left and rightText/right. */
	public static AlertDialogTips showDialogTips(Context context, boolean single, String content,
			String leftText, String rightText, View.OnClickListener left, View.OnClickListener right) {
		AlertDialogTips dialog = new AlertDialogTips(context).builder().isSingleConfirm(single)
				.setContent(content).setNegativeButton(leftText, left).setPositiveButton(rightText, right);
		dialog.show();
		return dialog;
	}

	public static void showSelectPopWindow(Context context, List<String> dataList,
			AbstractSpinerAdapter.IOnItemSelectListener listener, View view) {
		showSelectPopWindow(context, dataList, listener, view, false);
	}

	/**
	 * A list of dataList above view, as wide as view and at most 0.3 of the screen high (warp
	 * content: only as high as its rows). The tapped row goes to listener.onItemClick(pos, view).
	 */
	public static void showSelectPopWindow(Context context, List<String> dataList,
			AbstractSpinerAdapter.IOnItemSelectListener listener, View view, boolean isWarpContent) {
		SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(context);
		mSpinerPopWindow.setWarpContent(isWarpContent);
		mSpinerPopWindow.refreshData(dataList, 0);
		mSpinerPopWindow.setItemListener(listener);
		mSpinerPopWindow.setWidth(view.getWidth());
		mSpinerPopWindow.setView(view);
		mSpinerPopWindow.setMultiple(0.3);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mSpinerPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
				location[1] - mSpinerPopWindow.getHeight());
	}
}
