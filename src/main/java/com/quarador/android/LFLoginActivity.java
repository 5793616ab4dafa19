/*
 * Runs a startup self-check screen next to a settings page in a two-page pager, then gives the
 * screen to a login plugin built by reflection from manifest metadata. onCreate calls its init
 * steps in a fixed order because density, the handler, the plugin and saved data feed later steps.
 * Check names in _methodList run one at a time: Handler message 0 invokes the next one, addTask
 * turns its result into a row, and updateTask rewrites the last row. Background threads post codes
 * 1, 2, 4 and 5 to handleMessage, which also runs the retry and update countdowns with codes 3 and
 * 6. _index, _canrun and _time are the shared state, and settings, users and login logs persist
 * through LDBHelper.
 */
package com.quarador.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Service.LEAPServiceClient;
import com.quarador.android.database.LDBHelper;
import com.quarador.android.database.table.LoginLog;
import com.quarador.android.database.table.LoginSettingInfo;
import com.quarador.android.database.table.LoginUserInfo;
import com.quarador.android.util.IntenetUtil;
import com.quarador.android.widget.LContainerView;
import com.quarador.android.widget.LDownloadFileProgressView;
import com.quarador.android.widget.LInputView;
import com.quarador.android.widget.LLableView;
import com.quarador.android.widget.LPopButtonGroupView;
import com.quarador.android.widget.LViewPager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** 平台登陆模块
 *  完成效果：
 *  一个登陆框 与一个设置框快速切换
 *  有一组测试组件功能完成登陆时候 自我测试 并完成各个测试步骤完成后下一个功能的运行...
 * */

public class LFLoginActivity extends Activity implements LPopButtonGroupView.OnLPopButtonGroupViewClickListener , View.OnClickListener , ILFLoginHandler , Handler.Callback , LLableView.OnLLableViewButtonClickListener , LDownloadFileProgressView.OnLDownloadFileProgressViewDownloadFinishListener , LDownloadFileProgressView.OnLDownloadFileProgressViewDownloadErrorListener 
{
	/** 屏幕像素密度 */
	private float _density			=	1.0f;
	/**
	 * Root layout handed to setContentView; it holds only the pager.
	 */
	private LinearLayout _view	 	=	null;
	
	/** 布局内容
	 * 	布局一个容器 里面有两个 主要是做登陆界面 和设置界面 两个切换用
	 * */
	private LViewPager _pager 		=	null;
	
	
	/** 登陆页面 
	 * 	顶部有一个设置按钮
	 * 	中心区域放测试任务 完成后放入登陆插件
	 * */
	private RelativeLayout _login_body	=    null;
	/**
	 * Hosts the check rows. Child id 1 is the counter label that updateTextCount edits. Once every
	 * check has advanced, this layout is cleared and given the plugin view. updateTask and the
	 * download callbacks work on its last child, so new rows must be appended at the end.
	 */
	private LinearLayout  _login_center	=	null;
	
	/**
	 * Settings page body taken from LContainerView. Its children are found by id: 1 is the server
	 * URL input, 2 the update URL input, 3 the device id label, 4 the version label and 6 the
	 * confirm button group.
	 */
	private LinearLayout _setting_body	=	 null;
	
	/** 顶部头的默认高度 */
	private int _top_height				=	45;
	
	/** 登陆插件 */
	private ILoginPlugin _loginPlugin	=	null;
	
	/** 自定义测试任务列表 */
	private List<String> _methodList	=	null;
	
	/** 当前任务索引 */
	private int _index = 0;
	
	/** 任务轮询时间 */
	private int _taskTimeTimeInterval	=	500;
	
	/** 提交服务连接的当前重复试次 */
	private int _currentTimes = 1;
	
	/** 提交服务连接的重试间隔时间 */
	private int _waitTime = 5;
	/** 当前倒计时剩余秒数 */
	private int _time = 5;
	
	/** 后台事件轮询启动的关键控制字 */
	private boolean _canrun = true;
	
	/** 登陆用户可能已经保存 自动帮其填写或则 导入 登陆插件 内 */
	private LoginUserInfo _user	 		=	null;	
	/** 升级包文件名 */
	private String _spkName				=	null;
	
	/** 主要用来 发射事件用 无特效 */
	private Handler  _handler			=	null;
	
