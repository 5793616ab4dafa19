/*
 * Shows the parties of an accident case held in caseBean, two of them or three when type is 2, and
 * lets the user pick a responsibility type for each in radio groups. init inflates the layout,
 * binds the views, reads type and fills the text fields through initData. Bottom button 1 posts
 * the case and its car list to the zdsubmitcaseinfor service behind a progress dialog and opens
 * GuideResponseView when restate is "0". Button 2 checks the selections, writes them into caseBean
 * as respType keys and opens a RespConfirmView. In a two-party case onCheckedChanged mirrors a
 * choice in one group into the other, and message codes 4358 and 4369 close the form.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.util.PublicUtils;

public class RespDetailView extends LFView implements View.OnClickListener , RadioGroup.OnCheckedChangeListener , ILSMsgListener {
	private Context mContext = null;
	private View mView = null;
	private TextView title = null;
	private ImageButton back = null;
	private Button bottom_btn1 = null;
	private Button bottom_btn2 = null;
	private Dialog processDialog;
	private LinearLayout otherCarInfo;
	private RadioGroup orderBy111 ;
	private RadioGroup orderBy ;
	private RadioGroup orderBy222 ;
	
	/**
	 * Stays -1 until init reads it from caseBean; 1 means two parties and 2 means three, and other
	 * values show neither branch below.
	 */
	private int type = -1;
	
	/**
	 * Unsuffixed fields show the first party, suffix 1 the second and suffix 2 the third, so
	 * rb_name1 is filled from key nameValue2 and rb_name2 from nameValue3.
	 */
	private TextView rb_name;
	private TextView rb_name1;
	private TextView rb_name2;
	private TextView rb_number;
	private TextView rb_number1;
	private TextView rb_number2;
	private TextView rb_insuranceCompany;
	private TextView rb_insuranceCompany1;
	private TextView rb_insuranceCompany2;
	private TextView rb_phone_number;
	private TextView rb_phone_number1;
	private TextView rb_phone_number2;
	private TextView rb_licenseNumber;
	private TextView rb_licenseNumber1;
	private TextView rb_licenseNumber2;
	

	private EntityBean caseBean;
	private BaseApplication mApplication;
	/**
	 * The application context must be a BaseApplication, since the cast is unchecked and supplies
	 * the request bean, server URL and location used for submission.
	 */
	public RespDetailView(Context c, EntityBean caseBean) {
		super(c);
		mContext = c;
		this.caseBean = caseBean;
		mApplication = (BaseApplication) c.getApplicationContext();
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		LayoutInflater inflater = null;
		if (mContext != null) {
			inflater = LayoutInflater.from(mContext);
		}
		if (inflater != null)
			mView = inflater.inflate(R.layout.responsibility_determination, null);
		if (mView != null) {
			title = (TextView) mView.findViewById(R.id.tv_title);
			back = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);
			bottom_btn1 = (Button) mView.findViewById(R.id.bottom_btn1);
			bottom_btn2 = (Button) mView.findViewById(R.id.bottom_btn2);
			otherCarInfo = (LinearLayout) mView.findViewById(R.id.otherCarInfo);
			
			rb_name = (TextView) mView.findViewById(R.id.rb_name);
			rb_name1 = (TextView) mView.findViewById(R.id.rb_name1);
			rb_name2 = (TextView) mView.findViewById(R.id.rb_name2);

			rb_number = (TextView) mView.findViewById(R.id.rb_number);
			rb_number1 = (TextView) mView.findViewById(R.id.rb_number1);
			rb_number2 = (TextView) mView.findViewById(R.id.rb_number2);
			
			rb_insuranceCompany = (TextView) mView.findViewById(R.id.rb_insuranceCompany);
			rb_insuranceCompany1 = (TextView) mView.findViewById(R.id.rb_insuranceCompany1);
			rb_insuranceCompany2 = (TextView) mView.findViewById(R.id.rb_insuranceCompany2);

			rb_phone_number = (TextView) mView.findViewById(R.id.rb_phone_number);
			rb_phone_number1 = (TextView) mView.findViewById(R.id.rb_phone_number1);
			rb_phone_number2 = (TextView) mView.findViewById(R.id.rb_phone_number2);

			rb_licenseNumber = (TextView) mView.findViewById(R.id.rb_licenseNumber);
			rb_licenseNumber1 = (TextView) mView.findViewById(R.id.rb_licenseNumber1);
			rb_licenseNumber2 = (TextView) mView.findViewById(R.id.rb_licenseNumber2);
			

			orderBy = (RadioGroup) mView.findViewById(R.id.orderBy);
			orderBy111 = (RadioGroup) mView.findViewById(R.id.orderBy111);
			orderBy222 = (RadioGroup) mView.findViewById(R.id.orderBy222);
			
			type = caseBean.getInt("type");
			// For any type other than 1 or 2, otherCarInfo keeps whatever visibility the layout
			// gives it.
			if(type == 2){
				otherCarInfo.setVisibility(View.VISIBLE);
			}else if(type == 1){
				otherCarInfo.setVisibility(View.GONE);
			}
			
			if (title != null) {
				title.setText(mContext.getResources().getText(R.string.responsibilityDetermination));
			}
			if (bottom_btn1 != null) {
				bottom_btn1.setText(mContext.getResources().getString(R.string.controversial));
			}
			if (bottom_btn2 != null) {
				bottom_btn2.setText(mContext.getResources().getString(R.string.noDispute));
			}
			// Listeners are registered after type is read because regEvent attaches the third
			// group's listener only when type is 2.
			regEvent(true);
			
			initData();
		}
	}
	
	/**
	 * Runs only after the views are bound in init. The first two parties are always filled, and
	 * the third row only when type is 2.
	 */
	private void initData(){
		rb_name.setText(caseBean.getString("nameValue"));
		rb_name1.setText(caseBean.getString("nameValue2"));
		
		rb_number.setText(caseBean.getString("infoLpnValue"));
		rb_number1.setText(caseBean.getString("infoLpnValue2"));
		
		rb_insuranceCompany.setText(caseBean.getString("infoInsuranceCompany"));
		rb_insuranceCompany1.setText(caseBean.getString("infoInsuranceCompany2"));
		
		rb_phone_number.setText(caseBean.getString("phoneNumberValue"));
		rb_phone_number1.setText(caseBean.getString("phoneNumberValue2"));
		
		rb_licenseNumber.setText(caseBean.getString("infoLicenseNumberValue"));
		rb_licenseNumber1.setText(caseBean.getString("infoLicenseNumberValue2"));
		
		
		if(type == 2){
			rb_name2.setText(caseBean.getString("nameValue3"));
			rb_number2.setText(caseBean.getString("infoLpnValue3"));
			rb_insuranceCompany2.setText(caseBean.getString("infoInsuranceCompany3"));
			rb_phone_number2.setText(caseBean.getString("phoneNumberValue3"));
			rb_licenseNumber2.setText(caseBean.getString("infoLicenseNumberValue3"));
		}
	}
	
	/**
	 * Does nothing when no dialog was created or it is already closed, so the several callbacks
	 * below may each call it.
	 */
	public void closeProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}
	private void regEvent(boolean flag) {
		if (back != null)
			back.setOnClickListener(flag ? this : null);
		if (bottom_btn1 != null)
			bottom_btn1.setOnClickListener(flag ? this : null);
		if (bottom_btn2 != null)
			bottom_btn2.setOnClickListener(flag ? this : null);
		if (orderBy != null) {
			orderBy.setOnCheckedChangeListener(flag ? this : null);
		}
		if (orderBy111 != null) {
			orderBy111.setOnCheckedChangeListener(flag ? this : null);
		}
		if (orderBy222 != null) {
			// The third group's listener only matters for three parties, and onCheckedChanged
			// returns at once for type 2 in any case.
			if(type == 2){
				orderBy222.setOnCheckedChangeListener(flag ? this : null);
			}
		}
		if (flag) {
			addILSMsgListener(this);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}

	/**
	 * Calls the base teardown first and then drops the view, title and back references.
	 */
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
		title = null;
		back = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.chat.main.R.id.btn_back:
			closeForm();
			OnDestroy();
			break;
		case R.id.bottom_btn1:
			//先提交,进入等待交警定责页面
			submitData();
			
			break;
		case R.id.bottom_btn2:
			if(checkForm()){
				sendMessageCode();
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog is shown before the request and closed in the success, finish and error
	 * callbacks alike.
	 */
	private void submitData(){
		processDialog = UiUtil.showProcessDialog(getContext(), "正在等待交警定责，请稍后...");
		
		EntityBean bean = mApplication.getKckpRequestBean();
		bean.set("appcaseno", caseBean.getString("caseNo"));
		bean.set("casecarno",  caseBean.getString("infoLpnValue"));
		bean.set("casetelephone", caseBean.getString("phoneNumberValue"));
		bean.set("caselon", mApplication.getLongitude());
		bean.set("caselat", mApplication.getLatitude());
		bean.set("caseaddress", mApplication.getAddress());
		bean.set("casedate", PublicUtils.getNowTime());
		// currentSelectType is sent as its decimal text, so a stored 3 becomes "3".
		bean.set("accidenttype",  String.valueOf(caseBean.getInt("currentSelectType").intValue()));
		bean.set("accidentdes",  caseBean.getString("desc"));
		bean.set("areaid",  mApplication.getAreaid());
		
		// The first party uses unsuffixed keys, the second suffix 2 and the third suffix 3. The
		// list holds two beans for type 1 and three for type 2; for any other type it stays null
		// and is sent as null.
		EntityBean[] casecarlist =	null;
		EntityBean bfBean = new EntityBean();
		bfBean.set("casecarno",  caseBean.getString("infoLpnValue"));
		bfBean.set("dutytype",  caseBean.getString("respType"));		
		bfBean.set("inscomname", caseBean.getString("infoInsuranceCompany"));
		bfBean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC"));
		bfBean.set("carownname",  caseBean.getString("nameValue"));
		bfBean.set("carownphone",  caseBean.getString("phoneNumberValue"));
		bfBean.set("driverno",  caseBean.getString("infoLicenseNumberValue"));
		
		EntityBean dfBean = new EntityBean();
		dfBean.set("casecarno",  caseBean.getString("infoLpnValue2"));
		dfBean.set("dutytype",  caseBean.getString("respType2"));		
		dfBean.set("inscomname", caseBean.getString("infoInsuranceCompany2"));
		dfBean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC2"));
		dfBean.set("carownname",  caseBean.getString("nameValue2"));
		dfBean.set("carownphone",  caseBean.getString("phoneNumberValue2"));
		dfBean.set("driverno",  caseBean.getString("infoLicenseNumberValue2"));
		
		if(type == 2){
			//其他类型,三方
			EntityBean qtBean = new EntityBean();//其他
			qtBean.set("casecarno",  caseBean.getString("infoLpnValue3"));
			qtBean.set("dutytype",  caseBean.getString("respType3"));		
			qtBean.set("inscomname", caseBean.getString("infoInsuranceCompany3"));
			qtBean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC3"));
			qtBean.set("carownname",  caseBean.getString("nameValue3"));
			qtBean.set("carownphone",  caseBean.getString("phoneNumberValue3"));
			qtBean.set("driverno",  caseBean.getString("infoLicenseNumberValue3"));
			casecarlist = new EntityBean[]{bfBean,dfBean,qtBean};
		}else if(type == 1){
			casecarlist = new EntityBean[]{bfBean,dfBean};
		}
		bean.set("casecarlist", casecarlist);
		LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(),
				"kckpzcslrest/zdsubmitcaseinfor", bean, new LoadDataManager.OnRequestCallListener() {
					
					@Override
					public void onSuccess(String key, String service, Object result) {
						closeProcessDialog();
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						// Only restate "0" counts as success and opens the waiting form with the
						// same caseBean; any other value shows redes as a toast.
						if("0".equals(restate)){
							UiUtil.showToast(mContext, "数据提交成功");
							GuideResponseView g = new GuideResponseView(getContext(), caseBean);

							showForm(g);
						
						}else{
							UiUtil.showToast(mContext, redes);
						}
						
						
					}
					
					@Override
					public void onFinished(String key, String service) {
						closeProcessDialog();
					}
					
					@Override
					public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
						closeProcessDialog();
						UiUtil.showToast(mContext, "提交失败");
					}
				});
		
		
	}
	
	/**
	 * getCheckedRadioButtonId returns -1 when nothing in a group is checked. Groups are checked in
	 * order: own party, other party, then the third only when type is 2. The first empty group
	 * shows its toast and the method returns false.
	 */
	private boolean checkForm(){
		boolean flag = false;
		int checked = orderBy.getCheckedRadioButtonId();
		int checked1 = orderBy111.getCheckedRadioButtonId();
		if(checked == -1){
			UiUtil.showToast(mContext, "请选择本方责任类型");
		}else if(checked1 == -1){
			UiUtil.showToast(mContext, "请选择对方责任类型");
		}else{
			if(type == 2){
				int checked2 = orderBy222.getCheckedRadioButtonId();
				if(checked2 == -1){
					UiUtil.showToast(mContext, "请选择其他责任类型");
				}else{
					flag = true;
				}
			}else{
				flag = true;
			}
		}
		return flag;
	}
	
	private void sendMessageCode(){

		String phoneNumber2 = caseBean.getString("phoneNumberValue2");
		String phoneNumber3 = null;
		String respType1 = null;
		String respType2 = null;
		String respType3 = null; 
		
		// Each group's three buttons map by position to "0", "1" and "2"; for example orderBy2
		// with orderBy11 gives respType "1" and respType2 "0".
		int checkId1 = orderBy.getCheckedRadioButtonId();
		int checkId2 = orderBy111.getCheckedRadioButtonId();
		if(checkId1 == R.id.orderBy1){
			respType1 = "0";
		}else if(checkId1 == R.id.orderBy2){
			respType1 = "1";
		}else if(checkId1 == R.id.orderBy3){
			respType1 = "2";
		}
		if(checkId2 == R.id.orderBy11){
			respType2 = "0";
		}else if(checkId2 == R.id.orderBy21){
			respType2 = "1";
		}else if(checkId2 == R.id.orderBy31){
			respType2 = "2";
		}
		caseBean.set("respType", respType1);
		caseBean.set("respType2", respType2);
		
		if(type == 2){
			phoneNumber3 = caseBean.getString("phoneNumberValue3");
			int checkId3 = orderBy222.getCheckedRadioButtonId();
			if(checkId3 == R.id.orderBy12){
				respType3 = "0";
			}else if(checkId3 == R.id.orderBy22){
				respType3 = "1";
			}else if(checkId3 == R.id.orderBy32){
				respType3 = "2";
			}
			// respType3 is written only for three parties, so in a two-party case any earlier
			// respType3 value in caseBean is left as it was.
			caseBean.set("respType3", respType3);
		}
		
		// setAccept(true) is set before showForm hands the form over.
		RespConfirmView rcv = new RespConfirmView(mContext, caseBean);
		rcv.setAccept(true);
		showForm(rcv);
	}
	
	/**
	 * Posts the phone number to kckpAppSendVercode. On restate "0" it opens the same
	 * RespConfirmView that sendMessageCode opens; otherwise redes is shown.
	 */
	private void send(String phoneNumber){
		EntityBean bean = mApplication.getKckpRequestBean();
		bean.set("phonenumber", phoneNumber);
		LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(),
				"kckpzcslrest/kckpAppSendVercode", bean, new LoadDataManager.OnRequestCallListener() {
					
					@Override
					public void onSuccess(String key, String service, Object result) {
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						if("0".equals(restate)){
							RespConfirmView rcv = new RespConfirmView(mContext, caseBean);
							rcv.setAccept(true);
							showForm(rcv);
							UiUtil.showToast(mContext, "短信发送成功");
						}else{
							UiUtil.showToast(mContext, redes);
						}
					}
					
					@Override
					public void onFinished(String key, String service) {
						closeProcessDialog();
					}
					
					@Override
					public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
						UiUtil.showToast(mContext, "短信发送失败");
					}
				});
	}
	/**
	 * tempCount is 1 right after this view mirrors a choice into the other group.
	 * onCheckedChangedCount counts the callbacks skipped in that state.
	 */
	private int tempCount = 0;
	private int onCheckedChangedCount = 0;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Three-party cases are never mirrored; each group there is chosen on its own.
		if(type == 2){
			return;//当有三方时候
		}
		// The check() below raises this callback again for the other group, and finds tempCount at
		// 1 and resets it. On the first such call onCheckedChangedCount goes from 0 to 1 and the
		// call returns. On the second it becomes 100 and the call goes on to the mirroring code.
		// After that, any call that finds tempCount at 1 returns early.
		if(tempCount == 1){
			tempCount = 0;
			if(onCheckedChangedCount > 0){
				if(onCheckedChangedCount ==1){
					onCheckedChangedCount = 100;
				}else{
					return;
				}
			}else{
				onCheckedChangedCount++;
				return;
			}
		}else{
			tempCount = 0;
		}
		//禁止来回跳转
		if (group == orderBy) {
			tempCount ++;
			if(checkedId == R.id.orderBy1){
				orderBy111.check(R.id.orderBy21);
			}else if(checkedId == R.id.orderBy2){
				orderBy111.check(R.id.orderBy11);
			}else if(checkedId == R.id.orderBy3){
				orderBy111.check(R.id.orderBy31);
			}
		} else if (group == orderBy111) {
			tempCount ++;
			if(checkedId == R.id.orderBy11){
				orderBy.check(R.id.orderBy2);
			}else if(checkedId == R.id.orderBy21){
				orderBy.check(R.id.orderBy1);
			}else if(checkedId == R.id.orderBy31){
				orderBy.check(R.id.orderBy3);
			}
		}
	}

	/**
	 * Codes 4358 and 4369 both close the form and clear its references; other codes are ignored,
	 * and the result is always null.
	 */
	@Override
	public Object onLSMsg(int code, Object... arg1) {
		switch (code) {
		case 4358:
			closeForm();
			OnDestroy();
			break;
		case 4369:
			closeForm();
			OnDestroy();
			break;
		default:
			break;
		}
		return null;
	}

}
