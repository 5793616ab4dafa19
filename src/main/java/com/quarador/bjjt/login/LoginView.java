/*
 * Shows the full-screen login form and performs login against the server's appbase/applogin
 * service. init inflates the layout and registers click handling. refresh fills the fields from
 * saved preferences and logs in automatically when both saved values exist. login sends userflag
 * and password, then on success stores the token and login info in BaseApplication and saves the
 * credentials to preferences. It then may open the form named by namePath, notifies
 * OnLoginFormCloseListener and closes itself. The password is always sent and saved in encrypted
 * form: onClick encrypts the typed text, while refresh reuses the already encrypted saved value.
 */
package com.quarador.bjjt.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.set.modifypwd.FindPwdView;
import com.quarador.bjjt.util.EnCryptDeCrypt;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

import java.lang.reflect.Constructor;

/**
 * 登录的form
 * 
 */
public class LoginView extends LFView implements View.OnClickListener {
	private Context context = null;
	private View view = null;
	/**
	 * Fully qualified class name, used only when isShowForm is true. The class must be an LFView
	 * with a public constructor taking a Context.
	 */
	private String namePath = null; // 要显示的类的名称
	private EditText loginUserName = null;
	private EditText loginPassword = null;
	private Button loginBtn = null;
	private String userNameStr;
	private String passwordStr;
	private boolean isShowForm = false;
	private TextView tv_register = null;
	private TextView tv_forgetPwd = null;
	private OnLoginFormCloseListener onLoginFormCloseListener = null;
	private Dialog dialog = null;
	/**
	 * Assigned in initView, although login reads the server URL from BaseApplication again on each
	 * call.
	 */
	private String baseurl = null;

	public LoginView(Context c) {
		super(c);
		this.context = c;
	}

	public void setOnLoginFormCloseListener(
			OnLoginFormCloseListener onLoginFormCloseListener) {
		this.onLoginFormCloseListener = onLoginFormCloseListener;
	}

	public void setShowForm(boolean isShowForm) {
		this.isShowForm = isShowForm;
	}

	public void setNamePath(String namePath) {
		this.namePath = namePath;
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		fp.setWidth(-1);
		fp.setHeight(-1);
		return fp;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		initView();
		regEvent(true);
	}

	/**
	 * true makes this view handle the clicks and false removes the handlers. The null checks let
	 * it run even when initView returned early.
	 */
	private void regEvent(boolean b) {
		if (loginBtn != null) {
			loginBtn.setOnClickListener(b ? this : null);
		}

		if (tv_register != null) {
			tv_register.setOnClickListener(b ? this : null);
		}
		if (tv_forgetPwd != null) {
			tv_forgetPwd.setOnClickListener(b ? this : null);
		}
	}

