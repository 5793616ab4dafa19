/*
 * Drives a phone-verification block: it reads the phone and image-code fields from a given layout,
 * asks the server for an SMS code, then locks the request button under a countdown. A button click
 * calls getVerifyCode, which checks the input, shows a progress dialog and posts the request. A
 * successful reply disables the button and starts the Handler, which reposts itself every second.
 * The count field is shared by the Handler and the attach listener, so a countdown pauses while
 * the button is off-window and resumes where it stopped.
 */
package com.quarador.oa.phone.plugins.set.modifypwd;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.chat.main.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

public class VerifyHelper {

	public static final int GET_CODE = 0;
	private Context context;
	private Dialog processDialog;
	private EditText phoneEText;
	private EditText imageCodeEText;
	private EditText codeEText;
	private Button codeBtn;
	private int type; // 0-修改手机号码，1-忘记密码
	private String imgid; // 图形验证码标识
	/**
	 * Ticks elapsed in the current countdown, starting at 1; the Handler resets it to 1 at the end
	 * so the next request counts down in full.
	 */
	private int count = 1;
	private String phoneNum;

	private boolean fromchangenum = false; // 手机号变更判断

	private EntityBean userInfo;

	public VerifyHelper(Context context, View rootView, int type) {
		this.context = context;
		this.type = type;
		initViews(rootView);
	}

	public VerifyHelper(Context context, View rootView, int type,
			boolean fromchangenum) {
		this.context = context;
		this.type = type;
		initViews(rootView);
		this.fromchangenum = fromchangenum;
		// Only this constructor loads userInfo, which getVerifyCode reads when fromchangenum is
		// true; the three-argument form leaves fromchangenum false, so that branch is never taken
		// there.
		userInfo = ((BaseApplication) context.getApplicationContext())
				.getLoginInfo().getBean("userinfo");
	}

	private void initViews(View rootView) {
		phoneEText = (EditText) rootView.findViewById(R.id.verify_phonenum);
		imageCodeEText = (EditText) rootView.findViewById(R.id.et_getvalidcode);
		codeEText = (EditText) rootView.findViewById(R.id.verify_code);
		codeBtn = (Button) rootView.findViewById(R.id.verify_codebtn);
		if (type == 0) {
			phoneEText.setHint("新手机号");
		} else {
			phoneEText.setHint("手机号");
		}
		codeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getVerifyCode();
			}
		});
		codeBtn.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				// A disabled button means a countdown was running when the view left the window,
				// and restarting the ticks resumes it from the kept count; removing first stops
				// two tick chains from running at once.
				if (!codeBtn.isEnabled()) {
					handler.removeMessages(GET_CODE);
					handler.sendEmptyMessage(GET_CODE);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				// Dropping the pending tick halts the countdown while detached; count is kept for
				// resuming.
				handler.removeMessages(GET_CODE);
			}
		});
	}

	public String getCode() {
		return codeEText.getText().toString().trim();
	}

	public String getPhone() {
		return phoneEText.getText().toString().trim();
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	private void getVerifyCode() {

		// When changing an existing number, the logged-in user's stored phone is used, so the
		// typed field is not checked.
		if (fromchangenum) {

			phoneNum = userInfo.getString("mobilephone");
		} else {

			phoneNum = phoneEText.getText().toString().trim();
			if (!StringUtils.isPhone(phoneNum)) {
				UiUtil.showToast(context, "手机号输入不正确");
				return;
			}
		}

		String getvalidcodestring = imageCodeEText.getText().toString().trim();

		if (TextUtils.isEmpty(getvalidcodestring)) {

			UiUtil.showToast(context, "请输入图形验证码");
		} else {
			String serviceUrl = ((BaseApplication) context
					.getApplicationContext()).getBaseServerUrl();
			String serviceName = null;
			EntityBean bean = new EntityBean();
			bean.set("mobilenumber", phoneNum);
			bean.set("imgcode", getvalidcodestring);
			bean.set("imgid", imgid);// 图形验证码id
			if (type == 0) {
				serviceName = "appbase/appgetmodfiyphonecode";
			} else if (type == 1) {
				serviceName = "appbase/appgetforgetpwdcode";
			}
			processDialog = UiUtil
					.showProcessDialog(context, "请求数据中...");
			LoadDataManager.getInstance().callService(null, serviceUrl,
					serviceName, bean, new LoadDataManager.OnRequestCallListener() {

						@Override
						public void onSuccess(String key, String service,
								Object result) {
							closeProcessDialog();
							EntityBean bean = (EntityBean) result;
							String restate = bean.getString("restate");
							// Only restate "1" starts the countdown; the server's redes text is
							// toasted either way.
							if (TextUtils.equals("1", restate)) {
								codeBtn.setEnabled(false);
								codeBtn.setBackgroundColor(UiUtil.getResource()
										.getColor(R.color.btn_gray));
								handler.sendEmptyMessage(GET_CODE);
							}
							String redes = bean.getString("redes");
							UiUtil.showToast(context, redes);
						}

						@Override
						public void onFinished(String key, String service) {
							// closeProcessDialog checks isShowing, so closing again after
							// onSuccess or onError has no effect.
							closeProcessDialog();
						}

						@Override
						public void onError(String key, String service,
								Throwable ex, boolean isOnCallback) {
							closeProcessDialog();
							UiUtil.showToast(context, "onError---"
									+ ex.getMessage());
						}
					});
		}
	}

	public void closeProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE:
				// Trace: count 1 shows "119秒" because 120 - count is computed before string
				// concatenation, count 119 shows "1秒", and at count 120 the button is reset, about
				// 119 one-second ticks in all.
				if (count < 120) {
					codeBtn.setText(120 - count + "秒");
					count++;
					handler.sendEmptyMessageDelayed(GET_CODE, 1000);
				} else {
					count = 1;
					codeBtn.setEnabled(true);
					codeBtn.setText("获取验证码");
					codeBtn.setBackgroundColor(UiUtil.getResource().getColor(
							R.color.responsibility_btn_blue));
					handler.removeMessages(GET_CODE);
				}
				break;
			}
		}
	};
}
