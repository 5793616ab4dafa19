/*
 * Runs a three-step accident flow: photograph the scene, then confirm responsibility
 * (single-vehicle cases enter data instead), then file an insurance report. Tapping a step's row
 * opens a sub-form through showForm, and checkIsAccess checks caseStatus so the steps run in
 * order. Sub-forms report back through onLSMsg, which sets caseType and caseNo, advances
 * caseStatus, stores caseBean and calls dealStatusInfo to restyle the rows; messages 4359 and 4369
 * close the whole form. For a history case, setHistoryInfo and setCaseBean fill this state; init's
 * call to dealStatusInfo then paints it.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.home.accidentDeal.camera.RemindViewOne;
import com.quarador.oa.phone.plugins.home.accidentDeal.insurancereport.MainView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SelectAccidentView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SelectCarView;
import com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm.SelfInputInfoView;
import com.quarador.oa.phone.plugins.set.domain.AppsearchCarListData;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccidentView extends LFView implements View.OnClickListener, ILSMsgListener {
	private Context context;
	private LinearLayout view;
	private LayoutInflater inflater;
	// 标题
	private TextView tv_title;
	private ImageButton btn_back;
	
	private TextView tv_account;
	private TextView tv_photograph;
	private RelativeLayout rl_photograph;
	private RelativeLayout rl_account;
	private RelativeLayout rl_baoan;
	private TextView textView2;
	private TextView textView1;
	private BaseApplication mApplication;
	private Dialog processDialog;
	/**
	 * Filled by paraAppsearchCarListData and handed to SelectCarView when the single-vehicle step
	 * opens.
	 */
	private ArrayList<AppsearchCarListData.AppsearchCarListChildData> appsearchCarListChildListData;
	
	/**
	 * Filled by message 4353 or setHistoryInfo; caseType is "singletype" or "moretype", and it
	 * picks the responsibility branch in onClick and the label in dealStatusInfo.
	 */
	private String caseNo=null;
	private String caseType=null;
	private boolean isHistory=false;
	private EntityBean caseBean;
	/** 当前案件状态：0=>初始状态，1=>拍照完成;2=>责任认定完成;3=>保险报案完成;4=>查看案件详情*/
	private int caseStatus=0;
	
	/**
	 * Only resolves the application object; no views exist until init runs.
	 */
	public AccidentView(Context context) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		mApplication=((BaseApplication)context.getApplicationContext());
	}

	@Override
	public void init() {
		view = new LinearLayout(context);
		this.setShowtitle(false);
		view = (LinearLayout) inflater.inflate(R.layout.accident_layout, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		btn_back = (ImageButton) view.findViewById(com.chat.main.R.id.btn_back);
		tv_account=(TextView) view.findViewById(R.id.tv_account);
		tv_photograph=(TextView)view.findViewById(R.id.tv_photograph);
		textView1=(TextView)view.findViewById(R.id.textView1);
		textView2=(TextView)view.findViewById(R.id.textView2);
		rl_photograph=(RelativeLayout)view.findViewById(R.id.rl_photograph);
		rl_account=(RelativeLayout)view.findViewById(R.id.rl_account);
		rl_baoan=(RelativeLayout)view.findViewById(R.id.rl_baoan);
		tv_title.setText("事故处理");
		// Listeners and the message listener are registered before the first dealStatusInfo, so
		// state set earlier is painted at once.
		regEvent(true);
		
		dealStatusInfo();
	}

	private void regEvent(boolean isEvent) {
		if (btn_back != null)
			btn_back.setOnClickListener(isEvent ? this : null);
		if(rl_photograph != null)
			rl_photograph.setOnClickListener(isEvent ? this : null);
		if(rl_account != null)
			rl_account.setOnClickListener(isEvent ? this : null);
		if(rl_baoan!=null)
			rl_baoan.setOnClickListener(isEvent ? this : null);
		if(isEvent)
			addILSMsgListener(this);
	}
			
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//拍摄现场
			case R.id.rl_photograph:
				// Type 1 is always allowed; startTakePhoto decides whether to ask before
				// discarding a case already in progress.
				if(checkIsAccess(1)){
					startTakePhoto();
				}
				break;
			case R.id.rl_account:
				// Allowed only when caseStatus is exactly 1: the photo step is done and
				// responsibility is not yet confirmed.
				if(checkIsAccess(2)){
					//单车
					if("singletype".equals(caseType)){
						//先加载数据,然后如果有车辆信息,就跳转到车辆列表界面,然后选择车辆,进行资料录入
						loadCarListData();
					}
					//双车或者多车
					else if("moretype".equals(caseType)){
						SelectAccidentView selectAccidentView=new SelectAccidentView(context,caseNo);
						// A history case passes its stored bean so the selection form can show the
						// existing data.
						if(isHistory){
							selectAccidentView.setHistoryData(true, caseBean);
						}
						showForm(selectAccidentView);
					}
				}
				break;
			case R.id.rl_baoan:
				if(checkIsAccess(3)){
					// Reaching here needs caseStatus of 2 or more; caseBean was stored by message
					// 4358 or 4360, or set through setCaseBean.
					MainView mainView=new MainView(getContext(),caseBean);
					showForm(mainView);
				}
				break;
			case com.chat.main.R.id.btn_back:
				// Closes the form, then OnDestroy releases views and resets the case state.
				closeForm();
				this.OnDestroy();
				break;
			default:
				break;
		}
	}
	
	/**判断是否可以访问*/
	private boolean checkIsAccess(int type){
		// Starts false; each blocked branch shows a dialog and returns false. For example, at
		// caseStatus 0 a tap on step 2 shows the take-photos-first message, at 2 it shows the
		// already-done message, and only 1 passes.
		boolean isAccess=false;
		if(type==1){
			isAccess=true;
		}else if(type==2){
			if(caseStatus<1){
				showDialog("请先拍照，然后进行责任认定");
			}
			else if(caseStatus>1){
				showDialog("责任认定已完成，请进入下一步");
			}else{
				isAccess=true;
			}
		}else if(type==3){
			if(caseStatus<2){
				showDialog("请先进行责任认定，按照流程操作");
			}else{
				// Only multi-vehicle cases with respType "1" are refused here. That dialog's
				// button closes the whole form rather than only the dialog.
				String respType=caseBean.getString("respType");
				if(!StringUtils.isEmpty(respType) && "1".equals(respType) && "moretype".equals(caseType)){
					UiUtil.showSingleDialog(context, "本方为无责类型，不允许保险报案", "确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							closeForm();
							OnDestroy();
						}
					});
				}else{
					isAccess=true;
				}
			}
		}else{
			isAccess=true;
		}
		return isAccess;
	}
	
	
	private void showDialog(String message){
		// One-button dialog whose click handler is empty, so it only informs the user.
		UiUtil.showSingleDialog(context, message, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
	}
	
	
	private void startTakePhoto(){
		// At status 0 nothing is lost, so the camera form opens directly. Otherwise a confirm
		// dialog is shown: its first listener does nothing, and its second resets the state before
		// opening the camera.
		if(caseStatus==0){
			//还未拍照,可以直接进入
			this.initStatus();
			RemindViewOne  remind=new RemindViewOne(context,"beijing");
			showForm(remind);
			return;
		}
		UiUtil.showDialog(getContext(), "您是否要处理新案件?", 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initStatus();
						RemindViewOne  remind=new RemindViewOne(context,"beijing");
						showForm(remind);
					}
				});	
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public Object onLSMsg(int msgid, Object... object) {
		// obj is never assigned, so every message returns null.
		Object obj = null;
		switch (msgid) {
			case 4353:
				// Message 4353 carries the case type then the case number; the locals shadow the
				// fields of the same name.
				String caseType=(String) object[0];
				String caseNo=(String) object[1];
				this.caseType=caseType;
				this.caseNo=caseNo;
				break;
			//拍摄完成
			case 4354:
				caseStatus=1;
				dealStatusInfo();
				break;
			case 4359:
				// Status 3 makes dealStatusInfo call initStatus, which clears all case data before
				// the form closes.
				caseStatus=3;
				dealStatusInfo();
				closeForm();
				this.OnDestroy();
				break;
			case 4358:
				caseStatus=2;
				// Stored before dealStatusInfo, which writes caseType into this bean at status 2.
				caseBean=(EntityBean) object[0];
				dealStatusInfo();
				//无责类型的历史案件,需要结束该表单
				String respType=caseBean.getString("respType");
				// For a history case with respType "1", the flow ends here instead of going on to
				// the report step.
				if(!StringUtils.isEmpty(respType) && "1".equals(respType)){
					if(isHistory){
						closeForm();
						this.OnDestroy();
					}
				}
				break;
			case 4360:
				// Status 4 styles step 2 the same way as status 2, without going through
				// responsibility again.
				caseStatus=4;
				caseBean=(EntityBean) object[0];
				dealStatusInfo();
				break;
			case 4369:
				// Repaints the current status, then closes and releases the form.
				dealStatusInfo();
				closeForm();
				this.OnDestroy();
				break;
			default:
				break;
		}
		return obj;
	}

	/**初始化相关的状态*/
	private void initStatus(){
		// Clears the case data and returns the photo and responsibility rows to their initial
		// look; the report row is not restyled. Each view is null-checked because OnDestroy clears
		// some of these fields.
		caseNo=null;
		caseType=null;
		caseBean=null;
		isHistory=false;
		caseStatus=0;
		if(rl_photograph != null)
			rl_photograph.setBackgroundResource(R.drawable.selector_layout_gray);
		if(tv_photograph != null)
			tv_photograph.setTextColor(Color.parseColor("#000000"));
		if(textView1 != null){
			textView1.setTextColor(Color.parseColor("#000000"));
			textView1.setBackgroundResource(R.drawable.design_dashed_circle);
		}
		if(rl_account!=null)
			rl_account.setBackgroundResource(R.drawable.selector_layout_gray);
		if(tv_account!=null){
			tv_account.setTextColor(Color.parseColor("#000000"));
			tv_account.setText("责任认定");
		}
		if(textView2!=null){
			textView2.setTextColor(Color.parseColor("#000000"));
			textView2.setBackgroundResource(R.drawable.design_dashed_circle);
		}
	}
	
	@Override
	public void OnDestroy() {
		// Detaches click listeners and drops view and case references; the null checks in
		// initStatus and dealStatusInfo skip views cleared here.
		this.regEvent(false);
		this.rl_photograph = null;
		this.rl_account = null;
		this.rl_baoan =null;
		this.btn_back = null;
		this.inflater = null;
		this.tv_title = null;
		this.caseNo=null;
		this.caseType=null;
		this.caseBean=null;
		this.isHistory=false;
		this.caseStatus=0;
		super.OnDestroy();
	}

	//更新界面状态
	private void dealStatusInfo(){
		// Status 1 relabels and highlights the photo step, 2 and 4 highlight the responsibility
		// step, and 3 resets everything; 0 and other values change nothing.
		switch (caseStatus) {
		//案件拍照完成
		case 1:
			if(tv_account!=null){
				// If caseType is still null, neither label is applied and the text stays as it
				// was.
				if("singletype".equals(caseType)){
					tv_account.setText("资料录入");
				}else if("moretype".equals(caseType)){
					tv_account.setText("责任认定");
				}
			}	
		    if(rl_photograph != null)
		    	rl_photograph.setBackgroundResource(R.drawable.common_button_blue);
		    if(tv_photograph != null)
		    	tv_photograph.setTextColor(Color.parseColor("#ffffff"));
		    if(textView1 != null){
				textView1.setTextColor(Color.parseColor("#ffffff"));
				textView1.setBackgroundResource(R.drawable.design_dashed_circle_select);
		    }
			break;
		//案件责任认定完成
		case 2:
			if(rl_account!=null)
				rl_account.setBackgroundResource(R.drawable.common_button_blue);
			if(tv_account!=null)
				tv_account.setTextColor(Color.parseColor("#ffffff"));
			if(textView2!=null){
				textView2.setTextColor(Color.parseColor("#ffffff"));
				textView2.setBackgroundResource(R.drawable.design_dashed_circle_select);
			}
			// Needs caseBean to be non-null; message 4358 sets it just before this call.
			caseBean.set("caseType", caseType);
			break;
		//案件保险报案完成
		case 3:
			this.initStatus();
			break;
		//查看案件详情,获取数据,但是不需要改变状态
		case 4:
			if(rl_account!=null)
				rl_account.setBackgroundResource(R.drawable.common_button_blue);
			if(tv_account!=null)
				tv_account.setTextColor(Color.parseColor("#ffffff"));
			if(textView2!=null){
				textView2.setTextColor(Color.parseColor("#ffffff"));
				textView2.setBackgroundResource(R.drawable.design_dashed_circle_select);
			}
			caseBean.set("caseType", caseType);
			break;
		default:
			break;
		}
	}
	
	/**设置当前案件类型(单车/多车)*/
	public void setCaseType(String caseType){
		this.caseType=caseType;
	}
	
	/**设置历史数据*/
	public boolean setHistoryInfo(String caseNo,int casetype){
		// Returns false without changing anything when caseNo is null or casetype is not 0, 1 or
		// 2. For example, ("A1", 2) maps to "moretype", marks the case as history, sets status 1
		// and returns true.
		boolean isSuccess=false;
		if(caseNo==null)
			return isSuccess;
		if(casetype==0)
			this.caseType="singletype";
		else if(casetype==1)
			this.caseType="moretype";
		else if(casetype==2)
			this.caseType="moretype";
		else
			return isSuccess;
		this.isHistory=true;
		this.caseNo=caseNo;
		// Status 1 counts the photo step as done, so the responsibility step can be opened right
		// away.
		this.caseStatus=1;
		isSuccess=true;
		return isSuccess;
	}
	
	/**设置历史案件信息*/
	public void setCaseBean(EntityBean caseBean){
		this.caseBean=caseBean;
	}

	/*** 关闭加载提示框 */
	public void closeProcessDialog() {
		// Called from both onSuccess and onFinished; the isShowing guard makes the second call do
		// nothing.
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}
	
	/**加载车辆信息列表*/
	private void loadCarListData(){
		processDialog = UiUtil.showProcessDialog(getContext(), "查询车辆信息中...");
		EntityBean pb = new EntityBean();
		pb.set("userflag", mApplication.getLoginInfo().getBean("userinfo").getString("userflag"));
		pb.set("token", mApplication.getToken());
		// Requests only the first page, of up to 100 vehicles, for the logged-in user's flag and
		// token.
		pb.set("pagenum", "1");
		pb.set("pagesize", "100");
		LoadDataManager.getInstance().callService(null,mApplication.getBaseServerUrl(),
				"appbase/appsearchcarlist", pb,
				new LoadDataManager.OnRequestCallListener() {
					@Override
					public void onSuccess(String key, String service,Object result) {
						closeProcessDialog();
						String jsonString = StringUtils.Changetojsonstring((EntityBean) result);
						LogUtils.sf("APPSEARCH_CARLIST获得返回值:" + jsonString);
						
						// A non-empty list opens vehicle selection. An empty list or a parse
						// failure opens manual entry. onError only closes the dialog and opens no
						// form.
						if(paraAppsearchCarListData(jsonString)){
							//如果获取到车辆列表
							SelectCarView view=new SelectCarView(getContext(),caseNo);
							view.setAccidentType("singletype");
							view.setData(appsearchCarListChildListData,-1,"");
							showForm(view);
						}
						else{
							//没有车辆列表,进行车辆录入
							SelfInputInfoView view=new SelfInputInfoView(getContext(),caseNo);
							showForm(view);
						}
					}
					@Override
					public void onFinished(String key, String service) {
						closeProcessDialog();
					}
					@Override
					public void onError(String key, String service,Throwable ex, boolean isOnCallback) {
						closeProcessDialog();
					}
				});
	}
	
	protected boolean paraAppsearchCarListData(String jsonData){
		// True only when restate is "1" and the parsed data list has at least one entry. Any
		// exception, such as bad JSON, a missing restate or a null data list, is caught and yields
		// false.
		boolean isHaveCarList=false;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String restate = jsonObject.getString("restate");
			// 表示返回成功
			if (restate.equals("1")) {
				Gson mgson = new Gson();
				AppsearchCarListData mAppsearchCarListData = mgson.fromJson(
						jsonData, AppsearchCarListData.class);
				if (mAppsearchCarListData != null) {
					// The field is overwritten even when the new list is empty.
					appsearchCarListChildListData = mAppsearchCarListData.data;
					if(appsearchCarListChildListData.size()>0)
						isHaveCarList=true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHaveCarList;
	}
	
	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
}
