/*
 * Shows a form for registering a vehicle: init inflates the layout, binds its widgets, reads the
 * login user flag, token and server URL, and registers click and message listeners. refresh then
 * asks the server for the insurance company list and the vehicle type list, and depends on init
 * having set userflag, token, BaseUrl and both label lists. Choices made in the province, type and
 * company popups come back through onItemClick, which stores the chosen labels. On confirm, the
 * labels are mapped back to server codes through the records kept from refresh, and the fields are
 * posted to the add-car service. On success the owner-check form opens, code 4373 is sent and this
 * form closes; codes 4370 and 4372 on either message channel also close it.
 */
package com.quarador.bjjt.set.carmanger;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;
import com.quarador.oa.phone.plugins.maintenance.validtedlfview.ValidatedLFView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加车辆界面
 */
public class AddCarLFView extends LFView implements
		View.OnClickListener ,AbstractSpinerAdapter.IOnItemSelectListener,
ILSMsgListener,ILFMsgListener{
	
	/**
	 * Insurance company records from the last successful list response, in the same order as
	 * insuranceCompany. getInsuranceCompanyC searches them by incomname to find incomcode. The
	 * field stays null until a refresh returns a non-empty list.
	 */
	private EntityBean[] entityBeans;
	/**
	 * Vehicle type records from the last successful code-value response. getCarTypeCode maps a
	 * displayed codevalue back to its codename.
	 */
	private EntityBean[] entityBeans_cartype;
	/**
	 * Progress dialog opened by refresh and shared by both of its requests; every callback checks
	 * isShowing before dismissing it.
	 */
	private Dialog processDialog;
	private RelativeLayout rl_nonet;
	
	View view = null;
	Context context = null;
	private BaseApplication mApplication = null;

	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;

	private Button btn_confirm;

	/**
	 * Labels shown in the company and type popups. onItemClick reads them by the position the user
	 * picked.
	 */
	private List<String> insuranceCompany = null;
	private List<String> carTypeList = null;

	private TextView tv_select_province = null;
	private TextView tv_choose_cartype = null;
	private TextView tv_choose_insurance = null;
	private EditText idencationnum = null;
	private EditText carno_item=null;
	private EditText engine_number = null;
	private ImageView iv_what=null;
	private ImageView iv_what_2=null;

	private String BaseUrl = null;
	/**
	 * Request bean created once in initData and reused for every confirm tap; each tap overwrites
	 * all of its keys.
	 */
	private EntityBean bean = null;

	private String userflag = null;
	private String carno = null;
	private String enginenumber = null;
	private String cartype = null;

	private String incomname = null;
	private String incomcode = null;
	private String token = null;
	/**
	 * Province abbreviation picked from the popup and prefixed to the typed plate number on
	 * confirm.
	 */
	private String carprovince = null;
	private String identificationnum = null;

	/**
	 * Labels the user picked for car type and insurance company. They are converted to server
	 * codes only when confirm is tapped.
	 */
	private String cartypeString = null;
	private String insuranceString = null;

	private String areaid = null;
	/**
	 * restate values from the two lookup responses, where "1" means success.
	 */
	private String cartypeRestate = null;
	private String insuranceRestate = null;
	private RelativeLayout rl_choosecar =null;
	private RelativeLayout rl_choosesur=null;
	
	private LinearLayout ll_addcarmain = null;
	
	public AddCarLFView(Context context) {
		super(context);
		this.context = context;
		// The cast requires the app's Application object to be a BaseApplication; any other type
		// throws ClassCastException here.
		mApplication = (BaseApplication) context.getApplicationContext();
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
		setShowtitle(false);
		initUI();
		initData();
		regEvent(true);
	}

	private void initUI() {
		view = View.inflate(context, R.layout.addcarlfview_layout, null);
		titleview = view.findViewById(R.id.addcarlfview_title);
		btn_menu = (ImageButton) titleview.findViewById(R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		tv_select_province =(TextView) view.findViewById(R.id.tv_select_province);
		tv_choose_cartype=(TextView) view.findViewById(R.id.tv_choose_cartype);
		tv_choose_insurance = (TextView) view.findViewById(R.id.tv_choose_insurance);
		carno_item = (EditText) view.findViewById(R.id.et_carnumber);
		idencationnum = (EditText) view.findViewById(R.id.et_idencationnum);
		engine_number = (EditText) view.findViewById(R.id.et_engine_number);
		rl_choosecar = (RelativeLayout) view.findViewById(R.id.rl_choosecar);
		rl_choosesur = (RelativeLayout) view.findViewById(R.id.rl_choosesur);
		ll_addcarmain = (LinearLayout) view.findViewById(R.id.ll_addcarmain);
		rl_nonet=(RelativeLayout) view.findViewById(R.id.rl_nonet);
		iv_what = (ImageView) view.findViewById(R.id.iv_what);
		iv_what_2 = (ImageView) view.findViewById(R.id.iv_what_2);
	}

	private void initData() {
		tv_title.setText("添加车辆");
		initProvinceList();
		// Requires login info that holds a userinfo bean; the flag is sent with every request this
		// form makes.
		userflag = ((BaseApplication) context.getApplicationContext())
				.getLoginInfo().getBean("userinfo").getString("userflag");
		token = mApplication.getToken();
		areaid = mApplication.getAreaid();
		bean = new EntityBean();
		BaseUrl = ((BaseApplication) context.getApplicationContext())
				.getBaseServerUrl();

		insuranceCompany = new ArrayList<String>();
		carTypeList = new ArrayList<String>();
	}

	private List<String> provinceList = new ArrayList<String>();
	/**
	 * true attaches this view as the click handler for the seven tappable widgets and as a
	 * listener on both message channels; false detaches all of them. Only true is passed in this
	 * class.
	 */
	private void regEvent(boolean b) {
		btn_menu.setOnClickListener(!b ? null : this);
		btn_confirm.setOnClickListener(!b ? null : this);
		tv_select_province.setOnClickListener(!b ? null : this);
		rl_choosecar.setOnClickListener(!b ? null : this);
		rl_choosesur.setOnClickListener(!b? null : this);
		iv_what.setOnClickListener(!b? null : this);
		iv_what_2.setOnClickListener(!b? null : this);
		if(b){
			this.addILSMsgListener(this);
			this.addILFMsgListener(this);
		}else{
			this.removeILSMsgListener(this);
			this.removeILFMsgListener(this);
		}
		
	}

	@Override
	public void refresh() {
		
		//添加车辆界面调用此方法应该直接发出请求,网路到响应的数据.
		processDialog = UiUtil.showProcessDialog(getContext(),
				"正在加载数据");
		// This service returns the insurance company list; the area id sent with it is a fixed
		// literal, not the stored areaid.
		String service = "appbase/appsearchincompanylist";
		EntityBean addcar_bean = new EntityBean();
		addcar_bean.set("areaid", "110000000000000000");
		addcar_bean.set("userflag", userflag);
		addcar_bean.set("token", token);
		LoadDataManager.getInstance().callService(null, BaseUrl, service,
				addcar_bean, new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
						EntityBean bean = (EntityBean) result;
						insuranceRestate = bean.getString("restate");
						String redes =bean.getString("redes");
						// A restate of "1" shows the form and loads the list; any other value
						// shows the server's redes text as a toast.
						if ("1".equals(insuranceRestate)) {
							ll_addcarmain.setVisibility(View.VISIBLE);
							EntityBean[] beans = bean.getBeans("data");
							// An empty data array leaves both the previous labels and entityBeans
							// unchanged.
							if (!(beans.length <= 0)) {
								entityBeans = beans;
								// The labels are cleared before refilling so a repeated refresh
								// does not add duplicates; index i of the list then matches
								// beans[i].
								insuranceCompany.clear();
								for (EntityBean entityBean : beans) {
									insuranceCompany.add(entityBean
											.getString("incomname"));
								}
							}
						}else{
							UiUtil.showToast(context, redes);
						}
					}

					@Override
					public void onFinished(String key, String service) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						UiUtil.showToast(context, "连接超时，请检查网络后重试");
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
						
					}
				});

		// This second request is sent right after the first without waiting for it; it loads the
		// vehicle type codes into carTypeList.
		String vs = "appbase/appgetcodevalue";
		EntityBean getCarType_Bean = new EntityBean();
		getCarType_Bean.set("codetype", "appcartype");
		getCarType_Bean.set("userflag", userflag);
		getCarType_Bean.set("token", token);
		LoadDataManager.getInstance().callService(null, BaseUrl, vs,
				getCarType_Bean, new LoadDataManager.OnRequestCallListener() {
					
					@Override
					public void onSuccess(String key, String service, Object result) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
						EntityBean bean = (EntityBean) result;
						cartypeRestate = bean.getString("restate");
						if ("1".equals(cartypeRestate)) {
							EntityBean[] beans = bean.getBeans("data");
							if (!(beans.length <= 0)) {
								entityBeans_cartype = beans;
								carTypeList.clear();
								for (EntityBean entityBean : beans) {
									// The popup shows codevalue; on confirm, getCarTypeCode turns
									// it back into the codename that is sent to the server.
									carTypeList.add(entityBean
											.getString("codevalue"));
								}
							}
						}else{
							if (processDialog != null && processDialog.isShowing()) {
								processDialog.dismiss();
							}
						}
					}
					
					@Override
					public void onFinished(String key, String service) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}
					
					@Override
					public void onError(String key, String service, Throwable ex,
							boolean isOnCallback) {
						UiUtil.showToast(context, "连接超时，请检查网络后重试");
						//出錯也要消失
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public void onClick(View v) {

		// Each popup gets this view as its selection listener together with the clicked view, so
		// onItemClick can use that view's id to tell which list the position belongs to.
		if (v.getId() == R.id.rl_choosecar) {
			UiUtil.showSelectPopWindow(context, carTypeList, this,v,true);
		}
		if (v.getId() == R.id.tv_select_province) {
			UiUtil.showSelectPopWindow(context,provinceList,this,v);
		}
		if (v.getId() == R.id.iv_what) {
			initDialog(v.getContext(),R.layout.guide_writenumber_1);
		}
		if (v.getId() == R.id.iv_what_2) {
			initDialog(v.getContext(),R.layout.guide_writenumber_2);
		}
		if (v.getId() == R.id.rl_choosesur) {
			UiUtil.showSelectPopWindow(context,insuranceCompany,this,v,true);
		}
		if (v.getId() == R.id.btn_menu) {
			closeForm();
		}
		if (v.getId() == R.id.btn_confirm) {
			// For example, province "京" with typed text "A12345" gives "京A12345"; if no province
			// was picked, only the typed text is sent.
			carno = (carprovince == null ? "" : carprovince) + carno_item.getText().toString();
			identificationnum = idencationnum.getText().toString();
			enginenumber = engine_number.getText().toString();
			incomname = insuranceString;
			// A label that is empty or has no match yields an empty code string.
			incomcode = getInsuranceCompanyC(incomname);
			cartype = getCarTypeCode(cartypeString);
			bean.set("userflag", userflag);
			bean.set("carno", carno);
			bean.set("identificationnum", identificationnum);
			bean.set("enginenumber", enginenumber);
			bean.set("cartype", cartype);
			bean.set("incomname", incomname);
			bean.set("incomcode", incomcode);
			bean.set("token", token);
			String service = "appbase/appaddacccar";
			LoadDataManager.getInstance().callService(null, BaseUrl, service,
					bean, new LoadDataManager.OnRequestCallListener() {

						@Override
						public void onSuccess(String key, String service,
								Object result) {
							
							EntityBean bean = (EntityBean) result;
							String restate = bean.getString("restate");
							String redes = bean.getString("redes");
							if("1".equals(restate)){
								UiUtil.showToast(context, "添加车辆成功");
								// 添加成功后验证车主身份
								ValidatedLFView validatedLFView = new ValidatedLFView(context);
								validatedLFView.setCarno(carno);
								validatedLFView.setCarvin(identificationnum);
								validatedLFView.setEnginenumber(enginenumber);
								showForm(validatedLFView);
								// Code 4373 goes to local listeners before this form closes; this
								// class itself reacts only to 4370 and 4372.
								LSMsgCall(4373);
								closeForm();
							}else{
								UiUtil.showToast(context, redes);
							}
						}

						// This request opens no progress dialog, so there is nothing to dismiss
						// here.
						@Override
						public void onFinished(String key, String service) {
						}

						@Override
						public void onError(String key, String service,
								Throwable ex, boolean isOnCallback) {
							UiUtil.showToast(context, "添加失败，请稍后重试");
						}
					});
		}

	}

	@Override
	public void OnDestroy() {
		// The base cleanup runs first; after it, the widget and string references are dropped.
		super.OnDestroy();
		view = null;
		mApplication = null;
		titleview = null;
		btn_menu = null;
		tv_title = null;
		btn_confirm = null;
		tv_select_province =null;
		tv_choose_cartype = null;
		tv_choose_insurance = null;
		idencationnum = null;
		carno_item = null;
		engine_number = null;
		BaseUrl = null;
		bean = null;
		userflag = null;
		carno = null;
		 enginenumber = null;
		 cartype = null;
		 incomname = null;
		 incomcode= null;
		 token = null;
		 carprovince = null;
		 identificationnum = null;
		 cartypeString = null;
		 insuranceString = null;
		areaid = null;
	}

	@Override
	public void onItemClick(int pos,View view) {
		//如果是你選擇了车牌号码
		if(view.getId()==R.id.tv_select_province){
			tv_select_province.setText(provinceList.get(pos));
			carprovince = provinceList.get(pos);
		}
		if(view.getId()==R.id.rl_choosecar){
			tv_choose_cartype.setText(carTypeList.get(pos));
			cartypeString = carTypeList.get(pos);
		}
		if(view.getId()==R.id.rl_choosesur){
			tv_choose_insurance.setText(insuranceCompany.get(pos));
			insuranceString=insuranceCompany.get(pos);
		}
	}
	
	/**
	 * 初始化车牌省份简称列表
	 */
	private void initProvinceList(){
		// Province abbreviations come from a resource array and are appended in array order, so
		// popup position i is ss[i].
		String[] ss =getContext().getResources().getStringArray(R.array.provinceAbbreviation1);
		for(String s:ss){
			provinceList.add(s);
		}

	}

	/**
	 * Returns the incomcode of the first record whose incomname equals the label. It returns an
	 * empty string when StringUtils.isEmpty reports the label empty or when nothing matches.
	 * Example: the label "A" with the record {incomname A, incomcode 01} returns "01".
	 */
	private String getInsuranceCompanyC(String infoInsuranceCompany) {
		if (!StringUtils.isEmpty(infoInsuranceCompany)) {
			for (EntityBean entityBean : entityBeans) {
				String getInsuranceCompanyC = entityBean.getString("incomname");
				if (infoInsuranceCompany.equals(getInsuranceCompanyC)) {
					return entityBean.getString("incomcode");
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * Same lookup as getInsuranceCompanyC, but for vehicle types: it matches codevalue and returns
	 * codename, or an empty string.
	 */
	private String getCarTypeCode(String carType) {
		if (!StringUtils.isEmpty(carType)) {
			for (EntityBean entityBean : entityBeans_cartype) {
				String getCarTypeCode = entityBean.getString("codevalue");
				if (carType.equals(getCarTypeCode)) {
					return entityBean.getString("codename");
				}
			}
			return "";
		}
		return "";
	}

	/**
	 * 收到关闭消息时关闭本界面
	 */
	@Override
	public Object onLSMsg(int code,Object ... arg1) {
		
		// CarControlDetailLFView sends 4370 after a successful delete and AddCarNoNetworkView
		// sends 4372. Any other code is ignored, and the method always returns null.
		if(code==4370){
			closeForm();
		}
		
		if(code==4372){
			closeForm();
		}
		return null;
	}
	
	/**
	 * 收到关闭消息时关闭本界面
	 */
	@Override
	public Object onLFMsg(int arg0, Object... arg1) {
		
		// Same handling on the LF channel, where AddCarNoNetworkView also sends 4372.
		if(arg0==4370){
			closeForm();
		}
		
		if(arg0==4372){
			closeForm();
		}
		
		return null;
	}
	/**
	 * 初始化Dialog
	 */
	private void initDialog(Context mcontext,int resouceId){
		// Inflates the given guide layout into a dialog sized from the default display. A layout
		// that inflates to null shows nothing.
		View view =LayoutInflater.from(mcontext).inflate(resouceId, null);
		if(view==null){
			return;
		}
		// The inflation and the dialog use the clicked view's context, while the screen size is
		// read through the context stored in the constructor.
		Dialog dialog = new Dialog(mcontext,R.style.AlertDialogStyle);
		//将布局设置给对话框
		dialog.setContentView(view);
		//获取屏幕宽高的类
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		//获取窗口对象的参数
		Window dialogWindow = dialog.getWindow();
		// Worked example for a 1080x1920 display: width is (int)(1080*0.8) = 864 and height is
		// (int)(1920*0.4) = 768.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		//屏幕高度的0.4
		p.height = (int)(d.getHeight()*0.4);
		//屏幕宽度的0.8
		p.width = (int)(d.getWidth()*0.8);
		//设置窗口
		dialogWindow.setAttributes(p);
		//显示窗口
		dialog.show();
	}

}
