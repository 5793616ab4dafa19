/*
 * Drives a title-less form for resetting a forgotten password. init inflates the layout, wires the
 * back and confirm buttons, builds a VerifyHelper over the same view to supply the phone number
 * and code, and creates a Getvaildcode for the "appbase/appcodecreater" service on the base server
 * URL. refresh requests an image code and registers this view as the receiver, so getimgandimgid
 * shows the image and passes its id to the helper, while faletogetcode shows the failure drawable.
 * findPwd checks the input and posts it to "appbase/appforgetpwd" behind a progress dialog, and
 * closes the form when the reply's restate is "1". init must run before refresh, findPwd or either
 * callback, since they use the fields it sets.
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

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.Getvaildcode;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class FindPwdView extends LFView implements View.OnClickListener, Getvaildcode.GetvaildcodeInterface {

    /**
     * Context given by the host, used for inflation, resources, the application object and toasts.
     */
    private Context context;
    /**
     * Root view built by init and handed to the host by getView; it is null before init and again
     * after OnDestroy.
     */
    private View view;

    private EditText usernameEText;
    /**
     * Supplies the phone number, the entered code and the image-code id. It is created in init and
     * cleared in OnDestroy, which is why getimgandimgid checks it for null.
     */
    private VerifyHelper verifyHelper;
    /**
     * Progress dialog of the latest request. Each callback dismisses it only while it is still
     * showing, so onFinished running after onSuccess or onError has no further effect.
     */
    private Dialog processDialog;
    private BaseApplication application;


    //获取验证码
    private Getvaildcode mGetvaildcode;
    private ImageView iv_getvalidcode;
    /**
     * Shows loadcode while the code image loads and faletogetcode for an empty URI or a failed
     * load, with no scaling and with caching in memory and on disk.
     */
    private DisplayImageOptions imageOptions;

	public FindPwdView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The host's title is turned off; the layout's own tv_title, set in init, shows the heading
     * instead.
     */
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
        if (context != null) {
            // Inflated without a parent; getView hands this root to the host.
            view = LayoutInflater.from(context).inflate(R.layout.set_findpwd_main, null);

            if (view != null) {
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(context.getResources().getString(R.string.find_pwd));
                view.findViewById(R.id.btn_back).setOnClickListener(this);

                // Built over the same inflated view so its inputs come from this layout; this form
                // passes 1 where ModifyPhoneView passes 0.
                verifyHelper = new VerifyHelper(context, view, 1);
                usernameEText = (EditText) view.findViewById(R.id.findpwd_username);
                view.findViewById(R.id.findpwd_confirmBtn).setOnClickListener(this);

                application = (BaseApplication) context.getApplicationContext();

                //获取验证码
                iv_getvalidcode = (ImageView) view.findViewById(R.id.iv_getvalidcode);
                // The same base URL that findPwd later reads through application for the password
                // request.
                String URLtest = ((BaseApplication) context.getApplicationContext()).getBaseServerUrl();

                mGetvaildcode = new Getvaildcode(URLtest, "appbase/appcodecreater");

                imageOptions = new DisplayImageOptions.Builder()
                        .showStubImage(com.quarador.bjjt_lib.R.drawable.loadcode)
                        .showImageForEmptyUri(com.quarador.bjjt_lib.R.drawable.faletogetcode)
                        .showImageOnFail(com.quarador.bjjt_lib.R.drawable.faletogetcode)
                        .imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
                        .cacheOnDisc(true).build();

                // Tapping the image asks the server for a fresh code.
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
     * Checks run in order and stop at the first failure with a toast: the phone must pass
     * StringUtils.isPhone, then the code must be non-empty. Only then is the request sent. The
     * user name is trimmed but not checked, so an empty one is sent as it is.
     */
    public void findPwd() {
        try {
            String phoneStr = verifyHelper.getPhone();
            if (StringUtils.isPhone(phoneStr)) {
                String codeStr = verifyHelper.getCode();
                if (!TextUtils.isEmpty(codeStr)) {
                    String userName = usernameEText.getText().toString().trim();
                    String serviceUrl = application.getBaseServerUrl();

                    EntityBean bean = new EntityBean();
                    bean.put("userflag", userName);
                    bean.put("mobilephone", phoneStr);
                    bean.put("code", codeStr);
                    bean.put("flag", "0");


                    // Kept in processDialog so that each of the callbacks below can dismiss it.
                    processDialog = UiUtil.showProcessDialog(getContext(), "请求中...");
                    LoadDataManager.getInstance().callService(null, serviceUrl, "appbase/appforgetpwd", bean,
                            new LoadDataManager.OnRequestCallListener() {

                        @Override
                        public void onSuccess(String key, String service,
                                Object result) {

                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }

                            EntityBean bean = (EntityBean) result;
                            String restate = bean.getString("restate");
                            // TextUtils.equals treats a missing restate as unequal, so only an
                            // explicit "1" closes and destroys the form.
                            if (TextUtils.equals("1", restate)) {
                                closeForm();
                                OnDestroy();
                            }

                            // The server's redes message is toasted in both outcomes, after the
                            // form has already closed when restate was "1".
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
                        public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                            if (processDialog != null && processDialog.isShowing()) {
                                processDialog.dismiss();
                            }

                            // Errors are reported with the throwable's own message, and the form
                            // stays open for another try.
                            UiUtil.showToast(context, ex.getMessage());
                        }
                    });
                } else {
                    UiUtil.showToast(context, "请输入验证码");
                }
            } else {
                UiUtil.showToast(context, "手机号输入不正确");
            }
        } catch (Exception e) {
            // Any exception while reading the fields or starting the request, for example when
            // init has not run, is only printed and no toast appears.
            e.printStackTrace();
        }
    }

    /**
     * Drops the helper, the code loader, the image options and the view. refresh and the
     * code-image listener use mGetvaildcode, so init must run again before either is used.
     */
    @Override
    public void OnDestroy() {

        imageOptions = null;
        verifyHelper = null;
        mGetvaildcode = null;

        view = null;

        super.OnDestroy();
    }

    @Override
    public void refresh() {
        // Starts a code request first and then sets this view as the Getvaildcode receiver.
        mGetvaildcode.GetcodeFromServer();
        mGetvaildcode.setmGetvaildcode(this);
    }

    @Override
    public void refreshByTime() {
    }

    @Override
    public void onClick(View view) {
        // The two ids are checked independently; a view has one id, so at most one branch runs.
        if (view.getId() == R.id.btn_back) {
            closeForm();
            OnDestroy();
        }
        if (view.getId() == R.id.findpwd_confirmBtn) {
            findPwd();
        }
    }


    @Override
    public void getimgandimgid(String img, String imgid) {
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
    	// Replaces whatever image is showing, including a code that was loaded earlier.
    	iv_getvalidcode.setImageResource(R.drawable.faletogetcode);
    }
}
