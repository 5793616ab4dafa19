/*
 * Runs the add-vehicle form: init builds the layout, reads the login's userflag, token and server
 * URL, and registers listeners, while refresh asks two services for insurance companies and
 * car-type codes. Each response fills a name list for the pickers and keeps its raw rows, so a
 * picked name can later be turned back into a code. Confirm sends plate, identification and engine
 * numbers with both codes to the add-car service and, on success, opens ValidatedLFView and closes
 * itself. init must run before refresh, because the lists the callbacks fill are created in
 * initData.
 */
package com.quarador.oa.phone.plugins.maintenance.addcarlfview;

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

import com.chat.main.R;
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
import com.quarador.oa.phone.plugins.maintenance.validtedlfview.ValidatedLFView;

import java.util.ArrayList;
import java.util.List;

/***
 * 添加车辆界面
 */
public class AddCarLFView extends LFView implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener,ILSMsgListener,ILFMsgListener{

	/**
	 * Root of the inflated form; it stays null until init runs initUI, and getView returns it as
	 * is.
	 */
	View view = null;
	Context context = null;
	private BaseApplication mApplication = null; 
	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	/**
	 * Display names shown in the pickers, filled by refresh and indexed by the popup position in
	 * onItemClick.
	 */
	private List<String> insuranceCompany = null;
	private List<String > carTypeList = null;
	private TextView tv_select_province = null;
	private TextView tv_choose_cartype = null;
	private TextView tv_choose_insurance = null;
	private EditText idencationnum = null;
	private EditText carno_item = null;
	private EditText engine_number = null;
	private ImageView iv_what = null;
	private ImageView iv_what_2 = null;

	private String BaseUrl = null;
	private EntityBean bean = null;
	private String userflag = null;
	private String carno = null;
	private String enginenumber = null;
	private String cartype = null;
	private String incomname = null;//保险公司名字
	private String incomcode = null;//保险公司代码
	private String token;
	private String carprovince = null;
	private String identificationnum = null;
	/**
	 * cartypeString and insuranceString hold the picked display names; the confirm step maps them
	 * back to codes.
	 */
	private String cartypeString = null;
	private String insuranceString = null;
	private String areaid = null;
	/**
	 * Status strings from the two refresh calls; the callbacks treat "1" as success.
	 */
	private String cartypeRestate = null;
	private String insuranceRestate = null;

	private RelativeLayout rl_choosecar = null;
	private RelativeLayout rl_choosesur = null;
	private LinearLayout ll_addcarmain = null;
	private RelativeLayout rl_nonet = null;
	private Button btn_confirm  = null;
	private Dialog processDialog = null;
	private List<String>provinceList = new ArrayList<String>();
	/**
	 * Raw rows of the last non-empty company and car-type responses, kept so a picked name can be
	 * looked up for its code.
	 */
	private EntityBean[] entityBeans = null;
	private EntityBean[] entityBeans_cartype = null;
	

	public AddCarLFView(Context context) {
		super(context);
		
		this.context = context;
        mApplication = (BaseApplication) context.getApplicationContext();
	}

	public FormParameter getFormParameter(){
		return null;	
	}
	
	@Override
	public View getView() {
		return view;
	}

	/**
	 * initUI must bind the views before initData sets the title and before regEvent attaches
	 * listeners to them.
	 */
	@Override
	public void init() {
		setShowtitle(false);// 底层lfview部分标题的初始化加载(不需要的话传false--全屏)
		initUI();
		initData();
		regEvent(true);
	}
	
