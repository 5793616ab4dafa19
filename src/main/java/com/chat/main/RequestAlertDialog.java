package com.chat.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Asks whether to send a failed message again (MessageAdapter starts it for result 99 with the
 * message's list position as "position"). 重发 answers RESULT_OK with the same "position"; 取消 and
 * back answer RESULT_CANCELED.
 */
public class RequestAlertDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alertdialog);
		findViewById(R.id.btn_pos).setOnClickListener(this);
		findViewById(R.id.btn_neg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_pos) {
			Intent data = new Intent();
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
