/*
 * Shows a password-recovery form and sends the user name, phone number and verification code to
 * the appforgetpwd service. init inflates the layout and wires the back, confirm and captcha-image
 * clicks. refresh asks Getvaildcode for a captcha and registers this view as its listener, so
 * getimgandimgid can show the image and give its id to VerifyHelper. findPwd checks phone, code
 * and user name in that order, stops at the first failure with a toast, and closes the form when
 * the reply's restate is "1".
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
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.main.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.Getvaildcode;
import com.quarador.bjjt.login.Getvaildcode.GetvaildcodeInterface;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 找回密码
 * 
 */
@SuppressLint("InflateParams")
public class FindPwdView extends LFView implements OnClickListener,
		GetvaildcodeInterface {

	private Context context;
	private View view;
	private VerifyHelper verifyHelper;
	private EditText usernameEText;

	private BaseApplication application;

	/**
	 * Set when a request starts and shared with its callbacks; each callback dismisses it only
	 * while it is still showing, so onSuccess followed by onFinished dismisses once.
	 */
	private Dialog processDialog;
	// 获取验证码
	private ImageView iv_getvalidcode;
	private DisplayImageOptions imageOptions;

	private Getvaildcode mGetvaildcode;

	public FindPwdView(Context context) {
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
		// With a null context nothing is inflated, so getView returns null and every later field
		// stays unset.
		if (context != null) {
			view = LayoutInflater.from(context).inflate(R.layout.set_findpwd_main, null);
			if (view != null) {
				TextView titleView = (TextView) view.findViewById(com.czt.phone.quarador.R.id.tv_title);
				titleView.setText(context.getResources().getString(R.string.find_pwd));
				view.findViewById(R.id.btn_back).setOnClickListener(this);
				// VerifyHelper receives the inflated view and later supplies the phone number and
				// code that findPwd reads.
				verifyHelper = new VerifyHelper(context, view, 1);
				usernameEText = (EditText) view.findViewById(R.id.findpwd_username);
				view.findViewById(R.id.findpwd_confirmBtn).setOnClickListener(this);
				application = (BaseApplication) context.getApplicationContext();
				// 获取验证码
				iv_getvalidcode = (ImageView) view.findViewById(R.id.iv_getvalidcode);
				String URLtest = ((BaseApplication) context.getApplicationContext()).getBaseServerUrl();
				// Built here but delivers nothing to this view until refresh registers it as the
				// listener.
				mGetvaildcode = new Getvaildcode(URLtest, "appbase/appcodecreater");// 传进去URL进行访问验证码并生成
				// Shows the loading drawable while fetching and the failure drawable for an empty
				// URI or a failed load, with no scaling and caching in memory and on disc.
				imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.loadcode).showImageForEmptyUri(R.drawable.faletogetcode)
				.showImageOnFail(R.drawable.faletogetcode).imageScaleType(ImageScaleType.NONE).cacheInMemory(true).cacheOnDisc(true).build();
				// Each tap asks for a new captcha; the answer comes back through getimgandimgid or
				// faletogetcode.
				iv_getvalidcode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mGetvaildcode.GetcodeFromServer();// 验证码
					}
				});
			}
		}
	}

	/**
	 * 密码找回
	 */
	public void findPwd() {
		// Any exception from the checks or the request setup is printed and swallowed, leaving the
		// form open with no message.
		try {
			String phoneStr = verifyHelper.getPhone();
			if (StringUtils.isPhone(phoneStr)) {
				String codeStr = verifyHelper.getCode();
				if (!TextUtils.isEmpty(codeStr)) {
					String username = usernameEText.getText().toString().trim();
					if (!TextUtils.isEmpty(username)) {
						String serviceUrl = application.getBaseServerUrl();
						String serviceName = "appbase/appforgetpwd";
						EntityBean bean = new EntityBean();
						bean.put("userflag", username);
						bean.put("mobilephone", phoneStr);
						bean.put("code", codeStr);
						bean.put("flag", "0");
						processDialog = UiUtil.showProcessDialog(getContext(), "请求中...");
						LoadDataManager.getInstance().callService(null, serviceUrl, serviceName, bean, new OnRequestCallListener() {

							@Override
							public void onSuccess(String key, String service, Object result) {
								if (processDialog != null && processDialog.isShowing()) {
									processDialog.dismiss();
								}
								// The reply's redes text is shown whether or not restate is "1";
								// context is not cleared by OnDestroy, so the toast still works
								// after the form closes.
								EntityBean bean = (EntityBean) result;
								String restate = bean.getString("restate");
								if (TextUtils.equals("1", restate)) {
									closeForm();
									OnDestroy();
								}
								String redes = bean.getString("redes");
								UiUtil.showToast(context, redes);
							}

							@Override
							public void onFinished(String key, String service) {
								// Dismisses again in case onSuccess never ran; the isShowing check
								// makes a repeat dismissal a no-op.
								if (processDialog != null && processDialog.isShowing()) {
									processDialog.dismiss();
								}
							}

							@Override
							public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
								if (processDialog != null && processDialog.isShowing()) {
									processDialog.dismiss();
								}
								UiUtil.showToast(context, ex.getMessage());
							}
						});
					} else {
						UiUtil.showToast(context, "请输入用户名");
					}
				} else {
					UiUtil.showToast(context, "请输入验证码");
				}
			} else {
				UiUtil.showToast(context, "手机号输入不正确");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnDestroy() {
		// After this, refresh and findPwd would dereference null fields, so neither may run once
		// the view is destroyed.
		imageOptions = null;
		verifyHelper = null;
		mGetvaildcode = null;
		view = null;
		super.OnDestroy();
	}

	@Override
	public void refresh() {
		// Needs init to have run first, since mGetvaildcode is created there.
		mGetvaildcode.GetcodeFromServer();
		//获取验证码
		mGetvaildcode.setmGetvaildcode(this);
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
		case R.id.findpwd_confirmBtn:
			findPwd();
			break;
		}
	}

	@Override
	public void getimgandimgid(String img, String imgid) {
		LogUtils.sf("接收到了:img:" + img + "++++imgid：" + imgid);
		// The image id goes to VerifyHelper; if the view was already destroyed, verifyHelper is
		// null and only a toast is shown.
		ImageLoader.getInstance().displayImage(img, iv_getvalidcode,
				imageOptions);
		// 设置验证码的imgid 的值
		if (verifyHelper != null)
			verifyHelper.setImgid(imgid);
		else
			UiUtil.showToast(context, "数据有误");
	}

	@Override
	public void faletogetcode() {
		iv_getvalidcode.setImageResource(R.drawable.faletogetcode);
	}

}
