package com.quarador.bjjt.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarador.bjjt_lib.R;

/**
 * A notice with either one confirm button (isSingleConfirm(true)) or a left and a right button.
 * A button closes the dialog and then runs its listener.
 */
public class AlertDialogTips {

	private Context context;
	private Dialog dialog;
	private TextView tips_txt_msg;
	private Button tips_btn_confirm;
	private Button tips_btn_neg;
	private Button tips_btn_pos;
	private View buttons;

	public AlertDialogTips(Context context) {
		this.context = context;
	}

	public AlertDialogTips builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.alertdialog_tips, null);
		tips_txt_msg = (TextView) view.findViewById(R.id.tips_txt_msg);
		tips_btn_confirm = (Button) view.findViewById(R.id.tips_btn_confirm);
		tips_btn_neg = (Button) view.findViewById(R.id.tips_btn_neg);
		tips_btn_pos = (Button) view.findViewById(R.id.tips_btn_pos);
		buttons = (View) tips_btn_pos.getParent();
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		isSingleConfirm(false);
		return this;
	}

	public AlertDialogTips isSingleConfirm(boolean single) {
		tips_btn_confirm.setVisibility(single ? View.VISIBLE : View.GONE);
		buttons.setVisibility(single ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertDialogTips setContent(String content) {
		tips_txt_msg.setText(content);
		return this;
	}

	/** The confirm button, or the right one when there are two. */
	public AlertDialogTips setPositiveButton(String text, View.OnClickListener listener) {
		setButton(tips_btn_confirm, text, listener);
		setButton(tips_btn_pos, text, listener);
		return this;
	}

	/** The left button; a null listener only closes the dialog. */
	public AlertDialogTips setNegativeButton(String text, View.OnClickListener listener) {
		setButton(tips_btn_neg, text, listener);
		return this;
	}

	private void setButton(Button button, String text, View.OnClickListener listener) {
		AlertDialog.setButton(dialog, button, text, listener);
	}

	public AlertDialogTips setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
