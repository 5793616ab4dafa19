/*
 * Finds a phone field, an image-captcha field, an SMS-code field and a send button in a parent
 * view, and asks the server to send an SMS code when the button is pressed. The type picks the
 * hints and the service: 0 for changing the phone number, 1 for password recovery. When the server
 * answers with restate "1", the button is disabled and a Handler counts down by posting itself
 * once a second, then re-enables the button. Call setImgid before the button is pressed so the
 * captcha id is sent with the request.
 */
package com.quarador.bjjt.set.modifypwd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

public class VerifyHelper {

	private EditText codeEText;
	private EditText phoneEText;
	private EditText imageCodeEText;
	private Button codeBtn;
	private Dialog processDialog;

	/**
	 * Tick index of the countdown. It runs from 1 up to 120 and is reset to 1 afterwards, so the
	 * next countdown starts over.
	 */
	private int count = 1;
	private int type;
	public static final int GET_CODE = 0;
	private Context context;
	private String imgid;
	private boolean fromchangenum = false;//修改手机号码时不需要再次输入手机号码
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CODE:
				// With count 1 the button shows "119秒". After 119 ticks count reaches 120, and the
				// else branch restores the button.
				if (count < 120) {
					codeBtn.setText((120 - count) + "秒");
					count++;

					// Each tick posts the next one a second later. The chain stops only in the
					// else branch or when the button detaches.
					handler.sendEmptyMessageDelayed(GET_CODE, 1000);
				} else {
					count = 1;
					codeBtn.setEnabled(true);
					codeBtn.setText("获取验证码");
					codeBtn.setBackgroundColor(UiUtil.getResource().getColor(R.color.responsibility_btn_blue));
					handler.removeMessages(GET_CODE);
				}
				break;
			}
		};
	};
	private EntityBean userInfo;

	public VerifyHelper(Context con, View parent, int type) {
		this.context = con;
		this.type = type;
		initViews(parent);
	}

	/**
	 * Loads the logged-in user's info so getVerifyCode can send the stored mobile number instead
	 * of the typed one.
	 */
	public VerifyHelper(Context con, View parent, int type, boolean fromChangeNum) {
		this.context = con;
		this.type = type;
		initViews(parent);
		fromchangenum = fromChangeNum;
		userInfo = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo");
	}

	private void initViews(View parent) {

		phoneEText = (EditText) parent.findViewById(R.id.verify_phonenum);
		imageCodeEText = (EditText) parent.findViewById(R.id.et_getvalidcode);
		codeEText = (EditText) parent.findViewById(R.id.verify_code);
		codeBtn = (Button) parent.findViewById(R.id.verify_codebtn);

		// Type 0 gets the change-phone hints; any other value gets the recovery hints.
		if (type == 0) {
			phoneEText.setHint("新手机号");
			imageCodeEText.setHint("输入图形验证码获取修改手机号短信");
		} else {
			phoneEText.setHint("手机号");
			imageCodeEText.setHint("输入图形验证码获取找回密码短信");
		}

		codeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getVerifyCode();
			}
		});
		// A disabled button marks a running countdown. Detaching drops pending ticks, and
		// reattaching resumes from the kept count.
		codeBtn.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (!codeBtn.isEnabled()) {
					handler.removeMessages(GET_CODE);
					handler.sendEmptyMessage(GET_CODE);
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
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
	private String phoneNum;
	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// The stored number bypasses the isPhone check that applies to typed numbers.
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
			return;
		}

		String serviceUrl = ((BaseApplication) context.getApplicationContext()).getBaseServerUrl();
		String serviceName = null;
		EntityBean bean = new EntityBean();
		bean.set("mobilenumber", phoneNum);
		bean.set("imgcode", getvalidcodestring);
		bean.set("imgid", imgid);

		// Any type other than 0 or 1 leaves serviceName null.
		if (type == 0) {
			serviceName = "appbase/appgetmodfiyphonecode";
		} else if (type == 1) {
			serviceName = "appbase/appgetforgetpwdcode";
		}

		processDialog = UiUtil.showProcessDialog(context, "请求数据中...");
		LoadDataManager.getInstance().callService(null, serviceUrl, serviceName, bean, new LoadDataManager.OnRequestCallListener() {

			@Override
			public void onFinished(String rquestid, String servicename) {
				// Each callback dismisses the dialog itself, so it closes on both success and
				// error.
				if (processDialog != null) {
					processDialog.dismiss();
				}
			}

			@Override
			public void onError(String rquestid, String servicename, Throwable ex, boolean isOnCallback) {

				if (processDialog != null) {
					processDialog.dismiss();
				}
				UiUtil.showToast(context, "onError---" + ex.getMessage());
			}

			@Override
			public void onSuccess(String rquestid, String servicename, Object result) {
				if (processDialog != null) {
					processDialog.dismiss();
				}

				EntityBean bean = (EntityBean) result;
				String restate = bean.getString("restate");
				// Only restate "1" starts the countdown. The server's redes message is shown for
				// every reply, failures included.
				if (TextUtils.equals("1", restate)) {// 成功
					codeBtn.setEnabled(false);
					codeBtn.setBackgroundColor(UiUtil.getResource().getColor(R.color.btn_gray));
					// 启动倒计时
					handler.sendEmptyMessage(GET_CODE);
				}
				String redes = bean.getString("redes");
				UiUtil.showToast(context, redes);
			}
		});

	}

}