	private void initView() {
		// Without a context no layout is inflated, so getView returns null.
		if (context == null) {
			return;
		}
		view = View.inflate(context, R.layout.login_layout, null);
		ImageButton btn_back = (ImageButton) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (onLoginFormCloseListener != null) {
					onLoginFormCloseListener.onLoginClose(LoginView.this,
							false);
				}
				closeForm();
			}
		});
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("登 录");
		loginUserName = (EditText) view.findViewById(R.id.loginUserName);
		loginPassword = (EditText) view.findViewById(R.id.loginPassword);
		loginBtn = (Button) view.findViewById(R.id.loginBtn);
		tv_register = (TextView) view.findViewById(R.id.tv_register);
		tv_register.setVisibility(View.VISIBLE);
		tv_forgetPwd = (TextView) view.findViewById(R.id.tv_forgetpwd);
		baseurl = ((BaseApplication)context.getApplicationContext()).getBaseServerUrl();
	}

	@Override
	public void refresh() {
		try {
			// If either saved value is missing, refresh only returns: no fields are filled and no
			// automatic login happens.
			userNameStr = PrefUtils.getString(context, "loginUserName", "");
			passwordStr = PrefUtils.getString(context, "loginPassword", "");
			if (StringUtils.isEmpty(userNameStr)
					|| StringUtils.isEmpty(passwordStr)) {
				return;
			}
			if (loginUserName != null) {
				loginUserName.setText(userNameStr);
			}
			if (loginPassword != null) {
				// The saved password is encrypted text. It is decrypted only for display, and the
				// encrypted form is what gets passed to login.
				String deCryptpassword = EnCryptDeCrypt.getInstance().deCrypt(
						passwordStr);
				loginPassword.setText(deCryptpassword);
			}
			login(userNameStr, passwordStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.loginBtn) {
			try {
				// The username is checked first, so when both fields are empty only the username
				// toast appears.
				if (StringUtils.isEmpty(loginUserName.getText().toString())) {
					Toast.makeText(context, "用户名为空",
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(loginPassword.getText()
						.toString())) {
					Toast.makeText(context, "密码为空",
							Toast.LENGTH_SHORT).show();
				} else {
					userNameStr = loginUserName.getText().toString();
					passwordStr = loginPassword.getText().toString();
					// Encrypting here means that both the manual and automatic paths send, and
					// later save, the same encrypted form.
					String passwordStrEnCrypt = EnCryptDeCrypt.getInstance()
							.EnCrypt(passwordStr);
					login(userNameStr, passwordStrEnCrypt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.tv_register) {
			IntentToRegesiter();
		} else if (id == R.id.tv_forgetpwd) {
			// The forgot-password form opens on top, and this form stays open.
			FindPwdView view_findPwd = new FindPwdView(context);
			FrameworkManager.getInstance().showNewForm(context, view_findPwd);
		}
	}

	/**
	 * 跳转到注冊
	 */
	private void IntentToRegesiter() {
		RegisterLFView registerLFView = new RegisterLFView(context);
		FrameworkManager.getInstance().showNewForm(context, registerLFView);
	}

	/**
	 * 登录
	 */
	private void login(final String userNametologin,
			final String passwordtologin) {
		EntityBean bean = new EntityBean();
		bean.set("userflag", userNametologin);
		bean.set("password", passwordtologin);
		// Replaced on every call; the callbacks below dismiss or cancel whichever dialog is
		// current.
		dialog = UiUtil.showProcessDialog(context, "");
		LoadDataManager.getInstance().callService(null,
				((BaseApplication) context.getApplicationContext()).getBaseServerUrl(),
				"appbase/applogin", bean,
				new LoadDataManager.OnRequestCallListener() {
					@Override
					public void onSuccess(String key, String service,
							Object result) {
						dialog.dismiss();
						String noticeStr = null;
						String restate = null;
						if (result != null) {
							restate = ((EntityBean) result).getString("restate");
							noticeStr = ((EntityBean) result).getString("redes",
									"");
						}
						// Any restate other than "1", including when result is null, shows the
						// redes text and stops; nothing is saved and the form stays open.
						if (!"1".equals(restate)) {
							UiUtil.showToast(getContext(), noticeStr);
							return;
						}
						EntityBean dataBean = ((EntityBean) result)
								.getBean("data");
						// Token and login info are updated only when data exists, but the
						// serialization and saving below run either way.
						if (dataBean != null) {
							String token = dataBean.getString("token", "");
							((BaseApplication)context.getApplicationContext()).setToken(token);
							((BaseApplication)context.getApplicationContext()).setLoginInfo(dataBean);
						}
						String userInfoStr = JSONSerializer.getInstance()
								.Serialize(dataBean);
						PrefUtils.setString(context, "loginInfo", userInfoStr);
						// The saved password is the encrypted value that was sent, which is what
						// refresh expects to decrypt for display.
						PrefUtils.setString(context, "loginUserName",
								userNametologin);
						PrefUtils.setString(context, "loginPassword",
								passwordtologin);
						// 登录成功后显示指定的界面
						if (isShowForm) {
							LFView lfView = null;
							try {
								// Any failure, such as a null or unknown namePath, no Context
								// constructor or a class that is not an LFView, is only logged,
								// and no form is shown.
								Class<?> c = Class.forName(namePath);
								if (c != null) {
									Constructor<?> constructor = c
											.getConstructor(Context.class);
									if (constructor != null) {
										lfView = (LFView) constructor
												.newInstance(context);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (lfView != null) {
								FrameworkManager.getInstance().showNewForm(context,
										lfView);
							}
						}
						LSMsgCall(4361, 1010);
						// true reports a successful login. The back button reports false before it
						// closes the form.
						if (onLoginFormCloseListener != null) {
							onLoginFormCloseListener.onLoginClose(LoginView.this,
									true);
						}
						closeForm();
						// The server's redes text is shown as the success message after the form
						// closes.
						UiUtil.showToast(getContext(), noticeStr);
					}

					@Override
					public void onFinished(String key, String service) {
						dialog.cancel();
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						// Covers request failures such as network errors. The user sees a generic
						// message, and nothing is saved.
						LogUtils.e(ex.getMessage());
						dialog.cancel();
						UiUtil.showToast(getContext(), "登录失败，请检查网络");
					}
				});
	}

	public interface OnLoginFormCloseListener {
		/**
		 * @param loginView
		 * @param isLogin 登录是否成功
		 */
		void onLoginClose(LoginView loginView, boolean isLogin);
	}
}
