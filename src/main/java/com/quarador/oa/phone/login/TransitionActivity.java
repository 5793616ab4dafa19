/*
 * Splash screen, built in code, that opens MainActivity after three seconds. onResume schedules
 * message 100 after TIME milliseconds and onPause removes it. Leaving the screen therefore cancels
 * the jump, and coming back starts the full wait again. handleMessage starts MainActivity with a
 * custom transition and then finishes.
 */
package com.quarador.oa.phone.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.util.Util;
import com.quarador.oa.phone.MainActivity;

public class TransitionActivity extends Activity implements Handler.Callback
{

	private static final int TIME = 3000;
	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView calls setContentView, because Android rejects window feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		handler = new Handler(this);
		
		initView();
	}

	private void initView() 
	{
		RelativeLayout linearLayout = new RelativeLayout(this);
		linearLayout.setBackgroundResource(R.drawable.transition_bg);
		setContentView(linearLayout);
		
		ImageView titleImg = new ImageView(this);
		// The title is 70% of the screen width at a 5:1 ratio. On a 1080 px wide screen that is
		// 756 by 151 px, placed a sixth of the screen height from the top.
		int titleImgWidth = (int) (Util.getScreenWidth(this) * 0.7);
		int titleImgHeight = titleImgWidth / 5;
		titleImg.setBackgroundResource(R.drawable.transition_title_img);
		RelativeLayout.LayoutParams titleImgLP = new RelativeLayout.LayoutParams(titleImgWidth, titleImgHeight);
		titleImgLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleImgLP.setMargins(0, Util.getScreenHeight(this) / 6, 0, 0);
		linearLayout.addView(titleImg, titleImgLP);
		
		ImageView icon = new ImageView(this);
		// The icon is a centred square 60% of the screen width, which is 648 px on a 1080 px
		// screen.
		int iconWidth = (int) (Util.getScreenWidth(this) * 0.6);
		icon.setBackgroundResource(R.drawable.transition_icon);
		RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
		iconLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.addView(icon, iconLP);
		
		TextView textView = new TextView(this);
		textView.setText(R.string.copyright);
		textView.setTextSize(14);
		textView.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textViewLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewLP.setMargins(0, 0, 0, Util.dip2px(this, 5));
		linearLayout.addView(textView, textViewLP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (handler != null) {
			handler.sendEmptyMessageDelayed(100, TIME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeMessages(100);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		// Only message 100 navigates. Returning false lets the Handler's own handleMessage run as
		// well.
		if (100 == message.what) {
			Intent intent = new Intent(TransitionActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.transition_to_anim, R.anim.transition_in_anim);
			finish();
		}
		return false;
	}
	
}
