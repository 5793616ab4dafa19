/*
 * Builds a dialog in the framework's alert style whose content is a white, padded row of a
 * ProgressBar and a text. setText changes that text while the dialog is alive.
 */
package com.quarador.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.R;

/**
 * A wait box: a turning progress wheel and a text, shown while work runs.
 */
public class LProgressDialog extends Dialog {

	private TextView _text = null;

	public LProgressDialog(Context context) {
		super(context, R.style.framework_quarador_alertdialog);
		float density = FrameworkManager.getInstance().getDensity();
		LinearLayout body = new LinearLayout(context);
		body.setGravity(Gravity.CENTER_VERTICAL);
		body.setBackgroundColor(Color.WHITE);
		// 16 dp on every side, scaled by density; at 1.5 that is 24 pixels.
		body.setPadding((int) (16 * density), (int) (16 * density), (int) (16 * density), (int) (16 * density));
		body.addView(new ProgressBar(context));
		_text = new TextView(context);
		_text.setTextColor(Color.BLACK);
		// A 12 dp gap keeps the text clear of the wheel.
		_text.setPadding((int) (12 * density), 0, 0, 0);
		body.addView(_text);
		setContentView(body);
	}

	public void setText(String text) {
		_text.setText(text);
	}
}
