/*
 * Collects driver, plate, phone, licence and insurer details for two cars, or three when the extra
 * panel is shown, and passes them to RespDetailView as one EntityBean. init inflates the layout,
 * binds the fields and calls initData, which prefills car 1 from the record given to setData and
 * fills all slots from a case given to setHistoryData; both setters must run before init to have
 * any effect. The insurer list is fetched on demand by refresh, and isLoadFail plus
 * currentSelectView record which click was waiting for it so the success callback can resume that
 * action. The type field, switched by changeCarCount, decides whether the third car is shown,
 * validated and saved.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quarador.bjjt.ui.SpinerPopWindow;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.set.domain.AppsearchCarListData;
import com.quarador.oa.phone.util.PublicUtils;

import java.util.ArrayList;
import java.util.List;

public class InputInfoView extends LFView implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener, ILSMsgListener, View.OnFocusChangeListener {
	/**
	 * Used for resources and for reaching the BaseApplication that supplies the login info, server
	 * URL and request bean.
	 */
	private Context mContext = null;
	private View mView = null;
	private TextView title = null;
	private ImageButton back = null;
	private Button bottom_btn1 = null;
	private Button bottom_btn2 = null;

	/**
	 * Panel holding the third car's fields; changeCarCount shows and hides it together with type.
	 */
	private LinearLayout otherCarInfo = null;
	// 1: two cars, 2: an additional third car is shown
	private int type = 1;
	private ScrollView scrollview_input = null;

	/**
	 * Province prefix pickers for cars 1 to 3; their text is set only through the popup in
	 * onItemClick or by prefilling, and is prepended to the plate when saved.
	 */
	private TextView shorthand, shorthand2, shorthand3;
	private TextView info_insuranceCompany,info_insuranceCompany2,info_insuranceCompany3;
	private EditText info_name,info_name2,info_name3;
	private EditText info_lpn ,info_lpn2,info_lpn3;
	private EditText info_phone_number,info_phone_number2,info_phone_number3;
	private EditText info_licenseNumber,info_licenseNumber2,info_licenseNumber3;
	/**
	 * Insurer names in the same order as entityBeans; while it is empty, clicking an insurer field
	 * or the next button triggers refresh instead.
	 */
	private List<String> insuranceCompany = new ArrayList<String>();

	/**
	 * Rebuilt by each successful checkInputInfo and handed to RespDetailView.
	 */
	private EntityBean caseInfo = new EntityBean();

	/**
	 * When true, initData fills the slots from caseBean's car list.
	 */
	private boolean isHistory = false;
	/**
	 * Set when an insurer popup was requested before the list existed; the success callback
	 * reopens the popup for currentSelectView and clears the flag.
	 */
	private boolean isLoadFail = false;
	/**
	 * The clicked view that started a refresh; its id tells the success callback whether to reopen
	 * a popup or to validate and go on to the detail form.
	 */
	private View currentSelectView = null;

	/**
	 * Province prefixes from the provinceAbbreviation array resource, in resource order.
	 */
	private List<String> provinceList = new ArrayList<String>();

	private String caseNo;
	private int currentSelectType;
	private String desc;
	/**
	 * Raw insurer beans from the last non-empty successful load; getInsuranceCompanyC looks up
	 * codes here.
	 */
	private EntityBean[] entityBeans;

	/**
	 * Car record whose plate and insurer prefill car 1; its incomcode is also the fallback code
	 * for car 1.
	 */
	private AppsearchCarListData.AppsearchCarListChildData data;
	/**
	 * Counts the non-own cars seen while filling a three-car history case, so the first goes to
	 * slot 2 and the second to slot 3.
	 */
	private int moreTypeCount = 0;
	/**
	 * Layout passes seen since the hidden height last fell to 100 or less; pass 1 captures
	 * scrollViewY and diffHeight.
	 */
	private int count = 0;
	/**
	 * Scroll position before the hidden area grew, restored when it shrinks again.
	 */
	private int scrollViewY;
	private Handler handler;
	private LinearLayout bottomLLId;
	private View bottomView;
	private Dialog processDialog;
	/**
	 * Field that currently has focus, set by onFocusChange; the layout listener does nothing while
	 * it is null.
	 */
	private View scrollToView;
	/**
	 * Gap in pixels between the bottom of the focused field and the bottom of the root view,
	 * measured on the first pass.
	 */
	private int diffHeight;
	/**
	 * History case read by initData when isHistory is true.
	 */
	private EntityBean caseBean;

	/**
	 * Only stores the case number, selected type and description, which checkInputInfo later
	 * copies into caseInfo; no views exist until init runs.
	 */
	public InputInfoView(Context context, String caseNo, int currentSelectType,
			String desc) {
		super(context);
        mContext = context;
		this.caseNo = caseNo;
		this.currentSelectType = currentSelectType;
		this.desc = desc;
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

	/**
	 * If the context is null nothing is inflated or bound, and getView then returns null.
	 */
	@Override
	public void init() {
		LayoutInflater inflater = null;
		if (mContext != null)
			inflater = LayoutInflater.from(mContext);
		if (inflater != null)
			mView = inflater.inflate(R.layout.responsibility_input_info, null);
		if (mView != null) {
			title = (TextView) mView.findViewById(R.id.tv_title);
			otherCarInfo = (LinearLayout) mView.findViewById(R.id.otherCarInfo);
			scrollview_input = (ScrollView) mView.findViewById(R.id.scrollview_input);
			
			shorthand = (TextView) mView.findViewById(R.id.shorthand);
			shorthand2 = (TextView) mView.findViewById(R.id.shorthand2);
			shorthand3 = (TextView) mView.findViewById(R.id.shorthand3);
			info_insuranceCompany = (TextView) mView.findViewById(R.id.info_insuranceCompany);
			info_insuranceCompany2 = (TextView) mView.findViewById(R.id.info_insuranceCompany2);
			info_insuranceCompany3 = (TextView) mView.findViewById(R.id.info_insuranceCompany3);
			info_name = (EditText) mView.findViewById(R.id.info_name);
			info_lpn = (EditText) mView.findViewById(R.id.info_lpn);
			info_phone_number = (EditText) mView.findViewById(R.id.info_phone_number);
			info_licenseNumber = (EditText) mView.findViewById(R.id.info_licenseNumber);
			
			info_name2 = (EditText) mView.findViewById(R.id.info_name2); 
			info_lpn2 = (EditText) mView.findViewById(R.id.info_lpn2); 
			info_phone_number2 = (EditText) mView.findViewById(R.id.info_phone_number2); 
			info_licenseNumber2 = (EditText) mView.findViewById(R.id.info_licenseNumber2);
			
			info_name3 = (EditText) mView.findViewById(R.id.info_name3); 
			info_lpn3 = (EditText) mView.findViewById(R.id.info_lpn3); 
			info_phone_number3 = (EditText) mView.findViewById(R.id.info_phone_number3); 
			info_licenseNumber3 = (EditText) mView.findViewById(R.id.info_licenseNumber3);
			
			back = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);
			bottom_btn1 = (Button) mView.findViewById(R.id.bottom_btn1);
			bottom_btn2 = (Button) mView.findViewById(R.id.bottom_btn2);
			bottomView = (View) mView.findViewById(R.id.bottomView);
			bottomLLId = (LinearLayout) mView.findViewById(R.id.bottomLLId);

			if (title != null) {
				title.setText(mContext.getResources().getText(
						R.string.inputInfo));
            }
            
            // The logged-in user's mobile number becomes car 1's phone and the field is locked; if
            // the number is empty the field stays editable.
            String phoneNumber = ((BaseApplication) mContext.getApplicationContext()).getLoginInfo().
                getBean("userinfo").getString("mobilephone");
            if(!StringUtils.isEmpty(phoneNumber)){
                info_phone_number.setText(phoneNumber);
			    info_phone_number.setFocusable(false);
			    info_phone_number.setEnabled(false);
            }
			if (bottom_btn1 != null) {
				bottom_btn1.setText(mContext.getResources().getString(
				R.string.addAllCar));
			}
			if (bottom_btn2 != null) {
				bottom_btn2.setText(mContext.getResources().getString(
				R.string.nextStep));
			}
			// The handler must exist before initData, because a three-car history case calls
			// changeCarCount, which posts its scroll through it.
			handler = new Handler();
			regEvent(true);
			initData();
		}
	}

	/**
	 * Splits a plate into the prefix shown in the shorthand picker and the rest shown in the plate
	 * field; one prefix is three characters long and every other prefix is one, so "A12345" gives
	 * "A" and "12345".
	 */
	private void initData() {
		String provincePreStr = null;
		String provinceEndStr = null;
		initProvinceList();
		// With a record whose carno is empty, the prefix and the rest stay null and both fields
		// are set to null text.
		if (data != null) {
			String carNo = data.carno;
			String incomname = data.incomname;
			if (!StringUtils.isEmpty(carNo)) {
				// this province prefix is three characters long, all others are one
				if (carNo.startsWith("\u5185\u8499\u53e4")) {
					provincePreStr = "\u5185\u8499\u53e4";
					provinceEndStr = carNo.substring(3);
				} else {
					provincePreStr = carNo.substring(0, 1);
					provinceEndStr = carNo.substring(1);
				}
			}
			shorthand.setText(provincePreStr);
			info_lpn.setText(provinceEndStr);
			if (incomname != null) {
				info_insuranceCompany.setText(incomname);
			}
		}
		// fill in the cars of a history case
		if (isHistory) {
			EntityBean[] casecarlist = caseBean.getBeans("casecarlist");
			String bfCaseCarno = caseBean.getString("casecarno");
			if (casecarlist != null && bfCaseCarno != null) {
				if (casecarlist.length == 2) {
					for (EntityBean bean : casecarlist) {
						String caseCarNo = bean.getString("casecarno");
						if (!StringUtils.isEmpty(caseCarNo)) {
							if (caseCarNo.equals(bfCaseCarno)) {
								info_name.setText(bean.getString("carownname")); 
								info_insuranceCompany.setText(bean.getString("inscomname"));
								info_phone_number.setText(bean.getString("carownphone"));
								info_phone_number.setFocusable(false);
								info_phone_number.setEnabled(false);
								info_licenseNumber.setText(bean.getString("driverno"));
								
								if (caseCarNo.startsWith("\u5185\u8499\u53e4")) {
									provincePreStr = "\u5185\u8499\u53e4";
									provinceEndStr = caseCarNo.substring(3);
								} else {
									provincePreStr = caseCarNo.substring(0, 1);
									provinceEndStr = caseCarNo.substring(1);
								}
								shorthand.setText(provincePreStr);
								info_lpn.setText(provinceEndStr);
							} else {
								info_name2.setText(bean.getString("carownname")); 
								info_insuranceCompany2.setText(bean.getString("inscomname"));
								info_phone_number2.setText(bean.getString("carownphone"));
								info_phone_number2.setFocusable(false);
								info_phone_number2.setEnabled(false);
								info_licenseNumber2.setText(bean.getString("driverno"));
								
								String dfCaseCarNo = bean.getString("casecarno");
								if (dfCaseCarNo.startsWith("\u5185\u8499\u53e4")) {
									provincePreStr = "\u5185\u8499\u53e4";
									provinceEndStr = dfCaseCarNo.substring(3);
								} else {
									provincePreStr = dfCaseCarNo.substring(0, 1);
									provinceEndStr = dfCaseCarNo.substring(1);
								}
								shorthand2.setText(provincePreStr);
								info_lpn2.setText(provinceEndStr);
							}
						}
					}
				} else if (casecarlist.length == 3) {
					// Shows the third panel before it is filled; this switches type from 1 to 2
					// because type is still 1 during init.
					changeCarCount();
					for (EntityBean bean : casecarlist) {
						String caseCarNo = bean.getString("casecarno");
						if (!StringUtils.isEmpty(caseCarNo)) {
							if (caseCarNo.equals(bfCaseCarno)) {
								info_name.setText(bean.getString("carownname")); 
								info_insuranceCompany.setText(bean.getString("inscomname"));
								info_phone_number.setText(bean.getString("carownphone"));
								info_phone_number.setFocusable(false);
								info_phone_number.setEnabled(false);
								info_licenseNumber.setText(bean.getString("driverno"));
								
								if (caseCarNo.startsWith("\u5185\u8499\u53e4")) {
									provincePreStr = "\u5185\u8499\u53e4";
									provinceEndStr = caseCarNo.substring(3);
								} else {
									provincePreStr = caseCarNo.substring(0, 1);
									provinceEndStr = caseCarNo.substring(1);
								}
								shorthand.setText(provincePreStr);
								info_lpn.setText(provinceEndStr);
							} else {
								moreTypeCount++;
								if (moreTypeCount == 1) {
									info_name2.setText(bean.getString("carownname")); 
									info_insuranceCompany2.setText(bean.getString("inscomname"));
									info_phone_number2.setText(bean.getString("carownphone"));
									info_phone_number2.setFocusable(false);
									info_phone_number2.setEnabled(false);
									info_licenseNumber2.setText(bean.getString("driverno"));
									
									String dfCaseCarNo = bean.getString("casecarno");
									if (dfCaseCarNo.startsWith("\u5185\u8499\u53e4")) {
										provincePreStr = "\u5185\u8499\u53e4";
										provinceEndStr = dfCaseCarNo.substring(3);
									} else {
										provincePreStr = dfCaseCarNo.substring(0, 1);
										provinceEndStr = dfCaseCarNo.substring(1);
									}
									shorthand2.setText(provincePreStr);
									info_lpn2.setText(provinceEndStr);
								} else if (moreTypeCount == 2) {
									info_name3.setText(bean.getString("carownname")); 
									info_insuranceCompany3.setText(bean.getString("inscomname"));
									info_phone_number3.setText(bean.getString("carownphone"));
									info_phone_number3.setFocusable(false);
									info_phone_number3.setEnabled(false);
									info_licenseNumber3.setText(bean.getString("driverno"));
									
									String dfCaseCarNo = bean.getString("casecarno");
									if (dfCaseCarNo.startsWith("\u5185\u8499\u53e4")) {
										provincePreStr = "\u5185\u8499\u53e4";
										provinceEndStr = dfCaseCarNo.substring(3);
									} else {
										provincePreStr = dfCaseCarNo.substring(0, 1);
										provinceEndStr = dfCaseCarNo.substring(1);
									}
									shorthand3.setText(provincePreStr);
									info_lpn3.setText(provinceEndStr);
									// Reset after slot 3 so that a later three-car fill starts
									// again at slot 2.
									moreTypeCount = 0;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a list popup as wide as the anchor, with its top at the anchor's top minus the popup
	 * height, so the list opens above the field; onClick uses it for car 2's pickers when only two
	 * cars are shown and for car 3's pickers.
	 */
	private void showSelectPopWindow(Context context,
			List<String> dataList, AbstractSpinerAdapter.IOnItemSelectListener listener, View view, boolean isWarpConent){
		SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(context);
		mSpinerPopWindow.setWarpContent(isWarpConent);
		mSpinerPopWindow
				.refreshData(dataList, 0);
		mSpinerPopWindow.setItemListener(listener);
		mSpinerPopWindow.setWidth(view.getWidth());
		mSpinerPopWindow.setView(view);
		mSpinerPopWindow.setMultiple(0.3);
		// show the window directly above the anchor view
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		mSpinerPopWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				location[0], location[1] -  mSpinerPopWindow.getHeight());
	}

	/**
	 * With true, this object becomes the click handler for the back button, both bottom buttons
	 * and all six pickers, and is registered for messages; with false only the click handlers are
	 * removed.
	 */
	private void regEvent(boolean flag) {
		if (back != null)
			back.setOnClickListener(flag ? this : null);
		if (bottom_btn1 != null)
			bottom_btn1.setOnClickListener(flag ? this : null);
		if (bottom_btn2 != null)
			bottom_btn2.setOnClickListener(flag ? this : null);

		if (shorthand != null)
			shorthand.setOnClickListener(flag ? this : null);
		if (shorthand2 != null)
			shorthand2.setOnClickListener(flag ? this : null);
		if (shorthand3 != null)
			shorthand3.setOnClickListener(flag ? this : null);
		
		if (info_insuranceCompany != null)
			info_insuranceCompany.setOnClickListener(flag ? this : null);
		if (info_insuranceCompany2 != null)
			info_insuranceCompany2.setOnClickListener(flag ? this : null);
		if (info_insuranceCompany3 != null)
			info_insuranceCompany3.setOnClickListener(flag ? this : null);

		if (flag)
			addILSMsgListener(this);
	}
	
	/**
	 * Read only by initData, so calling it after init changes nothing on screen.
	 */
	public void setData(AppsearchCarListData.AppsearchCarListChildData data) {
		this.data = data;
		
	}

	/**
	 * Requests the insurer list from the company list service with the application's shared
	 * request bean; every callback closes the progress dialog. onFinished and onError do nothing
	 * more, so isLoadFail and currentSelectView keep their values until a later success.
	 */
	@Override
	public void refresh() {
		EntityBean bean = ((BaseApplication) mContext.getApplicationContext())
		.getKckpRequestBean();
		LoadDataManager
		.getInstance()
		.callService(
				null,
				((BaseApplication) mContext.getApplicationContext()).getServerUrl(),
				"kckpzcslrest/zdsearchallinscompanylist",
				bean,
				new LoadDataManager.OnRequestCallListener() {
					
					@Override
					public void onSuccess(String key, String service, Object result) {
						closeProcessDialog();
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						if ("0".equals(restate)) {
							EntityBean[] beans = bean.getBeans("data");
							// An empty result keeps the earlier names and entityBeans.
							if (beans.length > 0) {
								entityBeans = beans;
								insuranceCompany.clear();
								for (EntityBean eBean : beans) {
									insuranceCompany.add(eBean.getString("inscomname"));
								}
							}
							
							// reopen the selection that was waiting for the company list
							 if (isLoadFail) {
								 isLoadFail = false;
								 if (currentSelectView != null) {
									 if (insuranceCompany.size() > 0) {
										 	UiUtil.showSelectPopWindow(mContext, insuranceCompany, InputInfoView.this, currentSelectView);
									}
								}
							}
							 // Continues a next-step click that was waiting for the list; if
							 // validation fails its toast is shown and the form stays open.
							 if (currentSelectView != null && currentSelectView.getId() == R.id.bottom_btn2) {
								 if (checkInputInfo()) {
									 RespDetailView sdv = new RespDetailView(mContext,
									 caseInfo);
									 showForm(sdv);
								}
							}	
						 }else {
							 UiUtil.showToast(mContext, redes);
						}
					}

					@Override
					public void onFinished(String key, String service) {
						closeProcessDialog();
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						closeProcessDialog();
					}
				});
	}

	@Override
	public void refreshByTime() {
		
	}
	
	/**
	 * Does nothing when no dialog was shown or it is already closed, so onSuccess followed by
	 * onFinished dismisses it only once.
	 */
	public void closeProcessDialog(){
		 if(processDialog != null && processDialog.isShowing()){
			 processDialog.dismiss();
		 }
	}

	/**
	 * Appends without clearing, so each call adds the whole array again.
	 */
	private void initProvinceList() {
		String[] strs = getContext().getResources().getStringArray(
		R.array.provinceAbbreviation);
		for (String province : strs) {
			provinceList.add(province);
		}
	}
	/**
	 * Validates the input and stores it in caseInfo.
	 */
	private boolean checkInputInfo() {
		String nameValue = info_name.getText().toString();
		String shorthandValue = shorthand.getText().toString();
		String infoLpnValue = info_lpn.getText().toString();
		String infoInsuranceCompany = info_insuranceCompany.getText().toString();
		String phoneNumberValue = info_phone_number.getText().toString();
		String infoLicenseNumberValue = info_licenseNumber.getText().toString();
		
		String nameValue2 = info_name2.getText().toString();
		String shorthandValue2 = shorthand2.getText().toString();
		String infoLpnValue2 = info_lpn2.getText().toString();
		String infoInsuranceCompany2 = info_insuranceCompany2.getText().toString();
		String phoneNumberValue2 = info_phone_number2.getText().toString();
		String infoLicenseNumberValue2 = info_licenseNumber2.getText().toString();
		
		
		String nameValue3 = null;
		String shorthandValue3 = null;
		String infoLpnValue3 = null;
		String infoInsuranceCompany3 = null;
		String phoneNumberValue3 = null;
		String infoLicenseNumberValue3 = null;

		boolean result = true;
		if (StringUtils.isEmpty(nameValue)) {
			UiUtil.showToast(mContext, "\u672c\u65b9\u9a7e\u9a76\u4eba\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (StringUtils.isEmpty(infoLpnValue)) {
			UiUtil.showToast(mContext, "\u672c\u65b9\u8f66\u724c\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (StringUtils.isEmpty(infoInsuranceCompany)) {
			UiUtil.showToast(mContext, "\u672c\u65b9\u4fdd\u9669\u516c\u53f8\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (StringUtils.isEmpty(phoneNumberValue)) {
			UiUtil.showToast(mContext, "\u672c\u65b9\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (!PublicUtils.checkPhone(phoneNumberValue)) {
			UiUtil.showToast(mContext, "\u672c\u65b9\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
			result = false;
		} else if (StringUtils.isEmpty(infoLicenseNumberValue)) {
			UiUtil.showToast(mContext, "\u672c\u65b9\u9a7e\u9a76\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		}else if (StringUtils.isEmpty(nameValue2)) {
			UiUtil.showToast(mContext, "\u5bf9\u65b9\u9a7e\u9a76\u4eba\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (StringUtils.isEmpty(infoLpnValue2)) {
			UiUtil.showToast(mContext, "\u5bf9\u65b9\u8f66\u724c\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (StringUtils.isEmpty(infoInsuranceCompany2)) {
			UiUtil.showToast(mContext, "\u5bf9\u65b9\u4fdd\u9669\u516c\u53f8\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (StringUtils.isEmpty(phoneNumberValue2)) {
			UiUtil.showToast(mContext, "\u5bf9\u65b9\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		} else if (!PublicUtils.checkPhone(phoneNumberValue2)) {
			UiUtil.showToast(mContext, "\u5bf9\u65b9\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
			result = false;
		} else if (StringUtils.isEmpty(infoLicenseNumberValue2)) {
			UiUtil.showToast(mContext, "\u5bf9\u65b9\u9a7e\u9a76\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
			result = false;
		}else if(phoneNumberValue2.equals(phoneNumberValue)){
			UiUtil.showToast(mContext, "\u624b\u673a\u53f7\u91cd\u590d");
			return false;
		}
		if (!result) {
			return false;
		}

		if (type == 2) {
			nameValue3 = info_name3.getText().toString();
			shorthandValue3 = shorthand3.getText().toString();
			infoLpnValue3 = info_lpn3.getText().toString();
			infoInsuranceCompany3 = info_insuranceCompany3.getText().toString();
			phoneNumberValue3 = info_phone_number3.getText().toString();
			infoLicenseNumberValue3 = info_licenseNumber3.getText().toString();
			
			if (StringUtils.isEmpty(nameValue3)) {
				UiUtil.showToast(mContext, "\u5176\u4ed6\u9a7e\u9a76\u4eba\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
				return false;
			}else if (StringUtils.isEmpty(infoLpnValue3)) {
				UiUtil.showToast(mContext, "\u5176\u4ed6\u8f66\u724c\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				return false;
			} else if (StringUtils.isEmpty(infoInsuranceCompany3)) {
				UiUtil.showToast(mContext, "\u5176\u4ed6\u4fdd\u9669\u516c\u53f8\u4e0d\u80fd\u4e3a\u7a7a");
				return false;
			} else if (StringUtils.isEmpty(phoneNumberValue3)) {
				UiUtil.showToast(mContext, "\u5176\u4ed6\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
				return false;
			} else if (!PublicUtils.checkPhone(phoneNumberValue3)) {
				UiUtil.showToast(mContext, "\u5176\u4ed6\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e");
				return false;
			} else if (StringUtils.isEmpty(infoLicenseNumberValue3)) {
				UiUtil.showToast(mContext, "\u5176\u4ed6\u9a7e\u9a76\u8bc1\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
				return false;
			}else if(phoneNumberValue3.equals(phoneNumberValue2) || phoneNumberValue3.equals(phoneNumberValue)){
				UiUtil.showToast(mContext, "\u624b\u673a\u53f7\u91cd\u590d");
				return false;
			}
		}
		// Clearing first stops car 3 keys from an earlier three-car run from staying in the bean
		// after the panel was hidden.
		caseInfo.clear();
		caseInfo.set("caseNo", caseNo);
		caseInfo.set("currentSelectType", currentSelectType);
		caseInfo.set("desc", desc);

		caseInfo.set("nameValue", nameValue);
		caseInfo.set("infoLpnValue", shorthandValue
				+ infoLpnValue.substring(0, 1) + infoLpnValue.substring(1));
		caseInfo.set("infoInsuranceCompany", infoInsuranceCompany);
		// If car 1's insurer name has no match in entityBeans, the code from the setData record is
		// used; cars 2 and 3 have no fallback and are saved with an empty code.
		String infoInsuranceCompanyC = getInsuranceCompanyC(infoInsuranceCompany);
		if (StringUtils.isEmpty(infoInsuranceCompanyC)) {
			infoInsuranceCompanyC = data.incomcode;
		}
		caseInfo.set("infoInsuranceCompanyC", infoInsuranceCompanyC);
		caseInfo.set("phoneNumberValue", phoneNumberValue);
		caseInfo.set("infoLicenseNumberValue", infoLicenseNumberValue);
		
		caseInfo.set("nameValue2", nameValue2);
		caseInfo.set("infoLpnValue2", shorthandValue2
				+ infoLpnValue2.substring(0, 1) + infoLpnValue2.substring(1));
		caseInfo.set("infoInsuranceCompany2", infoInsuranceCompany2);
		String infoInsuranceCompanyC2 = getInsuranceCompanyC(infoInsuranceCompany2);
		caseInfo.set("infoInsuranceCompanyC2", infoInsuranceCompanyC2);
		caseInfo.set("phoneNumberValue2", phoneNumberValue2);
		caseInfo.set("infoLicenseNumberValue2", infoLicenseNumberValue2);
		
		if (type == 2) {
			caseInfo.set("nameValue3", nameValue3);
			caseInfo.set("infoLpnValue3", shorthandValue3
					+ infoLpnValue3.substring(0, 1) + infoLpnValue3.substring(1));
			caseInfo.set("infoInsuranceCompany3", infoInsuranceCompany3);
			String infoInsuranceCompanyC3 = getInsuranceCompanyC(infoInsuranceCompany3);
			caseInfo.set("infoInsuranceCompanyC3", infoInsuranceCompanyC3);
			caseInfo.set("phoneNumberValue3", phoneNumberValue3);
			caseInfo.set("infoLicenseNumberValue3", infoLicenseNumberValue3);
		}

		caseInfo.set("type", type);
		return result;
	}
	/**
	 * Returns the inscomcode of the first bean in entityBeans whose inscomname equals the given
	 * name, or an empty string when the name is empty or has no match. It reads entityBeans, which
	 * the next button's direct path only reaches once that array has been set.
	 */
	private String getInsuranceCompanyC(String infoInsuranceCompany) {
		String defaultCode = "";
		if (!StringUtils.isEmpty(infoInsuranceCompany)) {
			for (EntityBean bean : entityBeans) {
				String getInsuranceCompanyC = bean.getString("inscomname");
				if (infoInsuranceCompany.equals(getInsuranceCompanyC)) {
					return bean.getString("inscomcode");
				}
			}
		} 
		return defaultCode;
	}

	/**
	 * After the base cleanup, drops this view's references to the root view, title and back
	 * button.
	 */
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
		title = null;
		back = null;
	}

	/**
	 * The back button sends message 4357 before closing. The next button validates at once when
	 * the insurer list is loaded; otherwise it shows a progress dialog and saves itself as
	 * currentSelectView so refresh's success can carry on. An insurer picker opens its list if
	 * loaded, or sets isLoadFail and fetches the list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.chat.main.R.id.btn_back:
			LSMsgCall(4357);
			closeForm();
			OnDestroy();
			break;
		case R.id.bottom_btn1:
			changeCarCount();
			break;
		case R.id.bottom_btn2:
			// load the company list first if it is missing
			if (insuranceCompany.size() == 0 || entityBeans == null) {
				processDialog = UiUtil.showProcessDialog(getContext(), "");
				currentSelectView = v;
				refresh();
			}else {
				if (checkInputInfo()) {
					RespDetailView sdv = new RespDetailView(mContext,caseInfo);
					showForm(sdv);
				}
			}
			break;
		

		case R.id.shorthand:
			UiUtil.showSelectPopWindow(mContext, provinceList, this, v);
			break;
		case R.id.info_insuranceCompany:
			if (insuranceCompany.size() > 0) {
				UiUtil.showSelectPopWindow(mContext, insuranceCompany, this, v);
			}else {
				isLoadFail = true;
				currentSelectView = v;
				refresh();
			}
			break;
		case R.id.shorthand2:
			// With two cars, car 2's pickers use the local popup that opens above the field; with
			// three, they use the UiUtil popup like car 1.
			if (type == 1) {
				showSelectPopWindow(mContext, provinceList, this, v,false);
			}else {
				UiUtil.showSelectPopWindow(mContext, provinceList, this, v);
			}
			break;
		case R.id.info_insuranceCompany2:
			if (insuranceCompany.size() > 0) {
				if (type == 1) {
					showSelectPopWindow(mContext, insuranceCompany, this, v,false);
				}else {
					UiUtil.showSelectPopWindow(mContext, insuranceCompany, this, v);
				}
			}else {
				isLoadFail = true;
				currentSelectView = v;
				refresh();
			}
			break;
		case R.id.shorthand3:
			showSelectPopWindow(mContext, provinceList, this, v,false);
			break;
		case R.id.info_insuranceCompany3:
			 if (insuranceCompany.size() > 0) {
				 showSelectPopWindow(mContext, insuranceCompany, this, v,false);
			}else {
				isLoadFail = true;
				currentSelectView = v;
				refresh();
			}
			break;
		}
	}
	/**
	 * Toggles between two and three cars and relabels the button. The scroll to the bottom is
	 * posted so it runs after the newly shown panel has been laid out. Hiding the panel keeps its
	 * text, but with type set to 1 it is neither validated nor saved.
	 */
	private void changeCarCount() {
		if (type == 1) {
			otherCarInfo.setVisibility(View.VISIBLE);
			bottom_btn1.setText(mContext.getString(R.string.delAllCar));
			type = 2;
			handler.post(new Runnable() { 
				@Override
				public void run() {
					scrollview_input.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		} else if (type == 2) {
			otherCarInfo.setVisibility(View.GONE);
			bottom_btn1.setText(mContext.getString(R.string.addAllCar));
			type = 1;
		}
	}

	/**
	 * The anchor passed to the popup comes back as view, and its id chooses which field receives
	 * the item at pos from provinceList or insuranceCompany.
	 */
	@Override
	public void onItemClick(int pos, View view) {

		switch (view.getId()) {
		case R.id.shorthand:
			shorthand.setText(provinceList.get(pos));
			break;
		case R.id.info_insuranceCompany:
			info_insuranceCompany.setText(insuranceCompany.get(pos));
			break;
		case R.id.shorthand2:
			shorthand2.setText(provinceList.get(pos));
			break;
		case R.id.info_insuranceCompany2:
			info_insuranceCompany2.setText(insuranceCompany.get(pos));
			break;
		case R.id.shorthand3:
			shorthand3.setText(provinceList.get(pos));
			break;
		case R.id.info_insuranceCompany3:
			info_insuranceCompany3.setText(insuranceCompany.get(pos));
			break;

		default:
			break;
		}

	}
	/**
	 * Codes 4358 and 4369 both close the form and release its views; any other code is ignored,
	 * and null is always returned.
	 */
	@Override
	public Object onLSMsg(int code, Object... args) {
		switch (code) {
		case 4358:
		closeForm();
		OnDestroy();
		break;
		case 4369:
		closeForm();
		OnDestroy();
		break;
		}
		return null;
	}
	
	/**
	 * Registers a layout listener on the scroll view; init does not call this. On each pass with a
	 * focused field it measures how much of the root view lies below the visible frame; more than
	 * 100 pixels hides bottomLLId, shows bottomView and scrolls so the field stays visible.
	 * Example: baseline 0, root 1920, field top 1500 and height 100 give diffHeight 320; 800
	 * hidden pixels give 0 + 800 - 320 = 480, scrolled to 530. A smaller hidden height restores
	 * the bar and the baseline scroll and resets count.
	 */
	public void controlKeyboardLayout() {
		if (scrollview_input != null) {
		scrollview_input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
				if (scrollToView != null) {
					count++;
					if (count == 1) {
						scrollViewY = scrollview_input.getScrollY();
					}
					Rect rect = new Rect();
					scrollview_input.getWindowVisibleDisplayFrame(rect);
					// height hidden below the visible frame, e.g. by the soft keyboard
					int rootInvisibleHeight = scrollview_input.getRootView()
					.getHeight()
					- rect.bottom;
					if (rootInvisibleHeight > 100) {
						bottomView.setVisibility(View.VISIBLE);
						bottomLLId.setVisibility(View.GONE);
						int[] location = new int[2];
						scrollToView.getLocationInWindow(location);
						if (count == 1) {
							diffHeight = scrollview_input.getRootView()
							.getHeight()
							- location[1] - scrollToView.getHeight();
						}
						// scroll so that the focused view stays above the keyboard
						int srollHeight = scrollViewY + rootInvisibleHeight
						- diffHeight;
						scrollview_input.scrollTo(0, srollHeight + 50);
					} else {
						bottomView.setVisibility(View.GONE);
						bottomLLId.setVisibility(View.VISIBLE);
						scrollview_input.scrollTo(0, scrollViewY);
						count = 0;
					}
				}
					}
			});
		}
	}
	/**
	 * Only called for views that have this object as their focus listener, and regEvent sets none;
	 * losing focus clears scrollToView, which stops the layout listener's adjustments.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			scrollToView = v;
		} else {
			scrollToView = null;
		}
	}

	/**
	 * Must be called before init; caseBean must then hold casecarno and casecarlist for the
	 * history fill to place any cars.
	 */
	public void setHistoryData(boolean isHistory, EntityBean caseBean) {
		this.isHistory = isHistory;
		this.caseBean = caseBean;
		
	}



}
