/*
 * Serves as the app-wide hub for a layered form UI, a set of named RPC clients, a broadcast
 * message bus and a small local database of settings, caches, code tables and login records. One
 * shared instance is reached through getInstance: it is the object the system creates if onCreate
 * ran first, or one built with new on demand. Forms live in a list and are found by their level,
 * not their list position; showing a form at a level destroys the consecutive levels above it.
 * File and device calls each build a short-lived FileManager or DeviceHelper, call it once and
 * destroy it, and every FileManager gets the same lazily created _lastmodifyList. Style fields
 * such as margins, fonts, colours and switch-button sizes are only stored here and handed out
 * through plain getters and setters.
 */
package com.quarador.android;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Service.LEAPServiceClient;
import com.quarador.android.database.LDBHelper;
import com.quarador.android.database.table.LCodeType;
import com.quarador.android.database.table.LCodeValue;
import com.quarador.android.database.table.LoginUserInfo;
import com.quarador.android.database.table.MarkCache;
import com.quarador.android.database.table.configTable;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public class FrameworkManager extends Application{
	/**
	 * Set by onCreate or lazily by getInstance, and cleared by onDestroy, so the next getInstance
	 * after onDestroy builds a fresh object.
	 */
	private static FrameworkManager _instance = null;
	
	/**
	 * Created by the first addClient that passes the blank checks and keyed by the caller's tag.
	 * Both getClient overloads look names up as tags, so the default client is found only when
	 * some client was added under a tag equal to _defaultServiceName.
	 */
	private Hashtable<String, LEAPServiceClient> _clientHash = null;
	/**
	 * Forms can be added out of level order, so every lookup scans for a matching getLevel().
	 * getForm scans from the start, while moveForm, closeForm and setFormVisibleType scan from the
	 * end and act on the last-added form with that level.
	 */
	private List<Form> _formList = null;
	/**
	 * Kept free of duplicates by identity in addILSMsgListener, and called in insertion order by
	 * LSMsgCall.
	 */
	private List<ILSMsgListener> _listeners = null;
	
	private float _density = 0;
	private int _winwidth = 0;
	private int _winheight = 0;
	
	private StringManager _stringManager = null;
	private String appdir = null;
	private AbsoluteLayout _mainLayout = null;
	
	private int _formLeft = 0;
	private int _formTop = 0;
	private int _formRight = 0;
	private int _formBottom = 0;
	private boolean _formShowleftborder = false;
	private int _formTitleDoc = 2;
	private int _formSwitchButtonTextColor = Color.parseColor("#666666");
	private int _formSwitchButtonTextSelectedColor = Color.parseColor("#1752a4");
	private float _formSwitchButtonTextFontSize = 22;
	private Typeface _formSwitchButtonTextTypeface = null;
	private int _formSwitchButtonHWidth = 180;
	private int _formSwitchButtonHHeight = 60;
	private int _formSwitchButtonVWidth = 60;
	private int _formSwitchButtonVHeight = 180;
	private float _formTitleTextFontSize = 28;
	private Typeface _formTitleTextTypeface = null;
	private int _formTitleTextColor = Color.parseColor("#eb7e00");
	private int _formTitleHeight = 0;
	private int _formTitleMinHeight = 60;
	private int _formTitleTagWidth = 5;
	private int _formTitleTagHeight = 30;
	private int _formTitleCloseButtonWidth = 60;
	private int _formTitleCloseButtonHeight = 50;
	private float _formTitleCloseButtonTextFontSize = 22;
	private Typeface _formTitleCloseButtonTextTypeface = null;
	/**
	 * The same list object is passed to every FileManager built by the file methods, so anything a
	 * FileManager records in it is still there for later calls, even though each FileManager is
	 * discarded.
	 */
	private ArrayList<FileAttribute> _lastmodifyList = null;
	private int _pdfViewPriority = 1;
	
	/**
	 * Only stored and returned by setNormalExit and getNormalExit.
	 */
	private boolean isNormalExit = false;
	
	/**
	 * Used as the lookup key by the no-argument getClient.
	 */
	private String _defaultServiceName = "leap";
	
	//default constructor
	/**
	 * default constructor
	 * */
	public FrameworkManager()
	{
		// Field initialisers have already set these fields to null, so each branch runs. The lists
		// therefore exist from construction on, which getForm, initForm and isPopForm depend on
		// because they read _formList without a null check.
		if(_stringManager==null)
		{
			_stringManager = new StringManager();
		}
		
		if(_formList==null)
		{
			_formList = new ArrayList<Form>();
		}
		
		if(_listeners==null)
		{
			_listeners = new ArrayList<ILSMsgListener>();
		}
	}
	
	//默认的服务名
	/***
	 * 默认的服务名
	 * @param serviceName 服务名
	 * **/
	public void setDefaultServiceName(String serviceName)
	{
		_defaultServiceName = serviceName;
	}
	
	//清空客户端链接信息
	public void restClient()
	{
		// Only empties the table and keeps it non-null, so a later addClient refills the same
		// Hashtable.
		try {
			if(_clientHash!=null)
			{
				_clientHash.clear();
			}
		} catch (Exception e) {
		}
	}
	
	//添加服务链接
	public void addClient(String tag, String serviceName, String serverUrl)
	{
		try {
			// A null or whitespace-only tag, service name or URL makes the call a silent no-op.
			if(tag==null||"".equals(tag.trim()))
			{
				return;
			}
			
			if(serviceName==null||"".equals(serviceName.trim()))
			{
				return;
			}
			
			if(serverUrl==null||"".equals(serverUrl.trim()))
			{
				return;
			}
			
			if(_clientHash==null)
			{
				_clientHash = new Hashtable<String, LEAPServiceClient>();
			}
			
			if(_clientHash!=null)
			{
				// An existing tag is never replaced: adding the same tag again with a different
				// URL or service name keeps the first client. Call restClient first to rebind a
				// tag.
				LEAPServiceClient c = _clientHash.get(tag);
				if(c==null)
				{
					// The endpoint is plain string concatenation, so serverUrl needs its trailing
					// slash. A base ending in "/app/" yields ".../app/LEAP/Service/RPC/RPC.DO",
					// while a base ending in "/app" would yield ".../appLEAP/Service/RPC/RPC.DO".
					c = new LEAPServiceClient(serverUrl + "LEAP/Service/RPC/RPC.DO", true);
					if(c!=null)
					{
						c.setServiceName(serviceName);
						_clientHash.put(tag, c);
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	//获取默认的服务链接
	public LEAPServiceClient getClient()
	{
		if(_clientHash==null)
		{
			return null;
		}
		
		// A null or blank default name returns null rather than looking up an empty key.
		if(_defaultServiceName==null||"".equals(_defaultServiceName.trim()))
		{
			return null;
		}
		
		return _clientHash.get(_defaultServiceName);
	}
	
	//获取指定名称的服务链接
	public LEAPServiceClient getClient(String serviceName)
	{
		if(_clientHash==null)
		{
			return null;
		}
		
		// The argument is matched against the tags given to addClient, not against the serviceName
		// set on each client.
		if(serviceName==null||"".equals(serviceName.trim()))
		{
			return null;
		}
		
		return _clientHash.get(serviceName);
	}
	
	//设置是否正常退出
	/**
	 * 设置是否正常退出
	 * */
	public void setNormalExit(boolean isNormal)
	{
		isNormalExit = isNormal;
	}
	
	//获取是否正常退出
	/**
	 * 获取是否正常退出
	 * */
	public boolean getNormalExit()
	{
		return isNormalExit;
	}
	
	//获取主布局
	/**
	 * 获取主布局
	 * */
	public AbsoluteLayout getMainLayout()
	{
		return _mainLayout;
	}
	
	//设置界面的主布局
	/**
	 * 设置界面的主布局*/
	public void setMainLayout(AbsoluteLayout ml)
	{
		_mainLayout = ml;
		// This object is made with new, so it takes the app's context here for the database calls that pass this.
		if(ml!=null && getBaseContext()==null) attachBaseContext(ml.getContext().getApplicationContext());
	}
	
	//获取pdf预览方式的优先级
	/**
	 * 获取pdf预览方式的优先级
	 * */
	public int getPdfViewPriority()
	{
		return _pdfViewPriority;
	}
	
	//设置pdf预览方式的优先级
	/**
	 * 设置pdf预览方式的优先级
	 * */
	public void setPdfViewPriority(int pdfViewPriority)
	{
		_pdfViewPriority = pdfViewPriority;
	}
	
	//资源释放
	protected void onDestroy() 
	{
		//释放相关资源
		destroyAllForm();
		// Application defines no onDestroy callback, so this runs only when code calls it. Forms
		// are destroyed while _formList still exists, and the fields are nulled afterwards. After
		// this call, getForm, initForm and isPopForm must not be used on this object, because they
		// read _formList unchecked.
		if(_lastmodifyList!=null)
		{
			_lastmodifyList.clear();
			_lastmodifyList = null;
		}
		
		_formList = null;
		_listeners = null;
		_stringManager = null;
		_instance = null;
	}
	
	public String getAppdir() {
		return appdir;
	}

	public void setAppdir(String appdir) {
		this.appdir = appdir;
	}

	public float getDensity() {
		return _density;
	}

	public void setDensity(float density) {
		_density = density;
	}

	public int getWinwidth() {
		return _winwidth;
	}

	public void setWinwidth(int _winwidth) {
		this._winwidth = _winwidth;
	}

	public int getWinheight() {
		return _winheight;
	}

	public void setWinheight(int _winheight) {
		this._winheight = _winheight;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();
		//调用本实例的目的是为了对本实例进行初始化
		if(_instance==null) _instance = this;
	}
	
	//当前实例
	public static FrameworkManager getInstance()
	{
		// Not synchronized. An object built here with new has no base context of its own until
		// setMainLayout attaches one.
		if(_instance==null)
		{
			_instance = new FrameworkManager();
		}
		
		return _instance;
	}

	//获取指定层次的Form实体
	public Form getForm(int level)
	{
		// Returns the first form in list order whose level matches, or null when no form has that
		// level.
		for(int i=0; i<_formList.size(); i++)
		{
			if(level==_formList.get(i).getLevel())
			{
				return _formList.get(i);
			}
		}
		return null;
	}

	//根据传递的上下文初始化Form
	public void initForm(Context c)
	{
		if(c==null)
		{
			return;
		}
		
		// Builds the base level-0 form only while the list is empty, and leaves it hidden. Once
		// any form exists, later calls do nothing.
		if(_formList.size()<=0)
		{
			Form f = new Form(c);
			f.init();
			f.setLevel(0);
			_formList.add(f);
			f.setVisibility(View.GONE);
			f.refresh();
		}
	}

	/**[上下文，添加到该Form的View，Form的层次]**/
	public void showForm(Context c, LFView view, int level)
	{
		if(c==null)
		{
			return;
		}
		
		if(level<0)
		{
			return;
		}
		try {
			// Destroys only the unbroken run of levels above the target and stops at the first
			// gap. With forms at 0, 1, 2 and 4, showForm(..., 1) destroys level 2, stops at the
			// missing level 3 and leaves level 4 in place.
			for(int i=level+1; ; i++)
			{
				Form cf = getForm(i);
				if(cf==null)
				{
					break;
				}
				
				//destroy and remove the forms above this level
	    		cf.OnDestroy();
	    		_formList.remove(cf);
			}
			
			// A form already at this level is reused and gets the new view. Otherwise a new form
			// is appended. Exceptions are swallowed, so a failure can leave the form partly
			// updated.
			Form f = getForm(level);
			if(f==null)
			{
				f = new Form(c);
				f.setLevel(level);
				f.init();
				_formList.add(f);
			}
			f.setLFView(view);
			f.refresh();
			f.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		} finally {
		}
	}

	//显示子表单，view要显示的子window对象
	public int showChildForm(Context c, LFView view, int fatherLevel)
	{
		// Returns -1 for a null context, a negative parent level, a missing parent, a parent
		// without a view, or any exception.
		int level = -1;
		
		if(c==null)
		{
			return level;
		}
		
		if(fatherLevel<0)
		{
			return level;
		}
		try {
			Form f = getForm(fatherLevel);
			if(f == null)
			{
				return level;
			}
			
			if(f.getLFView()==null)
			{
				return level;
			}
			
			// The child always sits one level above its parent. A parent at level 2 gives child
			// level 3, and showForm(..., 3) first destroys the forms at level 4 and up.
			level = f.getLevel() + 1;
			
			f.getLFView().setChildFormLevel(level);
			// A null view throws here and the method returns -1, after the parent's child level
			// has already been set.
			view.setChildView(true);
			
			// Goes through getInstance, which is this object only when this object is the shared
			// instance.
			FrameworkManager.getInstance().showForm(c, view, level);
			
			return level;
		} catch (Exception e) {
			return -1;
		} finally {
		}
	}

	/**
	 * 显示一个子窗口
	 * @param c 上下文
	 * @param view lview对象
	 * @param fatherLevel 父窗口的level
	 * @param backkeyclose back键关闭
	 * @return 子窗口的层级，返回-1为出错或没有父窗口
	 */
	public int showChildForm(Context c, LFView view, int fatherLevel, boolean backkeyclose)
	{
		int level = -1;
		
		if(c==null)
		{
			return level;
		}
		
		if(fatherLevel<0)
		{
			return level;
		}
		try {
			Form f = getForm(fatherLevel);
			if(f == null)
			{
				return level;
			}
			else
			{
				// Unlike the overload above, this one does not check that the parent has a view.
				level = f.getLevel() + 1;
			}
			
			view.setChildView(true);
			view.setBackKeyClose(backkeyclose);
			
			// A parent without a view throws here and the method returns -1, after the child
			// view's flags have already been set.
			f.getLFView().setChildFormLevel(level);
			
			FrameworkManager.getInstance().showForm(c, view, level);
			
			return level;
		} catch (Exception e) {
			return -1;
		} finally {
		}
	}
	
	//调整窗口尺寸
	/**
	 * 调整窗口尺寸
	 * @param incW 宽度调整值
	 * @param incH 高度调整值
	 */
	public void changeWinSize(int incW, int incH)
	{
		// The arguments are deltas, not sizes. With _winwidth at 800, changeWinSize(-100, 0)
		// stores 700 and passes the same -100, 0 to each form.
		if(incW!=0||incH!=0)
		{
			try {
				_winwidth += incW;
				_winheight += incH;
				
				if(_formList!=null)
				{
					for(int i=0; i<_formList.size(); i++)
			    	{
						_formList.get(i).changeWinSize(incW, incH);
			    	}
				}
			} catch (Exception e) {
			} finally {
			}
		}
	}
		
	//move the form by level
	public void moveForm(int level, int x, int y)
	{
		if(_formList!=null)
    	{
			// Moves only the last-added form with that level. The x and y values go to Form.move
			// unchanged.
			for(int i=_formList.size()-1; i>=0; i--)
			{
				if(level==_formList.get(i).getLevel())
	    		{
	    			_formList.get(i).move(x, y);
	    			break;
	    		}
			}
    	}
	}
	
	//close and destroy all the form in the framework
	public void destroyAllForm()
	{
		if(_formList!=null)
    	{
    		// Walks backwards so that remove(i) never shifts an entry that is still to be visited.
    		// Each form is hidden before it is destroyed.
    		for(int i=_formList.size()-1; i>=0; i--)
    		{
    			_formList.get(i).setVisibility(View.GONE);
    			_formList.get(i).OnDestroy();
    			_formList.remove(i);
    		}
    	}
	}
	
	//close all the form in the framework
	public void closeAllForm()
	{
		// Only hides the forms. They stay in the list with their levels, so a later showForm at
		// one of those levels reuses the existing form.
		if(_formList!=null)
		{
			for(int i=_formList.size()-1; i>=0; i--)
			{
				_formList.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * close the specified form 
	 * @param level the form level
	 * @param callback call the user defined callback function
	 * **/
	public void closeForm(int level, boolean callback)
	{
		try {
			if(_formList!=null)
			{
				// Delegates to Form.close with the callback flag and does not remove the form from
				// the list.
				for(int i=_formList.size()-1; i>=0; i--)
				{
					Form f = _formList.get(i);
					if(f!=null)
					{
						if(level==f.getLevel())
						{
							f.close(callback);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}

	//show new form, if lview has existing, the lview will on top
	public int showNewForm(Context c, LFView view)
	{
		// The new level is the list size, which is the next free level when the levels run 0 to
		// size-1. With three forms, a new view gets level 3. If the view is already on the
		// last-added form, level 2 is reused and that form is refreshed.
		int level = 0;
		try {
			if(_formList!=null)
			{
				level = _formList.size();
				if(level>0)
				{
					Form f = _formList.get(level-1);
					if(f!=null)
					{
						if(view==f.getLFView())
						{
							level = level - 1;
						}
					}
				}
			}
			
			showForm(c, view, level);
		} catch (Exception e) {
		} finally {
		}
		return level;
	}

	//show new form, if isAlwaysNew is true, the lview will add a new view, if the isAlwaysNew is false, the new lview will on top if existing 
	public int showNewForm(Context c, LFView view, boolean isAlwaysNew)
	{
		int level = 0;
		try {
			// With isAlwaysNew set, the level is always the list size, even when the view is
			// already on top, so the same view can end up on two levels.
			if(isAlwaysNew==true)
			{
				if(_formList!=null)
				{
					level = _formList.size();
				}
				showForm(c, view, level);
			}
			else
			{
				showNewForm(c, view);
			}
		} catch (Exception e) {
		} finally {		
		}
		
		return level;
	}
	
	//set the visible type of the form at the given level
	public void setFormVisibleType(int level, boolean visible)
	{
		try {
			if(_formList!=null)
	    	{
				// Acts on the last-added form with the level, the same one closeForm would pick.
				for(int i=_formList.size()-1; i>=0; i--)
				{
					Form f = _formList.get(i);
					if(f!=null)
					{
						if(level==f.getLevel())
						{
							f.setVisibleType(visible);
							break;
						}
					}
				}
	    	}
		} catch (Exception e) {
		} finally {
		}
	}
	
	/**
	 * 获取指定LFView的主视图层
	 * @param level 指定层次
	 * **/
	public LinearLayout getFormBodyView(int level)
	{
		// Returns null when no form has the level.
		Form f = getForm(level);
		if(f!=null)
		{
			return f.getBodyView();
		}
		
		return null;
	}
	
	//获取指定LFView的标题栏功能按钮区域layout
	/**
	 * 获取指定LFView的标题栏功能按钮区域layout
	 * 
	 * @param level 指定层次*/
	public LinearLayout getFormTitlebuttonContentView(int level)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			return f.getTitlebuttonContentView();
		}
		
		return null;
	}

	/**
	 * 设置指定LFView的Form 标题显示文本
	 * @param level 指定层次
	 * @param txt 文本
	 * **/
	public void setFormTitleText(int level, String txt)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			f.setTitle(txt);
		}
	}

	/**
	 * 设置指定LFView的Form 是否显示标题
	 * @param level 指定层次
	 * @param show 是否显示
	 * **/
	public void setFormShowTitle(int level, boolean show)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			f.setShowTitle(show);
		}
	}

	/**
	 * 设置指定LFView的Form 上下切换按钮图标的显示
	 * @param level 指定层次
	 * @param sb Form按钮
	 * @param visibility 图标的显示状态
	 * **/
	public void setFormSwitchButtonVisibility(int level, SwitchButton sb, int visibility)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			f.setSwitchButtonVisibility(sb, visibility);
		}
	}

	/**
	 * 设置指定LFView的Form 是否显示切换按钮
	 * @param level 指定层次
	 * @param show 是否显示
	 * **/
	public void setFormShowSwitchButton(int level, boolean show)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			f.setShowSwitchButton(show);
		}
	}

	/**
	 * 获取指定LFView的Form 的宽度
	 * @param level 指定层次
	 * **/
	public int getFormWidth(int level)
	{
		// Returns 0 when no form has the level, which looks the same as a form whose width is
		// zero. The height and body-size getters below follow the same rule.
		Form f = getForm(level);
		if(f!=null)
		{
			return f.getFormWidth();
		}
		return 0;
	}

	/**
	 * 获取指定LFView的Form 的高度
	 * @param level 指定层次
	 * **/
	public int getFormHeight(int level)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			return f.getFormHeight();
		}
		return 0;
	}

	/**
	 * 获取指定LFView的Form 的主视图层宽度
	 * @param level 指定层次
	 * **/
	public int getBodyWidth(int level)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			return f.getBodyWidth();
		}
		return 0;
	}

	/**
	 * 获取指定LFView的Form 的主视图层高度
	 * @param level 指定层次
	 * **/
	public int getBodyHeight(int level)
	{
		Form f = getForm(level);
		if(f!=null)
		{
			return f.getBodyHeight();
		}
		return 0;
	}

	/**
	 * 是否有可由back键关闭且正在显示的窗口，有则返回true，否则返回false
	 * */
	public boolean isPopForm()
	{
		Form f = null;
		// Returns true as soon as any form in the list is both back-key-closable and visible. A
		// visible non-closable form added later does not hide an earlier closable one from this
		// check.
		for(int i=_formList.size()-1; i>=0; i--)
		{
			f = _formList.get(i);
			if(f!=null)
			{
				if(f.getBackKeyClose())
				{
					if(f.getVisibility()==View.VISIBLE)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * 关闭最上层可由back键关闭且正在显示的窗口
	 * */
	public void closePopForm()
	{
		Form f = null;
		// Picks the last-added form that is closable and visible, then closes it by level through
		// closeForm with the callback enabled. closeForm takes the last-added form with that
		// level, which is this same form unless two forms share the level.
		for(int i=_formList.size()-1; i>=0; i--)
		{
			f = _formList.get(i);
			if(f!=null)
			{
				if(f.getBackKeyClose())
				{
					if(f.getVisibility()==View.VISIBLE)
					{
						closeForm(f.getLevel(), true);
						break;
					}
				}
			}
		}
	}

	//File
	/**
	 * 打开指定url中的某个文件
	 * @param c 上下文
	 * @param locDir 存放本地路径
	 * @param fileName 文件名
	 * **/
	public boolean openFile(Context c, String url, String locDir, String fileName)
	{
		if(c==null)
		{
			return false;
		}
		
		boolean ret = false;
		// The pattern shared by the file methods: create the shared list if needed, build a
		// FileManager with appdir and the PDF priority, make one call, then destroy it.
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		ret = fm.openFile(url, locDir, fileName);
		fm.onDestroy();
		fm = null;
		return ret;
	}
	
	/**
	 * 打开指定url中的某个文件
	 * @param c 上下文
	 * @param url 地址路径
	 * @param locDir 本地存放路径
	 * @param fileName 存放的文件名
	 * @param checkLocal 检查本地文件
	 * */
	public boolean openFile(Context c, String url, String locDir, String fileName, boolean checkLocal)
	{
		if(c==null)
		{
			return false;
		}
		
		boolean ret = false;
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		ret = fm.openFile(url, locDir, fileName, checkLocal);
		fm.onDestroy();
		fm = null;
		return ret;
	}

	/**
	 * 打开文件
	 * @param c Context
	 * @param locFilepath 本地文件路径
	 * */
	public boolean openFile(Context c, String locFilepath)
	{
		if(c==null)
		{
			return false;
		}
		boolean ret = false;
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		ret = fm.openfile(locFilepath);
		fm.onDestroy();
		fm = null;
		return ret;
	}
	
	//获取文件是否有改动
	public boolean getFileChange(Context c, String locfilepath)
	{
		if(c==null)
		{
			return false;
		}
		
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		
		boolean statue = false;
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		statue = fm.getFileChange(locfilepath);
		fm.onDestroy();
		fm = null;
		
		return statue;
	}

	/**
	 * 打开文件
	 * @param c Context
	 * @param url 资源路径
	 * @param locDir 文件存放的路径
	 * @param fileName 文件存放名称
	 * @param h 文件监控使用的Handler（可为null）
	 * @param FileObserverType 文件监控类型
	 * */
	public boolean openFile(Context c, String url, String locDir, String fileName, Handler h, int FileObserverType)
	{
		if(c==null)
		{
			return false;
		}
		
		boolean ret = false;
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		ret = fm.openfile(url, locDir, fileName, h, FileObserverType);
		fm.onDestroy();
		fm = null;
		return ret;
	}
	
	/***
	 * 更新文件的类型
	 * @param c 上下文
	 * @param locfilepath 文件的本地存储完整路径
	 * **/
	public void updateFileType(Context c, String locfilepath)
	{
		// Unlike the other file methods, this one does not check for a null context before
		// building the FileManager.
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		
		fm.updateFileType(locfilepath);
		fm.onDestroy();
		fm = null;
	}

	/**
	 * 未实现，始终返回false
	 * */
	public boolean openFile(Context c, String url, String locDir, String fileName, boolean checkLocal, Handler h, int FileObserverType)
	{
		return false;
	}
	
	/***
	 * 结束文件的修改监控
	 * @param c 上下文
	 * @param locfilepath 本地文件路径
	 **/
	public void stopFileListener(Context c, String locfilepath)
	{
		/**目前无直接的方式去关闭**/
		return;
	}
	
	/**
	 * 检查是否需要更新文件
	 * @param c Context
	 * @param url 资源路径
	 * @param locDir 文件存放的路径
	 * @param fileName 文件存放名称
	 * */
	public String getFile(Context c, String url, String locDir, String fileName)
	{
		if(c==null)
		{
			return null;
		}
		
		String ret = "";
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		// The one without showDialog passes true, so it behaves like the next overload with
		// showDialog set.
		ret = fm.getFile(true, url, locDir, fileName);
		fm.onDestroy();
		fm = null;
		return ret;
	}
	
	/***
	 * 检查是否需要更新文件
	 * @param c Context
	 * @param showDialog 是否显示用户界面
	 * @param url 资源路径
	 * @param locDir 文件存放的路径
	 * @param fileName 文件存放名称
	 * **/
	public String getFile(Context c, boolean showDialog, String url, String locDir, String fileName)
	{
		if(c==null)
		{
			return null;
		}
		
		String ret = "";
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		ret = fm.getFile(showDialog, url, locDir, fileName);
		fm.onDestroy();
		fm = null;
		return ret;
	}
	
	/**
	 * 检查是否需要更新文件
	 * @param c Context
	 * @param url 资源路径
	 * @param locDir 文件存放的路径
	 * @param fileName 文件存放名称
	 * @param checkLocal 检查本地文件
	 * */
	public String getFile(Context c, String url, String locDir, String fileName, boolean checkLocal)
	{
		if(c==null)
		{
			return null;
		}
		
		String ret = "";
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		ret = fm.getFile(url, locDir, fileName, checkLocal);
		fm.onDestroy();
		fm = null;
		return ret;
	}

	/**
	 * 检查是否需要更新文件
	 * @param c Context
	 * @param showDialog 是否显示用户界面
	 * @param url 资源路径
	 * @param locDir 文件存放的路径
	 * @param fileName 文件存放名称
	 * @param checkLocal 检查本地文件
	 * */
	public String getFile(Context c, boolean showDialog, String url, String locDir, String fileName, boolean checkLocal)
	{
		if(c==null)
		{
			return null;
		}
		
		String ret = "";
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		ret = fm.getFile(showDialog, url, locDir, fileName, checkLocal);
		fm.onDestroy();
		fm = null;
		return ret;
	}
	
	//清除缓存；System目录除外
	/**
	 * 清除缓存；appdir下的System目录除外<br>
	 * 包括缓存检测信息、文件缓存和代码类型数据
	 * */
	public void cleanCache(Context c)
	{
		// Order: the cache records of types 1 and 2 (deleting the image files they list), then the
		// file tree under appdir except System, then every code type and code value.
		cleanMarkCache(c);
		clearFileCache(c);
		cleanCodeType(c, null);
	}
	
	/**
	 * 设置退出时是否要清空缓存
	 * 
	 * @param c Context
	 * @param isclean true：退出时清空缓存，false：退出时不用清空缓存
	 * **/
	public void setCleanCacheOnExit(Context c, boolean isclean)
	{
		if(c==null)
		{
			return;
		}
		try {
			// Creates the table if it is missing, then treats the first row with type 1 as the
			// settings row. A new row gets a 32-character id, which is a random UUID with its four
			// dashes removed.
			LDBHelper.createTable(c, configTable.class);
			QueryBuilder<configTable, ?> query = LDBHelper.getQueryBuilder(c, configTable.class);
			if(query!=null)
			{
				query.where().eq("type", 1);
				configTable app = LDBHelper.queryForFirst(c, configTable.class, query.prepare());
				if(app==null)
				{
					app = new configTable();
					if(app!=null)
					{
						app.setId(UUID.randomUUID().toString().replace("-", ""));
						app.setType(1);
						app.setCreattime(new Date());
					}
				}
				if(app!=null)
				{
					// Existing config JSON is read back and only the cleanCacheOnExit key is
					// changed, so other keys in the bean survive. If deserialising gives null,
					// nothing is written.
					if(app.getConfig()!=null && !"".equals(app.getConfig()))
					{
						EntityBean bean = (EntityBean)JSONSerializer.getInstance().DeSerialize(app.getConfig(), EntityBean.class);
						if(bean!=null)
						{
							bean.set("cleanCacheOnExit", isclean);
							app.setConfig(JSONSerializer.getInstance().Serialize(bean));
							LDBHelper.createOrUpdate(c, configTable.class, app);
						}
					}
					else
					{
						EntityBean bean = new EntityBean();
						if(bean!=null)
						{
							bean.set("cleanCacheOnExit", isclean);
							app.setConfig(JSONSerializer.getInstance().Serialize(bean));
							LDBHelper.createOrUpdate(c, configTable.class, app);
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * 获取退出时是否要清空缓存
	 * 
	 * @param c Context
	 * @return true：退出时清空缓存，false：退出时不用清空缓存
	 * **/
	public boolean getCleanCacheOnExit(Context c)
	{
		if(c==null)
		{
			return false;
		}
		
		boolean ret = false;
		try {
			LDBHelper.createTable(c, configTable.class);
			QueryBuilder<configTable, ?> query = LDBHelper.getQueryBuilder(c, configTable.class);
			if(query!=null)
			{
				query.where().eq("type", 1);
				// Uses the same type-1 settings row as setCleanCacheOnExit.
				configTable app = LDBHelper.queryForFirst(c, configTable.class, query.prepare());
				if(app==null)
				{
					app = new configTable();
					if(app!=null)
					{
						app.setId(UUID.randomUUID().toString().replace("-", ""));
						app.setType(1);
						app.setCreattime(new Date());
					}
				}
				if(app!=null)
				{
					if(app.getConfig()!=null && !"".equals(app.getConfig()))
					{
						EntityBean bean = (EntityBean)JSONSerializer.getInstance().DeSerialize(app.getConfig(), EntityBean.class);
						if(bean!=null)
						{
							ret = bean.getBoolean("cleanCacheOnExit");
						}
					}
					else
					{
						// Reading has a side effect: when the row or its config is missing, the
						// row is saved with cleanCacheOnExit set to true and true is returned, so
						// true is the default.
						EntityBean bean = new EntityBean();
						if(bean!=null)
						{
							bean.set("cleanCacheOnExit", true);
							app.setConfig(JSONSerializer.getInstance().Serialize(bean));
							LDBHelper.create(c, configTable.class, app);
							ret = true;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
		
		return ret;
	}
	
	/**
	 * 清除文件缓存，包括appdir下的System目录 (*.*)
	 * 与{@link #clearFileCache(Context c)}不同，它不保留System目录
	 * */
	public void clearFileCacheAll(Context c)
	{
		// The base path is the external storage root plus appdir, with no further checks. isAll
		// set to true makes the private walker include the System folder.
		String path = Environment.getExternalStorageDirectory() + "/";
		clearFileCache(path+appdir, true);
	}
	
	//清除文件缓存
	/**
	 * 清除文件缓存，保留appdir下的System目录
	 * 
	 * @param c Context
	 * **/
	public void clearFileCache(Context c)
	{
		String path = Environment.getExternalStorageDirectory() + "/";
		// Passing false keeps the System folder directly under appdir.
		clearFileCache(path+appdir, false);
	}

	//清空代码类型及其代码值的数据，codeTypeName为空时清空全部
	public void cleanCodeType(Context c, String codeTypeName)
	{
		try {
			// With a name, the matching code types are found first, their values are deleted type
			// by type through codeTypeId, and then the types themselves are deleted. A null or
			// empty name wipes both tables, values first.
			if(codeTypeName!=null && !"".equals(codeTypeName))
			{
				QueryBuilder<LCodeType, ?> query = LDBHelper.getQueryBuilder(c, LCodeType.class);
				if(query!=null)
				{
					Where<LCodeType, ?> where = query.where();
					if(where!=null)
					{
						where.eq("name", codeTypeName);
					}
					// The query and delete calls pass this rather than c, so they use this
					// object's own context (see setMainLayout), while the query builders use c.
					List<LCodeType> list = LDBHelper.query(this, LCodeType.class, query.prepare());
					if(list!=null)
					{
						for(int i=0; i<list.size(); i++)
						{
							QueryBuilder<LCodeValue, ?> vquery = LDBHelper.getQueryBuilder(c, LCodeValue.class);
							if(vquery!=null)
							{
								Where<LCodeValue, ?> vwhere = vquery.where();
								if(vwhere!=null)
								{
									vwhere.eq("codeTypeId", list.get(i).getId());
								}
								List<LCodeValue> vlist = LDBHelper.query(this, LCodeValue.class, vquery.prepare());
								LDBHelper.delete(this, LCodeValue.class, vlist);
								vlist = null;
							}
						}
						LDBHelper.delete(this, LCodeType.class, list);
					}
				}
			}
			else
			{
				LDBHelper.deleteAll(c, LCodeValue.class);
				LDBHelper.deleteAll(c, LCodeType.class);
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	/**
	 * 清空某时刻前的cache
	 * @param before  null 清空所有的数据，否则清空该时刻之前的数据
	 * **/
	public void cleanLInputViewCache(Context c, Date before)
	{
		try {
			QueryBuilder<MarkCache, ?> query = LDBHelper.getQueryBuilder(c, MarkCache.class);
			if(query!=null)
			{
				// Selects rows of type 1. When before is given, it adds creattime <= before, so
				// the cut-off is inclusive. Only the database rows are deleted here; no files are
				// touched.
				Where<MarkCache, ?> where = query.where();
				if(where!=null)
				{
					where.eq("type", 1);
					if(before!=null)
					{
						where.and();
						where.le("creattime", before);
					}
				}
				List<MarkCache> list = LDBHelper.query(this, MarkCache.class, query.prepare());
				LDBHelper.delete(this, MarkCache.class, list);
				list = null;
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	/**
	 * 获取指定用户名的锁屏密码值，没有则返回0
	 * 
	 * @param c 上下文
	 * @param username 用户名
	 * **/
	public int getLockPassword(Context c, String username)
	{
		try {
			if(c==null)
			{
				return 0;
			}
			if(username==null||"".equals(username))
			{
				return 0;
			}
			
			QueryBuilder<LoginUserInfo, ?> query = LDBHelper.getQueryBuilder(c, LoginUserInfo.class);
			if(query!=null)
			{
				query.where().eq("userName", username);
				// Newest record first by creattime. The value of the first non-null record is
				// returned. A missing user, a null context, an empty name and any error all return
				// 0, the same as a stored 0.
				query.orderBy("creattime", false);
				List<LoginUserInfo> list = LDBHelper.query(c, LoginUserInfo.class, query.prepare());
				if(list!=null && list.size()>0)
				{
					for(int i=0; i<list.size(); i++)
					{
						LoginUserInfo info = list.get(i);
						if(info!=null)
						{
							return info.getLockPassword();
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
		return 0;
	}

	/**
	 * 获取指定用户名的自动登录值，没有则返回0
	 * 
	 * @param c 上下文
	 * @param username 用户名
	 * **/
	public int getAutoLogin(Context c, String username)
	{
		try {
			if(c==null)
			{
				return 0;
			}
			if(username==null||"".equals(username))
			{
				return 0;
			}
			
			QueryBuilder<LoginUserInfo, ?> query = LDBHelper.getQueryBuilder(c, LoginUserInfo.class);
			if(query!=null)
			{
				query.where().eq("userName", username);
				// Same lookup and same 0-on-miss rule as getLockPassword.
				query.orderBy("creattime", false);
				List<LoginUserInfo> list = LDBHelper.query(c, LoginUserInfo.class, query.prepare());
				if(list!=null && list.size()>0)
				{
					for(int i=0; i<list.size(); i++)
					{
						LoginUserInfo info = list.get(i);
						if(info!=null)
						{
							return info.getAutoLogin();
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
		return 0;
	}
	
	/**
	 * 设置用户锁屏密码值
	 * @param c 上下文
	 * @param username 用户名
	 * @param lockPassword 锁屏密码值
	 * **/
	public void setLockPassword(Context c, String username, int lockPassword)
	{
		try {
			if(c==null)
			{
				return;
			}
			if(username==null||"".equals(username))
			{
				return;
			}
			
			QueryBuilder<LoginUserInfo, ?> query = LDBHelper.getQueryBuilder(c, LoginUserInfo.class);
			if(query!=null)
			{
				// Updates every row with this user name, not only the newest. Nothing is created
				// when the user has no row.
				query.where().eq("userName", username);
				List<LoginUserInfo> list = LDBHelper.query(c, LoginUserInfo.class, query.prepare());
				if(list!=null && list.size()>0)
				{
					for(int i=0; i<list.size(); i++)
					{
						LoginUserInfo info = list.get(i);
						if(info!=null)
						{
							info.setLockPassword(lockPassword);
							LDBHelper.update(c, LoginUserInfo.class, info);
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	/**
	 * 设置用户自动登录值
	 * @param c 上下文
	 * @param username 用户名
	 * @param autoLogin 自动登陆值
	 * **/
	public void setAutoLogin(Context c, String username, int autoLogin)
	{
		try {
			if(c==null)
			{
				return;
			}
			if(username==null||"".equals(username))
			{
				return;
			}
			
			QueryBuilder<LoginUserInfo, ?> query = LDBHelper.getQueryBuilder(c, LoginUserInfo.class);
			if(query!=null)
			{
				// Same every-row update as setLockPassword. An unknown user is left without a
				// record.
				query.where().eq("userName", username);
				List<LoginUserInfo> list = LDBHelper.query(c, LoginUserInfo.class, query.prepare());
				if(list!=null && list.size()>0)
				{
					for(int i=0; i<list.size(); i++)
					{
						LoginUserInfo info = list.get(i);
						if(info!=null)
						{
							info.setAutoLogin(autoLogin);
							LDBHelper.update(c, LoginUserInfo.class, info);
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	/**
	 * 清空某时刻前的cache，并删除其缓存文件
	 * @param before  null 清空所有的数据，否则清空该时刻之前的数据
	 * **/
	public void cleanLImageViewCache(Context c, Date before)
	{
		try {
			QueryBuilder<MarkCache, ?> query = LDBHelper.getQueryBuilder(c, MarkCache.class);
			if(query!=null)
			{
				// Same filter as the input-view cleanup but for type 2, whose rows also own files
				// on disk.
				Where<MarkCache, ?> where = query.where();
				if(where!=null)
				{
					where.eq("type", 2);
					if(before!=null)
					{
						where.and();
						where.le("creattime", before);
					}
				}
				List<MarkCache> list = LDBHelper.query(this, MarkCache.class, query.prepare());
				if(list!=null&&list.size()>0)
				{
					for(int i=0; i<list.size(); i++)
					{
						if(list.get(i).getCaches()==null || "".equals(list.get(i).getCaches()))
						{
							continue;
						}
						// caches holds a comma-separated list of file paths. "a.jpg,b.jpg" gives
						// two paths, but the parts are not trimmed, so in "a.jpg, b.jpg" the
						// second path starts with a space. Paths that are directories or do not
						// exist are skipped.
						String[] paths = list.get(i).getCaches().split(",");
						if(paths!=null)
						{
							for(int j=0; j<paths.length; j++)
							{
								File f = new File(paths[j]);
								if(f!=null)
								{
									if(f.exists() && f.isFile())
									{
										f.delete();
									}
								}
							}
						}
					}
					// Deletes every selected row, including rows whose caches field was empty and
					// had no files to remove.
					LDBHelper.delete(this, MarkCache.class, list);
					list = null;
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	/**
	 * 清空系统所有的缓存检测信息
	 * */
	public void cleanMarkCache(Context c)
	{
		// A null cut-off removes all rows of types 1 and 2. Rows of other types are left alone.
		cleanLInputViewCache(c, null);
		cleanLImageViewCache(c, null);
	}

	/**
	 * 清空某时刻前的cache
	 * @param before  null 清空所有的数据，否则清空该时刻之前的数据
	 * **/
	public void cleanMarkCacheBefore(Context c, Date before)
	{
		cleanLInputViewCache(c, before);
		cleanLImageViewCache(c, before);
	}
	
	/**
	 * 清除文件缓存
	 * @param filepath App使用的存放文件的基目录
	 * @param isAll 是否清空所有，包括(*.*),如不是则排除appdir下的System目录
	 * **/
	private void clearFileCache(String filepath, boolean isAll)
	{
		try {
			File f = new File(filepath);
			// Recursive. A directory that is empty on entry is deleted unless its name equals
			// appdir, which keeps the base folder and any nested folder that happens to have the
			// same name.
			if(f.exists() && f.isDirectory())
			{
				if(f.listFiles().length==0)
				{
					if(!f.getName().equals(appdir))
					{
						f.delete();
					}
				}
				else
				{
					File delFile[] = f.listFiles(); 
					int i = f.listFiles().length; 
					for(int j=0; j<i; j++)
					{
						// The System skip (case-insensitive) applies only directly under a folder
						// named appdir, and appdir is compared with getName(), so it matches only
						// when appdir is a single folder name.
						if(isAll==false&&f.getName().equals(appdir) && delFile[j].isDirectory() && delFile[j].getName().toLowerCase().equals("system"))
						{
							continue;
						}
						
						if (delFile[j].isDirectory())
						{ 
							// The subdirectory's contents are cleared first, so the rename and
							// delete below can then remove the emptied folder.
							clearFileCache(delFile[j].getAbsolutePath(), isAll);
						}
						try {
							//rename before deleting
							File cf = new File(delFile[j].getAbsolutePath()+".temp");
							if(cf!=null)
							{
								// The entry is renamed to name+".temp", and only the renamed path
								// is deleted. If the rename fails, the entry stays under its own
								// name.
								if(delFile[j].renameTo(cf))
								{
									cf.delete();
								}
							}
						} catch (Exception e) {
						} finally {
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}

	//Clean the find file
	/**
	 * 清除某个下载文件的本地缓存
	 * @param c Context
	 * @param locDir 文件存放的路径
	 * @param fileName 文件存放名称
	 * */
	public void clearFileCache(Context c, String locDir, String fileName)
	{
		if(c==null)
		{
			return;
		}
		
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		// Removal goes through FileManager with the shared list, like the file-open methods.
		fm.removeFile(locDir, fileName);
		fm.onDestroy();
		fm = null;
	}
	
	/**
	 *  清除某个下载文件的本地缓存
	 * @param c Context
	 * @param fileFullPath 文件存放的路径,完整（存放路径+文件名）
	 * */
	public void clearFileCache(Context c, String fileFullPath)
	{
		if(c==null)
		{
			return;
		}
		
		if(_lastmodifyList==null)
        {
        	_lastmodifyList = new ArrayList<FileAttribute>();
        }
		FileManager fm = new FileManager(c, appdir, _pdfViewPriority, _lastmodifyList);
		fm.removeFile(fileFullPath);
		fm.onDestroy();
		fm = null;
	}
	
	//Device
	/**
	 * 是否存在sim卡
	 * @param c 上下文
	 * **/
	public boolean hasSimCard(Context c)
	{
		boolean ret = false;
		try {
			// Returns false when the helper throws.
			DeviceHelper dh = new DeviceHelper(c);
			if(dh!=null)
			{
				ret = dh.hasSimCard();
				dh.OnDestroy();
				dh = null;
			}
		} catch (Exception e) {
		} finally {
		}
		return ret;
	}
	
	/**
	 * 拨打电话
	 * @param c 上下文
	 * @param phoneNum 电话号码
	 * **/
	public void callPhone(Context c, String phoneNum)
	{
		// Unlike hasSimCard, there is no try here, so exceptions from DeviceHelper reach the
		// caller.
		DeviceHelper dh = new DeviceHelper(c);
		if(dh!=null)
		{
			dh.callPhone(phoneNum);
			dh.OnDestroy();
			dh = null;
		}
	}
	
	/**
	 * 发送短信
	 * @param c 上下文
	 * @param phoneNum 电话号码
	 * @param txt 短信内容
	 * @param getSendType true:默认系统发送，false：自定义动作发送
	 * **/
	public void sendMessage(Context c, String phoneNum, String txt, boolean getSendType)
	{
		DeviceHelper dh = new DeviceHelper(c);
		if(dh!=null)
		{
			// getSendType is passed to DeviceHelper unchanged.
			dh.sendMessage(phoneNum, txt, getSendType);
			dh.OnDestroy();
			dh = null;
		}
	}
	
	/**
	 * 调用相机
	 * @param c 上下文
	 * **/
	public void callCamera(Context c)
	{
		/**0位上是类型，从1位开始到n位是参数**/
		LSMsgCall(-3, "OnCameraCall", true);
	}
	
	/**
	 * 调用相机
	 * @param c 上下文
	 * @param autoRemove 是否自动移除拍到的照片，true：自动移除，false：不移除
	 * **/
	public void callCamera(Context c, boolean autoRemove)
	{
		/**0位上是类型，从1位开始到n位是参数**/
		LSMsgCall(-3, "OnCameraCall", autoRemove);
	}
	
	/**
	 * 选择文件
	 * @param title 标题
	 * @param filetype 文件类型，如text/html,application/pdf等
	 * @param tag 标识，一般为button标识名称
	 * */
	public void openFileChooser(String title, String filetype, String tag)
	{
		/**0位上是类型，从1位开始到n位是参数**/
		LSMsgCall(-5, "OnFileChooserCall", title, filetype, tag);
	}
	
	/**
	 * 去除字符串中的所有空格
	 * @param txt 指定要处理的字符串
	 * **/
	public String trimAll(String txt)
	{
		// Once onDestroy has nulled the manager, the input comes back unchanged.
		if(_stringManager!=null)
		{
			txt = _stringManager.trimAll(txt);
		}
		return txt;
	}
	
	public List<LFView> getLFVews()
	{
		return null;
	}
	
	public void addLFView(LFView v)
	{
		
	}

	public void removeLFView(LFView v)
	{
		
	}

	public void addILSMsgListener(ILSMsgListener listener)
	{
		// Ignored for a null listener, or after onDestroy has nulled the list. A listener already
		// registered (same object) is not added twice.
		if(listener==null||_listeners==null)
		{
			return;
		}
		
		for(int i=0; i<_listeners.size(); i++)
		{
			if(listener==_listeners.get(i))
			{
				return;
			}
		}
		
		_listeners.add(listener);
	}

	public void removeILSMsgListener(ILSMsgListener listener)
	{
		if(_listeners!=null)
		{
			// List.remove(Object) compares with equals and removes the first match. A listener
			// that is not registered is a no-op.
			_listeners.remove(listener);
		}
	}
	
	/**
	 * 执行框架所有的监听回调，某个监听返回true时停止传递
	 * @param type 回调类型
	 * @param parameters 参数内容
	 * */
	public void LSMsgCall(int type, Object ...parameters)
	{
		try {
			if(_listeners==null)
			{
				return;
			}
			
			// Listeners run in registration order. Only a Boolean true return stops delivery;
			// null, false and non-Boolean results pass on to the next listener. An exception from
			// any listener ends the broadcast silently. callCamera sends type -3 with
			// {"OnCameraCall", autoRemove}, and openFileChooser sends type -5 with
			// {"OnFileChooserCall", title, filetype, tag}.
			for(int i=0; i<_listeners.size(); i++)
			{
				if(_listeners.get(i)!=null)
				{
					Object ret = _listeners.get(i).onLSMsg(type, parameters);
					if(ret!=null && ret instanceof Boolean)
					{
						if(Boolean.valueOf(ret.toString())==true)
						{
							break;
						}
					}
				}
			}
		} catch (Exception e) {

		} finally {
		}
	}

	//设置表单的外边框距（左、上、右、下）
	public void setFormMargin(int left, int top, int right, int bottom)
	{
		// Negative values become 0 and others are kept: setFormMargin(-5, 10, 0, 3) stores 0, 10,
		// 0, 3.
		_formLeft = left<0 ? 0 : left;
		_formTop = top<0 ? 0 : top;
		_formRight = right<0 ? 0 : right;
		_formBottom = bottom<0 ? 0 : bottom;
	}

	//设置表单标题文本字体大小
	public void setFormTitleTextFontSize(float size)
	{
		_formTitleTextFontSize = size;
	}

	public float getFormTitleTextFontSize()
	{
		return _formTitleTextFontSize;
	}

	//设置表单标题文本字体
	public void setFormTitleTextTypeface(Typeface typeface)
	{
		_formTitleTextTypeface = typeface;
	}

	public Typeface getFormTitleTextTypeface()
	{
		return _formTitleTextTypeface;
	}

	//设置表单标题文本颜色
	public void setFormTitleTextColor(int color)
	{
		_formTitleTextColor = color;
	}

	public int getFormTitleTextColor()
	{
		return _formTitleTextColor;
	}

	//左外边框距
	public int getFormLeft()
	{
		return _formLeft;
	}

	//上外边框距
	public int getFormTop()
	{
		return _formTop;
	}

	//右外边框距
	public int getFormRight()
	{
		return _formRight;
	}

	//下外边框距
	public int getFormBottom()
	{
		return _formBottom;
	}

	//设置是否显示表单的左边框
	public void setLeftBorder(boolean show)
	{
		_formShowleftborder = show;
	}

	//是否显示左边框
	public boolean isShowLeftBorder()
	{
		return _formShowleftborder;
	}

	//表单标题的面板定位位置
	public void setTitleDoc(int titleDoc)
	{
		_formTitleDoc = titleDoc;
	}
	
	//表单标题的面板定位位置
	public int getTitleDoc()
	{
		return _formTitleDoc;
	}

	//左右标签切换模式时，左右标签的文本未选择状态颜色
	public int getFormSwitchbuttontextColor()
	{
		return _formSwitchButtonTextColor;
	}
	
	//左右标签切换模式时，左右标签的文本未选择状态颜色
	public void setFormSwitchbuttontextColor(int color)
	{
		_formSwitchButtonTextColor =color;
	}
	
	//左右标签切换模式时，左右标签的文本选择状态颜色
	public int getFormSwitchbuttontextSelectedColor()
	{
		return _formSwitchButtonTextSelectedColor;
	}
	
	//左右标签切换模式时，左右标签的文本选择状态颜色
	public void setFormSwitchbuttontextSelectedColor(int color)
	{
		_formSwitchButtonTextSelectedColor = color;
	}
	
	//左右标签切换模式时，左右标签的文本字体大小
	public void setFormSwitchButtonTextFontSize(float size)
	{
		_formSwitchButtonTextFontSize = size;
	}

	//左右标签切换模式时，左右标签的文本字体大小
	public float getFormSwitchButtonTextFontSize()
	{
		return _formSwitchButtonTextFontSize;
	}
	
	//切换按钮文本字体
	public void setFormSwitchButtonTextTypeface(Typeface typeface)
	{
		_formSwitchButtonTextTypeface = typeface;
	}

	//切换按钮文本字体
	public Typeface getFormSwitchButtonTextTypeface()
	{
		return _formSwitchButtonTextTypeface;
	}

	//左右切换模式的宽度
	public void setFormSwitchButtonHWidth(int width)
	{
		_formSwitchButtonHWidth = width;
	}

	//左右切换模式的宽度
	public int getFormSwitchButtonHWidth()
	{
		return _formSwitchButtonHWidth;
	}
	
	//左右切换模式的高度
	public void setFormSwitchButtonHHeight(int height)
	{
		_formSwitchButtonHHeight = height;
	}
	
	//左右切换模式的高度
	public int getFormSwitchButtonHHeight()
	{
		return _formSwitchButtonHHeight;
	}
	
	//上下切换模式的宽度
	public void setFormSwitchButtonVWidth(int width)
	{
		_formSwitchButtonVWidth = width;
	}

	//上下切换模式的宽度
	public int getFormSwitchButtonVWidth()
	{
		return _formSwitchButtonVWidth;
	}
	
	//上下切换模式的高度
	public void setFormSwitchButtonVHeight(int height)
	{
		_formSwitchButtonVHeight = height;
	}

	//上下切换模式的高度
	public int getFormSwitchButtonVHeight()
	{
		return _formSwitchButtonVHeight;
	}

	//设置窗体标题高度
	public void setFormTitleHeight(int height)
	{
		// Stored as given, with no clamping, unlike setFormMargin; the same holds for the other
		// size and font setters.
		_formTitleHeight = height;
	}
	
	//获取窗体标题高度
	public int getFormTitleHeight()
	{
		return _formTitleHeight;
	}
	
	//设置窗体标题最小高度
	public void setFormTitleMinHeight(int height)
	{
		_formTitleMinHeight = height;
	}
	
	//获取窗体标题最小高度
	public int getFormTitleMinHeight()
	{
		return _formTitleMinHeight;
	}
	
	//设置窗体标签宽度
	public void setFormTitleTagWidth(int width)
	{
		_formTitleTagWidth = width;
	}
	
	//获取窗体标签宽度
	public int getFormTitleTagWidth()
	{
		return _formTitleTagWidth;
	}
	
	//设置窗体标签高度
	public void setFormTitleTagHeight(int height)
	{
		_formTitleTagHeight = height;
	}
	
	//获取窗体标签高度
	public int getFormTitleTagHeight()
	{
		return _formTitleTagHeight;
	}

	//设置窗体关闭按钮宽度
	public void setFormTitleCloseButtonWidth(int width)
	{
		_formTitleCloseButtonWidth = width;
	}
	
	//获取窗体关闭按钮宽度
	public int getFormTitleCloseButtonWidth()
	{
		return _formTitleCloseButtonWidth;
	}
	
	//设置窗体关闭按钮高度
	public void setFormTitleCloseButtonHeight(int height)
	{
		_formTitleCloseButtonHeight = height;
	}
	
	//获取窗体关闭按钮高度
	public int getFormTitleCloseButtonHeight()
	{
		return _formTitleCloseButtonHeight;
	}

	//设置窗体关闭按钮文本字体大小
	public void setFormTitleCloseButtonTextFontSize(float size)
	{
		_formTitleCloseButtonTextFontSize = size;
	}
	
	//获取窗体关闭按钮文本字体大小
	public float getFormTitleCloseButtonTextFontSize()
	{
		return _formTitleCloseButtonTextFontSize;
	}
	
	//设置窗体关闭按钮文本字体
	public void setFormTitleCloseButtonTextTypeface(Typeface typeface)
	{
		_formTitleCloseButtonTextTypeface = typeface;
	}
	
	//获取窗体关闭按钮文本字体
	public Typeface getFormTitleCloseButtonTextTypeface()
	{
		return _formTitleCloseButtonTextTypeface;
	}

}
