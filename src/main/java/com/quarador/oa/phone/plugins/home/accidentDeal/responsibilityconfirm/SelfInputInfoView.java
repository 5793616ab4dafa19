/*
 * Collects the own-side driver's details for an accident case: name, plate prefix and number,
 * insurer, phone and license number. It prefills them from the login info and an optional vehicle
 * record, then hands them to a confirmation form. init inflates the layout, wires click listeners,
 * starts an asynchronous insurer-list request and copies fields from data, so setData must come
 * before init for any prefill to appear. The plate-prefix and insurer fields open a selection
 * popup, and onItemClick writes the chosen entry back by position. The next button runs
 * checkInputInfo, which rebuilds caseInfo, and then opens SelfInfoConfirmView with it.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.set.domain.AppsearchCarListData;
import com.quarador.oa.phone.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class SelfInputInfoView extends LFView implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener, ILSMsgListener, View.OnFocusChangeListener {
	private Context mContext = null;
	private View mView = null; // 视图
	private TextView title = null;
	private ImageButton back = null;
	private Button bottom_btn1 = null;
	private EditText info_name, info_lpn;
	private TextView shorthand;
	private EditText info_insuranceCompany;
	private EditText info_phone_number;
	private EditText info_licenseNumber;
	/**
	 * Insurer names for the popup, built in the same order as entityBeans, so a popup position
	 * picks the matching name.
	 */
	private List<String> insuranceCompany = new ArrayList<>();
	/**
	 * One payload object reused across attempts: cleared and refilled only when validation passes,
	 * then passed to the confirmation form.
	 */
	private EntityBean caseInfo = new EntityBean();
	private String caseNo;
	/**
	 * Set together with currentSelectView when the insurer field is tapped before any list has
	 * loaded; the next successful load then opens the popup against that view.
	 */
	private boolean isLoadFail = false;
	private View currentSelectView = null;
	private List<String> provinceList= new ArrayList<>();
	private ScrollView scrollview_self_input;
	/**
	 * scrollViewY and diffHeight are captured on the first layout pass of each keyboard showing
	 * and reused on later passes.
	 */
	private int scrollViewY;
	private View scrollToView;
	private int diffHeight;
	private RelativeLayout rl_self_input;
	private View bottomView;
	/**
	 * Raw insurer records from the last successful, non-empty response, searched by
	 * getInsuranceCompanyC to turn a name into a code.
	 */
	private EntityBean[] entityBeans;
	private AppsearchCarListData.AppsearchCarListChildData data;
	
	/**
	 * Layout passes seen while a field has focus; 1 marks the first pass, and it is reset to 0
	 * when the keyboard hides.
	 */
	private int count = 0;

	public SelfInputInfoView(Context c,String caseNo) {
		super(c);
		mContext = c;
		this.caseNo = caseNo; //案件号码
	}
	/**
	 * Read by initData during init, so it has no effect on the fields if called afterwards.
	 */
	public void setData(AppsearchCarListData.AppsearchCarListChildData data) {
		this.data = data;
	}
	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);// 是否显示标题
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
			inflater = LayoutInflater.from(mContext); // 获得服务
		}
		if (inflater != null) {
			mView = inflater.inflate(R.layout.responsibility_self_info_input,
					null);
		}
		if (mView != null) {
			title = (TextView) mView.findViewById(R.id.tv_title);
			shorthand = (TextView) mView.findViewById(R.id.shorthand);

			info_insuranceCompany = (EditText) mView.findViewById(R.id.self_info_insuranceCompany);
			info_name = (EditText) mView.findViewById(R.id.self_info_name);
			info_lpn = (EditText) mView.findViewById(R.id.self_info_lpn);
			info_phone_number = (EditText) mView.findViewById(R.id.self_info_phone_number);
			info_licenseNumber = (EditText) mView.findViewById(R.id.self_info_licenseNumber);

			back = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);

			bottom_btn1 = (Button) mView.findViewById(R.id.self_info_next);
			scrollview_self_input = (ScrollView) mView.findViewById(R.id.scrollview_self_input);
			bottomView = (View) mView.findViewById(R.id.bottomView);
			rl_self_input = (RelativeLayout) mView.findViewById(R.id.rl_self_input);

			if (title != null) {
				title.setText(mContext.getResources().getText(
						R.string.selfInfo));
			}
			// When the logged-in user's mobile number is non-empty, the phone field is filled with
			// it and locked, so that number is the one submitted.
			String phoneNumber = ((BaseApplication)mContext.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("mobilephone");
            if(!StringUtils.isEmpty(phoneNumber)){
            	info_phone_number.setText(phoneNumber);
            	info_phone_number.setFocusable(false);
            	info_phone_number.setEnabled(false);
            }
			regEvent(true);
			// The request is asynchronous, so the list may still be empty when the insurer field
			// is tapped; onClick handles that by retrying.
			loadInsuranceCompany();

			initData();
		}
	}

	private void initData() {
		initProvinceList();
		if (data != null) {
			String carNo = data.carno;
			String incomname = data.incomname;
			String provincePreStr = null;
			String provinceEndStr = null;
			if(!StringUtils.isEmpty(carNo)) {
				// The plate is split into prefix and number: the one three-character prefix the
				// code checks is taken whole, and any other plate gives up its first character, so
				// a seven-character plate becomes a one-character prefix and six characters.
				if (carNo.startsWith("内蒙古")) {
					provincePreStr = "内蒙古";
					provinceEndStr = carNo.substring(3);
				} else {
					provincePreStr = carNo.substring(0, 1);
					provinceEndStr = carNo.substring(1);
				}
			}
			// With an empty carNo both parts stay null, and setText(null) leaves both fields
			// empty.
			shorthand.setText(provincePreStr);
			info_lpn.setText(provinceEndStr);
			if(incomname!=null){
				info_insuranceCompany.setText(incomname);
			}

		}
	}

	private void initProvinceList() {
		// Appends without clearing; onItemClick indexes this list with the popup position.
		String[] strs = getContext().getResources().getStringArray(R.array.provinceAbbreviation);
		for(String str : strs){
			provinceList.add(str);
		}
	}


	/**
	 * flag false detaches the click listeners, but the message listener is only ever added here,
	 * never removed.
	 */
	private void regEvent(boolean flag) {
		if (back != null) {
			back.setOnClickListener(flag ? this : null);
		}
		if (bottom_btn1 != null) {
			bottom_btn1.setOnClickListener(flag ? this : null);
		}
		if (shorthand != null) {
			shorthand.setOnClickListener(flag ? this : null);
		}

		if (info_insuranceCompany != null) {
			info_insuranceCompany.setOnClickListener(flag ? this : null);
		}
		if (flag) {
			addILSMsgListener(this);
		}
	}


	/**
	 * 获取保险公司列表
	 */
	private void loadInsuranceCompany() {
        final EntityBean bean = ((BaseApplication)mContext.getApplicationContext()).getKckpRequestBean();
        LoadDataManager.getInstance().callService(null, ((BaseApplication)mContext.getApplicationContext()).getServerUrl(),
				"kckpzcslrest/zdsearchallinscompanylist", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service, Object result) {
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						// A restate of "0" is treated as success; any other value shows redes as a
						// toast and leaves the current list unchanged.
						if ("0".equals(restate)) {
							EntityBean[] beans = bean.getBeans("data");
							// An empty data array keeps the previous names and entityBeans.
							if (beans.length > 0) {
								entityBeans = beans;
								insuranceCompany.clear();
								for (EntityBean eBean : beans) {
									insuranceCompany.add(eBean.getString("inscomname"));
								}
							}
							// 之前加载失败时，加载成功后再弹出选择框
							if (isLoadFail) {
								isLoadFail = false;
								if (currentSelectView != null && insuranceCompany.size() > 0) {
									UiUtil.showSelectPopWindow(mContext, insuranceCompany,
											SelfInputInfoView.this, currentSelectView);
								}
							}
						} else {
							UiUtil.showToast(mContext, redes);
						}
					}

					@Override
					public void onFinished(String key, String service) {
					}

					// Errors are ignored, so the list stays as it was and the next tap on the
					// insurer field sends the request again.
					@Override
					public void onError(String key, String service,
										Throwable ex, boolean isOnCallback) {
					}
				});
	}



	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}

	/**
	 * Checks the fields in order and toasts the first one that fails. The plate prefix itself is
	 * not checked.
	 */
	private boolean checkInputInfo() {
		String nameValue = info_name.getText().toString();
		String shorthandValue = shorthand.getText().toString();
		String infoLpnValue = info_lpn.getText().toString();
		String infoInsuranceCompany = info_insuranceCompany.getText()
				.toString();
		String phoneNumberValue = info_phone_number.getText()
				.toString();
		String infoLicenseNumberValue = info_licenseNumber.getText()
				.toString();
		if (StringUtils.isEmpty(nameValue)) {
			UiUtil.showToast(mContext, "本方驾驶人姓名不能为空");
			return false;
		}
		if (StringUtils.isEmpty(infoLpnValue)) {
			UiUtil.showToast(mContext, "本方车牌号码不能为空");
			return false;
		}
		if (StringUtils.isEmpty(infoInsuranceCompany)) {
			UiUtil.showToast(mContext, "本方保险公司不能为空");
			return false;
		}
		if (StringUtils.isEmpty(phoneNumberValue)) {
			UiUtil.showToast(mContext, "本方手机号不能为空");
			return false;
		}else if (!PublicUtils.checkPhone(phoneNumberValue)) {
			UiUtil.showToast(mContext, "本方手机号格式不正确");
			return false;
		}
		if (StringUtils.isEmpty(infoLicenseNumberValue)) {
			UiUtil.showToast(mContext, "本方驾驶证号不能为空");
			return false;
		}else{
			caseInfo.clear();
			caseInfo.set("caseNo", caseNo);
			caseInfo.set("nameValue", nameValue);
			// Stores the prefix followed by the whole number; substring(0,1) cannot fail here
			// because an empty number already returned false. For example, prefix "X" and number
			// "A12345" give "XA12345".
			caseInfo.set("infoLpnValue", shorthandValue+infoLpnValue.substring(0,1)+infoLpnValue.substring(1));
			caseInfo.set("infoInsuranceCompany", infoInsuranceCompany);
			// If the typed or chosen name has no match, or the list never loaded, the code falls
			// back to the vehicle record's incomcode when data is set; otherwise the empty string
			// from the lookup is stored.
			String infoInsuranceCompanyC = getInsuranceCompanyC(infoInsuranceCompany);
			if(StringUtils.isEmpty(infoInsuranceCompanyC) && data != null){
				infoInsuranceCompanyC = data.incomcode;
			}
			caseInfo.set("infoInsuranceCompanyC", infoInsuranceCompanyC);
			caseInfo.set("phoneNumberValue", phoneNumberValue);
			caseInfo.set("infoLicenseNumberValue", infoLicenseNumberValue);
			return true;
		}
	}

	/**
	 * Linear search by exact name with the first match winning; returns "" for an empty name, a
	 * list that never loaded, or no match.
	 */
	private String getInsuranceCompanyC(String infoInsuranceCompany) {
		String result= "";
		if(!StringUtils.isEmpty(infoInsuranceCompany) && entityBeans != null){
			for (EntityBean bean : entityBeans) {
				String getInsuranceCompanyC = bean.getString("inscomname");
				if(infoInsuranceCompany.equals(getInsuranceCompanyC)){
					result = bean.getString("inscomcode");
					break;
				}
			}
		}
		return result;
	}

	@Override
	public void OnDestroy() {
		// Only mView, title and back are released here; the other view fields keep their
		// references.
		super.OnDestroy();
		mView = null;
		title = null;
		back = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.chat.main.R.id.btn_back:
			// Closes this form, then releases its view references.
			closeForm();
			OnDestroy();
			break;
		case R.id.shorthand:   //车牌
			UiUtil.showSelectPopWindow(mContext, provinceList,this, v);
			break ;
		case R.id.self_info_insuranceCompany:
			// Opens the popup if names are loaded; otherwise it remembers the tapped view and
			// reloads, and onSuccess opens the popup afterwards.
			if (insuranceCompany.size() > 0) {
				UiUtil.showSelectPopWindow(mContext, insuranceCompany,
						this, v);
			} else {    //如果没有加载成功，也就是保险公司列表=0，则再次刷新保险公司列表
				isLoadFail = true;
				currentSelectView = v;
				loadInsuranceCompany();
			}
			break;
		case R.id.self_info_next:
			if (checkInputInfo()) {
				SelfInfoConfirmView confirm = new SelfInfoConfirmView(mContext,
						caseInfo);
				showForm(confirm);
			}
			break;
		}
	}

	@Override
	public void onItemClick(int pos, View view) {
		switch (view.getId()) {
			case R.id.shorthand:
				// pos indexes the list that was shown for this view: provinceList for the prefix,
				// insuranceCompany for the insurer.
				shorthand.setText(provinceList.get(pos));
				break;
		case R.id.self_info_insuranceCompany:
			info_insuranceCompany.setText(insuranceCompany.get(pos));
			break;
		}
	}

	@Override
	public Object onLSMsg(int code, Object... args) {
		switch (code) {
		// Message code 4360 closes the form the same way the back button does.
		case 4360:
			closeForm();
			OnDestroy();
			break;
		}
		return null;
	}

	



	 /**
	  * Each call adds another layout listener. On every pass with a focused field, it compares the
	  * window's visible bottom with the root height to decide whether the keyboard is up, and
	  * scrolls the focused field above it.
	  */
	 public void controlKeyboardLayout() {
	        if(scrollview_self_input!=null){
				scrollview_self_input.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                            	// Nothing happens unless onFocusChange has recorded a focused
                            	// view.
                            	if(scrollToView==null)
 	                            	return;
 	                            count++;
 	                            if(count==1)
 	                            	scrollViewY = scrollview_self_input.getScrollY();
                                Rect rect = new Rect();
                                // 获取root在窗体的可视区域
                                scrollview_self_input.getWindowVisibleDisplayFrame(rect);
                                // For example, a root 1920 tall with a visible bottom at 1100
                                // leaves 820 hidden, which is more than 100, so the keyboard
                                // counts as shown.
                                int  rootInvisibleHeight = scrollview_self_input.getRootView()
                                                .getHeight() - rect.bottom;
                                // 若不可视区域高度大于100，则键盘显示
                                if (rootInvisibleHeight > 100) {
                                	bottomView.setVisibility(View.VISIBLE);
                                	rl_self_input.setVisibility(View.GONE);
 	                                int[] location = new int[2];
 	                                scrollToView.getLocationInWindow(location);
 	                              // Measured only on the first pass, so scrolling does not change
 	                              // the target. With a view top of 1500, a view height of 100 and
 	                              // a root height of 1920, diffHeight is 320.
 	                              if(count == 1)
 	                              diffHeight = scrollview_self_input.getRootView().getHeight() - location[1] - scrollToView.getHeight();
 	                                // 计算root滚动高度，使scrollToView在可见区域的底部  
                                    int srollHeight = scrollViewY + rootInvisibleHeight - diffHeight;
                                    scrollview_self_input.scrollTo(0, srollHeight+50);
                                } else {
                                	// On hide, it restores the layout and the saved scroll
                                	// position and resets count, so the next showing measures
                                	// again.
                                	bottomView.setVisibility(View.GONE);
                                	rl_self_input.setVisibility(View.VISIBLE);
                                	scrollview_self_input.scrollTo(0, scrollViewY);
                                	count = 0;
                                }
                            }
                        });
	        }
	    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The focused view becomes the scroll target; losing focus clears it, which makes the
		// layout listener return early.
		if(hasFocus)
			scrollToView = v;
		else 
			scrollToView = null;
	}

}
