/*
 * An Application subclass that adds nothing to the default startup.
 */
package com.chat.main;

import android.app.Application;

public class ChatApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
