/*
 * Hosts a two-page pager, company search and maintenance records, under two tab labels and a
 * sliding indicator line half the screen wide. init checks the login state: without login it only
 * builds the title and a login prompt. With login it builds the pager, sizes the indicator,
 * attaches listeners and loads both pages. It listens for app messages that rerun init after login
 * or tear the pages down after logout. Item callbacks from the two pages open a company details
 * form or the health record list for a car.
 */
package com.quarador.oa.phone.plugins.maintenance;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.LoginView;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.UiUtil;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.quarador.oa.phone.plugins.maintenance.Electronichealthlfview.ElectronichealthLFView;
import com.quarador.oa.phone.plugins.maintenance.adapter.MaintenanceViewPagerAdapter;
import com.quarador.oa.phone.plugins.maintenance.addcarlfview.AddCarLFView;
import com.quarador.oa.phone.plugins.maintenance.basepager.BasePager;
import com.quarador.oa.phone.plugins.maintenance.basepager.MaintenanceRecordPager;
import com.quarador.oa.phone.plugins.maintenance.basepager.SearchCompanyPager;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchFixCompanyData;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchRepaircarListData;
import com.quarador.oa.phone.plugins.maintenance.searchshoplfview.SearchShopDetailsLFView;

import java.util.ArrayList;

public class MaintenanceView  extends LFView implements View.OnClickListener,ViewPager.OnPageChangeListener, SearchCompanyPager.SearchCompanyPagerCallBack, MaintenanceRecordPager.ElectronichealthCallBack,ILSMsgListener{
	private View view = null;
	private Context context = null;
	
	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	
	private ViewPager vp_maintenanceview = null;
	private View indicate_line = null;
	private TextView tv_search_company = null;
	private TextView tv_maintenance_record = null;
	/**
	 * Index 0 is the company search page and index 1 is the records page. lightAndScaleTitle,
	 * InitPagerData and onLSMsg rely on this order.
	 */
	ArrayList<BasePager> mPagerList=null;
	MaintenanceViewPagerAdapter mMaintenanceViewPagerAdapter=null;


	/**查询修配厂分页位置**/
	private SearchCompanyPager searchCompanyPager=null;
	/**维修记录分页位置**/
	private MaintenanceRecordPager maintenanceRecordPager=null;
	
	
	AddCarLFView mAddCarLFView=null;
	private LinearLayout ll_tologin = null;
	private TextView tv_tologin = null;
	/**
	 * Starts at 1001, so the first logged-in init builds the whole UI; a 4361 message replaces it
	 * with its argument. When logged in, only 1001 and 1010 do anything beyond adding the message
	 * listener.
	 */
	int comefromlogin=1001;
	
	/**
	 * Half the screen width in pixels. It is both the indicator's width and the distance it moves
	 * per page.
	 */
	private int indicate_line_width;
	private RelativeLayout rl_main = null;
	private String areaid;
	
	public MaintenanceView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		// This runs on every init, including reruns triggered from onLSMsg; only regEvent(false)
		// removes the listener.
		addILSMsgListener(this);
		
