/*
 * Shows a demo screen; intentChat opens ChatActivity with fixed demo extras: a case number, user
 * name, password digest, account, origin 2, and a service URL made from the serverUrl string
 * resource plus "kckpzcslrest/".
 */
package com.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chat.main.ChatActivity;
import com.chat.main.R;
import com.quarador.LEAP.Base.Encrypt.EncryptService;

public class DemoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
	}

	public void intentChat(View view) {
		Intent intent = new Intent(this, ChatActivity.class);
		// 待办appcaseno
		intent.putExtra("appcaseno", "2015110160003333302656534");
		intent.putExtra("username", "demo_user");
		// The password is passed as its MD5 digest, not as plain text.
		intent.putExtra("password", EncryptService.getInstance().MD5Encrypt("PASSWORD_PLACEHOLDER"));
		intent.putExtra("account", "10000000000");
		intent.putExtra("origin", 2);
		intent.putExtra("url", getString(com.czt.phone.quarador.R.string.serverUrl) + "kckpzcslrest/");
		startActivity(intent);
	}
}
