package com.quarador.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.R;

/**
 * The framework's message box (layout framework_quarador_alertdialog): a title, a text and the
 * buttons added by id. A button tap is handed to the OnLAlertButtonClickListener with the button,
 * whose id is the one given to addButton; the alert stays open until the listener cancels it.
 * Backing out of a cancelable alert is handed to the OnLAlertCancelListener.
 */
public class LAlert extends Dialog implements View.OnClickListener {

	private View _view = null;
	private TextView _title = null;
	private TextView _content = null;
	private LinearLayout _buttons = null;
	private boolean _cancelable = true;
	private OnLAlertButtonClickListener _clickListener = null;
	private OnLAlertCancelListener _cancelListener = null;

	public LAlert(Context context) {
		super(context, R.style.framework_quarador_alertdialog);
		_view = LayoutInflater.from(context).inflate(R.layout.framework_quarador_alertdialog, null);
		_title = (TextView) _view.findViewById(R.id.framework_quarador_alertdialog_title_tv);
		_content = (TextView) _view.findViewById(R.id.framework_quarador_alertdialog_body_tv);
		_buttons = (LinearLayout) _view.findViewById(R.id.framework_quarador_alertdialog_buttoncontent_ll);
		setContentView(_view);
	}

	@Override
	public void setTitle(CharSequence title) {
		_title.setText(title);
	}

	public void setContent(String content) {
		_content.setText(content);
	}

	public void addButton(int id, String text) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(this);
		_buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public void setCancelable(boolean flag) {
		_cancelable = flag;
		super.setCancelable(flag);
	}

	public void setOnLAlertButtonClickListener(OnLAlertButtonClickListener listener) {
		_clickListener = listener;
	}

	public void setOnLAlertCancelListener(OnLAlertCancelListener listener) {
		_cancelListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (_clickListener != null) {
			_clickListener.onLAlertButtonClick(_view, v);
		}
	}

	@Override
	public void onBackPressed() {
		if (_cancelable && _cancelListener != null) {
			_cancelListener.onLAlertCancel(_view);
		}
		super.onBackPressed();
	}

	public interface OnLAlertButtonClickListener {
		/** v is the alert's view, buttonView the button tapped. */
		void onLAlertButtonClick(View v, View buttonView);
	}

	public interface OnLAlertCancelListener {
		void onLAlertCancel(View v);
	}
}
