/*
 * Runs the user registration screen. init inflates the layout, watches six input fields, and keeps
 * the confirm button disabled until all of them hold text. refresh asks a Getvaildcode helper for
 * an image captcha; its callback shows the image and stores the imgid. Sending the SMS code posts
 * the phone number, the typed image code and that imgid. On success, a Handler ticks once a second
 * for a 120 second resend countdown. Confirming validates the fields in a fixed order, sends an
 * encrypted password to "appbase/appregistered", and turns the returned restate into a toast. On
 * restate 1 it clears the form and closes.
 */
package com.quarador.bjjt.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.EnCryptDeCrypt;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONObject;

/**
 * 类功能描述 : 这是一个注册界面
 */
public class RegisterLFView extends LFView implements View.OnClickListener,
        ILFMsgListener, Getvaildcode.GetvaildcodeInterface, TextWatcher {
    /**
     * Holds the inflated layout returned by getView. It stays null until init has run initUI.
     */
    View view = null;
    /**
     * Built in initData from the server URL and the "appbase/appcodecreater" path. Results come
     * back through getimgandimgid or faletogetcode once this view is registered with
     * setmGetvaildcode.
     */
    private Getvaildcode mGetvaildcode;
    private View titleview = null;
    // 标题栏组件
    private ImageButton btn_menu = null;// 菜单按钮
    private TextView tv_title = null;
    private EditText et_userflag = null;// 用户名输入框
    private EditText et_phone = null;// 手机号输入框
    private EditText et_identifyingcode = null;// 验证码输入框
    private EditText et_password = null;// 输入密码
    private EditText et_repeatpassword = null;// 重复输入密码
    /**
     * These fields (this one through repeatpassword) are filled from the trimmed field text only
     * when confirm is pressed, and RegesiterData reads them.
     */
    private String userflag = null;// 用户名
    private String phonestring2 = null;// 电话号码
    private String code = null;// 验证码
    private String password = null;// 密码
    private String repeatpassword = null;// 重复输入的密码
    private Button btn_send = null;// 发送按钮
    private CheckBox cb_login = null;// 同意使用协议
    private Button btn_confirm = null;// 确定注册按钮
    /**
     * Seconds left on the resend countdown. Each handler tick lowers it by one, and it is reset to
     * 120 when the countdown ends and in ReSetMessage.
     */
    private int count = 120;// 倒计时的时间
    /**
     * Message `what` value used both to post countdown ticks and to remove pending ones.
     */
    private static final int COUNT = 0x000002;// 代表倒计时的消息
    /**
     * One instance is reused for both requests. RegesiterData clears it first, but the SMS request
     * only adds its keys, so they stay until the next clear.
     */
    EntityBean bean;// 装载用户输入的参数的bean
    private Dialog dialog = null;
    private EditText et_getvalidcode;// 输入图形验证码
    private ImageView iv_getvalidcode;// 获取图形验证码的地方
    /**
     * Set by getimgandimgid and sent with the SMS request, so the typed image code is checked
     * against the image on screen. It is null until the first image arrives.
     */
    private String imgid;// 图形验证码的imgid
    private DisplayImageOptions options;// 显示用的imageLoader的配置
    private String baseServerUrl;// 服务器地址

    /**
     * Only stores the context; no view exists until init is called.
     */
    public RegisterLFView(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Used to inflate the layout and to reach toasts, resources, the Application object and the
     * input method service.
     */
    Context context;

    /**
     * 返回一个表单的参数(适用于表单类) 如果其它界面的view 请返回 null
     *
     * @return
     */
    @Override
    public FormParameter getFormParameter() {
        // Returns null because this screen is not a form.
        return null;
    }

    @Override
    public View getView() {
        return view;
    }

    /*******************************************************************************************
     * 初始化UI
     */
    @Override
    public void init() {
        // Order matters: initData writes into views that initUI looks up, and regEvent must run
        // after the buttons exist or its null checks skip them.
        setShowtitle(false);
        initUI();
        initData();
        regEvent(true);
    }

    /***************************
     * 初始化布局
     */
    private void initUI() {

        // Inflated with no parent; the base class gets it through getView.
        view = View.inflate(context, R.layout.regesiter_layout, null);
        titleview = view.findViewById(R.id.RegisterLFView_title);
        btn_menu = (ImageButton) titleview.findViewById(R.id.btn_menu);
        tv_title = (TextView) titleview.findViewById(R.id.tv_title);
        et_userflag = (EditText) view.findViewById(R.id.et_userflag);
        et_phone = (EditText) view.findViewById(R.id.et_phone);// 输入手机号的地方
        et_identifyingcode = (EditText) view
                .findViewById(R.id.et_identifyingcode);// 输入验证码的地方
        et_password = (EditText) view.findViewById(R.id.et_password);// 输入密码
        et_repeatpassword = (EditText) view
                .findViewById(R.id.et_repeatpassword);// 输入重复的密码
        btn_send = (Button) view.findViewById(R.id.btn_send);
        cb_login = (CheckBox) view.findViewById(R.id.cb_login);// 协议checkBox
        btn_confirm = (Button) view.findViewById(R.id.btn_confirmpassword);
        iv_getvalidcode = (ImageView) view.findViewById(R.id.iv_getvalidcode);// 获取图形验证码的地方
        et_getvalidcode = (EditText) view.findViewById(R.id.et_getvalidcode);// 输入图形验证码
        // Must run after every EditText has been found, or addTextChangedListener would be called
        // on null.
        alldone();
    }

    /**********************************************************************************
     * 设置输入框有内容改变时的监听
     */
    private void alldone() {
        // All six fields share this one watcher, so any edit re-runs the completeness check in
        // afterTextChanged.
        et_userflag.addTextChangedListener(this);
        et_phone.addTextChangedListener(this);
        et_getvalidcode.addTextChangedListener(this);
        et_identifyingcode.addTextChangedListener(this);
        et_password.addTextChangedListener(this);
        et_repeatpassword.addTextChangedListener(this);
    }

    /****************************************************************************************
     * 显示固定的内容
     */
    private void initData() {
        tv_title.setText("注册");
        btn_menu.setVisibility(View.VISIBLE);
        btn_menu.setBackgroundResource(R.drawable.logo1);
        baseServerUrl = ((BaseApplication) context.getApplicationContext())
                .getBaseServerUrl();
        bean = new EntityBean();
        // The agreement box starts checked; unchecking it makes the confirm click show a toast
        // instead of validating.
        cb_login.setChecked(true);
        // Confirm starts disabled and grey; afterTextChanged enables it once all six fields are
        // non-empty.
        btn_confirm.setEnabled(false);
        btn_confirm.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.common_button_select_gray));
        mGetvaildcode = new Getvaildcode(baseServerUrl,
                "appbase/appcodecreater");
        // Loader options: a stub image shows while loading, and the failure image shows for an
        // empty URI or a load or decode error. Images are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loadcode) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.faletogetcode) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.faletogetcode) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.NONE) // 设置图片以如何的编码方式显示
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 构建完成
    }

    /*******************************************************************************************
     * 监听
     *
     * @param b
     */
    private void regEvent(boolean b) {
        // Passing true attaches this object as click and LF message listener; false detaches them
        // by passing null. Only init calls it, always with true.
        if (btn_send != null)
            btn_send.setOnClickListener(b ? this : null);
        if (btn_confirm != null)
            btn_confirm.setOnClickListener(b ? this : null);
        addILFMsgListener(b ? this : null);
        if (iv_getvalidcode != null)
            iv_getvalidcode.setOnClickListener(b ? this : null);

    }

    @Override
    public void refresh() {
        // Starts an image captcha fetch, then registers this view to receive the image and imgid
        // callbacks.
        mGetvaildcode.GetcodeFromServer();
        mGetvaildcode.setmGetvaildcode(this);
    }

    @Override
    public void refreshByTime() {
    }

    @Override
    public void OnDestroy() {
        // Drops any pending countdown tick so the handler does not update the send button after
        // the screen is destroyed.
        handler.removeMessages(COUNT);
        super.OnDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the send button, the confirm button and the captcha image
        // have this listener.
        int id = v.getId();
        if (id == R.id.btn_send) {
            // 获取短信验证码
            GetIdentifyingCodeFromServer();
        } else if (id == R.id.btn_confirmpassword) {
            // Registration goes ahead only while the agreement box is checked.
            if (cb_login.isChecked()) {
                ConfirmIdentifyingCodeFromServer();
            } else {
                Toast.makeText(context, "请阅读并同意使用协议", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (id == R.id.iv_getvalidcode) {
            // Tapping the image asks for a new captcha; its imgid replaces the stored one when
            // getimgandimgid runs.
            mGetvaildcode.GetcodeFromServer();
        }
    }

    /**************************************************************************
     * 验证确定验证码
     */
    private void ConfirmIdentifyingCodeFromServer() {
        // Checks run in this order: user name non-empty and accepted by isMathAccount, then phone
        // by isPhone, then SMS code non-empty, then password non-empty and accepted by isPassword,
        // then both passwords equal. The first failure shows one toast and stops. For example, a
        // valid user name with a bad phone shows only the phone message. Because of the trim, text
        // of only spaces counts as empty.
        userflag = et_userflag.getText().toString().trim();
        password = et_password.getText().toString().trim();
        repeatpassword = et_repeatpassword.getText().toString().trim();
        phonestring2 = et_phone.getText().toString().trim();
        code = et_identifyingcode.getText().toString().trim();
        // 判断用户名
        if ((userflag != null && !"".equals(userflag))) {
            /**
             * 判断用户名是否符合规范
             */
            if (!StringUtils.isMathAccount(userflag)) {
                Toast.makeText(context, "用户名不满足注册要求，长度6-15位字母和数字组成",
                        Toast.LENGTH_SHORT).show();
            } else {
                // 判断手机号码是否正确
                if (!StringUtils.isPhone(phonestring2)) {
                    Toast.makeText(context, "请输入一个正确的手机号码", Toast.LENGTH_SHORT)
                            .show();
                    // 验证码是否为空
                } else if (!(code != null && !"".equals(code))) {
                    Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // 密码是否为空,
                    if ((password != null && !"".equals(password))) {
                        /**
                         * 判断密码是否符合规范
                         */
                        if (!StringUtils.isPassword(password)) {
                            Toast.makeText(context,
                                    "请输入长度为6到16位字母、数字组成的密码",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 判断两次输入的密码是否正确
                            if (password.equals(repeatpassword)) {
                                // 将密码加密后提交注册
                                RegesiterData();
                            } else {
                                Toast.makeText(context, "两次输入的密码不一致",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        } else {
            Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /************************************************************************************
     * 传递用户注册的到服务器
     */
    private void RegesiterData() {
        try {
            // Cleared first so the SMS request keys (mobilenumber, imgcode, imgid) are not sent
            // with the registration.
            bean.clear();
            bean.set("userflag", userflag + "");// 用户名
            // Encrypts repeatpassword, which equals password here because the caller checked that.
            // Any exception in this block is printed and execution goes on to the request below.
            String enCrypt = EnCryptDeCrypt.getInstance().EnCrypt(
                    repeatpassword);
            bean.set("password", enCrypt);// 密码
            bean.set("mobilephone", phonestring2 + "");// 手机号
            bean.set("code", code + "");// 验证码
            bean.set("usertype", "22");
            LogUtils.sf("userflag:" + userflag);
            LogUtils.sf("mobilephone:" + phonestring2);
            LogUtils.sf("code:" + code);
            LogUtils.sf("usertype:" + "22");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress dialog is shown before the call. It is dismissed in onSuccess and cancelled
        // in onFinished and onError.
        dialog = UiUtil.showProcessDialog(context, "提交中...");
        if (dialog != null) {
            dialog.show();
        }
        // The result in onSuccess is cast to EntityBean, turned into a JSON string and handed to
        // parseappregisteredData.
        LoadDataManager
                .getInstance()
                .callService(
                        null,
                        baseServerUrl,
                        "appbase/appregistered",
                        bean,
                        new LoadDataManager.OnRequestCallListener() {

                            @Override
                            public void onSuccess(String key, String service,
                                                  Object result) {
                                String changetojsonstring = StringUtils
                                        .Changetojsonstring((EntityBean) result);
                                LogUtils.sf("测试到这了APPREGISTERED:changetojsonstring:"
                                        + changetojsonstring);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                parseappregisteredData(changetojsonstring);
                            }

                            @Override
                            public void onFinished(String key, String service) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }

                            @Override
                            public void onError(String key, String service,
                                                Throwable ex, boolean isOnCallback) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }

                        });

    }

    /**************************************************************
     * 解析注册返回值
     *
     * @param changetojsonstring
     */
    protected void parseappregisteredData(String changetojsonstring) {

        try {
            // getString throws if "restate" or "redes" is missing, and Integer.valueOf throws on a
            // non-numeric restate. In both cases the catch prints the trace and no toast appears.
            JSONObject jsonObject = new JSONObject(changetojsonstring);
            String restate = jsonObject.getString("restate");
            String redes = jsonObject.getString("redes");
            LogUtils.sf("restate:" + restate);

            Integer RestateInteger = Integer.valueOf(restate);
            // Known codes get fixed messages; any other value shows the server's redes text. For
            // example, restate "-9" shows the user-name-taken toast.
            switch (RestateInteger) {
                case -11:
                    Toast.makeText(context, "登录超时", Toast.LENGTH_SHORT).show();
                    break;
                case -7:
                    Toast.makeText(context, "验证码不正确", Toast.LENGTH_SHORT).show();
                    break;
                case -8:
                    Toast.makeText(context, "注册失败,验证码过期", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // Success: hide the keyboard, reset the fields and countdown, show a toast, then
                // close the screen.
                case 1:
                    // 关闭输入法
                    CloseInput();

                    // 重置控制
                    ReSetMessage();
                    Toast.makeText(context, "注册成功,进入登录界面",
                            Toast.LENGTH_SHORT).show();
                    // 关闭界面
                    closeForm();
                    break;
                case -9:
                    Toast.makeText(context, "注册失败,用户名已经被注册使用",
                            Toast.LENGTH_SHORT).show();
                    break;
                case -10:
                    Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
                    break;
                case -12:
                    Toast.makeText(context, "注册失败,密码解析失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case -99:
                    Toast.makeText(context, "服务器异常，请联系管理员",
                            Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(context, "注册用户名不符合要求", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(context, redes, Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************************************************************
     * 获取短信验证码（需先填写图形验证码）
     */
    private void GetIdentifyingCodeFromServer() {
        // The image code must be non-empty before the phone is checked. An invalid phone shows a
        // toast and clears the phone field.
        String phonestring1 = et_phone.getText().toString().trim();
        String getvalidcodestring = et_getvalidcode.getText().toString().trim();
        if (TextUtils.isEmpty(getvalidcodestring)) {
            Toast.makeText(context, "图片验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isPhone(phonestring1)) {
            // These keys are added to the shared bean without clearing it, so any keys already in
            // it go with the request.
            bean.set("mobilenumber", phonestring1);
            bean.set("imgcode", getvalidcodestring);
            bean.set("imgid", imgid);
            // onFinished and onError are empty, so a failed request gives the user no message and
            // leaves the send button as it was.
            LoadDataManager.getInstance().callService(null, baseServerUrl,
                    "appbase/appgetvalidcode", bean,
                    new LoadDataManager.OnRequestCallListener() {

                        @Override
                        public void onSuccess(String key, String service,
                                              Object result) {
                            String changetojsonstring = StringUtils
                                    .Changetojsonstring((EntityBean) result);
                            LogUtils.sf("测试到这了APPGETVALIDCODE:changetojsonstring:"
                                    + changetojsonstring);
                            parseappgetvalidcodeData(changetojsonstring);
                        }

                        @Override
                        public void onFinished(String key, String service) {
                        }

                        @Override
                        public void onError(String key, String service,
                                            Throwable ex, boolean isOnCallback) {
                        }
                    });
        } else {
            Toast.makeText(context, "请输入一个正确的手机号码", Toast.LENGTH_SHORT)
                    .show();
            et_phone.setText("");
        }
    }

    /**************************************************************************************
     * 解析服务器返回的获取验证码的值
     */
    protected void parseappgetvalidcodeData(String changetojsonstring) {

        try {
            JSONObject jsonObject = new JSONObject(changetojsonstring);
            String restate = jsonObject.getString("restate");
            String redes = jsonObject.getString("redes");
            // Compares restate as a string. On "1" the send button turns grey and is disabled, and
            // the first countdown tick is posted one second later.
            if (restate.equals("1")) {
                Toast.makeText(context, "发送验证码成功", Toast.LENGTH_SHORT).show();
                btn_send.setBackgroundColor(Color.parseColor("#dcdcdc"));
                btn_send.setEnabled(false);
                handler.sendEmptyMessageDelayed(COUNT, 1000);
            } else {
                Toast.makeText(context, redes, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*************************************************************************************
     * 倒计时
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT:
                    if (count <= 1) {
                        // Removes any other queued tick so only one countdown chain remains.
                        handler.removeMessages(COUNT);
                        count = 120;
                        btn_send.setEnabled(true);
                        btn_send.setText("发送验证码");
                        btn_send.setBackgroundResource(R.drawable.background_blue_corner);
                    } else {
                        count--;
                        btn_send.setEnabled(false);
                        btn_send.setBackgroundColor(Color.parseColor("#dcdcdc"));
                        btn_send.setText(count + "秒");
                        handler.sendEmptyMessageDelayed(COUNT, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /***************************************************************************
     * 关闭输入法
     */
    public void CloseInput() {
        // Hides the soft keyboard using the window tokens of the phone and SMS code fields.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(et_identifyingcode.getWindowToken(), 0);
    }

    /*******************************************************************************
     * 重置控件
     */
    public void ReSetMessage() {
        // Stops the countdown and clears phone, SMS code and both passwords. The user name and
        // image code fields keep their text. The confirm button background turns blue, but its
        // enabled state is not changed here.
        count = 120;

        handler.removeMessages(COUNT);

        et_phone.setText("");
        et_identifyingcode.setText("");
        et_repeatpassword.setText("");
        et_password.setText("");
        btn_send.setEnabled(true);
        btn_send.setText("发送验证码");
        btn_send.setBackgroundResource(R.drawable.background_blue_corner);
        btn_confirm.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.common_button_select_blue));
    }

    @Override
    public Object onLFMsg(int arg0, Object... arg1) {
        // Only message -10 triggers a reset; every message returns null.
        switch (arg0) {
            case -10:
                // 重置控制
                ReSetMessage();
                break;

            default:
                break;
        }
        return null;
    }

    @Override
    public void getimgandimgid(String img, String imgid) {
        // Shows the captcha with the shared options and keeps imgid for the next SMS request.
        ImageLoader.getInstance().displayImage(img, iv_getvalidcode, options);
        this.imgid = imgid;

    }

    @Override
    public void faletogetcode() {
        // Shows the failure drawable; the previously stored imgid is left as it was.
        iv_getvalidcode.setImageResource(R.drawable.faletogetcode);
    }

    /***************************** TextWatcher 监听 */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This only ever enables the button; clearing a field later leaves it enabled. Each field
        // is still checked when confirm is clicked.
        if (isInputFinish()) {
            btn_confirm.setEnabled(true);
            btn_confirm
                    .setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.common_button_select_blue));
        }
    }

    /**
     * 是否填写完成
     *
     * @return 全部输入框都已填写时返回 true
     */
    private boolean isInputFinish() {
        // 得到输入的数值
        String et_userflag1 = et_userflag.getText().toString().trim();// 账号
        // All six trimmed values, including the image code, must be non-empty for this to return
        // true.
        String et_phone1 = et_phone.getText().toString().trim();// 手机号
        String et_getvalidcode1 = et_getvalidcode.getText().toString().trim();// 图形验证码
        String et_identifyingcode1 = et_identifyingcode.getText().toString()
                .trim();// 验证码
        String et_password1 = et_password.getText().toString().trim();// 密码
        String et_repeatpassword1 = et_repeatpassword.getText().toString()
                .trim();// 重复密码

        boolean isEmpty_userflag = TextUtils.isEmpty(et_userflag1);
        boolean isEmpty_phone = TextUtils.isEmpty(et_phone1);
        boolean isEmpty_getvalidcode = TextUtils.isEmpty(et_getvalidcode1);
        boolean isEmpty_identifyingcode = TextUtils
                .isEmpty(et_identifyingcode1);
        boolean isEmpty_password = TextUtils.isEmpty(et_password1);
        boolean isEmpty_repeatpassword = TextUtils.isEmpty(et_repeatpassword1);
        return !isEmpty_userflag && !isEmpty_phone && !isEmpty_getvalidcode
                && !isEmpty_identifyingcode && !isEmpty_password
                && !isEmpty_repeatpassword;
    }
}