	/**
	 * Searches only the methods declared on cls itself, not inherited ones, so a check or click
	 * method must be written directly on the activity's runtime class or on the plugin class. A
	 * null class, a null name (the equals call throws and is caught) or no match gives false.
	 */
	private boolean hasMethod(Class<?> cls,String methodname)
	{
		try {
			if(cls != null)
			{
				Method[] methods = cls.getDeclaredMethods();
				if(methods != null)
				{
					for(Method met : methods)
					{
						if(met != null)
						{
							if(methodname.equals(met.getName()))
							{
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		finally
		{
		}
		return false;
	}
	
	/** 执行一个新任务 */
	private void doNewTask()
	{
		// The activity is searched before the plugin, so a name present on both runs the
		// activity's method. getMethod with no argument types finds only public, parameterless
		// methods; a private match from hasMethod makes getMethod throw, the catch swallows it,
		// and that task does nothing.
		Object ret = null;
		try {
			// When _index is past the list end, every check has advanced, so the else branch swaps
			// in the plugin view and starts login. Example: with four checks, _index reaches 4
			// after the result of testCheckUpdate advances it.
			if(_methodList != null && _index < _methodList.size())
			{
				String methodname = _methodList.get(_index);
				if(methodname != null && !("".equals(methodname)))
				{
					Method method = null;
					if(hasMethod(getClass(),methodname))
					{
						method = getClass().getMethod(methodname);
						if(method != null)
						{
							ret = method.invoke(this);
						}
					}
					else
					{
						if(_loginPlugin != null)
						{
							if(hasMethod(_loginPlugin.getClass(),methodname))
							{
								method = _loginPlugin.getClass().getMethod(methodname);
								if(method != null)
								{
									ret = method.invoke(_loginPlugin);
								}
							}
						}
					}
					// Only a LFSystemVerificationResults return adds a row and may schedule the
					// next task. Any other return, including null from a void method, schedules
					// nothing here, so the sequence moves on only if something later calls addTask
					// or updateTask with doNextTask set.
					if(ret != null && ret instanceof LFSystemVerificationResults)
					{
						addTask((LFSystemVerificationResults) ret);
					}
				}
			}
			else
			{
				if(_loginPlugin != null)
				{
					/** 任务完成 可以直接显示 界面完成登陆 对终端操作哟 */
					if(_login_center != null)
					{
						// Resetting the padding removes the density-scaled 20 by 10 inset set in
						// initTesting, so the plugin fills the area. A plugin that is not a View
						// is not added but still gets doLogin.
						_login_center.removeAllViews();	
						_login_center.setPadding(0, 0, 0, 0);
						if(_loginPlugin instanceof View)
						{
							_login_center.addView((View)_loginPlugin);
						}
					}
					_loginPlugin.doLogin();
				}
			}
		} catch (Exception e) {
		}
		finally
		{
		}
	}
	
	/**
	 * Rewrites the end text of the counter label (id 1 in _login_center), for example to "2/4". If
	 * that view is missing or is not an LLableView, nothing changes.
	 */
	private void updateTextCount(String text)
	{
		try 
		{
			View v = _login_center.findViewById(1);
			if(v != null && v instanceof LLableView)
			{
				((LLableView)v).setEndText(text);
				((LLableView)v).invalidate();
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	/** 设置主题与软键盘模式 */
	private void initScreen()
	{
		try 
		{
			// onCreate calls this before super.onCreate, because a theme set with setTheme only
			// applies to views created after it.
			setTheme(R.style.Theme_QuaradorStartPageFinish);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	@SuppressLint("NewApi") private void initGloble()
	{
		try 
		{
			/** 这是一个综合数棍库
			 *	必须要在 此 初始化
			 * */
			Global.getInstance().clean();
			
			// Missing metadata keys become empty strings. doCheckUpdate and doUpdateApp treat an
			// empty update URL or app name as not configured and skip their work.
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			if(info != null)
			{
				if(info.metaData != null)
				{
					/** 写入全局 连接字符串 */
					Global.getInstance().setServerUrl(info.metaData.getString("ServerUrl", ""));
					/** 升级服务地址 */
					Global.getInstance().setUpdateUrl(info.metaData.getString("UpdateUrl", ""));
					
					/** 设置LEAP平台应用名称 */
					Global.getInstance().setLeapAppName(info.metaData.getString("LeapAppName", ""));
					
					/** 写入全局 设置APP存储地址 */
					FrameworkManager.getInstance().setAppdir(info.metaData.getString("RootDir", ""));
				}
			}
			
			/** 写入全局 设置APP版本号 */
			PackageManager pm = getPackageManager();
			if(pm != null)
			{
				PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
				if(packageInfo != null)
				{
					// This versionCode is the value doCheckUpdate compares the server version
					// against.
					Global.getInstance().setVersionCode(packageInfo.versionCode);
					Global.getInstance().setVersionName(packageInfo.versionName);
				}
			}
				
			DisplayMetrics dm = new DisplayMetrics();
			if(dm != null)
			{
				// initUI reads the density stored here, so initGloble must run before initUI. With
				// density 2.0, the 45-unit top bar becomes 90 pixels.
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				FrameworkManager.getInstance().setDensity(dm.density);
				FrameworkManager.getInstance().setWinwidth(dm.widthPixels);
				FrameworkManager.getInstance().setWinheight(dm.heightPixels);
			}
			
		} catch (Exception e) {
		}
		finally
		{
		}
	}
	
	/**
	 * Page 0 is the login body and page 1 the settings container, following the order in which
	 * initUI adds them to the pager.
	 */
	private void moveTo(int index)
	{
		if(_pager != null)
		{
			_pager.setSelected(index);
		}
	}
	
	/**
	 * With b true, this activity is attached as listener to the settings icon (id 10) and the
	 * confirm group (id 6); with false they are detached. It also creates the Handler whose
	 * callback is this activity, on the calling thread's looper, so it has to run in onCreate
	 * before doTesting and before any background thread posts results.
	 */
	private void regEvent(boolean b)
	{
		try 
		{
			_handler = new Handler(this);
			if(_login_body != null)
			{
				View v = _login_body.findViewById(10);
				if(v != null)
				{
					v.setOnClickListener(b == true ? this : null);
				}
			}
			
			if(_setting_body != null)
			{
				View v = _setting_body.findViewById(6);
				if(v != null && v instanceof LPopButtonGroupView)
				{
					((LPopButtonGroupView)v).setOnLPopButtonGroupViewClickListener(b == true ? this : null);
				}
			}
			
		} catch (Exception e) {
		}
		finally
		{
		}
	}
	
	/**
	 * Returns TelephonyManager.getDeviceId, or null when the service is unavailable or the call
	 * throws. The value is shown as the device number in settings and passed to the plugin.
	 */
	private String getLocalMacAddress()
	{
		try 
		{
			if(this != null)
			{
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if(tm != null)
				{
					return tm.getDeviceId();
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
		}
		return null;
	}
	
	@SuppressLint("NewApi") private void initLoginBox()
	{
		try 
		{
			String loginBoxStr = null;
			// The LoginPlugin metadata value must be a fully qualified class name with a public
			// constructor taking a Context, and the instance must implement ILoginPlugin. A
			// missing key, a failed lookup or a failed cast leaves _loginPlugin null, and the
			// finally block then shows a toast.
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			if(info != null && info.metaData != null)
			{
				loginBoxStr 		=		info.metaData.getString("LoginPlugin", "");
			}
			
			if(loginBoxStr != null && !("".equals(loginBoxStr)))
			{
				Class<?> c =  Class.forName(loginBoxStr);
				if(c != null)
				{
					Constructor<?> constructor = c.getConstructor(new Class<?>[]{Context.class});
					if(constructor != null)
					{
						_loginPlugin = (ILoginPlugin) constructor.newInstance(new Object[]{LFLoginActivity.this});
					}
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
			if(_loginPlugin == null)
			{
				Toast.makeText(this, "初始化登录插件失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 查看系统可用空间
	 * @return 返回系统可用空间
	 * */
	private long getSystemAvailableSize()
	{
		// Measures free space on the internal data partition.
		return getAvailableSize("/data");
	}
	
	
	/** 查看系统可用空间
	 * @param path 需要判断的磁盘存储路径
	 * @return 返回可用空间
	 * */
	private long getAvailableSize(String path)
	{
		try 
		{
			if(path != null && !"".equals(path))
			{
				StatFs fileStats = new StatFs(path);
				if(fileStats != null)
				{
					fileStats.restat(path);
					
					// The long cast applies to the block count before the multiply, so large
					// results do not overflow int: 2,000,000 blocks of 4096 bytes give
					// 8,192,000,000 bytes. A null or empty path, or any failure, returns 0.
					return (long) fileStats.getAvailableBlocks() * fileStats.getBlockSize();
				}
			}
		} catch (Exception e) 
		{
		}
		finally
		{
		}
		return 0;
	}
	
	/** 连接服务器 */
	private void doServerConnection()
	{
		// Runs the reachability call off the main thread. The finally block always posts one
		// outcome through _handler: message 1 when app_getIP yields a non-empty string, and
		// message 2 on null, empty or an exception.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				String ip = null;
				try 
				{
					ip = (String) Global.getInstance().call("app_getIP", String.class);
				} 
				catch (Exception e) 
				{
				}
				finally
				{
					if(_handler != null)
					{
						if(ip == null || "".equals(ip))
						{
							_handler.sendEmptyMessage(2);
						}
						else
						{
							_handler.sendEmptyMessage(1);
						}
					}
				}
			}
		},"testServerConnection").start();
	}
	

	/** 测试服务设备 这里仅仅测试网络连接是否正常
	 * */
	public LFSystemVerificationResults testServerConnection()
	{
		// Returns a running row with doNextTask false, so the sequence pauses; the final row
		// arrives later through handleMessage codes 1 to 3. doServerConnection sits in finally, so
		// the thread starts even if building the row fails.
		LFSystemVerificationResults ret = null;
		try 
		{
			ret = new LFSystemVerificationResults();
			if(ret != null)
			{
				ret.setDoNextTask(false);
				ret.setButtonImage(R.drawable.login_testting_running);
				ret.setTitle("服务状态：");
				ret.setText("检测中....");
			}
		} 
		catch (Exception e) 
		{
			ret = null;
		}
		finally
		{
			doServerConnection();
		}
		return ret;
	}
	
	/** 测试网络设置 */
	public LFSystemVerificationResults testLocationNet()
	{
		LFSystemVerificationResults ret = null;
		try 
		{
			ret = new LFSystemVerificationResults();
			if(ret != null)
			{
				ret.setTitle("网络状态：");
				
				/** 判断网络状态 */
				ret.setDoNextTask(true);
				// Network codes as handled here: 0 (no network) stops the sequence with a problem
				// icon, while 1 (Wi-Fi) and 2 (mobile) continue. Any other code continues with no
				// text set.
				int netState = IntenetUtil.getNetworkState(this);
				if(netState == 0)
				{
					ret.setDoNextTask(false);
					ret.setText("无网络");
					ret.setButtonImage(R.drawable.login_testting_problem);
				}
				else if(2 == netState)
				{
					ret.setText("移动网络");
				}
				else if(1 == netState)
				{
					ret.setText("WIFI网络");
				}
			}
		} catch (Exception e) 
		{
			ret = null;
		}
		finally
		{
		}
		return ret;
	}
	
	/** 判断平台存储空间 */
	public LFSystemVerificationResults testStorageSpace()
	{
		LFSystemVerificationResults ret = null;
		try 
		{
			ret = new LFSystemVerificationResults();
			if(ret != null)
			{
				ret.setTitle("可用空间：");
				
				/** 可用空间少于 5M 时提示空间不足 */
				ret.setDoNextTask(true);
				// Bytes become whole megabytes by integer division: 4,718,592 bytes give 4, which
				// is under 5 and flagged. A result of 0, including a failed measurement, also
				// shows as "0M 空间不足". doNextTask stays true in every branch, so low space never
				// stops the checks.
				long size = getSystemAvailableSize();
				if(0 < size)
				{
					size = size / 1024 / 1024;
					if(5 > size)
					{
						ret.setText(String.valueOf(size) + "M 空间不足");
						ret.setButtonImage(R.drawable.login_testting_problem);
					}
					else
					{
						ret.setText(String.valueOf(size) + "M");
					}
				}
				else
				{
					ret.setText((String.valueOf(size) + "M 空间不足"));
					ret.setButtonImage(R.drawable.login_testting_problem);
				}
			}
		} catch (Exception e) 
		{
			ret = null;
		}
		finally
		{
		}
		return ret;
	}
	
	/** 升级更新 */
	public void doUpdateApp()
	{
		try 
		{
			// A download needs all of these: the check area, a package name from doCheckUpdate,
			// and a non-empty update URL. The download address is the update URL with the package
			// name appended directly.
			if(_login_center != null && _spkName != null && !("".equals(_spkName)) && Global.getInstance().getUpdateUrl() != null && !("".equals(Global.getInstance().getUpdateUrl())))
			{
				 LDownloadFileProgressView fileview = new LDownloadFileProgressView(this);
				 if(fileview != null)
				 {
					 fileview.setUrl(Global.getInstance().getUpdateUrl() + _spkName);
					 // The file goes under the external storage root plus the RootDir metadata
					 // folder, with the fixed name lupdate.apk.
					 fileview.setFileDir(Environment.getExternalStorageDirectory() + "/" + FrameworkManager.getInstance().getAppdir() + "/");
					 fileview.setFileName("lupdate.apk");
					 fileview.setButtomVisibility(View.GONE);
					 fileview.setDeleteButtonVisibility(View.GONE);
					 fileview.restProgress();
					 fileview.setOnLDownloadFileProgressViewDownloadFinishListener(this);
					 fileview.setOnLDownloadFileProgressViewDownloadErrorListener(this);
					 // The progress view is appended last in _login_center. The finish and error
					 // callbacks remove it only while it is still the last child.
					 _login_center.addView(fileview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					 // When the view already reports a finished file for this path, that file is
					 // deleted before start is called.
					 if(fileview.isFinish())
					 {
						 fileview.delete();
					 }
					 fileview.start();
				 }
			}
			else
			{
				/** 无安装包可下载 停止倒计时 按下载失败继续 */
				if(_handler != null)
				{
					// Removing pending message 6 stops the update countdown before the error
					// callback writes the failure row and lets the checks continue.
					_handler.removeMessages(6);
				}
				onLDownloadFileProgressViewDownloadError(null, null);
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	
	private void doCheckUpdate()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// version stays -1 unless the server returns a numeric appversion. A non-numeric
				// value throws in Integer.valueOf, is caught, and is reported as no update.
				int version = -1;
				try 
				{
					if(Global.getInstance().getLeapAppName() != null && !("".equals(Global.getInstance().getLeapAppName())))
					{
						if(Global.getInstance().getUpdateUrl() != null && !("".equals(Global.getInstance().getUpdateUrl())))
						{
							// The RPC endpoint is the update URL followed by the fixed path
							// LEAP/Service/RPC/RPC.DO, queried with the LEAP application name from
							// metadata.
							LEAPServiceClient client = new LEAPServiceClient(Global.getInstance().getUpdateUrl() + "LEAP/Service/RPC/RPC.DO");
							if(client != null)
							{
								client.setServiceName(Global.getInstance().getServiceName());
								EntityBean eb = (EntityBean) client.call("lbcp_getAppVersion", EntityBean.class,Global.getInstance().getLeapAppName());
								if(eb != null)
								{
									if(!("".equals(eb.getString("appversion", ""))))
									{
										version = Integer.valueOf(eb.getString("appversion", ""));
									}
									// _spkName is set on this background thread before the finally
									// block posts message 4. doUpdateApp reads it on the main
									// thread when the update action runs.
									Object apkobj = eb.get("apk", null);
									if(apkobj != null && apkobj instanceof String[])
									{
										String[] array = (String[]) apkobj;
										if(array.length > 0)
										{
											_spkName = array[0];
										}
									}
								}
							}
						}
					}
				} 
				catch (Exception e) 
				{
				}
				finally
				{
					if(_handler != null)
					{
						// Message 4 is sent only for a positive server version above the installed
						// versionCode. With installed version 7, a server value of 9 sends 4,
						// while 7 or -1 sends 5.
						if(version > 0 && version > Global.getInstance().getVersionCode())
						{
							_handler.sendEmptyMessage(4);
						}
						else
						{
							_handler.sendEmptyMessage(5);
						}
					}
				}
			}
		},"testServerConnection").start();
	}
	

	/** 检查版本更新
	 * */
	public LFSystemVerificationResults testCheckUpdate()
	{
		LFSystemVerificationResults ret = null;
		try 
		{
			ret = new LFSystemVerificationResults();
			if(ret != null)
			{
				// Like testServerConnection, this pauses the sequence with a running row; message
				// 4 or 5 from doCheckUpdate replaces it.
				ret.setDoNextTask(false);
				ret.setButtonImage(R.drawable.login_testting_running);
				ret.setTitle("版本信息：");
				ret.setText("检测中....");
			}
		} 
		catch (Exception e) 
		{
			ret = null;
		}
		finally
		{
			doCheckUpdate();
		}
		return ret;
	}
	
	private void initData()
	{
		try 
		{
			// Needs _user from initDBDate and _loginPlugin from initLoginBox, which onCreate runs
			// first. Without a saved user, the plugin receives nulls and zeros.
			String username = null;
			String password = null;
			int lockusername = 0;
			int autologin = 0;
			if(_user != null)
			{
				username = _user.getUserName();
				password = _user.getPassWord();
				lockusername = _user.getLockPassword();
				autologin = _user.getAutoLogin();
			}
			
			// The four checks run in this order. _index indexes this list, and the same list
			// object is handed to the plugin.
			_methodList = new ArrayList<String>();
			if(_methodList != null)
			{
				_methodList.add("testStorageSpace");
				_methodList.add("testLocationNet");
				_methodList.add("testServerConnection");
				_methodList.add("testCheckUpdate");
			}
			
			
			String deviceNumber = getLocalMacAddress();
			
			if(_loginPlugin != null)
			{
				_loginPlugin.setTask(_methodList);
				_loginPlugin.setLoginHandle(this);
				_loginPlugin.setData(deviceNumber,username,password, lockusername, autologin);
			}
			
			/** 显示检测项总数 */
			if(_login_center != null && _methodList != null)
			{
				// Replaces the fixed "0/4" that initTesting wrote with the real list size.
				View v = _login_center.findViewById(1);
				if(v != null && v instanceof LLableView)
				{
					((LLableView)v).setText("总共检测 " + _methodList.size() + " 项");
					((LLableView)v).setEndText("0/" + _methodList.size());
					((LLableView)v).invalidate();
				}
			}
			
			/** 更新设置内的相关参数 */
			if(_setting_body != null)
			{
				// The inputs show Global's URLs as they stand after initDBDate, so saved settings
				// win over manifest metadata.
				View v = _setting_body.findViewById(1);
				if(v != null && v instanceof LInputView)
				{
					((LInputView)v).setText(Global.getInstance().getServerUrl());
				}
				
				v = _setting_body.findViewById(2);
				if(v != null && v instanceof LInputView)
				{
					((LInputView)v).setText(Global.getInstance().getUpdateUrl());
				}
				
				v = _setting_body.findViewById(3);
				if(v != null && v instanceof LLableView)
				{
					((LLableView)v).setText(deviceNumber);
				}
				
				v = _setting_body.findViewById(4);
				if(v != null && v instanceof LLableView)
				{
					// The installed versionName replaces the "v1.0" placeholder set in initUI.
					PackageManager pm = getPackageManager();
					if(pm != null)
					{
						PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
						if(pi != null)
						{
							((LLableView)v).setText(pi.versionName);
						}
					}
				}
			}
			
		}
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	/** 开始测试 */
	private void doTesting()
	{
		if(_handler != null)
		{
			// The first check starts one second after onCreate; later steps wait
			// _taskTimeTimeInterval, 500 ms.
			_handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	/** 测试界面 */
	private void initTesting()
	{
		try 
		{
			if(_login_center != null)
			{
				_login_center.removeAllViews();
				_login_center.setGravity(Gravity.CENTER_HORIZONTAL);
				_login_center.setOrientation(LinearLayout.VERTICAL);
				// Padding and margins are density-scaled: with density 2.0, each side gets 40
				// pixels and the top gets 20.
				_login_center.setPadding((int)(_density * 20),(int)(_density * 10), (int) (_density * 20), 0);
				{
					ImageView img = new ImageView(this);
					if(img != null)
					{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						if(params != null)
						{
							// The top margin equals the top bar height because _login_center is
							// added to the RelativeLayout without a below rule, so it starts at
							// the top under the bar.
							params.setMargins(0, (int)(_top_height * _density), 0, 0);
							img.setLayoutParams(params);
						}
						img.setImageResource(R.drawable.login_testting_system);
						_login_center.addView(img);
					}
				}
				
				{
					LLableView title = new LLableView(this);
					if(title != null)
					{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						if(params != null)
						{
							params.setMargins(0, (int)(40* _density), 0, 0);
							title.setLayoutParams(params);
						}
						// Id 1 lets updateTextCount and initData find this counter label, whose
						// end text holds the done/total count.
						title.setId(1);
						title.setEndText("0/4");
						title.setEndImageVisibility(View.GONE);
						title.setEndWidth(40);
						title.setEndGravity(Gravity.END);
						title.setEndTextVisibility(View.VISIBLE);
						title.setTextColor(Color.parseColor("#363636"));
						title.setTextSize(20);
						title.setBorderVisibility(false, false, false, true);
						title.setStrokeWidth(2.0f);
						_login_center.addView(title);
					}
				}
			}
			
		} 
		catch (Exception e)
		{
		}
		finally
		{
		}
	}
	
	private void initUI()
	{
		try 
		{
			/** 获取当前像素比例 */
			_density = FrameworkManager.getInstance().getDensity();
			// Every pixel size below multiplies a dp value by _density, which was read just above
			// from the value initGloble stored.
			_view	= new LinearLayout(this);
			if(_view != null)
			{
				_view.setBackgroundColor(Color.WHITE);
				_pager = new LViewPager(this);
				if(_pager != null)
				{
					/** 初始化登陆界面 */
					{
						_login_body = new RelativeLayout(this);
						if(_login_body != null)
						{
							/** 上部背景按钮图片 */
							{
								LinearLayout body_top = new LinearLayout(this);
								if(body_top != null)
								{
									RelativeLayout.LayoutParams reparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int) (_top_height * _density));
									if(reparams != null)
									{
										reparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
										body_top.setLayoutParams(reparams);
									}
									
									
									/** 上面的标题区 */
									{
										LinearLayout title = new LinearLayout(this);
										if(title != null)
										{
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.FILL_PARENT);
											if(params != null)
											{
												// The weight-1 title takes the spare width, so the
												// square settings button (as wide as the bar is
												// tall) sits at the right end.
												params.weight = 1;
												title.setLayoutParams(params);
											}
											body_top.addView(title);
										}
									}
									
									/** 设置按钮 */
									{
										LinearLayout setbtn = new LinearLayout(this);
										if(setbtn != null)
										{
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(_top_height * _density),ViewGroup.LayoutParams.FILL_PARENT);
											if(params != null)
											{
												setbtn.setLayoutParams(params);
											}
											setbtn.setGravity(Gravity.CENTER);
											// Id 10 is what regEvent and onClick use to open the
											// settings page.
											setbtn.setId(10);
											{
												ImageView setimg = new ImageView(this);
												if(setimg != null)
												{
													setimg.setImageResource(R.drawable.quarador_set);
													setbtn.addView(setimg);
												}
											}
											body_top.addView(setbtn);
										}
									}
									
									_login_body.addView(body_top);
								}
							}
							
							/** 中心部分逻辑 */
							{
								_login_center = new LinearLayout(this);
								if(_login_center != null)
								{
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
									if(params != null)
									{
										_login_center.setLayoutParams(params);
									}
									_login_body.addView(_login_center);
								}
							}
							
						}
						// The login body is added first, making it page 0.
						_pager.addItem(_login_body);
						
					}
					
					/** 初始化设置界面 */
					{
						LContainerView container = new LContainerView(this);
						if(container != null)
						{
							
							/** 设置标题 */
							{
								LinearLayout setting_title = container.getTitleLayout();
								if(setting_title != null)
								{
									setting_title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int) (45* _density)));
									setting_title.setOrientation(LinearLayout.HORIZONTAL);
									setting_title.setGravity(Gravity.CENTER);
									{
										TextView titletv = new TextView(this);
										if(titletv != null)
										{
											titletv.setTextSize(20);
											titletv.setTextColor(Color.parseColor("#003a6c"));
											titletv.setText("设置");
											setting_title.addView(titletv);
										}
									}
								}
							}
							/** 设置内容 */
							{
								_setting_body = container.getBodyLayout();
								if(_setting_body != null)
								{
									_setting_body.setOrientation(LinearLayout.VERTICAL);
									_setting_body.setBackgroundColor(Color.WHITE);
									_setting_body.setPadding((int)(10 * _density), (int)(30* _density), (int)(10 * _density), 0);
									{
										LInputView url = new LInputView(this);
										if(url != null)
										{
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
											if(params != null)
											{
												params.setMargins(0, (int)(10* _density), 0, (int)(10* _density));
												url.setLayoutParams(params);
											}
											// Ids 1 to 4 and 6 on this page are what initData,
											// saveSetting and regEvent look up.
											url.setId(1);
											url.setTitleGravity(Gravity.TOP | Gravity.END);
											url.setBorderVisibility(false, false, false, true);
											url.setEndImageVisibility(View.GONE);
											url.setSingleLine();
											url.setTitleText("支撑平台：");
											_setting_body.addView(url);
										}
									}
									{
										LInputView updateurl = new LInputView(this);
										if(updateurl != null)
										{
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
											if(params != null)
											{
												params.setMargins(0, (int)(10* _density), 0, (int)(10* _density));
												updateurl.setLayoutParams(params);
											}
											updateurl.setId(2);
											updateurl.setTitleGravity(Gravity.TOP | Gravity.END);
											updateurl.setBorderVisibility(false, false, false, true);
											updateurl.setEndImageVisibility(View.GONE);
											updateurl.setSingleLine();
											updateurl.setTitleText("升级平台：");
											_setting_body.addView(updateurl);
										}
									}
									{
										LLableView version = new LLableView(this);
										if(version != null)
										{
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
											if(params != null)
											{
												params.setMargins(0, (int)(10* _density), 0, (int)(10* _density));
												version.setLayoutParams(params);
											}
											version.setId(4);
											version.setTitleGravity(Gravity.TOP | Gravity.END);
											version.setBorderVisibility(false, false, false, true);
											version.setEndImageVisibility(View.GONE);
											version.setTitleText("当前版本：");
											version.setText("v1.0");
											_setting_body.addView(version);
										}
									}
									{
										LLableView device = new LLableView(this);
										if(device != null)
										{
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
											if(params != null)
											{
												params.setMargins(0, (int)(10* _density), 0, (int)(10* _density));
												device.setLayoutParams(params);
											}
											device.setId(3);
											device.setTitleGravity(Gravity.TOP | Gravity.END);
											device.setBorderVisibility(false, false, false, true);
											device.setEndImageVisibility(View.GONE);
											device.setTitleText("设备号：");
											_setting_body.addView(device);
										}
									}
									
									{
										LPopButtonGroupView btn = new LPopButtonGroupView(this);
										if(btn != null)
										{
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
											if(params != null)
											{
												params.setMargins(0, (int)(35* _density), 0, 0);
												btn.setLayoutParams(params);
											}
											btn.setId(6);
											// Button id 1 is the one onLPopButtonGroupViewClick
											// acts on: it saves and returns to page 0.
											btn.addButtonView(1,"确  定");
											_setting_body.addView(btn);
										}
									}
								}
							}
							// The settings container becomes page 1.
							_pager.addItem(container);
						}
					}
					
					_view.addView(_pager,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				}	
				
				setContentView(_view);
			}
			// regEvent runs after the views exist, so findViewById can reach ids 10 and 6; it also
			// creates _handler.
			regEvent(true);
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	private void saveSetting()
	{
		try 
		{
			LoginSettingInfo info = null;
			if(_setting_body != null)
			{
				// Only one settings row is kept. The first row returned is reused and any others
				// are deleted; when the table is empty, a new row with a 32-character hex UUID id
				// is created.
				QueryBuilder<LoginSettingInfo,?> query = LDBHelper.getQueryBuilder(this, LoginSettingInfo.class);
				if(query != null)
				{
					List<LoginSettingInfo> list = LDBHelper.query(this, LoginSettingInfo.class, query.prepare());
					if(list != null && list.size() > 0)
					{
						info = list.get(0);
						for(int i = 1;i < list.size();i++)
						{
							LDBHelper.delete(this, LoginSettingInfo.class, list.get(i));
						}
					}
					if(info == null)
					{
						info = new LoginSettingInfo();
						if(info != null)
						{
							info.setId(UUID.randomUUID().toString().replaceAll("-", ""));
						}
					}
					if(info != null)
					{
						View v = _setting_body.findViewById(1);
						if(v != null && v instanceof LInputView)
						{
							// An empty server URL shows a toast and returns without saving, though
							// onLPopButtonGroupViewClick still switches back to page 0. The update
							// URL may be empty.
							if(((LInputView)v).getText().length() <= 0)
							{
								Toast.makeText(this, "请输入支撑平台地址", Toast.LENGTH_SHORT).show();
								return;
							}
							info.setServerUrl(((LInputView)v).getText().toString());
						}
						v = _setting_body.findViewById(2);
						if(v != null && v instanceof LInputView)
						{
							info.setUpdateUrl(((LInputView)v).getText().toString());
						}
						
						info.setCreattime(new Date());
						LDBHelper.createOrUpdate(this, LoginSettingInfo.class, info);
						/** 更新全局 */
						Global.getInstance().setServerUrl(info.getServerUrl());
						Global.getInstance().setUpdateUrl(info.getUpdateUrl());
						
						Global.getInstance().clean();
					}
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	private void initDBDate()
	{
		try 
		{
			
			{
				// Tables are created before any query. The newest LoginUserInfo by creattime
				// becomes _user, and saveUserData keeps that current by stamping creattime on each
				// save.
				LDBHelper.createTable(this, LoginUserInfo.class);
				LDBHelper.createTable(this, LoginSettingInfo.class);
				LDBHelper.createTable(this, LoginLog.class);
				
				/** 获取在登陆表内最后一个成功登陆的信息 */
				{
					QueryBuilder<LoginUserInfo,?> userquery = LDBHelper.getQueryBuilder(this, LoginUserInfo.class);
					if(userquery != null)
					{
						userquery.orderBy("creattime", false);
						List<LoginUserInfo> userlist = LDBHelper.query(this, LoginUserInfo.class, userquery.prepare());
						if(userlist != null && userlist.size() > 0)
						{
							_user = userlist.get(0);
						}
					}
				}
			}
			
			// A saved settings row overrides the manifest URLs that initGloble wrote, so this must
			// run after initGloble.
			LoginSettingInfo setting  = null;
			QueryBuilder<LoginSettingInfo,?> query = LDBHelper.getQueryBuilder(this, LoginSettingInfo.class);
			if(query != null)
			{
				List<LoginSettingInfo> list = LDBHelper.query(this, LoginSettingInfo.class, query.prepare());
				if(list != null && list.size() > 0)
				{
					setting = list.get(0);
					if(setting != null)
					{
						Global.getInstance().setServerUrl(setting.getServerUrl());
						Global.getInstance().setUpdateUrl(setting.getUpdateUrl());
					}
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		/**	屏幕操作 */
		initScreen();
		
		super.onCreate(savedInstanceState);
		// _index restarts at 0 for each new instance. The calls below depend on their order:
		// initGloble stores the density that initUI reads; initUI builds the views and _handler;
		// initTesting fills _login_center; initDBDate loads _user and settings; initData wires up
		// the plugin; and doTesting schedules the first check.
		_index = 0;
		/** 全局变量初始化 */
		initGloble();
		/** 初始化UI */
		initUI();
		/** !!!! 初始化登陆插件 */
		initLoginBox();
		/** 初始化一个空的测试界面 */
		initTesting();
		/** 初始化数据库 数据 */
		initDBDate();
		/** 初始化已接收到的数据 */
		initData();
		/** 开始测试 */
		doTesting();
	}
	
	@Override
	protected void onDestroy()
	{
		/** 回收事件 */
		regEvent(false);
		
		// The plugin is destroyed first, before the views that may hold it are released.
		if(_loginPlugin != null)
		{
			_loginPlugin.OnDestroy();
			_loginPlugin = null;
		}
		
		_view 				=	   null;
		_pager 				=	   null;
		_login_body			=      null;
		_login_center		=	   null;
		_setting_body		=	   null;
		if(_methodList != null)
		{
			_methodList.clear();
			_methodList = null;
		}
		_user				=	null;
		_spkName			= 	null;
		
		/** 回收线程事件 */
		if(_handler != null)
		{
			_handler.removeCallbacksAndMessages(null);
		}
		_handler			=	   null;
		
		super.onDestroy();
	}
	
	@Override
	public void setTaskRunEnable(boolean canrun)
	{
		// false stops addTask and updateTask from advancing _index and posting message 0. The
		// click handler clears the flag, and the download callbacks set it again.
		_canrun = canrun;
	}

	@Override
	public void onLPopButtonGroupViewClick(View view, View eventView) 
	{
		try 
		{
			if(eventView != null)
			{
				if(1 == eventView.getId())
				{
					/** 确定 */
					saveSetting();
					moveTo(0);
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}

	@Override
	public void onClick(View v) {
		
		try 
		{
			if(v != null)
			{
				if(10  == v.getId())
				{
					/** 设置界面 */
					moveTo(1);
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	@Override
	public void addTask(LFSystemVerificationResults result) {
		
		try 
		{
			// Appends a row for a check and stores the result as its tag, so a later click can
			// find the function to call. The counter uses _index + 1, the position of the check
			// being shown, so the first check shows "1/4".
			if(result != null && _login_center != null)
			{
				{
					LLableView lable = new LLableView(this);
					if(lable != null)
					{
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						if(params != null)
						{
							params.setMargins(0, (int)(20* _density), 0, 0);
							lable.setLayoutParams(params);
						}
						
						lable.setTag(result);
						
						lable.setTextSize(16);
						lable.setTitleWidth(100);
						lable.setBorderVisibility(false, false, false, false);
						lable.setTitleGravity(Gravity.TOP | Gravity.END);
						lable.setTextColor(Color.parseColor("#363636"));
						lable.setTitleText(result.getTitle());
						lable.setText(result.getText());
						lable.setEndImageVisibility(View.VISIBLE);
						lable.setEndImage(result.getButtonImage());
						_login_center.addView(lable);
					}
				}
				/** 更新 0 / 4 */
				updateTextCount((_index + 1) + "/" + _methodList.size());
				/** 用来实现轮询的开启 停止 */
				if(_canrun && result.getDoNextTask() && _handler != null)
				{
					// _index moves forward only when both the run flag and the result allow it.
					// The next check then runs through message 0 after _taskTimeTimeInterval, 500
					// ms.
					_index += 1;
					_handler.sendEmptyMessageDelayed(0, _taskTimeTimeInterval);
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	@Override
	public void addTaskView(View view) {
		
		try 
		{
			// Lets the plugin append its own view, which then becomes the last child that
			// updateTask works on.
			if(view != null && _login_center != null)
			{
				_login_center.addView(view);
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}

	@Override
	public void updateTask(LFSystemVerificationResults result) {
		try 
		{
			// Precondition: the last child of _login_center is an LLableView row. Otherwise the
			// cast throws, the catch swallows it, and neither the row update nor the next-task
			// step runs.
			if(result != null && _login_center != null)
			{
				/** 获取当前最后一个控件  对其更新 */
				if(_login_center.getChildAt(_login_center.getChildCount()-1) != null)
				{
					LLableView lable = (LLableView) _login_center.getChildAt(_login_center.getChildCount()-1);
					if(lable != null)
					{
						lable.setTag(result);
						lable.setTitleText(result.getTitle());
						lable.setText(result.getText());
						// The end area shows one thing, in priority order: a non-zero image
						// resource, else non-empty end text with its width, else nothing. A result
						// with button image 0 and end text "点击更新" therefore shows the text.
						if(result.getButtonImage() != 0)
						{
							/** 状态 */
							lable.setEndImageVisibility(View.VISIBLE);
							lable.setEndTextVisibility(View.GONE);
							lable.setEndImage(result.getButtonImage());
						}
						else if(result.getEndText() != null && !("".equals(result.getEndText())))
						{
							lable.setEndImageVisibility(View.GONE);
							lable.setEndTextVisibility(View.VISIBLE);
							lable.setEndGravity(Gravity.END);
							lable.setEndText(result.getEndText());
							lable.setEndWidth(result.getEndTextWidth());
						}
						else
						{
							/** 无状态图片 不再显示检测中 */
							lable.setEndImageVisibility(View.GONE);
						}
						
						// Only a clickable result attaches the click listener, which
						// onLLableViewButtonClick uses to run getClickFunctionName.
						if(result.getClickEnable())
						{
							lable.setOnLLableViewButtonClickListener(this);
						}
						lable.invalidate();
					}
				}
				/** 用来实现轮询的开启 停止 遇到事件直接 让用户点击 手动启动 之后再开始 */
				if(_canrun && result.getDoNextTask() && _handler != null)
				{
					_index += 1;
					_handler.sendEmptyMessageDelayed(0, _taskTimeTimeInterval);
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}

	@Override
	public void writeLoginLog(String userName,int loginState,String description)
	{
		try 
		{
			// A null or empty user name writes no entry, but old entries are still pruned.
			if(userName != null && !("".equals(userName)))
			{
				LoginLog log = new LoginLog();
				if(log != null)
				{
					log.setId(UUID.randomUUID().toString().replaceAll("-", ""));
					log.setUserName(userName);
					log.setLoginState(loginState);
					log.setDescription(description);
					log.setCreattime(new Date());
					LDBHelper.create(this, LoginLog.class, log);
				}
			}
			
			/** 清除两个月前的日志 */
			{
				Calendar c = Calendar.getInstance();
				if(c != null)
				{
					c.setTime(new Date());
					// Entries with creattime at or before this point, two calendar months back
					// from now, are deleted.
					c.add(Calendar.MONTH, -2);
					QueryBuilder<LoginLog,?> query = LDBHelper.getQueryBuilder(this,LoginLog.class);
					if(query != null)
					{
						query.where().le("creattime", c.getTime());
						List<LoginLog> list = LDBHelper.query(this, LoginLog.class, query.prepare());
						LDBHelper.delete(this, LoginLog.class, list);
					}
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
	
	@Override
	public void saveUserData(String username , String password ,int lockpassword , int autoLogin)
	{
		try 
		{
			LoginUserInfo info = null;
			// Both name and password must be non-empty, or nothing is saved. Rows for the same
			// userName are read newest first; the newest is reused and the rest are deleted, so
			// each user name keeps one row.
			if(username != null && !("".equals(username)) && password != null && !("".equals(password)))
			{
				QueryBuilder<LoginUserInfo,?> query = LDBHelper.getQueryBuilder(this, LoginUserInfo.class);
				if(query != null)
				{
					query.where().eq("userName", username);
					query.orderBy("creattime", false);
					
					List<LoginUserInfo> list = LDBHelper.query(this, LoginUserInfo.class, query.prepare());
					if(list != null && list.size() > 0)
					{
						info = list.get(0);
						for(int i = 1;i < list.size();i++)
						{
							LDBHelper.delete(this, LoginUserInfo.class, list.get(i));
						}
					}
				}
				
				if(info == null)
				{
					info = new LoginUserInfo();
					if(info != null)
					{
						info.setId(UUID.randomUUID().toString().replaceAll("-", ""));
					}
				}
				if(info != null)
				{
					info.setUserName(username);
					info.setPassWord(password);
					info.setAutoLogin(autoLogin);
					info.setLockPassword(lockpassword);
					// The new creattime makes this user the one initDBDate loads on the next
					// start.
					info.setCreattime(new Date());
					LDBHelper.createOrUpdate(this, LoginUserInfo.class, info);
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		try 
		{
			if(msg != null)
			{
				// Message codes: 0 runs the next check, 1 means the server is reachable, 2 means
				// the server failed or a retry tick ended, 3 shows the retry countdown, 4 means a
				// newer version was found, 5 means no newer version, and 6 is an update countdown
				// tick. Returning false lets the Handler's own handleMessage run too.
				if(msg.what == 0)
				{
					doNewTask();
				}
				else if(1 == msg.what)
				{
					LFSystemVerificationResults result = new LFSystemVerificationResults();
					if(result != null)
					{
						result.setDoNextTask(true);
						result.setTitle("服务状态：");
						result.setText("正常");
						updateTask(result);
					}
				}
				else if(2 == msg.what)
				{
					/** 网络连接失败 重试5次 每次等待时间加倍 之后提示用户... */
					if(_handler != null)
					{
						// Message 2 both reports a failure and ends each countdown second.
						// Starting from _time 5 and _waitTime 5, codes 3 and 2 alternate each
						// second, showing 5 down to 1; at 0 the wait doubles to 10 and the server
						// is tried again. Waits run 5, 10, 20, 40 and 80 seconds, and a failure
						// once _currentTimes reaches 6 resets the counters and shows the error
						// row.
						if(_currentTimes <= 5)
						{
							if(_time <= 0)
							{
								_currentTimes += 1;
								_waitTime = _waitTime * 2;
								_time = _waitTime;
								
								LFSystemVerificationResults result = new LFSystemVerificationResults();
								if(result != null)
								{
									result.setDoNextTask(false);
									result.setButtonImage(R.drawable.login_testting_running);
									result.setTitle("服务状态：");
									result.setText("检测中....");
									updateTask(result);
								}
								
								doServerConnection();
							}
							else
							{
								_handler.sendEmptyMessage(3);
							}
						}
						else
						{
							// Resetting to 1, 5 and 5 means a later message 2 starts a fresh
							// cycle. The error row keeps doNextTask false, so the checks stop
							// here.
							_currentTimes = 1;
							_waitTime = 5;
							_time = 5;
							
							LFSystemVerificationResults result = new LFSystemVerificationResults();
							if(result != null)
							{
								result.setDoNextTask(false);
								result.setButtonImage(R.drawable.login_testting_problem);
								result.setTitle("服务状态：");
								result.setText("服务连接异常");
								updateTask(result);
							}
						}
					}
				}
				else if (3 == msg.what)	//每秒提示
				{
					LFSystemVerificationResults result = new LFSystemVerificationResults();
					if(result != null)
					{
						result.setDoNextTask(false);
						result.setButtonImage(R.drawable.login_testting_problem);
						result.setTitle("服务状态：");
						result.setText(_time + " 秒后重试");
						updateTask(result);
					}
					// _time drops by one each second. Message 2, sent after 1000 ms, either
					// repeats this display or, at 0, retries the connection.
					_time -= 1;
					_handler.sendEmptyMessageDelayed(2, 1000);
				}
				else if(4 == msg.what)
				{
					// _time is reset to 5 because the server retries may have left it at a doubled
					// wait. Message 6 then counts it down each second.
					_time = 5;
					LFSystemVerificationResults result = new LFSystemVerificationResults();
					if(result != null)
					{
						result.setDoNextTask(false);
						result.setTitle("版本信息：");
						result.setText("发现新版本");
						result.setButtonImage(0);
						result.setEndTextWidth(80);
						result.setEndText("点击更新");
						result.setClickEnable(true);	//可以点击
						result.setClickFunctionName("doUpdateApp");	//点击事件
						updateTask(result);
					}
					_handler.sendEmptyMessage(6);
				}
				else if(5 == msg.what)
				{
					LFSystemVerificationResults result = new LFSystemVerificationResults();
					if(result != null)
					{
						// doNextTask true advances past the update check. With four checks, the
						// next message 0 finds the list finished and shows the plugin.
						result.setDoNextTask(true);
						result.setTitle("版本信息：");
						result.setText("暂无新版本");
						updateTask(result);
					}
				}
				else if(6 == msg.what)
				{
					/** 发现新版本 倒计时结束后不自动更新 继续下一项 */
					if(_time <= 0)
					{
						// At 0, the row turns to "未更新" with a problem icon and the checks
						// continue; the countdown shows 5 down to 1 before reaching this branch.
						LFSystemVerificationResults result = new LFSystemVerificationResults();
						if(result != null)
						{
							result.setDoNextTask(true);
							result.setButtonImage(R.drawable.login_testting_problem);
							result.setTitle("版本信息：");
							result.setText("未更新 ");
							
							result.setClickEnable(false);
							updateTask(result);
						}
					}
					else
					{
						LFSystemVerificationResults result = new LFSystemVerificationResults();
						if(result != null)
						{
							result.setDoNextTask(false);
							result.setTitle("版本信息：");
							result.setText("发现新版本 " + _time + " 秒");
							result.setButtonImage(0);
							result.setEndTextWidth(80);
							result.setEndText("点击更新");
							result.setClickEnable(true);	//可以点击
							result.setClickFunctionName("doUpdateApp");	//点击事件
							updateTask(result);
						}
						// Each tick shows the remaining seconds and schedules the next tick after
						// 1000 ms.
						_time -= 1;
						_handler.sendEmptyMessageDelayed(6, 1000);
					}
				}
			}
		} 
		catch (Exception e)
		{
		}
		finally
		{
		}
		return false;
	}

	@Override
	public void onLLableViewButtonClick(View v) 
	{
		try 
		{
			/** 关闭任务轮询模式 */
			setTaskRunEnable(false);
			// With _canrun false, no result can advance the checks while the click action runs.
			// _time 0 ends the update countdown at its next tick, which does not reschedule.
			_time = 0;
			
			if(v != null)
			{
				if(v instanceof LLableView)
				{
					((LLableView)v).setEndImageVisibility(View.VISIBLE);
					((LLableView)v).setEndImage(R.drawable.login_testting_running);
					((LLableView)v).setText("下载中，请稍候....");
					((LLableView)v).invalidate();
				}
				/** 当前控件内有事件需要执行 */
				if(v.getTag() != null && v.getTag() instanceof LFSystemVerificationResults)
				{
					LFSystemVerificationResults result = (LFSystemVerificationResults) v.getTag();
					if(result != null)
					{
						if(result.getClickEnable())
						{
							Method method = null;
							// The function name from the row's tag is looked up on the activity
							// first, then on the plugin, under the same public, parameterless rule
							// as doNewTask.
							if(hasMethod(getClass(),result.getClickFunctionName()))
							{
								method = getClass().getMethod(result.getClickFunctionName());
								if(method != null)
								{
									method.invoke(this);
								}
							}
							else
							{
								if(_loginPlugin != null)
								{
									if(hasMethod(_loginPlugin.getClass(),result.getClickFunctionName()))
									{
										method = _loginPlugin.getClass().getMethod(result.getClickFunctionName());
										if(method != null)
										{
											method.invoke(_loginPlugin);
										}
									}
								}
							}
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}

	/** 判断下载的安装包是否为本应用且与本应用签名一致 */
	private boolean isUpdatePackage(String filepath)
	{
		try 
		{
			PackageManager pm = getPackageManager();
			if(pm == null)
			{
				return false;
			}
			// The archive is accepted only when it can be read, has a non-empty signature list,
			// carries this app's package name, and has signatures equal to the installed ones
			// element by element. Any failure returns false.
			PackageInfo archive = pm.getPackageArchiveInfo(filepath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(archive == null || installed == null || archive.signatures == null || installed.signatures == null || archive.signatures.length == 0)
			{
				return false;
			}
			if(!getPackageName().equals(archive.packageName))
			{
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} 
		catch (Exception e) 
		{
			return false;
		}
	}

	@Override
	public void onLDownloadFileProgressViewDownloadFinish(View v, String filepath) 
	{
		try 
		{
			/** 加载 APK进行安装 */
			if(filepath != null && !"".equals(filepath))
			{
				// A file that fails the check is deleted and handled as a download error.
				if(!isUpdatePackage(filepath))
				{
					new File(filepath).delete();
					onLDownloadFileProgressViewDownloadError(v, filepath);
					return;
				}
				Intent intent = new Intent();
				if(intent != null)
				{
					intent.setAction(android.content.Intent.ACTION_VIEW);  
					// ACTION_VIEW with the package archive MIME type hands the file to the system
					// installer, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
					intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");  
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(intent); 
				}
			}
			/** 进入完成状态 */
			if(_login_center != null)
			{
				// The progress view must be removed before updateTask, which rewrites whatever is
				// last in _login_center, so that the version row is last again.
				View view = _login_center.getChildAt(_login_center.getChildCount()-1);
				if(view != null && view instanceof LDownloadFileProgressView)
				{
					_login_center.removeView(view);
				}
			}
			/** 恢复正常状态 */
			setTaskRunEnable(true);
			
			LFSystemVerificationResults result = new LFSystemVerificationResults();
			if(result != null)
			{
				// doNextTask true, with _canrun restored, moves on past the update check, which is
				// the last one in the list.
				result.setDoNextTask(true);
				result.setTitle("版本信息：");
				result.setText("下载完成");
				updateTask(result);
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}

	@Override
	public void onLDownloadFileProgressViewDownloadError(View v, String filepath) {
		
		try 
		{
			/** 删除 界面状态 */
			if(_login_center != null)
			{
				// The same cleanup as a finished download. This is also reached from doUpdateApp
				// with null arguments when nothing can be downloaded.
				View view = _login_center.getChildAt(_login_center.getChildCount()-1);
				if(view != null && view instanceof LDownloadFileProgressView)
				{
					_login_center.removeView(view);
				}
			}
			/** 恢复正常状态 */
			setTaskRunEnable(true);
			
			LFSystemVerificationResults result = new LFSystemVerificationResults();
			if(result != null)
			{
				// The failure row still lets the checks continue, so a missing or failed update
				// does not stop the move to the login plugin.
				result.setDoNextTask(true);
				result.setButtonImage(R.drawable.login_testting_problem);
				result.setTitle("版本信息：");
				result.setText("下载失败");
				updateTask(result);
			}
		} 
		catch (Exception e) 
		{
		}
		finally
		{
		}
	}
}