		// Logged-out path: the pager is never built, and because regEvent is not called, the login
		// link's click listener is set directly.
		if(((BaseApplication) context.getApplicationContext()).getLoginInfo()==null){
			initUI();
			initData();
			tv_tologin.setOnClickListener(this);
			
			UiUtil.showSingleDialog(context, "当前尚未登录，请先登录", "确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginView loginview = new LoginView(context);
							loginview.setShowForm(false);
							FrameworkManager.getInstance().showNewForm(
									context, loginview);
						}
					});
		}else{
			// Path 1010 skips initUI and initData, so it builds the pager inside a view from an
			// earlier init. An example is a form first opened logged out and then reached by a
			// login message carrying 1010.
			if(comefromlogin==1001){
				initUI();
				initData();
				initviewpager();
				CaculateIndicateLineWidth();
				/**注册事件**/
				regEvent(true);
				
				/**第一次去服务器获取数据**/
				InitPagerData();
			}else if(comefromlogin==1010){
				initviewpager();
				CaculateIndicateLineWidth();
				/**注册事件**/
				regEvent(true);
				
				/**第一次去服务器获取数据**/
				InitPagerData();
			}
		}
	}

	/**
	 * 初始化UI控件
	 **/
	private void initUI() {
		view = View.inflate(context, R.layout.maintenanceview_layout, null);
		titleview = view.findViewById(R.id.maintenanceview_title);
		btn_menu = (ImageButton) titleview
				.findViewById(com.chat.main.R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);

		tv_search_company = (TextView) view
				.findViewById(R.id.tv_search_company);
		tv_maintenance_record = (TextView) view
				.findViewById(R.id.tv_maintenance_record);

		indicate_line = view.findViewById(R.id.indicate_line);
		
		ll_tologin = (LinearLayout) view
				.findViewById(R.id.ll_tologin);
		tv_tologin = (TextView) view.findViewById(R.id.tv_tologin);
		
		rl_main=(RelativeLayout) view.findViewById(R.id.rl_main);
		
		vp_maintenanceview = (ViewPager) view.findViewById(R.id.vp_maintenanceview);
	}

	private void initData() {
		btn_menu.setVisibility(View.VISIBLE);
		btn_menu.setBackgroundResource(R.drawable.logo);
		tv_title.setText("维修");
		// Reads the pager's current item, so initUI must have found vp_maintenanceview first.
		lightAndScaleTitle();
	}
	public void initviewpager(){
		// The pager is looked up again from the root view when the field is null.
		if(vp_maintenanceview == null){
			vp_maintenanceview = (ViewPager) view.findViewById(R.id.vp_maintenanceview);
		}
		mPagerList=new ArrayList<BasePager>();
		/**查询修配厂分页位置**/
		searchCompanyPager=new SearchCompanyPager(context);
		/**维修记录分页位置**/
		maintenanceRecordPager=new MaintenanceRecordPager(context);
		
		// The two pages report row taps back through ElectronichealthItemClick and ItemCallBack.
		maintenanceRecordPager.setmElectronichealthCallBack(this);
		searchCompanyPager.setmSearchCompanyPagerCallBack(this);
		
		mPagerList.add(searchCompanyPager);
		mPagerList.add(maintenanceRecordPager);
		
		mMaintenanceViewPagerAdapter=new MaintenanceViewPagerAdapter(context, mPagerList);
		vp_maintenanceview.setAdapter(mMaintenanceViewPagerAdapter);
		vp_maintenanceview.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
	
	private void CaculateIndicateLineWidth(){

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Example: a 1080 px screen gives a 540 px line covering one tab.
		indicate_line_width = screenWidth/2;
		indicate_line.getLayoutParams().width=indicate_line_width;
		
		indicate_line.requestLayout();
		
		indicate_line.setVisibility(View.VISIBLE);
	
	}

	/** 注册事件 **/
	private void regEvent(boolean ls) {
		if (null != tv_search_company) {
			tv_search_company.setOnClickListener(ls ? this : null);
		}
		if (null != tv_maintenance_record) {
			tv_maintenance_record.setOnClickListener(ls ? this : null);
		}
		if (null != vp_maintenanceview) {
			vp_maintenanceview.setOnPageChangeListener(ls ? this : null);
		}
		
		if (null != tv_tologin) {
			tv_tologin.setOnClickListener(ls ? this : null);
		}	
		// Only the detaching path removes the app message listener.
		if(!ls){
			removeILSMsgListener(this);	
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}
	private void lightAndScaleTitle() {
		int currentPage = vp_maintenanceview.getCurrentItem();
		// Page 0 highlights the search tab and page 1 highlights the records tab, using colours
		// from the chat main library resources.
		tv_search_company.setTextColor((currentPage == 0 ? UiUtil.getResource().getColor(com.chat.main.R.color.title_light_blue) :UiUtil.getResource().getColor(com.chat.main.R.color.Black)));
		tv_maintenance_record.setTextColor((currentPage == 1 ? UiUtil.getResource().getColor(com.chat.main.R.color.title_light_blue) :UiUtil.getResource().getColor(com.chat.main.R.color.Black)));

	}
	public void InitPagerData(){
		vp_maintenanceview.setVisibility(View.VISIBLE);
    	ll_tologin.setVisibility(View.GONE);
    	
		// Both pages load their data at once rather than when they are first shown.
		mPagerList.get(0).initData();
		mPagerList.get(1).initData();
		
		vp_maintenanceview.setCurrentItem(0);
		lightAndScaleTitle();
		// A zero duration snaps the indicator back under the first tab.
		ViewPropertyAnimator.animate(indicate_line).translationX(0).setDuration(0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_company:
			// Changing the page here triggers the page-change callbacks, which update the
			// highlight and the indicator.
			vp_maintenanceview.setCurrentItem(0);
			break;
		case R.id.tv_maintenance_record:
			vp_maintenanceview.setCurrentItem(1);		
			break;
		case R.id.tv_tologin:
			LoginView loginview = new LoginView(context);
			loginview.setShowForm(false);
			FrameworkManager.getInstance().showNewForm(
					context, loginview);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The pixel offset is halved because the line is half as wide as a page. With a 540 px
		// line, a half swipe from page 0 (offset 540) gives 270, and page 1 at rest gives 540.
		int translationX = indicate_line_width*position+(positionOffsetPixels/2);
		ViewPropertyAnimator.animate(indicate_line).translationX(translationX).setDuration(0);
	}

	@Override
	public void onPageSelected(int position) {
		lightAndScaleTitle();
	}

	@Override
	public void OnDestroy() {
		// Listeners are detached before views are nulled, so regEvent still finds them. The pager
		// list and adapter are kept.
		super.OnDestroy();
		
		/**注销事件**/
		regEvent(false);
		
		view = null;
		titleview = null;
		btn_menu = null;
		tv_title = null;

		vp_maintenanceview = null;
		indicate_line =null;
		tv_search_company = null;
		tv_maintenance_record = null;
		tv_tologin = null;

	}
	@Override
	public void ItemCallBack(int position,
			ArrayList<AppSearchFixCompanyData.AppSearchFixCompanyChildData> AppSearchFixCompanyChildListData) {
		// The page passes its own list, and position indexes that list directly.
		String lcipcompanyid = AppSearchFixCompanyChildListData.get(position).lcipcompanyid;
		showForm(new SearchShopDetailsLFView(context,lcipcompanyid));
	}

	@Override
	public void ElectronichealthItemClick(int position,
			ArrayList<AppSearchRepaircarListData.AppSearchCarListChildData> mAppSearchCarListChildListData) {
		AppSearchRepaircarListData.AppSearchCarListChildData appSearchCarListChildData = mAppSearchCarListChildListData.get(position);
		String carno = appSearchCarListChildData.carno;
		ElectronichealthLFView electronichealthLFView = new ElectronichealthLFView(context,carno);
		showForm(electronichealthLFView);
		
	}

	@Override
	public Object onLSMsg(int code, Object... args) {
		// 4361: login info received
		if(code==4361){
			// args[0] must be an Integer or the cast throws; the value then decides which branch
			// of init runs.
			comefromlogin=(Integer) args[0];
			LogUtils.sf("comefromlogin:"+comefromlogin);
			init();
			LogUtils.sf("LOGININFO 到这了");
		}
		// 4371: login cleared
		if(code==4371){
			// Skipped if no init has found the pager, or after OnDestroy has cleared it.
			if(vp_maintenanceview!=null){
				LogUtils.sf("CLEARLOGINSUCESS 到这了");
				if(mPagerList!=null){
					mPagerList.get(0).clearcache();
					mPagerList.get(1).clearcache();
				}
				/**注销事件**/
				tv_search_company.setOnClickListener(null);
				// Only the tab clicks are detached; the page change listener stays attached.
				tv_maintenance_record.setOnClickListener(null);
				indicate_line.setVisibility(View.GONE);
				if(mMaintenanceViewPagerAdapter!=null){
					mMaintenanceViewPagerAdapter.notifyDataSetChanged();
				}
				vp_maintenanceview.setVisibility(View.GONE);
		    	ll_tologin.setVisibility(View.VISIBLE);
		    	// Closes this form after the pages are cleared and the login prompt is shown.
		    	closeForm();
			}
		}
		return null;
	}
	
}
