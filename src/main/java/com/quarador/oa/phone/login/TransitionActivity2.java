/*
 * Splash screen that counts launches in preferences under appcount. Three seconds later it opens
 * GuideActivity on the first counted launch and MainActivity on every other launch. onDestroy
 * drops the pending runnable so that navigation cannot fire after the activity is gone.
 */
package com.quarador.oa.phone.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.czt.phone.quarador.R;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.oa.phone.GuideActivity;
import com.quarador.oa.phone.MainActivity;

public class TransitionActivity2 extends Activity {

	private static final int TIME = 3000;
	private Handler handler = null;
	int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView so that the no-title request takes
		// effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashactivity_layout);

		count =  PrefUtils.getInt(TransitionActivity2.this, "appcount", 0);
		// The count goes up on every onCreate. A first-launch splash that gets recreated therefore
		// reads 2 and goes to MainActivity instead of the guide.
		count = count + 1;
		PrefUtils.setInt(TransitionActivity2.this, "appcount", count);
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
					if (count==1){
						intent.setClass(TransitionActivity2.this, GuideActivity.class);
					}else{
						intent.setClass(TransitionActivity2.this, MainActivity.class);
					}
				startActivity(intent);
				overridePendingTransition(R.anim.transition_to_anim, R.anim.transition_in_anim);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
