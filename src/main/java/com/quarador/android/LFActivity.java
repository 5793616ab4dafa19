/*
 * Serves as a base Activity that builds a full-window absolute layout holding one horizontal body
 * view, measures the screen, and pushes density, size and orientation-dependent title and
 * switch-button settings into the FrameworkManager singleton, to which most protected methods
 * simply delegate. onCreate measures and builds the layout, and onGlobalLayout then keeps the
 * stored window height in step with the root view. onResume starts an optional repeating task and
 * registers SMS and finish broadcast receivers, which onPause unregisters. Camera and file-chooser
 * requests arrive as framework messages, are launched with startActivityForResult, and their
 * results are relayed back through LSMsgCall. The back key closes a pop-up form or, on a second
 * press within two seconds, ends the activity.
 */
package com.quarador.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 界面基类
 */
public class LFActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener
{
	/**
	 * Root container: it is set as the content view and handed to FrameworkManager as the main
	 * layout, and it is cleared in onDestroy.
	 */
	private AbsoluteLayout _view = null;
	private int _body_height = -1;
	/**
	 * Display density, read once in onCreate and pushed to FrameworkManager.
	 */
	private float _density = 0;
	private int _widthPixels = 0;
	private int _heightPixels = 0;
	private int _winHeight = 0;
	/**
	 * Armed by the first back press and reset by mHandler two seconds later. onActivityResult also
	 * reads it to skip the request-code-2 message while an exit is pending.
	 */
	protected boolean isExit = false;
	/**
	 * Only when this is true does clearCache wipe the file cache on destroy; it is set through
	 * setNormalExit.
	 */
	private boolean isNormalExit = false;
	/** 应用界面显示类型 0=文档内显示 1=单独主窗口显示 默认文档内显示 **/
	protected int showType = 0;
	/**
	 * Fills the root and is the view whose global-layout events drive onGlobalLayout.
	 */
	private LinearLayout _bodyView = null;
	DisplayMetrics _dm = null;
	/**
	 * Pending activity-result state. The type decides which result branch is honored, the tag is
	 * echoed back with a file-chooser result, and the photo path is the camera output file.
	 * restActivityResult resets all three.
	 */
	private String _activityResultType = null, _activityResultTag = null,
			_photoPath = null;
	/**
	 * Created anew on each onResume and unregistered on each onPause, so they only listen while
	 * the activity is in the foreground.
	 */
	private BroadcastReceiver smsSentReceiver = null,
			smsDeliveredReceiver = null;
	private BroadcastReceiver finishReceiver = null;
	/**
	 * When false, a confirmed back press sends message -1 with "sysfinish" instead of calling
	 * finish().
	 */
	private boolean _backKeyFinish = true;// 是否结束Activity 还是隐藏

	/**
	 * Repeat period in milliseconds; zero or a negative value disables the task completely.
	 */
	private long _delayMillis = 0L;
	private Handler _taskHandle = null;
	private ILSTaskListener _ilfactivity = null;
	/**
	 * Calls the listener and then reposts itself while the handler exists and the period is
	 * positive, so it keeps repeating until onDestroy removes it. With a period of 5000, the first
	 * run comes 5 s after onResume and later runs follow every 5 s.
	 */
	private Runnable _taskRunnable = new Runnable() {
		@Override
		public void run() {
			if (_ilfactivity != null) {
				_ilfactivity.OnTask();
			}

			if (_taskHandle != null && 0 < _delayMillis) {
				_taskHandle.postDelayed(this, _delayMillis);
			}
		}
	};

	/**
	 * Runs only with a positive period and a listener. The handler is created lazily on the
	 * calling thread, which is the main thread when called from onResume. Removing the pending
	 * callback first keeps repeated onResume calls from stacking several parallel chains.
	 */
	private void startTask() {
		try {
			if (0 < _delayMillis && _ilfactivity != null) {
				if (_taskHandle == null) {
					_taskHandle = new Handler();
				}

				if (_taskHandle != null) {
					_taskHandle.removeCallbacks(_taskRunnable);
					_taskHandle.postDelayed(_taskRunnable, _delayMillis);
				}
			}
		} catch (Exception e) {
		}
	}

