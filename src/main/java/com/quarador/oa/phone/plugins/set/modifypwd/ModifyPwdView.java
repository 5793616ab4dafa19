/*
 * Shows a change-password form and sends the encrypted old and new passwords with the user flag
 * and token to the appusermodifypwd service. ModifyPwd checks the fields one at a time and stops
 * at the first failure with a toast. The typed old password is compared with the one in the login
 * info, and the new password must pass isPassword and match its confirmation. When the reply's
 * restate is "1", savePwd stores the encrypted new password under loginPassword, where
 * ModifyPhoneView later reads it, and closes the form.
 */
package com.quarador.oa.phone.plugins.set.modifypwd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.main.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.EnCryptDeCrypt;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

/**
 * 修改密码
 * 
 */
@SuppressLint("InflateParams")
public class ModifyPwdView extends LFView implements OnClickListener {

	private Context context;
	private View view;
	private EditText oldEText;
	private EditText newEText;
	private EditText conEText;
	private BaseApplication application;

	/**
	 * Opened before the request; each callback dismisses it only while it is still showing.
	 */
	private Dialog processDialog;

	public ModifyPwdView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter parameter = new FormParameter();
		parameter.setShowtitle(false);
		return parameter;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		// With a null context nothing is inflated and the EditText fields stay null.
		if (context != null) {
			view = LayoutInflater.from(context).inflate(R.layout.set_modifypwd_main, null);
			if (view != null) {
				oldEText = (EditText) view.findViewById(R.id.modifypwd_old);
				newEText = (EditText) view.findViewById(R.id.modifypwd_new);
				conEText = (EditText) view.findViewById(R.id.modifypwd_confirm);
				TextView titleView = (TextView) view.findViewById(com.czt.phone.quarador.R.id.tv_title);
				titleView.setText(context.getResources().getString(R.string.modify_pwd));
				view.findViewById(R.id.btn_back).setOnClickListener(this);
				view.findViewById(R.id.modifypwd_confirmBtn).setOnClickListener(this);
				application = (BaseApplication) context.getApplicationContext();
			}
		}
	}

	public void ModifyPwd() {
		// Any exception, such as missing login info or a failed encryption, is printed and
		// swallowed with no message.
		try {
			String oldPwd = oldEText.getText().toString().trim();
			if (!TextUtils.isEmpty(oldPwd)) {
				String userPwd = application.getLoginInfo().getBean("userinfo").getString("password");
				// The stored password is compared with the encrypted typed one, so it must be held
				// in encrypted form; a null stored password skips this check entirely.
				if (userPwd != null && !userPwd.equals(EnCryptDeCrypt.getInstance().EnCrypt(oldPwd))) {
					UiUtil.showToast(context, "旧密码输入不正确");
				} else {
					final String newPwd = newEText.getText().toString().trim();
					Boolean ifcorrect = newpwdifcorrect(newPwd);
					if (ifcorrect) {
						String conPwd = conEText.getText().toString().trim();

						// The confirmation must pass isMathAccount before the equality test is
						// reached, so a confirmation that fails it gets the requirements toast,
						// not the mismatch one.
						if (StringUtils.isMathAccount(conPwd)) {
							if (TextUtils.equals(newPwd, conPwd)) {
								String serviceUrl = application.getBaseServerUrl();
								String serviceName = "appbase/appusermodifypwd";
								EntityBean bean = new EntityBean();
								String flag = application.getLoginInfo().getBean("userinfo").getString("userflag");
								bean.put("userflag", flag);
								// Both passwords go out encrypted with the same EnCryptDeCrypt
								// instance used for the comparison above.
								bean.put("passwordold", EnCryptDeCrypt.getInstance().EnCrypt(oldPwd));
								bean.put("passwordnew", EnCryptDeCrypt.getInstance().EnCrypt(newPwd));
								bean.put("token", application.getToken());
								processDialog = UiUtil.showProcessDialog(getContext(), "请求中...");
								LoadDataManager.getInstance().callService(null, serviceUrl, serviceName, bean, new OnRequestCallListener() {

									@Override
									public void onSuccess(String key,String service,Object result) {
										if (processDialog != null && processDialog.isShowing()) {
											processDialog.dismiss();
										}
										EntityBean bean = (EntityBean) result;
										String restate = bean.getString("restate");
										if (TextUtils.equals("1", restate)) {
											// Runs only for restate "1"; redes is shown either
											// way.
											savePwd(newPwd);
										}
										String redes = bean.getString("redes");
										UiUtil.showToast(context, redes);
									}

									@Override
									public void onFinished(String key, String service) {
										if (processDialog != null && processDialog.isShowing()) {
											processDialog.dismiss();
										}
									}

									@Override
									public void onError(String key,String service,Throwable ex,boolean isOnCallback) {
										if (processDialog != null && processDialog.isShowing()) {
											processDialog.dismiss();
										}
										UiUtil.showToast(context, ex.getMessage());
									}
								});
							} else {
								UiUtil.showToast(context, "两次输入的新密码不一致!");
							}
						} else {
							UiUtil.showToast(context, "重复输入的新密码不符合要求");
						}
					} else {
						UiUtil.showToast(context, "请输入长度为6到16位字母、数字组成的字符串");
					}
				}
			} else {
				UiUtil.showToast(context, "请输入旧密码");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存新密码
	 * @param newPwd
	 */
	private void savePwd(String newPwd) {
		try {
			// Stores the encrypted form, matching what ModifyPhoneView sends as its password.
			PrefUtils.setString(context, "loginPassword", EnCryptDeCrypt.getInstance().EnCrypt(newPwd));
			closeForm();
			OnDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnDestroy() {
		view = null;
		super.OnDestroy();
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			closeForm();
			OnDestroy();
			break;
		case R.id.modifypwd_confirmBtn:
			ModifyPwd();
			break;
		}
	}
	/**
	 * Wraps isPassword; its result is unboxed in the if test.
	 */
	private Boolean newpwdifcorrect(String newpwd) {
		return	StringUtils.isPassword(newpwd);		
	}
}
