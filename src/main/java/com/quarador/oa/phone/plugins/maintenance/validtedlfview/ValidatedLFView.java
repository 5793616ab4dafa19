/*
 * Runs a vehicle-ownership check as a three-question quiz: about the last repair company, repair
 * date and repair amount of a car. init builds the layout and reads the login and session values.
 * The car identifiers must be set before refresh, which sends them to businessapp/appcarapprove
 * and fills four options per question from the first four returned records. Picking a company
 * option stores that company name, and the confirm button posts it with the same identifiers to
 * businessapp/appcarapproveanswer, then closes the form. A network error on loading replaces this
 * form with the no-network add-car form, and message 4372 on either listener channel closes it.
 */
package com.quarador.oa.phone.plugins.maintenance.validtedlfview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.Address;
import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.maintenance.addcarlfview.AddCarNoNetworkView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The form is its own click, radio-group and message listener, so regEvent and initData register
 * this same instance everywhere.
 */
public class ValidatedLFView extends LFView implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ILSMsgListener,ILFMsgListener{
	Context context;
	View view = null;
	private View titleview = null;
	private ImageButton btn_menu  =null;
	private TextView tv_title = null;
	private Button btn_confirm = null;
	private String WxUrl = null;   //维修服务器地址
	private EntityBean[] entityBeans = null;
	private String userflag = null;
	private BaseApplication mApplication = null;
	
	
	private String token = null;
	private String areaid = null;
	private String carno = null;   //车牌号
	private String carvin = null;   //车架号
	private String enginenumber = null;   //发动机号
	/**
	 * The four lists are parallel: index i in each holds a field of the i-th returned record, and
	 * options A to D use indexes 0 to 3.
	 */
	private List<String> repairDateList = null ;   //从服务器获取的维修时间问题选项内容 A B C D
	private List<String> totleList = null ;   //从服务器获取的维修金额问题选项内容 A B C D
	private List<String> companynameList = null ;  //从服务器获取的维修企业问题选项内容 A B C D
	private List<String> addressList = null ;  //从服务器获取的维修企业地址 A B C D
	
	//RadioButton
	private RadioButton wxqy_f = null;
	private RadioButton wxqy_s = null;
	private RadioButton wxqy_t = null;
	private RadioButton wxqy_fo = null;

	private RadioButton wxsj_f = null;
	private RadioButton wxsj_s = null;
	private RadioButton wxsj_t = null;
	private RadioButton wxsj_fo = null;

	private RadioButton wxje_f = null;
	private RadioButton wxje_s = null;
	private RadioButton wxje_t = null;
	private RadioButton wxje_fo = null;
	
	private RadioGroup wxqy = null;
	
	
	//用户选择的维修企业问题答案
	private String wxqyContent = null;
	
	
	
	private ScrollView sl_valimain = null;   //获取网络数据成功显示的页面
	private RelativeLayout rl_valinonet = null;   //获取网络数据失败显示的页面

	
	/**
	 * The order of these ids matches the order of companynameList, so indexOf gives the list index
	 * of the checked company option.
	 */
	private List<Integer> IDS = Arrays.asList(R.id.rb_wxqy_f,R.id.rb_wxqy_s,R.id.rb_wxqy_t
			,R.id.rb_wxqy_fo);
	private TextView tv_ques_1;
	private TextView tv_ques_2;
	private TextView tv_ques_3;


	/**
	 * The application context is cast to BaseApplication, so the app must run with that
	 * application class.
	 */
	public ValidatedLFView(Context context) {
		super(context);
		this.context = context;
		//初始化全局变量
		mApplication = (BaseApplication) context.getApplicationContext();
	}	

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	/**
	 * These three setters feed both requests, so they must be called before refresh and before
	 * confirm is pressed; values still null are put into the requests as they are.
	 */
	public void setCarno(String carno) {
		this.carno = carno;
	}

	public void setCarvin(String carvin) {
		this.carvin = carvin;
	}

	public void setEnginenumber(String enginenumber) {
		this.enginenumber = enginenumber;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		// initUI must run before initData, because initData writes to tv_title and wxqy, which
		// initUI looks up.
		setShowtitle(false);
		initUI();
		initData();
		regEvent(true);
	}

