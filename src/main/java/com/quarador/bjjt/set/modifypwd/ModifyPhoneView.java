/*
 * Drives a title-less form that changes the logged-in user's phone number. init inflates the
 * layout, hides the password field, shows an old-number field, builds a VerifyHelper over the view
 * for the new number and code, and sets up the same image-code flow as FindPwdView through
 * Getvaildcode and getimgandimgid. modifyPhone checks the new number and code, then posts the
 * request to "appbase/appmodifyphone" behind a progress dialog, and on restate "1" calls
 * savePhone. init must run first, and the login info must hold a userinfo bean, because both
 * modifyPhone and savePhone read it.
 */
package com.quarador.bjjt.set.modifypwd;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.Getvaildcode;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ModifyPhoneView extends LFView implements View.OnClickListener, Getvaildcode.GetvaildcodeInterface {

	/**
	 * Context given by the host, used for inflation, resources, preferences and toasts.
	 */
	private Context context;
	private View view;

	/**
	 * Hidden in init; modifyPhone sends the stored loginPassword preference rather than anything
	 * typed here.
	 */
	private EditText pwdEText;
	private VerifyHelper verifyHelper;
	/**
	 * Dialog of the running request, dismissed by whichever callback finds it still showing.
	 */
	private Dialog processDialog;
	private BaseApplication application;
	
    //获取验证码
    private Getvaildcode mGetvaildcode;
    private ImageView iv_getvalidcode;
    private DisplayImageOptions imageOptions;
    
    /**
     * The current number, made visible in init and sent trimmed as mobilephoneold with no format
     * check.
     */
    private EditText verify_oldphonenum;

	public ModifyPhoneView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter formParameter = new FormParameter();
		formParameter.setShowtitle(false);
		return formParameter;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		if (context != null) {
			view = LayoutInflater.from(context).inflate(R.layout.set_modifyphone_main, null);
			if (view != null) {
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_title.setText(context.getResources().getString(R.string.modify_phone));
				view.findViewById(R.id.btn_back).setOnClickListener(this);

				// Passes 0 where FindPwdView passes 1; the helper reads the new number and the
				// code from this layout.
				verifyHelper = new VerifyHelper(context, view, 0);
				pwdEText = (EditText) view.findViewById(R.id.modifyphone_pwd);
				pwdEText.setVisibility(View.GONE);
				view.findViewById(R.id.modifyphone_confirmBtn).setOnClickListener(this);
				
				verify_oldphonenum = (EditText) view.findViewById(R.id.verify_oldphonenum);
				verify_oldphonenum.setVisibility(View.VISIBLE);

				application = (BaseApplication) context.getApplicationContext();
				
                iv_getvalidcode = (ImageView) view.findViewById(R.id.iv_getvalidcode);
                String URLtest = ((BaseApplication) context.getApplicationContext()).getBaseServerUrl();

                mGetvaildcode = new Getvaildcode(URLtest, "appbase/appcodecreater");

                imageOptions = new DisplayImageOptions.Builder()
                        .showStubImage(com.quarador.bjjt_lib.R.drawable.loadcode)
                        .showImageForEmptyUri(com.quarador.bjjt_lib.R.drawable.faletogetcode)
                        .showImageOnFail(com.quarador.bjjt_lib.R.drawable.faletogetcode)
                        .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
                        .cacheOnDisc(true).build();

                // Tapping the image requests a new code from the server.
                iv_getvalidcode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mGetvaildcode.GetcodeFromServer();
                    }
                });
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: the new number must pass
	 * StringUtils.isPhone, then the code must be non-empty. The request carries the login
	 * userflag, the code, the old and new numbers, the session token and the stored password.
	 */
	private void modifyPhone() {
		try {
			// Final so that the success callback can hand it to savePhone.
			final String phoneStr = verifyHelper.getPhone();
			if (StringUtils.isPhone(phoneStr)) {
				String codeStr = verifyHelper.getCode();
				if (!TextUtils.isEmpty(codeStr)) {
					String serviceUrl = application.getBaseServerUrl(), serviceName = "appbase/appmodifyphone";
					// Any exception thrown while reading the login info lands in the catch below
					// and is only printed.
					String userFlag = application.getLoginInfo().getBean("userinfo").getString("userflag");

					EntityBean bean = new EntityBean();
					bean.put("userflag", userFlag);
					bean.put("code", codeStr);
					//旧手机号
					bean.put("mobilephoneold", verify_oldphonenum.getText().toString().trim());
					bean.put("mobilephone", phoneStr);
					bean.put("token", application.getToken());
					// Holds the encrypted password that ModifyPwdView.savePwd stores under this
					// key; when nothing is stored, the default null is sent.
					bean.put("password", PrefUtils.getString(context, "loginPassword", null));

					// Kept in processDialog so that the callbacks can dismiss it.
					processDialog = UiUtil.showProcessDialog(getContext(), "请求中...");
					LoadDataManager.getInstance().callService(null, serviceUrl, serviceName, bean,
							new LoadDataManager.OnRequestCallListener() {

								@Override
								public void onSuccess(String key, String service, Object result) {

									if (processDialog != null && processDialog.isShowing()) {
										processDialog.dismiss();
									}

									EntityBean bean = (EntityBean) result;
									String restate = bean.getString("restate");
									// Only an explicit "1" saves the number; a null or any other
									// restate leaves the form open and shows the server's message.
									if (TextUtils.equals("1", restate)) {
										savePhone(phoneStr);
									}

									String redes = bean.getString("redes");
									// Toasted in both outcomes, after savePhone has already closed
									// the form on success.
									UiUtil.showToast(context, redes);
								}

								@Override
								public void onFinished(String key, String service) {
									if (processDialog != null && processDialog.isShowing()) {
										processDialog.dismiss();
									}
								}

								@Override
								public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
									if (processDialog != null && processDialog.isShowing()) {
										processDialog.dismiss();
									}

									// Network or service errors show the throwable's message and
									// keep the form open.
									UiUtil.showToast(context, ex.getMessage());
								}
							});
				} else {
					UiUtil.showToast(context, "请输入手机验证码");
				}
			} else {
				UiUtil.showToast(context, "手机号输入不正确");
			}
		} catch (Exception e) {
			// Exceptions while reading the input or building the request are only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the new number into the userinfo bean of the login info and stores the login info
	 * (HomeView restores it on the next start), sends message 4384, then closes and destroys the
	 * form.
	 */
	private void savePhone(final String newPhone) {
		EntityBean userBean = application.getLoginInfo().getBean("userinfo");
		userBean.set("mobilephone", newPhone);
		PrefUtils.setString(context, "loginInfo", JSONSerializer.getInstance().Serialize(application.getLoginInfo()));
		LSMsgCall(4384);
		closeForm();
		OnDestroy();
	}

	@Override
	public void OnDestroy() {
		// Only the view is dropped; the helper, the code loader and the image options keep their
		// references.
		view = null;
		super.OnDestroy();
	}

	@Override
	public void refresh() {
		// Requests a code first, then registers this view as the receiver of the image and failure
		// callbacks.
		mGetvaildcode.GetcodeFromServer();
		mGetvaildcode.setmGetvaildcode(this);
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public void onClick(View view) {
		// The ids are checked independently; at most one matches, since a view has a single id.
		if (view.getId() == R.id.btn_back) {
			closeForm();
			OnDestroy();
		}
		if (view.getId() == R.id.modifyphone_confirmBtn) {
			modifyPhone();
		}
	}
	

    @Override
    public void getimgandimgid(String img, String imgid) {
        // Loads img into iv_getvalidcode with imageOptions and gives the id to verifyHelper, which
        // OnDestroy here never clears.
        LogUtils.sf("接收到了:img:" + img + "++++imgid：" + imgid);
        ImageLoader.getInstance().displayImage(img, iv_getvalidcode, imageOptions);
        if (verifyHelper != null)
            verifyHelper.setImgid(imgid);
        else
            UiUtil.showToast(context, "数据有误");
    }

//获取不了验证码的时候显示失败图片
	@Override
	public void faletogetcode() {
		// Replaces any image shown earlier, including a cached code.
		iv_getvalidcode.setImageResource(R.drawable.faletogetcode);
	}

}
