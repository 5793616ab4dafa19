/*
 * Main screen of the app. On creation it installs crash handling, publishes the server endpoints
 * and a default location to the application object, styles the inherited form chrome, fills the
 * body with a MenuView, records the package version in Global and starts an update check. It
 * listens for framework messages that exit, rotate the screen, or change the theme or font. Theme
 * and font changes save the choice, set isRestart and finish, so onDestroy starts a fresh instance
 * that rebuilds with the new settings. onDestroy releases the menu and body, runs logout when
 * isExit is set, clears Global and ends the process.
 */
package com.quarador.oa.phone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.UserInfo;
import com.quarador.android.Global;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.ILSTaskListener;
import com.quarador.android.LFActivity;
import com.quarador.android.errorlog.UncaughtException;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.updata.UpdataAPK;
import com.quarador.oa.phone.font.FontStyle;
import com.quarador.oa.phone.plugins.menu.MenuView;

/**
 * 程序入口
 */

public class MainActivity extends LFActivity implements ILSTaskListener, ILSMsgListener, Handler.Callback
{
	private SharedPreferences sharedPreferences;
	/**
	 * Single receiver for onActivityResult, set through setOnActivityReturnBitmap; a later call
	 * replaces the earlier receiver.
	 */
	private OnActivityReturnBitmap activityReturnBitmap;
	/**
	 * Set by theme and font events just before finish; onDestroy reads it, clears it and then
	 * starts a new MainActivity.
	 */
	private boolean isRestart = false;
	public MainActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			// Cleared before setup, so only a later exit message makes onDestroy run the logout.
			isExit = false;

			super.onCreate(savedInstanceState);
			
		    UncaughtException mUncaughtException = UncaughtException.getInstance();
		    // Crash handling is set up first and gets the same root directory that setAppRootDir
		    // receives further down.
		    mUncaughtException.init(this, getString(R.string.appRootDir));
		    
			initBaseApplication();
			setFormTitleTextColor(Color.parseColor("#eb7e00"));
			setFormTitleTextTypeface(new FontStyle(this).getTypeface());
			setFormTitleTextFontSize(23f);
			setFormSwitchbuttontextColor(Color.parseColor("#666666"));
			setFormSwitchbuttontextSelectedColor(Color.parseColor("#1752a4"));
			
			setFormSwitchButtonTextFontSize(21f);
			setFormSwitchButtonTextTypeface(new FontStyle(this).getTypeface());
			setFormSwitchButtonSize(185,70,70,185);
			setFormTitleHeight(LinearLayout.LayoutParams.FILL_PARENT);
			setFormTitleMinHeight(75);
			setFormTitleTagSize(5, 30);
			setFormTitleCloseButtonSize(LinearLayout.LayoutParams.FILL_PARENT, 60);
			setFormTitleCloseButtonTextFontSize(14f);
			setFormTitleCloseButtonTextTypeface(new FontStyle(this).getTypeface());
			
			setAppRootDir(getString(R.string.appRootDir));
			addILSMsgListener(this);