	private void initUI(){
		view = View.inflate(context,R.layout.addcarlfview_layout, null);
		titleview = view.findViewById(R.id.addcarlfview_title);
		btn_menu = (ImageButton) titleview.findViewById(R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(com.czt.phone.quarador.R.id.tv_title);
		
		btn_confirm = (Button) view.findViewById(R.id.btn_confirm);

		tv_select_province = (TextView) view.findViewById(R.id.tv_select_province);
		tv_choose_cartype = (TextView) view.findViewById(R.id.tv_choose_cartype);
		tv_choose_insurance = (TextView) view.findViewById(R.id.tv_choose_insurance);
		//ET 
		carno_item = (EditText) view.findViewById(R.id.et_carnumber);
		idencationnum = (EditText) view.findViewById(R.id.et_idencationnum);
		engine_number = (EditText) view.findViewById(R.id.et_engine_number);
		
		//RL
		rl_choosecar = (RelativeLayout) view.findViewById(R.id.rl_choosecar);
		rl_choosesur = (RelativeLayout) view.findViewById(R.id.rl_choosesur);
		ll_addcarmain = (LinearLayout) view.findViewById(R.id.ll_addcarmain);
		rl_nonet = (RelativeLayout) view.findViewById(R.id.rl_nonet);
		
		//ImageView
		iv_what = (ImageView) view.findViewById(R.id.iv_what);
		iv_what_2 = (ImageView) view.findViewById(R.id.iv_what_2);
	}
	
	private void initData(){
		initProvinceList();
		tv_title.setText("添加车辆");
		// userflag and token are read once here and sent with every service call this form makes.
		userflag = ((BaseApplication)context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
		token = mApplication.getToken();
		areaid = mApplication.getAreaid();
		bean = new EntityBean();
		BaseUrl = ((BaseApplication)context.getApplicationContext()).getBaseServerUrl();
		insuranceCompany = new ArrayList<String>();
		carTypeList = new ArrayList<String>();
		
	}
	
	/**
	 * true attaches this object as click and message listener and false detaches both; the shown
	 * code only passes true.
	 */
	private void regEvent(boolean b){
		btn_menu.setOnClickListener(b?this:null);
		btn_confirm.setOnClickListener(b?this:null);
		tv_select_province.setOnClickListener(b?this:null);
		rl_choosecar.setOnClickListener(b?this:null);
		rl_choosesur.setOnClickListener(b?this:null);
		iv_what.setOnClickListener(b?this:null);
		iv_what_2.setOnClickListener(b?this:null);
		if(b){
			addILSMsgListener(this);
	        addILFMsgListener(this);
		}else{
			removeILSMsgListener(this);
	        removeILFMsgListener(this);
		}
    }
	
	//关闭等待进度条
		public void closeProcessDialog(){
	        // The guard lets several callbacks call this in any order, more than once, without
	        // touching a dialog that is missing or already closed.
	        if (processDialog != null && processDialog.isShowing()){
	        	processDialog.dismiss();
	        }
		}
	
	@Override
	public void refresh() {
		             
		// One progress dialog covers both requests, and whichever callback fires first closes it,
		// so it can vanish before the other request ends.
		processDialog = UiUtil.showProcessDialog(getContext(), "正在加载数据");
		EntityBean bean = new EntityBean();
		bean.set("areaid", "110000000000000000");
		bean.set("userflag", userflag);
	      bean.set("token", token);
	      LoadDataManager.getInstance().callService(null, BaseUrl, "appbase/appsearchincompanylist", bean, new LoadDataManager.OnRequestCallListener() {
			
			@Override
			public void onSuccess(String key,String service, Object result) {
				closeProcessDialog();
				 EntityBean bean = (EntityBean) result;
				 insuranceRestate = bean.getString("restate");
				 String redes = bean.getString("redes");			
				 
					// Only a "1" status makes the main layout visible; any other status leaves it
					// as it is and shows the server's redes text.
					if ("1".equals(insuranceRestate)) {
						ll_addcarmain.setVisibility(View.VISIBLE);
						EntityBean[] beans = bean.getBeans("data");
						// An empty data array keeps the previous names and rows; a non-empty one
						// replaces both, so list positions line up with entityBeans.
						if (beans.length > 0) {
							entityBeans = beans;
							insuranceCompany.clear();
							for (EntityBean eBean : beans) {
								String name = eBean.getString("incomname");
								insuranceCompany.add(name);
							}
						
						}
					} else {
						UiUtil.showToast(context, redes);
						
					}
				 
			}
		    @Override
		    public void onFinished(String key, String service) {
		    	closeProcessDialog();
		    }
		    @Override
		    public void onError(String key,String service, Throwable ex, boolean isOnCallback) {
		     	closeProcessDialog();
		    	 UiUtil.showToast(context, "连接超时，请检查网络后重试");
		     }

		});
	      
	      EntityBean getCarType_Bean = new EntityBean();
	      getCarType_Bean.set("codetype", "appcartype");
	      getCarType_Bean.set("userflag", userflag);
	      getCarType_Bean.set("token", token);
	      // Car types come from a code table, where codevalue is the shown name and codename the
	      // code sent on submit.
	      LoadDataManager.getInstance().callService(null, BaseUrl, "appbase/appgetcodevalue", getCarType_Bean, new LoadDataManager.OnRequestCallListener() {
				
				@Override
				public void onSuccess(String key,String service, Object result) {
					 EntityBean bean = (EntityBean) result;
					 cartypeRestate = bean.getString("restate");
					 
						// Unlike the company call, a status other than "1" here shows nothing and
						// leaves carTypeList as it was.
						if ("1".equals(cartypeRestate)) {
							EntityBean[] beans = bean.getBeans("data");
							if (beans.length > 0) {
								entityBeans_cartype = beans;
								carTypeList.clear();
								for (EntityBean eBean : beans) {
									String name = eBean.getString("codevalue");
									carTypeList.add(name);
								}
							}
						}
				
				}
			    @Override
			    public void onFinished(String key, String service) {
			    	closeProcessDialog();
			    }
			    @Override
			    public void onError(String key, String service ,Throwable ex, boolean isOnCallback) {
			    	UiUtil.showToast(context, "连接超时，请检查网络后重试");
			     }

			});
	}
		
	

	@Override
	public void refreshByTime() {
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_menu:
			closeForm();
			break;
		case R.id.rl_choosecar:
			// The clicked view is passed as the popup anchor, and its id comes back in onItemClick
			// to tell which list the position belongs to.
			UiUtil.showSelectPopWindow(context,carTypeList,this,v,true);
			break;
		case R.id.tv_select_province:
			UiUtil.showSelectPopWindow(context,provinceList,this,v);
			break;
		case R.id.iv_what:
			initDialog(v.getContext(),R.layout.guide_writenumber_1);
			break;
		case R.id.iv_what_2:
			initDialog(v.getContext(),R.layout.guide_writenumber_2);
			break;
		case R.id.rl_choosesur:
			UiUtil.showSelectPopWindow(context,insuranceCompany,this,v,true);
			break;
		case R.id.btn_confirm:
		// The plate is the chosen province abbreviation followed by the typed text, e.g. "X" and
		// "12345" give "X12345"; with no province chosen it is the typed text alone.
		carno = (carprovince == null ? "" : carprovince) + carno_item.getText().toString();  //输入信息
		identificationnum = idencationnum.getText().toString(); //输入信息
		enginenumber = engine_number.getText().toString();      //输入信息
		incomname = insuranceString;                   // 保险公司名
		// Names map back to codes through the stored rows; an unpicked company or car type yields
		// an empty string.
		incomcode = getInsuranceCompanyC(incomname);
		cartype = getCarTypeCode(cartypeString);
		// The same bean field is reused on every press, so each key is overwritten with the
		// current input.
		bean.set("userflag", userflag);
		bean.set("carno", carno);
		bean.set("identificationnum", identificationnum);
		bean.set("enginenumber", enginenumber);
		bean.set("cartype", cartype);
		bean.set("incomname", incomname);
		bean.set("incomcode", incomcode);
		bean.set("token", token);
		
		LoadDataManager.getInstance().callService(null, BaseUrl, "appbase/appaddacccar", bean, new LoadDataManager.OnRequestCallListener() {
			
			@Override
			public void onSuccess(String key,String service, Object result) {
				EntityBean bean = (EntityBean) result;
				String restate = bean.getString("restate");
				String redes = bean.getString("redes");			
				
				// The entered plate, identification number and engine number go to
				// ValidatedLFView, which is shown before 4373 is broadcast and this form closes.
				if ("1".equals(restate)) {
					
					 // 添加成功后验证车主身份
					 ValidatedLFView validatedLFView = new ValidatedLFView(context);
					 validatedLFView.setCarno(carno);
					 validatedLFView.setCarvin(identificationnum);
					 validatedLFView.setEnginenumber(enginenumber);
					 showForm(validatedLFView);
					 LSMsgCall(4373);
					 closeForm();
				
				} else {
					
					UiUtil.showToast(context, redes);
				}
			
			}
		    @Override
		    public void onFinished(String key, String service) {
		    }
		    @Override
		    public void onError(String key, String service,Throwable ex, boolean isOnCallback) {
		    	 // A status other than "1" does not reach here; onSuccess handles it by showing
		    	 // the server's redes text.
		    	 UiUtil.showToast(context, "添加失败，请稍后重试");
		     }
			
		});
			
			break;

		default:
			break;
		}
		
	}
	/**
	 * Appends the province abbreviations from a string array resource to provinceList; initData
	 * calls it once per init.
	 */
	private void initProvinceList(){
	      String[] strs = getContext().getResources().getStringArray(com.czt.phone.quarador.R.array.provinceAbbreviation);
	      for(String str:strs){
	    	  provinceList.add(str);
	      }
	}

	@Override
	public void OnDestroy() {
		// After the base teardown, drops this form's references to views, session values and
		// picked inputs.
		super.OnDestroy();
		
		view = null;
		mApplication = null;
		titleview = null;
		btn_menu = null;
		tv_title = null;
		btn_confirm = null;
		tv_select_province = null;
		tv_choose_cartype = null;
		tv_choose_insurance = null;
		idencationnum = null;
		carno_item  = null;
		engine_number  = null;
		BaseUrl = null;
		bean = null;
		userflag = null;
		carno = null;
		enginenumber = null;
		cartype = null;
		incomname = null;
		incomcode = null;
		token = null;
		carprovince = null;
		identificationnum = null;
		cartypeString = null;
		insuranceString = null;
		areaid = null;
		
	}

	@Override
	public void onItemClick(int pos,View view) {
		// The anchor view's id decides which list pos indexes; each case shows the picked text and
		// stores it for the confirm step.
		switch(view.getId()){
	    case R.id.rl_choosecar:
	    	tv_choose_cartype.setText(carTypeList.get(pos));
	    	cartypeString = carTypeList.get(pos);
	    	break;
	    case R.id.tv_select_province:
	    	tv_select_province.setText(provinceList.get(pos));
	    	carprovince = provinceList.get(pos);
	    	break;
	    case R.id.rl_choosesur:
	    	tv_choose_insurance.setText(insuranceCompany.get(pos));
	    	insuranceString = insuranceCompany.get(pos);
	    }  
	}
	
	/***
	 * 通过被选择的保险公司名字查code
	 * @param infoInsuranceCompany 点选的给定信息保险公司名
	 * @return 保险公司代码 
	 */
	private String getInsuranceCompanyC(String infoInsuranceCompany){
	      // The first row whose incomname equals the picked name supplies the code; an empty name
	      // or no match returns an empty string. The loop reads entityBeans, which only a
	      // company-list response with status "1" and non-empty data sets.
	      if(!StringUtils.isEmpty(infoInsuranceCompany)){
	    	  String insuranceCompanyC = "";
	    	  for(EntityBean bean : entityBeans){ 
	    		  String comName = bean.getString("incomname");
	    		  if(infoInsuranceCompany.equals(comName)){
	    			  insuranceCompanyC = bean.getString("incomcode");
	    			  return insuranceCompanyC;
	    		  }
	    	  }
	      return insuranceCompanyC;
	      }else{
	      return "";
	      }
	}
	/***
	 * 通过被选择的车辆类型查code
	 * @param carType 点选的给定车类型
	 * @return 车辆类型代码 
	 */
	private String getCarTypeCode(String carType){
	      // Matches the picked name against codevalue and returns that row's codename, so picking
	      // the name of a row with codename "2" sends "2"; empty input or no match gives an empty
	      // string.
	      if(!StringUtils.isEmpty(carType)){
	    	  String carTypeCode = "";
	    	  for(EntityBean bean : entityBeans_cartype){ 
	    		  String comName = bean.getString("codevalue");//汽车类型名
	    		  if(carType.equals(comName)){
	    			  carTypeCode = bean.getString("codename");//汽车类型代码
	    			  return carTypeCode;
	    		  }
	    	  }
	      return carTypeCode;
	      }else{
	      return "";
	      }
	}
	

	
	@Override
	public Object onLSMsg(int code, Object... args) {
		// Codes 4370 and 4372 close this form whether they arrive as LS or LF messages; the result
		// is always null. AddCarNoNetworkView's close button sends 4372 on both channels.
		if(code==4370){
			closeForm();
		}
		if(code==4372){
			closeForm();
		}
		return null;
	}

	@Override
	public Object onLFMsg(int code, Object... args) {
		if(code==4370){
			closeForm();
		}
		if(code==4372){
			closeForm();
		}
		return null;
	}
	/**
	 * Shows a help layout in a dialog sized from the default display, 0.8 of its width by 0.4 of
	 * its height; a 1080x1920 display gives 864 by 768 pixels.
	 */
	private void initDialog(Context mcontext,int layoutId) {
		View viewLoad = LayoutInflater.from(mcontext).inflate(layoutId, null);
		final Dialog loadingDialog;
		if(viewLoad!=null){
			loadingDialog = new Dialog(mcontext, R.style.AlertDialogStyle);
			loadingDialog.setContentView(viewLoad);
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			 Display d = wm.getDefaultDisplay();
			 Window dialogWindow = loadingDialog.getWindow();
			WindowManager.LayoutParams p = loadingDialog.getWindow().getAttributes();
			p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(p);			
			loadingDialog.show();	
		}
		
	}
}