	private void initUI() {
		view = View.inflate(context, R.layout.validatedlfview_layout, null);
		titleview = view.findViewById(R.id.ValidatedLFView_title);
		//组别
		wxqy = (RadioGroup) view.findViewById(R.id.rg_wxqy);
		//维修企业
		wxqy_f = (RadioButton) view.findViewById(R.id.rb_wxqy_f);
		wxqy_s = (RadioButton) view.findViewById(R.id.rb_wxqy_s);
		wxqy_t = (RadioButton) view.findViewById(R.id.rb_wxqy_t);
		wxqy_fo = (RadioButton) view.findViewById(R.id.rb_wxqy_fo);
		//维修时间
		wxsj_f = (RadioButton) view.findViewById(R.id.rb_wxsj_f);
		wxsj_s = (RadioButton) view.findViewById(R.id.rb_wxsj_s);
		wxsj_t = (RadioButton) view.findViewById(R.id.rb_wxsj_t);
		wxsj_fo = (RadioButton) view.findViewById(R.id.rb_wxsj_fo);
		//维修金额
		wxje_f = (RadioButton) view.findViewById(R.id.rb_wxje_f);
		wxje_s = (RadioButton) view.findViewById(R.id.rb_wxje_s);
		wxje_t = (RadioButton) view.findViewById(R.id.rb_wxje_t);
		wxje_fo = (RadioButton) view.findViewById(R.id.rb_wxje_fo);
		
		btn_menu = (ImageButton) titleview.findViewById(com.chat.main.R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		btn_confirm = (Button) view.findViewById(com.chat.main.R.id.btn_confirm);
		sl_valimain = (ScrollView) view.findViewById(R.id.sl_valimain);
		rl_valinonet = (RelativeLayout) view.findViewById(R.id.rl_valinonet);
		tv_ques_1 = (TextView) view.findViewById(R.id.tv_ques_1);
		tv_ques_2 = (TextView) view.findViewById(R.id.tv_ques_2);
		tv_ques_3 = (TextView) view.findViewById(R.id.tv_ques_3);
	}

	/**
	 * These defaults are used in the question text when the application holds no location address.
	 */
	private String province = "湖北省";
	private String city = "武汉市";
	private void initData() {
		tv_title.setText("验证信息");
		//维修服务器地址
		 WxUrl = ((BaseApplication) context
			.getApplicationContext()).getWxServerUrl();
		 // Reads userflag from the "userinfo" bean of the stored login info, so the user must be
		 // logged in before init.
		 userflag = ((BaseApplication) context
				.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
		 
		 token = mApplication.getToken();
		 areaid = mApplication.getAreaid();
		 repairDateList = new ArrayList<String>();
		 totleList = new ArrayList<String>();
		 companynameList = new ArrayList<String>();
		 addressList = new ArrayList<String>();
		 
		 // Only the company group gets a listener; the date and amount choices are never read or
		 // sent.
		 wxqy.setOnCheckedChangeListener(this);

		 Address addressbean = ((BaseApplication) context
					.getApplicationContext()).getAddressbean();
		 if (addressbean!=null) {
			 //省份
			 province  = addressbean.province;
			 //市区
			 city  = addressbean.city;
		 }
	}

	/**
	 * Click listeners are set whichever way the flag goes; only the message listeners depend on
	 * it.
	 */
	private void regEvent(boolean register) {
		btn_menu.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		if (register) {
			addILSMsgListener(this);
			addILFMsgListener(this);
		} else {
			removeILSMsgListener(this);
			removeILFMsgListener(this);
		}
	}	
	
	/**
	 * Checks for null and for showing, so it can be called from both onSuccess and onFinished
	 * without harm.
	 */
	public void closeProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}
	
	
	
	
	
	
	/**
	 *刷新界面并从服务器获取数据
	 */
	private Dialog processDialog;
	/**
	 * Each call shows a new loading dialog and sends a new request; the callbacks below close it.
	 */
	@Override
	public void refresh() {
		processDialog= UiUtil.showProcessDialog(getContext(),"正在加载数据");
		//根据条件查询车辆
		EntityBean testCar_bean = new EntityBean();
		//用户标识
		testCar_bean.set("userflag", userflag);
		testCar_bean.set("token", token);
		testCar_bean.set("areaid", areaid);
		//车牌号
		testCar_bean.set("carno", carno);
		//车架号
		testCar_bean.set("carvin", carvin);
		//发动机号
		testCar_bean.set("enginenumber", enginenumber);
		
		LoadDataManager.getInstance().callService(null,
				WxUrl, "businessapp/appcarapprove", testCar_bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						closeProcessDialog();
						EntityBean bean = (EntityBean) result;
						//标记  1成功，其他失败
						String restate = bean.getString("restate");
						//失败信息
						String redes = bean.getString("redes");
						
						// The success page and the failure page are shown separately here. onError
						// opens the no-network form instead.
						if ("1".equals(restate)) {
							sl_valimain.setVisibility(View.VISIBLE);
							//维修企业列表
							EntityBean[] beans= bean.getBeans("data");
							
							// The lists are cleared only when records come back; an empty data
							// array leaves them as they were, which is empty on the first load.
							if (beans.length>0) {
								entityBeans = beans;
								repairDateList.clear();
								totleList.clear();
								companynameList.clear();
								addressList.clear();								
								
								for(EntityBean eBean:beans){
									repairDateList.add(eBean.getString("repairdate"));
									totleList.add(eBean.getString("totle"));
									companynameList.add(eBean.getString("companyname"));
									addressList.add(eBean.getString("address"));
								}
							}
							
							// Fewer than four records fails the check below. For example, 3
							// records give lists of size 3 and show the failure layout instead of
							// the quiz. With more than 4, only the first four are shown.
							if (companynameList.size() < 4 || repairDateList.size() < 4
									|| totleList.size() < 4 || addressList.size() < 4) {
								sl_valimain.setVisibility(View.GONE);
								rl_valinonet.setVisibility(View.VISIBLE);
								return;
							}
							// The img tags below carry a drawable resource id as their source, so
							// the getter parses it back to an int to load the icon.
							Html.ImageGetter imageGetter = new Html.ImageGetter() {
								@Override
								public Drawable getDrawable(String source) {
									int rId = Integer.parseInt(source);

									// 根据ID获取Drawable
									Drawable drawable = context.getResources()
											.getDrawable(rId);
									// 一定要设置，不然没东西
									drawable.setBounds(0, 0,
											drawable.getIntrinsicWidth(),
											drawable.getIntrinsicHeight());
									return drawable;
								}
							};

							// The place name is province plus city, taken from the stored address
							// or the defaults.
							tv_ques_1.setText("1、该车在"+province+city+"最后一次维修的企业是?");
							tv_ques_2.setText("2、该车在"+province+city+"最后一次维修的时间?");
							tv_ques_3.setText("3、该车在"+province+city+"最后一次维修的金额是?");
							//维修单位
							wxqy_f.setText(Html
									.fromHtml(
											"A、" + companynameList.get(0) + " ( 地址："+addressList.get(0) +")<img src=\"" + R.drawable.icon06 + "\">",
											imageGetter, null));
							// Each company option shows the name, its address in brackets and the
							// icon06 image through the same image getter.
							wxqy_s.setText(Html
									.fromHtml(
											"B、" + companynameList.get(1)+ " ( 地址："+addressList.get(1) +")<img src=\"" + R.drawable.icon06 + "\">",
											imageGetter, null));
							wxqy_t.setText(Html
									.fromHtml(
											"C、" + companynameList.get(2)+ " ( 地址："+addressList.get(2) +")<img src=\"" + R.drawable.icon06 + "\">",
											imageGetter, null));
							wxqy_fo.setText(Html
									.fromHtml(
											"D、" + companynameList.get(3)+ " ( 地址："+addressList.get(3) +")<img src=\"" + R.drawable.icon06 + "\">",
											imageGetter, null));
							//维修时间
							wxsj_f.setText("A、" + repairDateList.get(0));
							wxsj_s.setText("B、" + repairDateList.get(1));
							wxsj_t.setText("C、" + repairDateList.get(2));
							wxsj_fo.setText("D、" + repairDateList.get(3));
							//维修金额
							wxje_f.setText("A、" + totleList.get(0));
							wxje_s.setText("B、" + totleList.get(1));
							wxje_t.setText("C、" + totleList.get(2));
							wxje_fo.setText("D、" + totleList.get(3));
						}else{
							// On a failed state the server message is shown as a toast, and the
							// failure layout is made visible.
							UiUtil.showToast(context, redes);
							rl_valinonet.setVisibility(View.VISIBLE);
							
						}
					}

					@Override
					public void onFinished(String key, String service) {
						// Closing again here covers replies that reach neither onSuccess nor
						// onError.
						closeProcessDialog();
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						closeProcessDialog();
						// Opens the no-network add-car form first and then closes this one, so the
						// user lands on the new form.
						toNoNetworkForm();
					}
				});
		
	}

	@Override
	public void refreshByTime() {
		
	}
	
	
	private void toNoNetworkForm(){
		// 设置添加车辆信息的界面
		AddCarNoNetworkView addCarNoNetworkView = new AddCarNoNetworkView(
				context);
		FrameworkManager.getInstance().showNewForm(context,
				addCarNoNetworkView);
		//关闭本身
		closeForm();
	}

	@Override
	public void onClick(View v) {
		// The ids are read from com.chat.main.R because initUI looks up these two buttons with
		// that R class.
		switch (v.getId()) {
		case com.chat.main.R.id.btn_confirm:   //确定按钮
			//添加验证结果的必要参数
			EntityBean testCarAnswer_bean = new EntityBean();
			//用户标识
			testCarAnswer_bean.set("userflag", userflag);
			testCarAnswer_bean.set("token", token);
			testCarAnswer_bean.set("areaid", areaid);
			//车牌号
			testCarAnswer_bean.set("carno", carno);
			//车架号
			testCarAnswer_bean.set("carvin", carvin);
			//发动机号
			testCarAnswer_bean.set("enginenumber", enginenumber);
			//要上传的值，用户选择的维修企业
			testCarAnswer_bean.set("companyname", wxqyContent);
			
			LoadDataManager.getInstance().callService(null,
					WxUrl, "businessapp/appcarapproveanswer", testCarAnswer_bean,
					new LoadDataManager.OnRequestCallListener() {
		
						@Override
						public void onSuccess(String key, String service,
								Object result) {
							EntityBean bean = (EntityBean) result;
							//标记  1成功，其他失败
							String restate = bean.getString("restate");
							//失败信息
							String redes = bean.getString("redes");
							
							// On success, message 4370 goes to both listener channels before the
							// form closes. Other states only show the server text and close.
							if ("1".equals(restate)) {
								UiUtil.showToast(context, redes);
								LSMsgCall(4370);
								LFMsgCall(4370);
								//关闭本身
								closeForm();
								
							}else{
								UiUtil.showToast(context, redes);
								//关闭本身
								closeForm();
								
							}
						}
		
						@Override
						public void onFinished(String key, String service) {
		
						}
		
						@Override
						public void onError(String key, String service,
								Throwable ex, boolean isOnCallback) {
							// A request error only shows a toast; the form stays open so the user
							// can press confirm again.
							UiUtil.showToast(context, "连接超时，请检查网络");
						}
					});
			
			break;
		case com.chat.main.R.id.btn_menu:
			//点击菜单，取消按钮关闭界面
			closeForm();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// For example, checking rb_wxqy_t gives position 2, so wxqyContent becomes
		// companynameList.get(2), the third company.
		int position = IDS.indexOf(checkedId);
		wxqyContent = companynameList.get(position);
	}
	
	
	@Override
	public void OnDestroy() {
		// The parent class is called first, then every view, list and session reference held by
		// the form is set to null.
		super.OnDestroy();
		view = null;
		titleview = null;
		btn_menu  =null;
		tv_title = null;
		btn_confirm = null;
		 WxUrl = null;
		entityBeans = null;
		userflag = null;
		mApplication = null;
		token = null;
		areaid = null;
		carno = null;
		carvin = null;
		enginenumber = null;
		repairDateList = null;
		totleList= null;
		companynameList= null;
		addressList= null;
		wxqy_f = null;
		 wxqy_s = null;
		 wxqy_t = null;
		 wxqy_fo = null;
		 wxsj_f = null;
		 wxsj_s = null;
		 wxsj_t = null;
		 wxsj_fo = null;
		 wxje_f = null;
		 wxje_s = null;
		 wxje_t = null;
		 wxje_fo = null;
		 wxqy = null;
		 wxqyContent = null;

	}
	
	
	@Override
	public Object onLFMsg(int msgid, Object... objs) {
		// Message 4372 closes this form; any other id is ignored, and the return value is always
		// null.
		if (msgid == 4372) {
			// 关闭本界面
			closeForm();
		}
		return null;
	}

	@Override
	public Object onLSMsg(int msgid, Object... objs) {
		// Handles the other channel the same way, so 4372 closes the form whichever channel sends
		// it.
		if (msgid == 4372) {
			// 关闭本界面
			closeForm();
		}
		return null;
	}
	
	

}
