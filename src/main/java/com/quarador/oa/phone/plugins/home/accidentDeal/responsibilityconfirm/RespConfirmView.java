/*
 * Shows a traffic accident case's responsibility details for two or three parties, collects a
 * handwritten signature from each driver, checks SMS verification codes for the other parties, and
 * then submits the case to a service. Control runs from init (inflate, bind views, register
 * listeners, fill data) to activityReturnBitmap for each signature; that method starts saveBitmap,
 * which stores the uploaded image URL in bitmapUrl1 to bitmapUrl3. The submit click then runs
 * checkForm and the verificationMsgCode chain, paced by sendCount, and ends in submitRespInfo or
 * submitUnAcceptInfo according to isAccept. The field type, read from the case bean, decides
 * everywhere whether the third party's views, checks and list entry take part. A successful
 * submission opens RespAgreementView with the URL the server returns and the updated case bean.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.MainActivity;
import com.quarador.oa.phone.util.PublicUtils;
import com.quarador.oa.phone.util.TimeCount;

import java.util.UUID;

/**
 * 责任确认
 */
public class RespConfirmView extends LFView implements View.OnClickListener
        , MainActivity.OnActivityReturnBitmap
        ,ILSMsgListener
        ,View.OnFocusChangeListener
{

    /**上下文对象*/
    private Context mContext = null;
    /**界面*/
    private View mView = null;
    /**标题*/
    private TextView title = null;
    /**返回按钮*/
    private ImageButton back = null;
    /**本方驾驶员签名*/
    private Button the_side_driver_signature = null;
    /**对方驾驶员签名*/
    private Button the_other_driver_signature = null;
    /**
     * Signature button for the third party; it is only made visible and given a click listener
     * when type is 2.
     */
    private Button other_driver_signature = null;
    /**提交协议*/
    private Button confirm_submit_xieyi = null;
    /**车牌号*/
    private TextView rdc_number = null;
    /**保险公司*/
    private TextView rdc_insuranceCompany = null;
    /**
     * Shows the second party's insurance company, taken from infoInsuranceCompany2.
     */
    private TextView rdc_insuranceCompany1 = null;
    /**事故责任*/
    private TextView rdc_rd = null;
    /**车主*/
    private TextView rdc_name = null;
    /**电话*/
    private TextView rdc_phone_number = null;
    /**验证码*/
    private EditText rdc_pvc = null;
    /**对方验证码发送按钮*/
    private Button message_code_confirm = null;
    /**请求标识*/
    private static final int SIDE_REQUEST_CODE = 1;
    /**请求标识*/
    private static final int OHER_REQUEST_CODE = 2;
    /**驾驶员标识*/
    private static final int O_REQUEST_CODE = 3;
    /**2表示有其他车主，1表示无其他车主*/
    private int type = -1;
    /**
     * Latest decoded signature image; saveBitmap uploads whatever this holds at the moment it is
     * called, so it must be set first.
     */
    private Bitmap bitmap = null;
    /**
     * Raw image bytes from the signature activity's result; cleared at the end of every
     * activityReturnBitmap call.
     */
    private byte[] bitmapByte = null;
    /**
     * Signature slot of the latest upload: 1 own driver, 2 other driver, 3 third driver; set just
     * before saveBitmap, which copies it.
     */
    int currentType = -1;
    /**案件信息*/
    private EntityBean caseBean;
    
    /**
     * The three URLs are set only by a successful upload callback; checkForm treats an empty one
     * as a missing signature.
     */
    private String bitmapUrl1;//本方驾驶员签名
    private String bitmapUrl2;//对方驾驶员签名
    private String bitmapUrl3;//其他驾驶员签名
    
    /**
     * Time each signature result arrived; sent as signdate in both submissions and copied back
     * into caseBean.
     */
    private String time1;
    private String time2;
    private String time3;
    
    /**
     * Source of the request bean, server URL, location and area id used by every service call
     * here.
     */
    private BaseApplication mApplication;//应用对象
    
    /**
     * Countdown of 60000 ms in 1000 ms ticks bound to the second party's send-code button, started
     * on each send click.
     */
    private TimeCount sendDf = null;//定时器   
    /**
     * Same countdown for the third party's send-code button.
     */
    private TimeCount sendQt = null;//定时器

    /**
     * True by default; after all codes verify, true submits through submitRespInfo and false
     * through submitUnAcceptInfo.
     */
    private boolean isAccept = true;//是否已接受调解书
    /**
     * Hidden while the keyboard is up and shown again when it hides, in controlKeyboardLayout.
     */
    private LinearLayout rdc_ll;//用于隐藏责任方信息
    /**
     * viewLine is hidden and bottomView shown while the keyboard is up; both switch back when it
     * hides.
     */
    private View viewLine;
    private View bottomView;
    //车牌号
    private TextView rdc_number1 = null;
    //保险公司
    private TextView rdc_insuranceCompany2 = null;
    //事故责任
    private TextView rdc_rd1 = null;
    //车主
    private TextView rdc_name1 = null;
    //电话
    private TextView rdc_phone_number1 = null;
    //验证码
    private EditText rdc_pvc1 = null;
    //其他驾驶员验证码发送按钮
    private Button message_code_confirm1 = null;
    //其他责任信息
    private LinearLayout rdc_otherCarinfo;
    //车牌号
    private TextView rdc_number2 = null;
    //事故责任
    private TextView rdc_rd2 = null;
    //车主
    private TextView rdc_name2 = null;
    //电话
    private TextView rdc_phone_number2 = null;
    //license
    private TextView rdc_licenseNumber = null;
    /**
     * Second party's licence number view; the next one is the third party's.
     */
    private TextView rdc_licenseNumber1 = null;
    private TextView rdc_licenseNumber2 = null;

    /**
     * Scroll container that controlKeyboardLayout moves so the focused field stays above the
     * keyboard.
     */
    private ScrollView scrollview3;

    /**
     * Holds the single current progress dialog; each new request replaces it, and
     * closeProcessDialog dismisses whichever is current.
     */
    private Dialog processDialog;//进度条

    /**
     * Keeps the context and case bean and registers for signature results; if the context is not a
     * MainActivity, no results are routed here and the signature buttons start nothing.
     */
    public RespConfirmView(Context context,EntityBean caseBean)
    {
        super(context);
        this.mContext = context;
        this.caseBean = caseBean;

        // The cast requires the application object to be a BaseApplication, otherwise construction
        // fails with a ClassCastException.
        mApplication = (BaseApplication)context.getApplicationContext();
        if(mContext instanceof MainActivity)
        {
            ((MainActivity)mContext).setOnActivityReturnBitmap(this);
        }
    }

    /**
     * Tells the host not to show its own title; the inflated layout's tv_title shows the title
     * instead.
     */
    @Override
    public FormParameter getFormParameter()
    {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    /**
     * Returns null until init has inflated the layout, and again after OnDestroy.
     */
    @Override
    public View getView() {
        return mView;
    }

    /**
     * If the context is null or inflation yields no view, every binding step below is skipped and
     * getView stays null.
     */
    @Override
    public void init()
    {
        LayoutInflater inflater = null;
        if(mContext != null)
        {
            inflater = LayoutInflater.from(mContext);
        }
        if(inflater != null)
        {
            // Inflated without a parent; the host attaches the result it gets from getView.
            mView = inflater.inflate(R.layout.responsibility_deter_confirm,null);
        }
        if(mView != null)
        {
            title = (TextView)mView.findViewById(R.id.tv_title);
            // The back button id comes from a different R class than the other views, and onClick
            // matches it the same way.
            back = (ImageButton)mView.findViewById(com.chat.main.R.id.btn_back);
            the_side_driver_signature = (Button)mView.findViewById(R.id.the_side_driver_signature);
            the_other_driver_signature = (Button)mView.findViewById(R.id.the_other_driver_signature);
            other_driver_signature = (Button)mView.findViewById(R.id.other_driver_signature);
            confirm_submit_xieyi = (Button)mView.findViewById(R.id.confirm_submit_xieyi);

            //本方车主
            rdc_name = (TextView)mView.findViewById(R.id.rdc_name);
            //本方车牌号
            rdc_number = (TextView)mView.findViewById(R.id.rdc_number);
            //本方保险公司
            rdc_insuranceCompany = (TextView)mView.findViewById(R.id.rdc_insuranceCompany);
            //本方电话
            rdc_phone_number = (TextView)mView.findViewById(R.id.rdc_phone_number);
            //本方驾驶证
            rdc_licenseNumber = (TextView)mView.findViewById(R.id.rdc_licenseNumber);
            //本方责任
            rdc_rd = (TextView)mView.findViewById(R.id.rdc_rd);

            //对方车主
            rdc_name1 = (TextView)mView.findViewById(R.id.rdc_name1);
            //对方车牌号
            rdc_number1 = (TextView)mView.findViewById(R.id.rdc_number1);
            //对方电话
            rdc_phone_number1 = (TextView)mView.findViewById(R.id.rdc_phone_number1);
            //对方保险公司
            rdc_insuranceCompany1 = (TextView)mView.findViewById(R.id.rdc_insuranceCompany1);
            //对方验证码
            rdc_pvc = (EditText)mView.findViewById(R.id.rdc_pvc);
            message_code_confirm = (Button)mView.findViewById(R.id.message_code_confirm);
            //对方驾驶证
            rdc_licenseNumber1 = (TextView)mView.findViewById(R.id.rdc_licenseNumber1);
            //对方责任
            rdc_rd1 = (TextView)mView.findViewById(R.id.rdc_rd1);

            //其他车主
            rdc_name2 = (TextView)mView.findViewById(R.id.rdc_name2);
            //其他车牌号
            rdc_number2 = (TextView)mView.findViewById(R.id.rdc_number2);
            //其他电话
            rdc_phone_number2 = (TextView)mView.findViewById(R.id.rdc_phone_number2);
            //其他保险公司
            rdc_insuranceCompany2 = (TextView)mView.findViewById(R.id.rdc_insuranceCompany2);
            //其他验证码
            rdc_pvc1 = (EditText)mView.findViewById(R.id.rdc_pvc1);
            message_code_confirm1 = (Button)mView.findViewById(R.id.message_code_confirm1);
            //其他驾驶证
            rdc_licenseNumber2 = (TextView)mView.findViewById(R.id.rdc_licenseNumber2);
            //其他责任
            rdc_rd2 = (TextView)mView.findViewById(R.id.rdc_rd2);
            //其他车辆信息
            rdc_otherCarinfo = (LinearLayout)mView.findViewById(R.id.rdc_otherCarinfo);

            scrollview3 = (ScrollView)mView.findViewById(R.id.scrollview3);
            rdc_ll = (LinearLayout)mView.findViewById(R.id.rdc_ll);
            viewLine = mView.findViewById(R.id.viewLine);
            bottomView = mView.findViewById(R.id.bottomView);

            // Type must be read before regEvent and initData run, because both branch on it;
            // values other than 1 and 2 leave the third-party section at its layout visibility.
            type = caseBean.getInt("type");
            if (type == 2) {//有其他车主
               rdc_otherCarinfo.setVisibility(View.VISIBLE);
                other_driver_signature.setVisibility(View.VISIBLE);
            } else if (type == 1) {//无其他车主
               rdc_otherCarinfo.setVisibility(View.GONE);
               other_driver_signature.setVisibility(View.GONE);
            }

            //设置标题
            if(title != null)
            {
                // The title text comes from a string resource through the context's resources.
                title.setText(mContext.getResources().getText(R.string.responsibilityDetermination));
            }
            // Listeners are registered only after type is known, so the third signature button
            // gets a listener only for two-other-party cases.
            regEvent(true);
            initData();

        }
    }
    /**
     * Chooses the submission endpoint; it takes effect only if called before the verification
     * chain finishes.
     */
    public void setAccept(boolean isAccept){
        this.isAccept = isAccept;
    }

    /**
     * Maps a duty code to its label: "0" gives 全责, "1" gives 无责, "2" gives 同责; an empty value or
     * any other code, such as "3", gives an empty string.
     */
    private String getRespTypeStr(String type){
        String value = "";
        if(StringUtils.isEmpty(type)){
            value = "";
        }else if("0".equals(type)){
            value = "全责";
        }else if("1".equals(type)){
            value = "无责";
        }else if("2".equals(type)){
            value = "同责";
        }
        return value;
    }
    /**
     * Creates both countdown timers bound to their send buttons, then copies the first and second
     * parties' fields from the case bean into the text views; the third party's fields are filled
     * only when type is 2.
     */
    private void initData() {
        sendDf = new TimeCount(60000, 1000,message_code_confirm,mContext);
        sendQt = new TimeCount(60000, 1000,message_code_confirm1,mContext);
        sendQt.start();
        sendQt.cancel();

        rdc_name.setText(caseBean.getString("nameValue"));
        rdc_name1.setText(caseBean.getString("nameValue2"));
        rdc_number.setText(caseBean.getString("infoLpnValue"));
        rdc_number1.setText(caseBean.getString("infoLpnValue2"));
        rdc_insuranceCompany.setText(caseBean.getString("infoInsuranceCompany"));
        rdc_insuranceCompany1.setText(caseBean.getString("infoInsuranceCompany2"));
        rdc_phone_number.setText(caseBean.getString("phoneNumberValue"));
        rdc_phone_number1.setText(caseBean.getString("phoneNumberValue2"));
        rdc_licenseNumber.setText(caseBean.getString("infoLicenseNumberValue"));
        rdc_licenseNumber1.setText(caseBean.getString("infoLicenseNumberValue2"));

        // Duty codes are stored as strings and shown through getRespTypeStr; the raw codes are
        // sent unchanged on submission.
        String respType = caseBean.getString("respType");
        String respType2 = caseBean.getString("respType2");
        rdc_rd.setText(getRespTypeStr(respType));
        rdc_rd1.setText(getRespTypeStr(respType2));

        //设置其他车主和责任方信息
        if (type == 2) {//有其他车主
            rdc_name2.setText(caseBean.getString("nameValue3"));
            rdc_number2.setText(caseBean.getString("infoLpnValue3"));
            rdc_insuranceCompany2.setText(caseBean.getString("infoInsuranceCompany3"));
            rdc_phone_number2.setText(caseBean.getString("phoneNumberValue3"));
            rdc_licenseNumber2.setText(caseBean.getString("infoLicenseNumberValue3"));
            String respType3 = caseBean.getString("respType3");
            rdc_rd2.setText(getRespTypeStr(respType3));
        }
    }

    /**
     * 点击事件注册方法
     * @param flag true表示注册 false表示取消注册
     */
    private void regEvent(boolean flag) {
        // With flag true each present button gets this class as its listener; with flag false the
        // listeners are set to null. The message listener is only added when flag is true and is
        // not removed here.
        if(back != null){
            back.setOnClickListener(flag ? this : null);
        }
        if(the_side_driver_signature != null)
        {
            //本方驾驶员签名
            the_side_driver_signature.setOnClickListener(flag ? this : null);
        }
        if(the_other_driver_signature != null)
        {
            the_other_driver_signature.setOnClickListener(flag ? this : null);

        }
        // The third signature button is wired only when type is 2, so it ignores clicks in other
        // cases even if the layout shows it.
        if(other_driver_signature != null && type == 2)
        {
            other_driver_signature.setOnClickListener(flag ? this : null);

        }
        if(confirm_submit_xieyi != null)
        {
            confirm_submit_xieyi.setOnClickListener(flag ? this : null);

        }
        if(message_code_confirm != null)
        {
            message_code_confirm.setOnClickListener(flag ? this : null);
        }
        if(message_code_confirm1 != null)
        {
            message_code_confirm1.setOnClickListener(flag ? this : null);
        }

        // Subscribes this view to messages delivered to onLSMsg.
        if(flag){
            addILSMsgListener(this);
        }
    }

    /**
     * Neither refresh hook does anything; the data is loaded once in init.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    /**
     * Clears the context, root view and two views; once mView is null, activityReturnBitmap
     * ignores any later signature result.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        this.mContext = null;
        this.mView = null;
        this.title = null;
        this.back = null;
    }

    @Override
    public void onClick(View v)
    {
        // Ids come from two R classes; anything unmatched falls to default and does nothing.
        switch (v.getId())
        {
            //点击返回
            case com.chat.main.R.id.btn_back:
                //关闭当前界面
                this.closeForm();
                // Closes the form first and then releases its references through OnDestroy.
                OnDestroy();
                break;
            //驾驶员发送验证码（对方）
            case R.id.message_code_confirm:
                // The dialog is dismissed by send's callbacks, not here.
                processDialog = UiUtil.showProcessDialog(getContext(),"正在发送短信验证码...");
                reSendMessage(v);
                // The countdown starts at once, whatever the outcome of the SMS request.
                if(sendDf != null){
                    sendDf.start();
                }
                break;
            //驾驶员发送验证码（其他驾驶员）
            case R.id.message_code_confirm1:
                processDialog = UiUtil.showProcessDialog(getContext(),"正在发送短信验证码...");
                reSendMessage(v);
                if(sendQt != null){
                    sendQt.start();
                }
                break;
            //本方驾驶员签名
            case R.id.the_side_driver_signature:
                // Launched through MainActivity so the result comes back to activityReturnBitmap
                // with request code 1.
                Intent intent = new Intent(mContext, SignatureActivity.class);
                    if(mContext instanceof MainActivity)
                    {
                        ((MainActivity)mContext).startActivityForResult(intent, SIDE_REQUEST_CODE);
                }
                break;
                //对方驾驶员签名
                case R.id.the_other_driver_signature:
                    // Same as above for the other driver, returning with request code 2.
                    Intent intent3 = new Intent(mContext, SignatureActivity.class);
                    if(mContext instanceof MainActivity)
                    {
                        ((MainActivity)mContext).startActivityForResult(intent3, OHER_REQUEST_CODE);
                }
                break;
                //其他车主签名
                case R.id.other_driver_signature:
                    // Same for the third driver, returning with request code 3.
                    Intent intent2 = new Intent(mContext, SignatureActivity.class);
                    if(mContext instanceof MainActivity)
                    {
                        ((MainActivity)mContext).startActivityForResult(intent2, O_REQUEST_CODE);
                }
                break;
            //提交责任协议
            case R.id.confirm_submit_xieyi:
                // Only a complete form starts verification; checkForm shows its own message and
                // the click does nothing further otherwise.
                if(checkForm()){
                    processDialog = UiUtil.showProcessDialog(getContext(),"正在提交责任信息，请稍后...");
                    verificationMsgCode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling it again from both onSuccess and
     * onFinished has no further effect.
     */
    private void closeProcessDialog(){
        if(processDialog != null && processDialog.isShowing()){
            processDialog.dismiss();
        }
    }

    /**
     * 提交有争议的责任协议
     */
    private void submitUnAcceptInfo(){
        // Builds the same per-party list as submitRespInfo but sends only the case number at top
        // level, and posts to the confirm endpoint used for disputed agreements. Signature URLs
        // and times are also written back into caseBean so RespAgreementView receives them.
        EntityBean bean = mApplication.getKckpRequestBean();
        bean.set("appcaseno",caseBean.getString("caseNo"));
        // Stays null when type is neither 1 nor 2, and is sent that way.
        EntityBean[] casecarlist = null;
        //事故信息1
        EntityBean bfBean = new EntityBean();
        bfBean.set("casecarno",caseBean.getString("infoLpnValue"));//车牌号
        bfBean.set("dutytype",caseBean.getString("respType"));//责任类型：0-全责；1-无责；2-同责
        bfBean.set("inscomname",caseBean.getString("infoInsuranceCompany"));//保险公司名称
        bfBean.set("inscomcode",caseBean.getString("infoInsuranceCompanyC"));//保险公司代码
        bfBean.set("carownname",caseBean.getString("nameValue"));//车主名称
        bfBean.set("carownphone",caseBean.getString("phoneNumberValue"));//联系方式
        bfBean.set("driverno",caseBean.getString("infoLicenseNumberValue"));//驾驶证号
        bfBean.set("signimgurl",bitmapUrl1);//图片URL
        // Copied into the case bean so the agreement view opened on success can use the signature
        // data.
        caseBean.set("bitmapUrl1",bitmapUrl1);
        bfBean.set("signdate",time1);//签字时间
        caseBean.set("time1",time1);

        //事故信息2
        EntityBean dfBean = new EntityBean();
        dfBean.set("casecarno",caseBean.getString("infoLpnValue2"));//车牌号
        dfBean.set("dutytype",caseBean.getString("respType2"));//责任类型：0-全责；1-无责；2-同责   
        dfBean.set("inscomname",caseBean.getString("infoInsuranceCompany2"));//保险公司名称
        dfBean.set("inscomcode",caseBean.getString("infoInsuranceCompanyC2"));//保险公司代码
        dfBean.set("carownname",caseBean.getString("nameValue2"));//车主名称
        dfBean.set("carownphone",caseBean.getString("phoneNumberValue2"));//联系方式
        dfBean.set("driverno",caseBean.getString("infoLicenseNumberValue2"));//驾驶证号
        dfBean.set("signimgurl",bitmapUrl2);//图片URL
        dfBean.set("signdate",time2);//签字时间
        caseBean.set("bitmapUrl2",bitmapUrl2);
        caseBean.set("time2",time2);

        if (type ==2){
            //其他车主
            EntityBean qtBean = new EntityBean();
            qtBean.set("casecarno",caseBean.getString("infoLpnValue3"));//车牌号
            qtBean.set("dutytype",caseBean.getString("respType3"));//责任类型：0-全责；1-无责；2-同责
            qtBean.set("inscomname",caseBean.getString("infoInsuranceCompany3"));//保险公司名称
            qtBean.set("inscomcode",caseBean.getString("infoInsuranceCompanyC3"));//保险公司代码
            qtBean.set("carownname",caseBean.getString("nameValue3"));//车主名称
            qtBean.set("carownphone",caseBean.getString("phoneNumberValue3"));//联系方式
            qtBean.set("driverno",caseBean.getString("infoLicenseNumberValue3"));//驾驶证号
            qtBean.set("signimgurl",bitmapUrl3);//图片URL
            qtBean.set("signdate",time3);//签字时间
            caseBean.set("bitmapUrl3",bitmapUrl3);
            caseBean.set("time3",time3);

            casecarlist = new EntityBean[]{bfBean,dfBean,qtBean};
        }else if (type ==1) {
            casecarlist = new EntityBean[]{bfBean,dfBean};
        }

        bean.set("casecarlist",casecarlist);

        // The dialog is closed in all three callbacks, so failure paths do not leave it on screen.
        LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(),
                "kckpzcslrest/zdsubmitcasefastsingleconfirm", bean, new LoadDataManager.OnRequestCallListener() {

                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        closeProcessDialog();
                        EntityBean bean = (EntityBean)result;
                        // A restate of "0" means success; any other value shows the server's redes
                        // text.
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        if ("0".equals(restate)) {
                            UiUtil.showToast(mContext,"提交成功");
                            // The url inside the data bean is handed to RespAgreementView together
                            // with the updated case bean.
                            String url = bean.getBean("data").getString("url");

                            RespAgreementView agreementView = new RespAgreementView(mContext,url,caseBean);
                            showForm(agreementView);

                        } else {
                            UiUtil.showToast(mContext,redes);
                        }
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        // Called in addition to onSuccess or onError; closing here covers any path
                        // those leave open.
                        closeProcessDialog();
                    }

                    @Override
                    public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                        closeProcessDialog();
                        UiUtil.showToast(mContext,"提交失败");
                    }
                });
    }
    /**
     * 提交责任信息
     */
    private void submitRespInfo(){
        // Posts the full case record: case number, own plate and phone, the application's current
        // location and address, a fresh case id, the submit time, accident type and description,
        // area, plus one entry per party.
        EntityBean bean = mApplication.getKckpRequestBean();
        bean.set("appcaseno",caseBean.getString("caseNo"));//手机端所用号码
        bean.set("casecarno",caseBean.getString("infoLpnValue"));//车牌号(本次车牌号)
        bean.set("casetelephoe",caseBean.getString("phoneNumberValue"));//本次电话号码
        bean.set("caselon",mApplication.getLongitude());//事故发生的经度
        bean.set("caselat",mApplication.getLatitude());//事故发生的纬度
        bean.set("caseaddress",mApplication.getAddress());//事故发生的地点
        // A new random id on every call, so a repeated submission carries a different
        // fastsingleno.
        String uuid = UUID.randomUUID().toString();
        bean.set("fastsingleno",uuid);
        bean.set("sibmitdate", PublicUtils.getNowTime());//提交日期
        // The stored accident type is an integer and is sent as its decimal string, for example 3
        // becomes "3".
        bean.set("accidenttype", String.valueOf(caseBean.getInt("currentSelectType").intValue()));// 事故类型
        bean.set("accidentdes",caseBean.getString("desc"));//事故经过描述
        bean.set("areaid",mApplication.getAreaid());//地市
        EntityBean[] casecarlist = null;

        //事故信息1
        EntityBean bfBean = new EntityBean();
        bfBean.set("casecarno",caseBean.getString("infoLpnValue"));//车牌号
        bfBean.set("dutytype",caseBean.getString("respType"));//责任类型：0-全责；1-无责；2-同责
        bfBean.set("inscomname",caseBean.getString("infoInsuranceCompany"));//保险公司名称
        bfBean.set("inscomcode",caseBean.getString("infoInsuranceCompanyC"));//保险公司代码
        bfBean.set("carownname",caseBean.getString("nameValue"));//车主名称
        bfBean.set("carownphone",caseBean.getString("phoneNumberValue"));//联系方式
        bfBean.set("driverno",caseBean.getString("infoLicenseNumberValue"));//驾驶证号
        bfBean.set("signimgurl",bitmapUrl1);//图片URL
        caseBean.set("bitmapUrl1",bitmapUrl1);
        bfBean.set("signdate",time1);//签字时间
        caseBean.set("time1",time1);

        //事故信息2
        EntityBean dfBean = new EntityBean();
        dfBean.set("casecarno",caseBean.getString("infoLpnValue2"));//车牌号
        dfBean.set("dutytype",caseBean.getString("respType2"));//责任类型：0-全责；1-无责；2-同责
        dfBean.set("inscomname",caseBean.getString("infoInsuranceCompany2"));//保险公司名称
        dfBean.set("inscomcode",caseBean.getString("infoInsuranceCompanyC2"));//保险公司代码
        dfBean.set("carownname",caseBean.getString("nameValue2"));//车主名称
        dfBean.set("carownphone",caseBean.getString("phoneNumberValue2"));//联系方式
        dfBean.set("driverno",caseBean.getString("infoLicenseNumberValue2"));//驾驶证号
        dfBean.set("signimgurl",bitmapUrl2);//图片URL
        dfBean.set("signdate",time2);//签字时间
        caseBean.set("bitmapUrl2",bitmapUrl2);
        caseBean.set("time2",time2);

        if (type ==2){
            //事故信息3
            EntityBean qtBean = new EntityBean();
            qtBean.set("casecarno",caseBean.getString("infoLpnValue3"));//车牌号
            qtBean.set("dutytype",caseBean.getString("respType3"));//责任类型：0-全责；1-无责；2-同责
            qtBean.set("inscomname",caseBean.getString("infoInsuranceCompany3"));//保险公司名称
            qtBean.set("inscomcode",caseBean.getString("infoInsuranceCompanyC3"));//保险公司代码
            qtBean.set("carownname",caseBean.getString("nameValue3"));//车主名称
            qtBean.set("carownphone",caseBean.getString("phoneNumberValue3"));//联系方式
            qtBean.set("driverno",caseBean.getString("infoLicenseNumberValue3"));//驾驶证号
            qtBean.set("signimgurl",bitmapUrl3);//图片URL
            qtBean.set("signdate",time3);//签字时间
            caseBean.set("bitmapUrl3",bitmapUrl3);
            caseBean.set("time3",time3);

            casecarlist = new EntityBean[]{bfBean,dfBean,qtBean};

        }else if (type ==1) {
            casecarlist = new EntityBean[]{bfBean,dfBean};
        }
        bean.set("casecarlist",casecarlist);

        LoadDataManager.getInstance().callService(null,mApplication.getServerUrl(),
                "kckpzcslrest/zdsubmitcasefastsingle", bean, new LoadDataManager.OnRequestCallListener() {

                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        closeProcessDialog();
                        EntityBean bean = (EntityBean)result;
						// Here a null result counts as a failed submission.
						if(bean == null){
							UiUtil.showToast(mContext,"提交失败");
						}else{
							String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            if ("0".equals(restate)) {
                                UiUtil.showToast(mContext,"提交成功");
                                String url = bean.getBean("data").getString("url");

                                RespAgreementView agreementView = new RespAgreementView(mContext,url,caseBean);
                                showForm(agreementView);

                            } else {
                                UiUtil.showToast(mContext,redes);
                            }
						}
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        closeProcessDialog();
                    }

                    @Override
                    public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                        closeProcessDialog();
                        UiUtil.showToast(mContext,"提交失败");
                    }
                });
    }

    /**
     * 重新发送验证码
     * @param v
     */
    private void reSendMessage(View v){
        // The button decides the number: message_code_confirm texts the second party's phone,
        // message_code_confirm1 the third party's; any other view passes null to send.
        String phoneNumber = null;
        if(v.getId() == R.id.message_code_confirm){
            phoneNumber = caseBean.getString("phoneNumberValue2");
        }else if(v.getId() == R.id.message_code_confirm1){
            phoneNumber = caseBean.getString("phoneNumberValue3");
        }
        send(phoneNumber);
    }

    /**
     * 重新发送验证码
     * @param phoneNumber
     */
    private void send(String phoneNumber){
        // Asks the code-sending endpoint to text a verification code to the given number; restate
        // "0" reports success.
        EntityBean bean = mApplication.getKckpRequestBean();
        bean.set("phonenumber",phoneNumber);

        LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(),
                "kckpzcslrest/kckpAppSendVercode", bean, new LoadDataManager.OnRequestCallListener() {

                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        closeProcessDialog();
                        // With a null result the dialog closes and no message is shown.
                        if(result != null)
                        {
                            EntityBean bean = (EntityBean)result;
                            String restate = bean.getString("restate");
                            String redes = bean.getString("redes");
                            if ("0".equals(restate)) {
                                UiUtil.showToast(mContext,"短信发送成功");
                            } else {
                                UiUtil.showToast(mContext,redes);
                            }
                        }
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        closeProcessDialog();
                    }

                    @Override
                    public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                        closeProcessDialog();
                        UiUtil.showToast(mContext,"短信发送失败");
                    }
                });
    }

    /* 验证第一个验证码*/
    private void verificationMsgCode(){
        // First step of the chain: checks the code typed for the second party against
        // phoneNumberValue2.
        String code1 = rdc_pvc.getText().toString();
        String phone1 = caseBean.getString("phoneNumberValue2");
        verificationMsgCode(phone1,code1);
    }

    /* 验证第二验证码*/
    private void verificationMsgCode2(){
        // Second step, used only when type is 2: checks the third party's code against
        // phoneNumberValue3.
        String code2 = rdc_pvc1.getText().toString();
        String phone2 = caseBean.getString("phoneNumberValue3");
        verificationMsgCode(phone2,code2);
    }

    /**
     * Step of the verification chain, 1 or 2. For type 2 a first success moves it to 2 and checks
     * the second code; a second success resets it to 1 and submits. For type 1 the first success
     * submits at once.
     */
    private int sendCount = 1;
    /**
     * 验证短信验证码
     */
    private void verificationMsgCode(String phoneNumber, String validatecode){
        // Sends the number and code inside a userbean to the validation endpoint; only restate "0"
        // counts as a pass.
        EntityBean bean = mApplication.getKckpRequestBean();

        EntityBean userBean = new EntityBean();
        userBean.set("phonenumber",phoneNumber);
        userBean.set("validatecode",validatecode);
        bean.set("userbean", userBean);

        LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(),
                "kckpzcslrest/kckpAppValCode", bean, new LoadDataManager.OnRequestCallListener() {

                    @Override
                    public void onSuccess(String key, String service, Object result) {
                       closeProcessDialog();
                        EntityBean bean = (EntityBean)result;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        if ("0".equals(restate)) {

                            // Each success callback starts the next request itself, so the two
                            // codes are checked one after another, never at the same time.
                            if(type == 2 && sendCount == 1){
                                sendCount ++;
                                //继续验证第二个验证码
                                verificationMsgCode2();

                            }else if((type == 2 && sendCount == 2) || (type == 1)){
                                // Reset before submitting so the next submit click starts again
                                // from the first code.
                                sendCount = 1;
                                // isAccept is read here, when verification completes, not when the
                                // button was pressed.
                                if(isAccept){
                                    submitRespInfo();//提交无争议的责任
                                }else{
                                    submitUnAcceptInfo();//提交有争议的责任协议
                                }
                            }
                        } else {
                            //验证失败后重新从第一个验证码开始验证
                            sendCount = 1;
                            UiUtil.showToast(mContext,redes);
                        }
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        closeProcessDialog();
                    }

                    @Override
                    public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                        closeProcessDialog();
                        // Errors also restart the chain from the first code.
                        sendCount = 1;
                        UiUtil.showToast(mContext,"验证码验证失败");
                    }
                });
    }

    /**
     * 检查表单数据是否完整
     * @return
     */
    private boolean checkForm()
    {
        // Checks in order: own signature, other signature, second party's code, then for type 2
        // the third signature and code; the first gap shows a message and returns false. Only
        // emptiness is checked here; the codes are verified by the server afterwards.
        String messageCode1 = rdc_pvc.getText().toString();
        if(StringUtils.isEmpty(bitmapUrl1)){
            UiUtil.showToast(mContext,"本方驾驶员请签名");
            return false;
        }else if(StringUtils.isEmpty(bitmapUrl2)){
            UiUtil.showToast(mContext,"对方驾驶员请签名");
            return false;
        }else if(StringUtils.isEmpty(messageCode1)){
            UiUtil.showToast(mContext,"对方驾驶员请输入短信验证码");
            return false;
        }
        if(type == 2){

            String messageCode2 = rdc_pvc1.getText().toString();
            if(StringUtils.isEmpty(bitmapUrl3)){
                UiUtil.showToast(mContext,"其他驾驶员请签名");
                return false;
            }else if(StringUtils.isEmpty(messageCode2)){
                UiUtil.showToast(mContext,"其他驾驶员请输入短信验证码");
                return false;
            }
        }
        return true;
    }

    /**
     * 保存图片，并上传
     * @param b 哪个按钮
     */
    private void saveBitmap(final Button b)
    {
        // Uploads the current bitmap as bytes with filetype "1". On success the returned fileurl
        // is stored for the captured slot; on a non-zero restate or an error the button is reset
        // to the plain style with a request to sign again, and no URL field is changed.
        final int slot = currentType;
        EntityBean bean = mApplication.getKckpRequestBean();
        bean.set("filetype","1");//图片
        // The bitmap field is read now, at call time, so a later signature result cannot change
        // what this upload sends.
        bean.set("filedata",PublicUtils.Bitmap2Bytes(bitmap));
        LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(),
                "kckpzcslrest/kckpAppUploadFile", bean, new LoadDataManager.OnRequestCallListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        closeProcessDialog();
                        EntityBean bean = (EntityBean)result;
                        String restate = bean.getString("restate");
                        String redes = bean.getString("redes");
                        if ("0".equals(restate)) {
                            String imageUrl = bean.getBean("data").getString("fileurl");
                            // The slot is chosen by currentType as read when the upload started.
                            // Values outside 1 to 3 store nothing.
                            if(slot == 1){
                                bitmapUrl1 = imageUrl;
                            }else if(slot == 2){
                                bitmapUrl2 = imageUrl;
                            }else if(slot == 3){
                                bitmapUrl3 = imageUrl;
                            }
                        } else {
                            // Replaces the signature image on the button so the driver can see the
                            // upload did not succeed and sign again.
                            b.setBackgroundResource(com.chat.main.R.drawable.common_button_style);
                            b.setText("请重签");
                            UiUtil.showToast(mContext,redes);
                        }
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        closeProcessDialog();
                    }

                    @Override
                    public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                        closeProcessDialog();
                        UiUtil.showToast(mContext,"上传签字图片失败");
                        b.setBackgroundResource(com.chat.main.R.drawable.common_button_style);
                        b.setText("请重签");
                    }
                });
    }

    /**
     * Request codes 1, 2 and 3 select the button, time field and upload slot. The decoded image
     * becomes the button's background, the button text is cleared, the time is recorded, and the
     * upload starts.
     */
    @SuppressLint("NewApi")
    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed signature screens, and results after OnDestroy, change nothing.
        // bitmapByte is still cleared below.
        if(mView != null && resultCode == Activity.RESULT_OK)
        {
            // The signature activity returns its image under the "bitmap" extra as a byte array.
            bitmapByte = data.getByteArrayExtra("bitmap");
            // If decoding yields null, no branch below acts and that slot keeps its earlier state.
            bitmap = BitmapFactory.decodeByteArray(bitmapByte,0,bitmapByte.length);
            Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            if(requestCode == SIDE_REQUEST_CODE)
            {
                if(bitmap != null)
                {
                    the_side_driver_signature.setBackground(drawable);
                    the_side_driver_signature.setText("");
                    // The signing time is taken when the result arrives, not when the upload
                    // finishes.
                    time1 =  PublicUtils.getNowTime();
                    // Set before saveBitmap, which reads it as the slot for this upload.
                    currentType = 1;
                    saveBitmap(the_side_driver_signature);//保存并上传图片
                }
            }
            else if(requestCode == OHER_REQUEST_CODE)
            {
                if(bitmap != null)
                {
                    the_other_driver_signature.setBackground(drawable);
                    the_other_driver_signature.setText("");
                    time2 =  PublicUtils.getNowTime();
                    currentType = 2;
                    saveBitmap(the_other_driver_signature);//保存并上传图片
                }
            }else if(requestCode == O_REQUEST_CODE)
            {
                if(bitmap != null)
                {
                    other_driver_signature.setBackground(drawable);
                    other_driver_signature.setText("");
                    time3 =  PublicUtils.getNowTime();
                    currentType = 3;
                    saveBitmap(other_driver_signature);//保存并上传图片
                }
            }
        }
        // Runs on every path, so the raw bytes are not kept after the call.
        bitmapByte = null;
    }

    /**
     * Message id 4358 closes and destroys the form in the same way as the back button; every
     * message returns null.
     */
    @Override
    public Object onLSMsg(int msgId, Object... objects) {
        switch (msgId){
            case 4358:
                //关闭当前界面
                this.closeForm();
                OnDestroy();
                break;
            default:
                break;
        }
        return null;
    }

    //下面是使键盘弹出，scrollview滚动
    private View scrollToView;
    /**
     * Distance from the bottom of the focused view to the bottom of the root, measured on the
     * first keyboard layout pass.
     */
    private int diffHeight;
    /**
     * Scroll position saved on the first pass and restored when the keyboard hides.
     */
    private int scrollViewY;
    /**
     * Layout passes seen since the keyboard last hid; the value 1 marks the pass that takes both
     * measurements.
     */
    private int count = 0;
    /**
     * Adds a global layout listener that hides the lower form parts and scrolls the focused field
     * above the keyboard, then undoes both when the keyboard hides. Each call adds another
     * listener.
     */
    public void controlKeyboardLayout(){

        if(scrollview3 != null){
            scrollview3.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Only acts while onFocusChange has set a focused view.
                            if (scrollToView != null) {
                                count++;
                                if (count == 1) {
                                    scrollViewY = scrollview3.getScrollY();
                                }
                                // 获得root在窗体的可视区域
                                Rect rect = new Rect();
                                scrollview3.getWindowVisibleDisplayFrame(rect);
                                // 获得root在窗体的不可视区域高度
                                int rootInvisibleHeight = scrollview3.getRootView().getHeight() - rect.bottom;
                                // 若不可视区域高度大于100，则键盘显示
                                if (rootInvisibleHeight > 100) {
                                    bottomView.setVisibility(View.VISIBLE);
                                    rdc_ll.setVisibility(View.GONE);
                                    viewLine.setVisibility(View.GONE);
                                    confirm_submit_xieyi.setVisibility(View.GONE);
                                    int[] location = new int[2];
                                    // 获取scrollToView在窗体的坐标
                                    scrollToView.getLocationInWindow(location);
                                    if (count == 1) {
                                        // Example: root height 1920, view top at 1500, view height
                                        // 100 gives 320. With 800 hidden and a saved scroll of 0,
                                        // the scroll is 0 + 800 - 320 = 480, plus 50, so 530.
                                        diffHeight = scrollview3.getRootView().getHeight() - location[1] - scrollToView.getHeight();//底部距离 - 编辑高度
                                    }
                                    // 计算root滚动高度，使scrollToView在可见区域
                                    int srollHeight = (scrollViewY + rootInvisibleHeight) - diffHeight;
                                    scrollview3.scrollTo(0, srollHeight+50);
                                } else {
                                    // 键盘隐藏
                                    bottomView.setVisibility(View.GONE);
                                    rdc_ll.setVisibility(View.VISIBLE);
                                    viewLine.setVisibility(View.VISIBLE);
                                    confirm_submit_xieyi.setVisibility(View.VISIBLE);
                                    // Returns to the position saved on the first pass and resets
                                    // the pass count, so the next keyboard opening measures again.
                                    scrollview3.scrollTo(0, scrollViewY);
                                    count =0;
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Records the field that gained focus as the scroll target and clears it on focus loss, which
     * stops the layout listener from acting.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            scrollToView = view;
        } else {
            scrollToView = null;
        }
    }
}
