/*
 * Runs a countdown on a button. Each tick disables the button, greys it and shows the remaining
 * whole seconds. When the countdown finishes, the button becomes clickable again with resend text
 * and the normal background. The caller starts the countdown through CountDownTimer's start().
 */
package com.quarador.oa.phone.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.chat.main.R;

public class TimeCount extends CountDownTimer {
	private Button submit;
	private Context mContext;
	
	public TimeCount(long millisInFuture, long countDownInterval, Button submmit,Context context) {
		super(millisInFuture, countDownInterval);
		this.submit = submmit;
		this.mContext=context;
	}

	@Override
	public void onFinish() {
		submit.setText("重发验证码");
		submit.setClickable(true);
		submit.setBackgroundResource(R.drawable.common_button_style);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		submit.setClickable(false);
		submit.setBackgroundColor(mContext.getResources().getColor(R.color.Gray));
		// Integer division truncates, so 59400 ms remaining shows "59秒".
		submit.setText(millisUntilFinished / 1000 + "秒");
	}
}