			// getBodyView may return null; in that case the menu, orientation lock, version
			// capture and update check are all skipped.
			_bodyView = getBodyView();
			if (_bodyView != null) {
				_bodyView.removeAllViewsInLayout();// 删除所有的控件
				// 去掉4边空白
				setFormMargin(0, 0, 0, 0);
				// The MenuView is created and initialised only once, but refresh runs on every
				// pass through onCreate.
				if (_portMenu == null) {
					_portMenu = new MenuView(this);
					_portMenu.init();
				}
				
				_portMenu.refresh();
				_bodyView.addView(_portMenu.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				
				//竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				//获取当前模板版本信息
				PackageManager pm = getPackageManager();
				// getPackageInfo can throw NameNotFoundException, which only reaches the outer
				// catch, so the update check below would then not run.
				if (pm != null) {
					PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
					if (packageInfo != null) {
						Global.getInstance().setVersionCode(packageInfo.versionCode);
						Global.getInstance().setVersionName(packageInfo.versionName);
					}
				}
				
				//检查版本是否更新
				checkVersion();
			}
			
		} catch (Exception ex) {
			// Any failure during setup is printed and swallowed, which leaves the activity only
			// partly built.
			ex.printStackTrace();
		}
	}
	
	/**
	 * 配置域名上下文
	 */
	private void initBaseApplication() 
	{
		// Copies the four endpoint strings from resources into the BaseApplication, then sets a
		// fixed default latitude, longitude, address and city code. Each cast throws
		// ClassCastException if the application object is not a BaseApplication, and onCreate's
		// catch would swallow it and skip the rest of setup.
		String serverUrl = getResources().getString(R.string.serverUrl);
		String wxServerUrl = getResources().getString(R.string.wxServerUrl);
		String baseServerUrl = getResources().getString(R.string.baseServerUrl);
		String updateUrl = getResources().getString(R.string.updateUrl);
		((BaseApplication) getApplicationContext()).setServerUrl(serverUrl);
		((BaseApplication) getApplicationContext()).setWxServerUrl(wxServerUrl);
		((BaseApplication) getApplicationContext()).setBaseServerUrl(baseServerUrl);
		((BaseApplication) getApplicationContext()).setUpdateUrl(updateUrl);
		((BaseApplication) getApplicationContext()).setLatitude("39.832670");
		((BaseApplication) getApplicationContext()).setLongitude("116.46037");
		((BaseApplication) getApplicationContext()).setAddress("北京市");
		((BaseApplication) getApplicationContext()).setDefaultCityCode("131");
	}

	private void checkVersion(){
		// Builds the update checker from the app name and server URL resources, plus a fixed
		// endpoint path and argument name, and then asks it to check.
		UpdataAPK updataAPK = new UpdataAPK(this,getResources().getString(R.string.leapAppName),getResources().getString(R.string.serverUrl),"kckpdecanrest/lbcp_getAppVersion/","arg1");
		updataAPK.checkVersion();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	// 退出登录
	private Runnable _dologout = new Runnable() {
		@Override
		public void run() {
			// Calls the logout service through Global and then tears Global down. This runs on the
			// thread that onDestroy starts when isExit is set.
			Global.getInstance().call("logout", null);
			Global.getInstance().onDistory();
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private LinearLayout _bodyView = null;
	private MenuView _portMenu = null;
	
	@Override
	public Object onLSMsg(int eventId, Object... messages) {
		// Event -1 must carry exactly one message. The string exit sets isExit and finishes, so
		// onDestroy logs out. A null or wrongly sized array, or an unknown event id, returns null
		// with no effect.
		if (-1 == eventId)//页面回退事件
		{
			if(messages == null || 1 != messages.length)
				return null;
			if(messages[0].toString().equals("exit"))
			{
				isExit = true;//退出
		    	finish();;
			}
		}
		else if (1 == eventId) {//屏幕旋转事件
			// Expects screenState followed by a mode: 0 unlocks the orientation, 1 forces
			// landscape and 2 forces portrait. Any other mode is ignored.
			if(messages == null || 2 != messages.length)
				return null;
			if(messages[0].toString().equals("screenState"))
			{
				if("0".equals(messages[1].toString()))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				else if("1".equals(messages[1].toString()))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else if("2".equals(messages[1].toString()))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}else if(2 == eventId){//主题颜色变化事件
			if(messages == null || 2 != messages.length)
				return null;
			if(messages[0].toString().equals("themeId"))
			{
				// Theme 1 or 2 is committed under themeId in Global's shared-preferences file. Any
				// other value still restarts, but stores nothing. Example: (2, themeId, 1) stores
				// 1, sets isRestart and finishes, and onDestroy then starts a new MainActivity.
				if("1".equals(messages[1].toString())){
					getSharedPreferences(Global.getInstance().getSPName(),
							MODE_PRIVATE).edit().putInt("themeId", 1).commit();
				}else if("2".equals(messages[1].toString())){
					getSharedPreferences(Global.getInstance().getSPName(),
							MODE_PRIVATE).edit().putInt("themeId", 2).commit();
				}
				isExit = false;
				isRestart = true;
		    	finish();;
			}
		}else if(3 == eventId){//字体变化事件
			if(messages == null || 2 != messages.length)
				return null;
			if(messages[0].toString().equals("fontId"))
			{
				// Font 0, 1 or 2 goes to Global, where FontStyle.getTypeface reads it during the
				// rebuild. As with themes, any other value restarts without a change.
				if("0".equals(messages[1].toString())){
					Global.getInstance().setFontType(0);
				}else if("1".equals(messages[1].toString())){
					Global.getInstance().setFontType(1);
				}else if("2".equals(messages[1].toString())){
					Global.getInstance().setFontType(2);
				}
				isExit = false;
				isRestart = true;
		    	finish();;
			}
		} 
		
		return null;
	}
	
	// 子线程获取用户信息
	private Runnable _mainTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Fetches the user info through Global on a background thread. A null result or
				// any exception leaves the stored user info unchanged.
				UserInfo uinfo = (UserInfo) Global.getInstance().call("app_getUserInfo", UserInfo.class);
				if (uinfo != null) {
					Global.getInstance().setUserInfo(uinfo);
				}
			} catch (Exception ex) {

			}

		}
	};
	
	@Override
	public void OnTask() {
		// Each call starts a new background thread that nothing waits for.
		Thread thread = new Thread(null, _mainTask, "getIpThreadBackground");
		thread.start();
	}
	
	@Override
	protected void onDestroy() {
		if(sharedPreferences!=null){
			boolean isClear = sharedPreferences.getBoolean("ISCLEAR", true);
			if(isClear)clearCache();
		}
		sharedPreferences = null;
		
		// The menu and body are released before the logout and the Global teardown.
		if(_portMenu != null)
			_portMenu.OnDestroy();
		_portMenu = null;
		if (_bodyView != null)
			_bodyView.removeAllViewsInLayout();
		_bodyView = null;
		if (isExit) {
			// Logout runs on its own thread, and onDestroy waits for it before teardown and exit.
			Thread logoutThread = new Thread(_dologout);
			logoutThread.start();
			try {
				logoutThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Theme or font restart: the flag is cleared first, then a new instance of this same class
		// is requested.
		if(isRestart){
			isRestart = false;
			startActivity(new Intent(this, this.getClass()));
		}
		// On every close, whether an exit or a restart, this unregisters from framework messages
		// and destroys Global before System.exit ends the process.
		removeILSMsgListener(this);
		
		if(Global.getInstance() != null)
			Global.getInstance().onDistory();
		
		super.onDestroy();

		//退出程序
		System.exit(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Always returns false, so no message is treated as handled here.
		return false;
	}
	
	public void setOnActivityReturnBitmap(OnActivityReturnBitmap oarb){
		activityReturnBitmap = oarb;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// The result goes to the registered receiver after the superclass has handled it; nothing
		// is forwarded if no receiver is registered.
		if (activityReturnBitmap != null)
			activityReturnBitmap.activityReturnBitmap(requestCode, resultCode, data);
	}

	public interface OnActivityReturnBitmap{
		void activityReturnBitmap(int requestCode, int resultCode, Intent data);
	}
}
