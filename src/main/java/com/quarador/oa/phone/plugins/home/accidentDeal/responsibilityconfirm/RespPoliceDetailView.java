/*
 * Shows the accident responsibility details for the parties of one case, read from the EntityBean
 * passed to the constructor. init inflates the layout, binds the widgets, builds a dialog of ways
 * to deal with the case, registers listeners and fills the text through initData. Approving opens
 * RespConfirmView. Rejecting shows the dialog, which offers online chat, a phone dial or handing
 * the case to on-site handling. A chat result returning through activityReturnBitmap under request
 * code 99 replaces the duty list and refills the labels. A type of 2 adds a third party block and
 * 1 hides it.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.main.ChatActivity;
import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.MainActivity;
import com.quarador.oa.phone.util.PublicUtils;

/**
 * 责任认定详情
 * 
 */
public class RespPoliceDetailView extends LFView implements View.OnClickListener, ILSMsgListener,
		MainActivity.OnActivityReturnBitmap {

	// 视图上下文
	private Context mContext = null;
	// 主视图控件
	private View mView = null;
	// 标示控件
	private TextView title = null;
	private ImageButton back = null;
	private Button bottom_btn1 = null;
	private Button bottom_btn2 = null;

	private Button police_online_communicate;
	private Button police_phone_communicate;
	private Button police_site_treatment;
	/**
	 * Dialog of ways to deal with the case, built in initDialog and shown when the case is not
	 * recognized; onClick dereferences it, so it must exist before any click.
	 */
	private Dialog dialog;

	private TextView rpd_name;
	private TextView rpd_number;
	private TextView rpd_insuranceCompany;
	private TextView rpd_phone_number;
	private TextView rpd_licenseNumber;
	private TextView rpd_resp;
	private TextView rpd_name1;
	private TextView rpd_number1;
	private TextView rpd_insuranceCompany1;
	private TextView rpd_phone_number1;
	private TextView rpd_licenseNumber1;
	private TextView rpd_resp1;
	private TextView rpd_name2;
	private TextView rpd_number2;
	private TextView rpd_insuranceCompany2;
	private TextView rpd_phone_number2;
	private TextView rpd_licenseNumber2;
	private TextView rpd_resp2;
	/**
	 * Container for the third party's rows; its visibility is driven by type.
	 */
	private LinearLayout otherCarInfo;
	/**
	 * Party-count flag read from caseBean in init; only 1 and 2 are acted on, and -1 stays until
	 * init runs.
	 */
	private int type = -1;
	/**
	 * Only dismissed here, through closeProcessDialog, which checks it for null first.
	 */
	private Dialog processDialog;
	private BaseApplication mApplication;

	/**
	 * Keeps the context for inflating and dialogs and casts the application context to
	 * BaseApplication, which supplies the server URL, credentials and request beans used later.
	 */
	public RespPoliceDetailView(Context context, EntityBean bean) {
		super(context);

		mContext = context;
		this.caseBean = bean;
		mApplication = (BaseApplication) context.getApplicationContext();
	}

	/**
	 * 显示窗口标识
	 */
	@Override
	public FormParameter getFormParameter() {

		FormParameter fp = new FormParameter();

		// Hides the framework title bar, because the inflated layout carries its own tv_title.
		fp.setShowtitle(false);

		return fp;
	}

	/**
	 * 获取视图
	 */
	@Override
	public View getView() {
		// Stays null until init inflates the layout, and is nulled again by OnDestroy.
		return this.mView;
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void init() {
		// Each step is guarded, so a null context leaves mView null and skips all binding and data
		// filling.
		LayoutInflater inflater = null;

		if (null != this.mContext)
			inflater = LayoutInflater.from(this.mContext);

		if (null != inflater)
			this.mView = inflater.inflate(R.layout.responsibility_police_determination, null);

		if (null != this.mView) {
			this.title = (TextView) this.mView.findViewById(R.id.tv_title);
			this.back = (ImageButton) this.mView.findViewById(com.chat.main.R.id.btn_back);
			this.bottom_btn1 = (Button) this.mView.findViewById(R.id.bottom_btn1);
			this.bottom_btn2 = (Button) this.mView.findViewById(R.id.bottom_btn2);
			this.otherCarInfo = (LinearLayout) this.mView.findViewById(R.id.otherCarInfo);
			this.rpd_name = (TextView) this.mView.findViewById(R.id.rpd_name);
			this.rpd_name1 = (TextView) this.mView.findViewById(R.id.rpd_name1);
			this.rpd_name2 = (TextView) this.mView.findViewById(R.id.rpd_name2);
			this.rpd_number = (TextView) this.mView.findViewById(R.id.rpd_number);
			this.rpd_number1 = (TextView) this.mView.findViewById(R.id.rpd_number1);
			this.rpd_number2 = (TextView) this.mView.findViewById(R.id.rpd_number2);
			this.rpd_insuranceCompany = (TextView) this.mView.findViewById(R.id.rpd_insuranceCompany);
			this.rpd_insuranceCompany1 = (TextView) this.mView.findViewById(R.id.rpd_insuranceCompany1);
			this.rpd_insuranceCompany2 = (TextView) this.mView.findViewById(R.id.rpd_insuranceCompany2);
			this.rpd_phone_number = (TextView) this.mView.findViewById(R.id.rpd_phone_number);
			this.rpd_phone_number1 = (TextView) this.mView.findViewById(R.id.rpd_phone_number1);
			this.rpd_phone_number2 = (TextView) this.mView.findViewById(R.id.rpd_phone_number2);
			this.rpd_licenseNumber = (TextView) this.mView.findViewById(R.id.rpd_licenseNumber);
			this.rpd_licenseNumber1 = (TextView) this.mView.findViewById(R.id.rpd_licenseNumber1);
			this.rpd_licenseNumber2 = (TextView) this.mView.findViewById(R.id.rpd_licenseNumber2);
			this.rpd_resp = (TextView) this.mView.findViewById(R.id.rpd_resp);
			this.rpd_resp1 = (TextView) this.mView.findViewById(R.id.rpd_resp1);
			this.rpd_resp2 = (TextView) this.mView.findViewById(R.id.rpd_resp2);

			// Values of type other than 1 or 2 leave otherCarInfo at the visibility set in the
			// layout.
			type = caseBean.getInt("type");
			if (type == 2) {
				otherCarInfo.setVisibility(View.VISIBLE);
			} else if (type == 1) {
				otherCarInfo.setVisibility(View.GONE);
			}

			if (null != this.title)
				this.title.setText(mContext.getResources().getText(R.string.responsibilityDetermination));
			if (null != bottom_btn1)
				bottom_btn1.setText(mContext.getResources().getString(R.string.notRecognized));
			if (null != bottom_btn2)
				bottom_btn2.setText(mContext.getResources().getString(R.string.approve));

			// initDialog must run before regEvent, because the dialog buttons it binds are null
			// until then, and regEvent skips null buttons without attaching listeners.
			initDialog();
			regEvent(true);
			initData();
		}

	}

	/**
	 * Fills the party rows from caseBean and matches each duty entry to a party by plate number.
	 * It is rerun after a chat result, so it must tolerate being called again on the same views.
	 */
	private void initData() {
		String infoLpnValue = caseBean.getString("infoLpnValue");
		String infoLpnValue2 = caseBean.getString("infoLpnValue2");
		String infoLpnValue3 = caseBean.getString("infoLpnValue3");
		String respType = null, respType2 = null, respType3 = null;
		String tempLpnValue = null, tempRespType = null;
		// Each duty entry is checked against the plates in order, and the first match wins. For
		// example, an entry with casecarno "A" and dutytype "1", where infoLpnValue is "A", sets
		// respType to the label for "1" and stores the raw "1" under respType in caseBean. A later
		// entry with the same plate overwrites it.
		EntityBean[] reciveBeans = caseBean.getBeans("dutylist");
		for (EntityBean bean : reciveBeans) {
			tempLpnValue = bean.getString("casecarno");
			tempRespType = bean.getString("dutytype");
			// Entries without a plate are skipped, so an empty plate on the case can never match.
			if (!StringUtils.isEmpty(tempLpnValue)) {
				if (tempLpnValue.equals(infoLpnValue)) {
					respType = getRespTypeStr(tempRespType);
					caseBean.set("respType", tempRespType);
				} else if (tempLpnValue.equals(infoLpnValue2)) {
					respType2 = getRespTypeStr(tempRespType);
					caseBean.set("respType2", tempRespType);
				} else if (tempLpnValue.equals(infoLpnValue3)) {
					respType3 = getRespTypeStr(tempRespType);
					caseBean.set("respType3", tempRespType);
				}
			}
		}
		// The first two party rows are always filled, whatever the type.
		rpd_name.setText(caseBean.getString("nameValue"));
		rpd_name1.setText(caseBean.getString("nameValue2"));

		rpd_number.setText(infoLpnValue);
		rpd_number1.setText(infoLpnValue2);

		rpd_insuranceCompany.setText(caseBean.getString("infoInsuranceCompany"));
		rpd_insuranceCompany1.setText(caseBean.getString("infoInsuranceCompany2"));

		rpd_phone_number.setText(caseBean.getString("phoneNumberValue"));
		rpd_phone_number1.setText(caseBean.getString("phoneNumberValue2"));

		rpd_licenseNumber.setText(caseBean.getString("infoLicenseNumberValue"));
		rpd_licenseNumber1.setText(caseBean.getString("infoLicenseNumberValue2"));

		// An empty label leaves the row's previous text, so a refill after a chat keeps an old
		// label when no entry matches.
		if (!StringUtils.isEmpty(respType)) {
			rpd_resp.setText(respType);
		}
		if (!StringUtils.isEmpty(respType2)) {
			rpd_resp1.setText(respType2);
		}

		// The third row is only filled for two-vehicle cases, matching the otherCarInfo
		// visibility.
		if (type == 2) {
			rpd_name2.setText(caseBean.getString("nameValue3"));
			rpd_number2.setText(infoLpnValue3);
			rpd_insuranceCompany2.setText(caseBean.getString("infoInsuranceCompany3"));
			rpd_phone_number2.setText(caseBean.getString("phoneNumberValue3"));
			rpd_licenseNumber2.setText(caseBean.getString("infoLicenseNumberValue3"));
			if (!StringUtils.isEmpty(respType3)) {
				rpd_resp2.setText(respType3);
			}

		}
	}

	/**
	 * 获取责任类型
	 * 
	 * @param type
	 * @return
	 */
	private String getRespTypeStr(String type) {
		// Maps the codes "0", "1" and "2" to their labels. Empty input or any other code yields an
		// empty string, which initData treats as "leave unchanged".
		String value = "";
		if (StringUtils.isEmpty(type)) {
			value = "";
		} else if ("0".equals(type)) {
			value = "全责";
		} else if ("1".equals(type)) {
			value = "无责";
		} else if ("2".equals(type)) {
			value = "同责";
		}
		return value;
	}

	/**
	 * 注册事件
	 * 
	 * @param flag
	 */
	private void regEvent(boolean flag) {
		// A true flag attaches this view to every bound button, and false clears them. Only a true
		// flag also registers the message listener and the activity-result callback.
		if (null != this.back)
			this.back.setOnClickListener(flag ? this : null);
		if (null != this.bottom_btn1)
			this.bottom_btn1.setOnClickListener(flag ? this : null);
		if (null != this.bottom_btn2)
			this.bottom_btn2.setOnClickListener(flag ? this : null);

		if (null != this.police_online_communicate)
			this.police_online_communicate.setOnClickListener(flag ? this : null);
		if (null != this.police_phone_communicate)
			this.police_phone_communicate.setOnClickListener(flag ? this : null);
		if (null != this.police_site_treatment)
			this.police_site_treatment.setOnClickListener(flag ? this : null);

		// The result callback is only registered when the context is a MainActivity, so chat
		// results reach activityReturnBitmap only in that case.
		if (flag == true) {
			this.addILSMsgListener(this);
			if (this.mContext instanceof MainActivity) {
				((MainActivity) mContext).setOnActivityReturnBitmap(this);
			}
		}

	}

	/**
	 * 刷新视图
	 */
	@Override
	public void refresh() {

	}

	/**
	 * 定时刷新视图
	 */
	@Override
	public void refreshByTime() {

	}

	/**
	 * Case data supplied by the constructor; it is read and updated by initData, the click
	 * handlers and the result callback.
	 */
	private EntityBean caseBean;

	@Override
	public void OnDestroy() {
		// Nulls the view, title and back references so that this form can be released once closed.
		super.OnDestroy();
		this.mView = null;
		this.title = null;
		this.back = null;
	}

	/**
	 * 事件回调处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// closeForm runs before OnDestroy, so the form is taken down while its view references
		// still exist.
		case com.chat.main.R.id.btn_back:
			this.closeForm();
			this.OnDestroy();
			break;
		// Offers the dealing options instead of proceeding, so the user chooses chat, phone or
		// on-site handling.
		case R.id.bottom_btn1:// 不认可
			dialog.show();
			break;
		// Opens the confirmation form with accept set to false, carrying the same caseBean.
		case R.id.bottom_btn2:// 认可
			RespConfirmView rcv = new RespConfirmView(mContext, caseBean);
			rcv.setAccept(false);
			this.showForm(rcv);
			break;
		// Each dialog option first dismisses the dialog, so it is not left open over the next
		// screen.
		case R.id.police_online_communicate:
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The chat screen gets the case number, the stored credentials, the first party's
			// phone as account, origin 2, the REST base path appended to the server URL and the
			// current address. The cast of getContext to Activity needs an Activity context.
			Intent intent = new Intent(getContext(), ChatActivity.class);
			intent.putExtra("appcaseno", caseBean.getString("caseNo"));
			intent.putExtra("username", mApplication.getKckpName());
			intent.putExtra("password", mApplication.getKckpPass());
			intent.putExtra("account", caseBean.getString("phoneNumberValue"));
			// The request code 99 used just below is the one matched in activityReturnBitmap.
			intent.putExtra("origin", 2);
			intent.putExtra("url", mApplication.getServerUrl() + "kckpzcslrest/");
			intent.putExtra("location", mApplication.getAddress());

			((Activity) getContext()).startActivityForResult(intent, 99);
			break;
		case R.id.police_phone_communicate:
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// The cancel listener does nothing, so that button only closes the prompt.
			UiUtil.showDialog(mContext, "提示", getContext().getString(R.string.dail_1222), "取消", "拨打122",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ACTION_DIAL opens the dialer with the number filled in rather than
							// placing the call. NEW_TASK lets this start from a non-Activity
							// context.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:122"));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					});
			break;
		case R.id.police_site_treatment:
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Hands the case over to on-site handling through the server; the form only closes if
			// the server accepts.
			onSiteHandlerAppcase();
			break;
		}
	}

	/**
	 * Builds the option dialog from its own layout and binds its three buttons, which regEvent
	 * then wires to onClick.
	 */
	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.alertdialog_select_dealtype, null);
		if (view != null) {
			police_online_communicate = (Button) view.findViewById(R.id.police_online_communicate);
			police_phone_communicate = (Button) view.findViewById(R.id.police_phone_communicate);
			police_site_treatment = (Button) view.findViewById(R.id.police_site_treatment);

			dialog = new Dialog(mContext, com.chat.main.R.style.AlertDialogStyle);
			dialog.setContentView(view);

			WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			Window dialogWindow = dialog.getWindow();

			// Sizes the dialog from the screen. For example, a 1080 by 1920 display gives a width
			// of 864 and a height of 768.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.height = (int) (display.getHeight() * 0.4);
			params.width = (int) (display.getWidth() * 0.8);

			dialogWindow.setAttributes(params);
		}
	}

	/**
	 * Safe to call repeatedly, because send calls it from both the result and the onFinished
	 * callbacks.
	 */
	public void closeProcessDialog() {
		if (null != processDialog && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	/**
	 * Posts state "0" with the current time for this case's number and phone to the zdsubmitcanel
	 * service.
	 */
	private void onSiteHandlerAppcase() {
		EntityBean bean = mApplication.getKckpRequestBean();
		bean.put("appcaseno", caseBean.getString("caseNo"));
		bean.put("appphone", caseBean.getString("phoneNumberValue"));
		bean.put("casestate", String.valueOf(0));
		bean.put("statedate", PublicUtils.getNowTime());

		LoadDataManager.getInstance().callService(null,
				((BaseApplication) mContext.getApplicationContext()).getServerUrl(), "kckpzcslrest/zdsubmitcanel", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service, Object result) {
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						// A restate of "0" is treated as success. Any other value shows the
						// server's redes text and leaves the form open.
						if ("0".equals(restate)) {
							UiUtil.showToast(mContext, "已撤销案件,转现场处理");
							// Sends the close code 4369 twice with different arguments before
							// closing itself, so that related forms listening for that code can
							// close too.
							LSMsgCall(4369, "close1");
							LSMsgCall(4369, "close2");
							// 关闭当前窗口
							closeForm();
							OnDestroy();
						} else {
							String redes = bean.getString("redes");
							UiUtil.showToast(mContext, redes);
						}
					}

					@Override
					public void onFinished(String key, String service) {

					}

					@Override
					public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
						// Network or call failures only show a toast and keep the form open, so
						// the user can retry.
						UiUtil.showToast(mContext, "转现场处理失败");
					}
				});

	}

	/**
	 * Sends a code to the other parties' phones: one for type 1 and two for type 2. Any other type
	 * sends nothing.
	 */
	private void sendMessageCode() {
		String phone1 = caseBean.getString("phoneNumberValue2");

		if (type == 2) {
			String phone2 = caseBean.getString("phoneNumberValue3");

			send(phone1);
			send(phone2);
		} else if (type == 1) {
			send(phone1);
		}
	}

	/**
	 * Requests a verification code for one phone number, using the application's request bean with
	 * phonenumber set.
	 */
	private void send(String phoneNumber) {
		EntityBean bean = this.mApplication.getKckpRequestBean();
		bean.set("phonenumber", phoneNumber);
		LoadDataManager.getInstance().callService(null, this.mApplication.getServerUrl(),
				"kckpzcslrest/kckpAppSendVercode", bean, new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service, Object result) {
						closeProcessDialog();
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						// On success this opens the confirmation form, so a two-number call from
						// sendMessageCode can open it twice.
						if ("0".equals(restate)) {
							RespConfirmView rcv = new RespConfirmView(mContext, caseBean);
							rcv.setAccept(false);
							showForm(rcv);
							UiUtil.showToast(mContext, "短信发送成功");
						} else {
							UiUtil.showToast(mContext, redes);
						}
					}

					// Dismisses the progress dialog here as well as in onSuccess and onError, so
					// it closes whichever callback fires.
					@Override
					public void onFinished(String key, String service) {
						closeProcessDialog();
					}

					@Override
					public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
						closeProcessDialog();
						UiUtil.showToast(mContext, "短信发送失败");
					}
				});
	}

	/**
	 * 4358、4369：关闭当前窗口
	 */
	@Override
	public Object onLSMsg(int code, Object... args) {
		// Both codes close and destroy this form, and every other code is ignored. The method
		// always returns null.
		switch (code) {// 关闭窗口
		case 4358:
			// 关闭当前窗口
			closeForm();
			this.OnDestroy();
			break;
		case 4369:
			// 关闭当前窗口
			closeForm();
			this.OnDestroy();
			break;
		}
		return null;
	}

	@Override
	public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
		// Acts only on an OK result for request 99. The returned fastsingleno and JSON dutylist
		// replace the stored values, and the data is then refilled.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 99:// 在线沟通返回
				caseBean.set("fastsingleno", data.getStringExtra("fastsingleno"));
				EntityBean[] dutyBeans = (EntityBean[]) JSONSerializer.getInstance()
						.DeSerialize(data.getStringExtra("dutylist"), EntityBean[].class);
				caseBean.set("dutylist", dutyBeans);
				// Refills all rows, so the responsibility labels reflect the duty list returned by
				// the chat.
				initData();
				break;
			}
		}
	}
}