	protected void setBackKeyFinish(boolean finish) {
		_backKeyFinish = finish;
	}

	/**
	 * Keeps the local flag and FrameworkManager's copy in step.
	 */
	protected void setNormalExit(boolean isNormal) {
		isNormalExit = isNormal;
		FrameworkManager.getInstance().setNormalExit(isNormal);
	}

	/**
	 * Only stores the listener and period; they take effect at the next startTask, so calling this
	 * before the first onResume (for example in onCreate) starts the task on the first resume.
	 */
	protected void setILSTaskListener(ILSTaskListener ilfactivity,
			long tasktime) {
		_delayMillis = tasktime;
		_ilfactivity = ilfactivity;
	}

	/**
	 * 清理一个月以前的标记数据
	 */
	private void cleanMarkCache() {
		try {
			Calendar c = Calendar.getInstance();
			if (c != null) {
				c.setTime(new Date());
				c.add(Calendar.MONTH, -1);
				FrameworkManager.getInstance().cleanMarkCacheBefore(this,
						c.getTime());
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * Looks up the status_bar_height id through reflection on the platform's internal R$dimen
	 * class and converts it to pixels through the app resources. Any missing class, field or
	 * resource ends in the fixed fallback of 38.
	 */
	public int getBarHeight() {
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			if (c != null) {
				Object obj = c.newInstance();
				if (obj != null) {
					Field field = c.getField("status_bar_height");
					if (field != null) {
						Object fieldobj = field.get(obj);
						if (fieldobj != null) {
							Resources res = getResources();
							if (res != null) {
								return res.getDimensionPixelSize(Integer
										.parseInt(fieldobj.toString()));
							}
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
		return 38;
	}

	/**
	 * Uses the public resource lookup instead; it returns 0 when the identifier is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Returns the full display height when FLAG_FULLSCREEN is set, otherwise that height minus the
	 * status bar. For example, 1920 px with a 63 px bar gives 1857. It gives 0 before _dm has been
	 * filled.
	 */
	private int getWinHeight() {
		if (_dm != null) {
			int w_fullScreen = getWindow().getAttributes().flags;
			if ((w_fullScreen & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				return _dm.heightPixels;
			} else {
				return _dm.heightPixels - getStatusBarHeight();
			}
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The soft-input mode is set on the window before super.onCreate runs.
		initScreen();

		super.onCreate(savedInstanceState);

		// Registers a framework listener for two message types. Type -3 with exactly two params
		// led by "OnCameraCall" opens the camera, with the second param parsed as a boolean. Type
		// -5 with exactly four params led by "OnFileChooserCall" opens a chooser with title, MIME
		// type and tag. Every path returns null.
		addILSMsgListener(new ILSMsgListener() {
			@Override
			public Object onLSMsg(int msgtype, Object... params) {
				if (-3 == msgtype) {
					if (params != null && 2 == params.length) {
						if ("OnCameraCall".equals(params[0])) {
							callCameraByEvent(Boolean.valueOf(params[1]
									.toString()));
						}
					}
				} else if (-5 == msgtype) {
					if (params != null && 4 == params.length) {
						if ("OnFileChooserCall".equals(params[0])) {
							showFileChooser(params[1].toString(),
									params[2].toString(),
									params[3].toString());
						}
					}
				}

				return null;
			}
		});

		// Density and width are captured and handed to FrameworkManager before the layouts are
		// built.
		_dm = new DisplayMetrics();
		if (_dm != null) {
			getWindowManager().getDefaultDisplay().getMetrics(_dm);
			_density = _dm.density;
			_widthPixels = _dm.widthPixels;
		}

		FrameworkManager.getInstance().setDensity(_density);
		FrameworkManager.getInstance().setWinwidth(_widthPixels);

		// showType is read here, so a subclass must set it before calling super.onCreate for it to
		// count. Portrait passes title doc 2 and landscape passes 1 when showType is 0; both pass
		// -1 when it is 1. The colors are the same in both branches.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameworkManager
					.getInstance()
					.setTitleDoc(
							showType == 0 ? 2
									: -1);
			FrameworkManager.getInstance().setFormSwitchbuttontextColor(
					Color.parseColor("#666666"));
			FrameworkManager.getInstance()
					.setFormSwitchbuttontextSelectedColor(
							Color.parseColor("#1752a4"));
		} else// 横屏
		{
			FrameworkManager
					.getInstance()
					.setTitleDoc(
							showType == 0 ? 1
									: -1);
			FrameworkManager.getInstance().setFormSwitchbuttontextColor(
					Color.parseColor("#666666"));
			FrameworkManager.getInstance()
					.setFormSwitchbuttontextSelectedColor(
							Color.parseColor("#1752a4"));
		}

		// The body fills the root and takes a repeating drawable background in main-window mode or
		// a flat grey otherwise. Registering this activity on its tree observer starts the
		// onGlobalLayout updates.
		_view = new AbsoluteLayout(this);
		if (_view != null) {
			_bodyView = new LinearLayout(this);
			if (_bodyView != null) {
				_bodyView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				_bodyView.setOrientation(LinearLayout.HORIZONTAL);
				if (1 == showType) {
					_bodyView
							.setBackgroundResource(R.drawable.framework_quarador_form_repeat_backgroud);
				} else {
					_bodyView.setBackgroundColor(Color
							.parseColor("#FFe6e6e6"));
				}
				_view.addView(_bodyView);
				_bodyView.getViewTreeObserver()
						.addOnGlobalLayoutListener(this);
			}
			setContentView(_view);

			FrameworkManager.getInstance().setMainLayout(_view);
		}

		// Initial estimate only; the first global layout replaces it with the measured root
		// height.
		_heightPixels = getWinHeight();
		FrameworkManager.getInstance().setWinheight(_heightPixels);
	}

	private void initScreen() {
		try {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Repeats the orientation-dependent settings from onCreate. The platform calls this only
		// for configuration changes the activity declares it handles itself.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameworkManager
					.getInstance()
					.setTitleDoc(
							showType == 0 ? 2
									: -1);
			FrameworkManager.getInstance().setFormSwitchbuttontextColor(
					Color.parseColor("#666666"));
			FrameworkManager.getInstance()
					.setFormSwitchbuttontextSelectedColor(
							Color.parseColor("#1752a4"));
		} else// 横屏
		{
			FrameworkManager
					.getInstance()
					.setTitleDoc(
							showType == 0 ? 1
									: -1);
			FrameworkManager.getInstance().setFormSwitchbuttontextColor(
					Color.parseColor("#666666"));
			FrameworkManager.getInstance()
					.setFormSwitchbuttontextSelectedColor(
							Color.parseColor("#1752a4"));
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// Caches and download progress are cleaned before FrameworkManager is told to destroy.
		clearCache();
		cleanMarkCache();
		LDownloadFileProgressManager.getInstance().OnDestroy();

		// Removing the pending runnable and nulling both the runnable and the handler stops the
		// task from firing or rescheduling after destroy.
		if (_taskHandle != null && _taskRunnable != null) {
			_taskHandle.removeCallbacks(_taskRunnable);
		}
		_taskRunnable = null;
		_taskHandle = null;

		FrameworkManager.getInstance().onDestroy();

		// Detaches the layout listener so the observer no longer calls back into a destroyed
		// activity.
		if (_bodyView != null) {
			_bodyView.getViewTreeObserver().removeGlobalOnLayoutListener(
					this);
		}
		_bodyView = null;
		_view = null;
		this._dm = null;
		this._photoPath = null;
		this._activityResultTag = null;
		this._activityResultType = null;

		super.onDestroy();
	}

	protected LinearLayout getBodyView() {
		return _bodyView;
	}

	protected float getDensity() {
		return _density;
	}

	protected int getWidthPixels() {
		return _widthPixels;
	}

	protected int getHeightPixels() {
		return _heightPixels;
	}

	protected void setAppRootDir(String appDir) {
		FrameworkManager.getInstance().setAppdir(appDir);
	}

	protected String getAppRootDir() {
		return FrameworkManager.getInstance().getAppdir();
	}

	/**
	 * All showForm overloads ignore a null form. The overloads without a level use 0, and those
	 * with backkeyclose set it on the form before it is shown.
	 */
	protected void showForm(LFView parent, int level) {
		if (parent != null) {
			FrameworkManager.getInstance().showForm(this, parent, level);
		}
	}

	protected void showForm(LFView parent)// 显示窗口---层级0
	{
		if (parent != null) {
			FrameworkManager.getInstance().showForm(this, parent, 0);
		}
	}

	protected void showForm(LFView parent, boolean backkeyclose) {
		if (parent != null) {
			parent.setBackKeyClose(backkeyclose);
			FrameworkManager.getInstance().showForm(this, parent, 0);
		}
	}

	protected void showForm(LFView parent, int level, boolean backkeyclose) {
		if (parent != null) {
			parent.setBackKeyClose(backkeyclose);
			FrameworkManager.getInstance().showForm(this, parent, level);
		}
	}

	protected void closeAllForm() {
		FrameworkManager.getInstance().closeAllForm();
	}

	protected void closeFormByLevel(int level) {
		FrameworkManager.getInstance().closeForm(level, true);
	}

	protected void destroyAllForm() {
		FrameworkManager.getInstance().destroyAllForm();
	}

	protected LinearLayout getFormBodyView(int level) {
		return FrameworkManager.getInstance().getFormBodyView(level);
	}

	protected int getFormWidth(int level) {
		return FrameworkManager.getInstance().getFormWidth(level);
	}

	protected int getFormHeight(int level) {
		return FrameworkManager.getInstance().getFormHeight(level);
	}

	protected int getFormBodyHeight(int level) {
		return FrameworkManager.getInstance().getBodyHeight(level);
	}

	protected int getFormBodyWidth(int level) {
		return FrameworkManager.getInstance().getBodyWidth(level);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success = false;
		// A back press on an open pop-up form closes it and is consumed. Otherwise exit() runs and
		// the method returns false without calling super. Every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (FrameworkManager.getInstance().isPopForm()) {
				FrameworkManager.getInstance().closePopForm();
				success = true;
			} else {
				exit();
			}
		} else {
			success = super.onKeyDown(keyCode, event);
		}
		return success;
	}

	@Deprecated
	protected boolean openFile(String locFilepath) {
		return FrameworkManager.getInstance().openFile(this, locFilepath);
	}

	protected boolean openFile(String url, String locDir, String fileName) {
		return FrameworkManager.getInstance().openFile(this, url, locDir,
				fileName);
	}

	@Deprecated
	protected boolean openFile(String url, String locDir, String fileName,
			boolean checkLocal) {
		return FrameworkManager.getInstance().openFile(this, url, locDir,
				fileName, checkLocal);
	}

	@Deprecated
	protected boolean openFile(String url, String locDir, String fileName,
			Handler h, int FileObserverType) {
		return FrameworkManager.getInstance().openFile(this, url, locDir,
				fileName, h, FileObserverType);
	}

	protected boolean openFile(String url, String locDir, String fileName,
			boolean checkLocal, Handler h, int FileObserverType) {
		return FrameworkManager.getInstance().openFile(this, url, locDir,
				fileName, checkLocal, h, FileObserverType);
	}

	protected void stopFileListener(String locfilepath) {
		FrameworkManager.getInstance().stopFileListener(this, locfilepath);
	}

	protected String getFile(String url, String locDir, String fileName) {
		return FrameworkManager.getInstance().getFile(this, url, locDir,
				fileName);
	}

	protected String getFile(boolean showDialog, String url, String locDir,
			String fileName) {
		return FrameworkManager.getInstance().getFile(this, showDialog, url,
				locDir, fileName);
	}

	protected String getFile(String url, String locDir, String fileName,
			boolean checkLocal) {
		return FrameworkManager.getInstance().getFile(this, url, locDir,
				fileName, checkLocal);
	}

	protected String getFile(boolean showDialog, String url, String locDir,
			String fileName, boolean checkLocal) {
		return FrameworkManager.getInstance().getFile(this, showDialog, url,
				locDir, fileName, checkLocal);
	}

	public String trimAll(String txt) {
		return FrameworkManager.getInstance().trimAll(txt);
	}

	protected void clearCache() {
		// The file cache is cleared only after a normal exit and only when FrameworkManager's
		// clean-on-exit setting is on.
		if (isNormalExit
				&& FrameworkManager.getInstance().getCleanCacheOnExit(this)) {
			FrameworkManager.getInstance().clearFileCache(this);
		}
	}

	protected void removeFile(String locDir, String filePath) {
		FrameworkManager.getInstance().clearFileCache(this, locDir, filePath);
	}

	protected void removeFile(String fileFullPath) {
		FrameworkManager.getInstance().clearFileCache(this, fileFullPath);
	}

	public boolean getFileChange(String locfilepath) {
		return FrameworkManager.getInstance().getFileChange(this, locfilepath);
	}

	public void updateFileType(String locfilepath) {
		FrameworkManager.getInstance().updateFileType(this, locfilepath);
	}

	/**
	 * Two-press exit. The first press arms isExit, shows a toast asking to press again and
	 * schedules message 0 in 2000 ms to disarm. A second press inside that window exits. Presses
	 * at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only re-arm.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Marks the exit as normal so clearCache in onDestroy may wipe the file cache.
			setNormalExit(true);

			if (_backKeyFinish) {
				finish();
			} else {
				FrameworkManager.getInstance().LSMsgCall(
						-1, "sysfinish");
			}
		}

	}

	/**
	 * Passing true makes the next back press exit at once, with no toast or two-second window.
	 */
	protected void setReturnKeyExitAPP(boolean isexit) {
		isExit = isexit;
	}

	/**
	 * Bound to the thread that creates the activity. Any message it handles disarms the exit flag.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	protected void addILSMsgListener(ILSMsgListener l) {
		FrameworkManager.getInstance().addILSMsgListener(l);
	}

	protected void removeILSMsgListener(ILSMsgListener l) {
		FrameworkManager.getInstance().removeILSMsgListener(l);
	}

	protected void LSMsgCall(int msgtype, Object... param) {
		FrameworkManager.getInstance().LSMsgCall(msgtype, param);
	}

	protected void setFormMargin(int left, int top, int right, int bottom) {
		FrameworkManager.getInstance().setFormMargin(left, top, right, bottom);
	}

	protected void setFormTitleTextFontSize(float f) {
		FrameworkManager.getInstance().setFormTitleTextFontSize(f);
	}

	protected void setFormTitleTextTypeface(Typeface tf) {
		FrameworkManager.getInstance().setFormTitleTextTypeface(tf);
	}

	protected void setFormTitleTextColor(int titleTxtcolor) {
		FrameworkManager.getInstance().setFormTitleTextColor(titleTxtcolor);
	}

	protected void setFormSwitchbuttontextColor(int txtcolor) {
		FrameworkManager.getInstance().setFormSwitchbuttontextColor(txtcolor);
	}

	protected void setFormSwitchbuttontextSelectedColor(int txtselectedcolor) {
		FrameworkManager.getInstance().setFormSwitchbuttontextSelectedColor(
				txtselectedcolor);
	}

	protected void setFormSwitchButtonTextFontSize(float f) {
		FrameworkManager.getInstance().setFormSwitchButtonTextFontSize(f);
	}

	protected void setFormSwitchButtonTextTypeface(Typeface tf) {
		FrameworkManager.getInstance().setFormSwitchButtonTextTypeface(tf);
	}

	protected void setFormSwitchButtonSize(int HWidth, int HHeight,
			int VWidth, int VHeight) {
		FrameworkManager.getInstance().setFormSwitchButtonHWidth(HWidth);
		FrameworkManager.getInstance().setFormSwitchButtonHHeight(HHeight);
		FrameworkManager.getInstance().setFormSwitchButtonVWidth(VWidth);
		FrameworkManager.getInstance().setFormSwitchButtonVHeight(VHeight);
	}

	protected void setFormTitleHeight(int titleHeight) {
		FrameworkManager.getInstance().setFormTitleHeight(titleHeight);
	}

	protected void setFormTitleMinHeight(int titleMinheight) {
		FrameworkManager.getInstance().setFormTitleMinHeight(titleMinheight);
	}

	protected void setFormTitleTagSize(int titleTagWidth, int titleTagHeight) {
		FrameworkManager.getInstance().setFormTitleTagWidth(titleTagWidth);
		FrameworkManager.getInstance().setFormTitleTagHeight(titleTagHeight);
	}

	protected void setFormTitleCloseButtonSize(int buttonWidth,
			int buttonHeight) {
		FrameworkManager.getInstance()
				.setFormTitleCloseButtonWidth(buttonWidth);
		FrameworkManager.getInstance().setFormTitleCloseButtonHeight(
				buttonHeight);
	}

	protected void setFormTitleCloseButtonTextFontSize(float f) {
		FrameworkManager.getInstance()
				.setFormTitleCloseButtonTextFontSize(f);
	}

	protected void setFormTitleCloseButtonTextTypeface(Typeface tf) {
		FrameworkManager.getInstance().setFormTitleCloseButtonTextTypeface(tf);
	}

	protected void setPdfViewPriority(int priority) {
		FrameworkManager.getInstance().setPdfViewPriority(priority);
	}

	protected boolean hasSimCard() {
		return FrameworkManager.getInstance().hasSimCard(this);
	}

	protected void callPhone(String phoneNum) {
		FrameworkManager.getInstance().callPhone(this, phoneNum);
	}

	protected void sendMessage(String phoneNum, String content,
			boolean getSendType) {
		FrameworkManager.getInstance().sendMessage(this, phoneNum, content,
				getSendType);
	}

	protected void callCamera() {
		FrameworkManager.getInstance().callCamera(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		startTask();
		// Each send outcome is turned into message -10 carrying a success flag and either null or
		// the error name. Result codes not listed produce no message.
		smsSentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					LSMsgCall(-10, true,
							null);
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					LSMsgCall(-10, false,
							"RESULT_ERROR_GENERIC_FAILURE");
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					LSMsgCall(-10, false,
							"RESULT_ERROR_NO_SERVICE");
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					LSMsgCall(-10, false,
							"RESULT_ERROR_NULL_PDU");
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					LSMsgCall(-10, false,
							"RESULT_ERROR_RADIO_OFF");
					break;
				}
			}
		};
		// Both branches are empty, so delivery reports are received but cause nothing.
		smsDeliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:

					break;
				case Activity.RESULT_CANCELED:

					break;
				}
			}
		};
		// Ends the activity as a normal exit when the finish broadcast arrives, so the cache rules
		// in onDestroy apply.
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("test", "com.quarador.android.finish call..........");
				if (intent != null && "com.quarador.android.finish".equals(intent.getAction())) {
					setNormalExit(true);
					finish();
				}
			}
		};
		registerReceiver(smsDeliveredReceiver, new IntentFilter(
				"com.quarador.sms.delivered"));
		registerReceiver(smsSentReceiver, new IntentFilter(
				"com.quarador.sms.send"));
		registerReceiver(finishReceiver, new IntentFilter(
				"com.quarador.android.finish"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each receiver set in onResume is unregistered here and rebuilt on the next resume.
		if (smsSentReceiver != null) {
			this.unregisterReceiver(smsSentReceiver);
		}
		if (smsDeliveredReceiver != null) {
			this.unregisterReceiver(smsDeliveredReceiver);
		}
		if (finishReceiver != null) {
			this.unregisterReceiver(finishReceiver);
		}

	}

	/**
	 * Builds an output file under the app directory on external storage: "Camera" when the flag is
	 * true, "system/Camera" otherwise. The file gets a random UUID name and is passed as
	 * EXTRA_OUTPUT with request code 1. For appdir "myapp" and true the file is
	 * <external>/myapp/Camera/<uuid>.jpg. Any failure shows a toast and launches nothing.
	 */
	private void callCameraByEvent(boolean getImageType) {
		try {
			Intent intent = null;
			try {
				// Clears any earlier request's type, tag and path so a stale value cannot match
				// this result.
				restActivityResult();
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			} catch (Exception exp) {
				Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (intent == null) {
				return;
			}
			UUID uuid = UUID.randomUUID();
			if (uuid == null) {
				return;
			}
			File file = null, tempfile = null;
			String appdir = FrameworkManager.getInstance().getAppdir();
			if (appdir == null || "".equals(appdir)) {
				Toast.makeText(this, "无法获取相机目录", Toast.LENGTH_SHORT).show();
				return;
			}

			file = new File(Environment.getExternalStorageDirectory(), appdir
					+ (getImageType ? "/Camera" : "/system/Camera"));
			boolean b = false;
			if (file != null && !file.exists()) {
				b = file.mkdirs();
				if (!b) {
					Toast.makeText(this, "无法创建临时目录", Toast.LENGTH_SHORT).show();
				}
			}
			// If mkdirs failed, the toast has already been shown and no capture is started.
			if (!file.exists()) {
				return;
			}
			tempfile = new File(file, uuid.toString() + ".jpg");
			if (tempfile == null) {
				return;
			}
			if (tempfile.exists()) {
				tempfile.delete();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
			// The type must be set so onActivityResult accepts request code 1 as a camera result.
			_activityResultType = "OnCameraResult";
			startActivityForResult(intent, 1);
			_photoPath = tempfile.getAbsolutePath();
		} catch (Exception e) {
			Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
		} finally {
		}
	}

	private void restActivityResult() {
		_activityResultTag = null;
		_activityResultType = null;
		_photoPath = null;
	}

	private void showFileChooser(String fileChooserTitle, String fileChooserType, String fileChooserTag) {
		// Opens a system chooser over ACTION_GET_CONTENT for the given MIME type, limited to
		// openable content, with request code 3. The tag is stored so the result can be matched to
		// its caller. If no app can handle the intent, a toast asks the user to install a file
		// manager.
		try {
			restActivityResult();
			Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
			if (pickIntent == null) {
				return;
			}
			_activityResultType = "OnFileChooserResult";
			_activityResultTag = fileChooserTag;
			pickIntent.setType(fileChooserType);
			pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(pickIntent, fileChooserTitle), 3);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		} finally {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Anything other than RESULT_OK, or a request whose code and stored type do not match,
			// falls through to restActivityResult. super is always called in finally.
			if (resultCode == Activity.RESULT_OK) {
				if (1 == requestCode && "OnCameraResult".equals(_activityResultType)) {
					// Scans the new photo into the media store before reporting its path with
					// message -3. The early return keeps _photoPath set after the result.
					@SuppressWarnings("unused")
					SingleMediaScanner mc = new SingleMediaScanner(this, new File(_photoPath));
					LSMsgCall(-3, "OnCameraResult", _photoPath);
					return;
				} else if (2 == requestCode && !isExit) {
					LSMsgCall(-4, "OnPdfByERenEBenResult");
				} else if (3 == requestCode && "OnFileChooserResult".equals(_activityResultType)) {
					if (data != null && data.getData() != null) {
						String path = data.getDataString();
						if (path != null && !"".equals(path)) {
							if (path.startsWith("content://")) {
								String[] proj = {MediaStore.Images.Media.DATA};
								Cursor actualimagecursor = getContentResolver().query(data.getData(), proj, null, null, null);
								if (actualimagecursor != null) {
									try {
										actualimagecursor.moveToFirst();
										path = actualimagecursor.getString(actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
									} finally {
										actualimagecursor.close();
									}
								}
							} else {
								path = data.getData().getPath();
							}
						}
						// Message -5 carries the stored tag and the path; an empty path sends
						// nothing. The return skips the reset either way, while a result with no
						// data falls through to it.
						if (path != null && !"".equals(path)) {
							LSMsgCall(-5, "OnFileChooserResult", _activityResultTag, path);
						}
						return;
					}
				}
			}
			restActivityResult();
		} catch (Exception exp) {
		} finally {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onGlobalLayout() {
		try {
			if (_view != null) {
				FrameworkManager.getInstance().changeWinSize(0, _view.getHeight() - _heightPixels);

				_heightPixels = _view.getHeight();
				FrameworkManager.getInstance().setWinheight(_heightPixels);
			}
		} catch (Exception e) {
		} finally {
		}
	}
}
