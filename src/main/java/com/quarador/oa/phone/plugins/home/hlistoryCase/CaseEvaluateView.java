/*
 * Lets the user rate a case at one of four satisfaction levels, add optional text and send the
 * rating to the server. Every rating radio and the confirm button route through onClick. It
 * unchecks all four radios, clears the reason code and stores a rating code from "0" to "3". For
 * "2" and "3" it also opens a reason picker, which is fetched once and then kept in selectDatas
 * and selectDialog. commitEvaluate checks that a rating exists, and a reason for "2" and "3", then
 * posts the case, car, login phone, text, rating and reason, closing the form when the reply's
 * restate is "0".
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.widget.ListViewSelectDialog;

public class CaseEvaluateView extends LFView implements View.OnClickListener{

    private Context context = null;
    private View view = null;
    private ListViewSelectDialog selectDialog = null;
    private BaseApplication mApplication = null;
    private Button button = null;
    private EditText editText = null;
    /**
     * Reason entries cached from the first fetch whose restate is "0" and whose data is present;
     * positions passed to onSelect index into this array.
     */
    private EntityBean[] selectDatas = null;
    /**
     * Reason code picked in the dialog; clearData resets it on every rating tap, so a reason
     * picked for one rating never carries over to the next.
     */
    private String selectCode = null;
    private String caseno = null;
    private String carno = null;
    private RadioButton veryRButton = null;
    private RadioButton goodRButton = null;
    private RadioButton comRButton = null;
    private RadioButton badRButton = null;
    /**
     * Rating code set by the radio handlers; it stays null until a radio is tapped, and
     * commitEvaluate rejects a submit in that state with a toast.
     */
    private String evaluate = null;
    /**
     * Progress dialog of the most recent request; each new request overwrites it, and every
     * callback dismisses it through closeProcessDialog.
     */
    private Dialog processDialog = null;

    /**
     * caseno and carno are sent unchanged as appcaseno and casecarno when the rating is submitted.
     */
    public CaseEvaluateView(Context context, String caseno, String carno) {
        super(context);
        this.context = context;
        this.caseno = caseno;
        this.carno = carno;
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
        if (context != null) {
            view = (View) LayoutInflater.from(context).inflate(R.layout.historycase_caseevaluate, null);
            if (view != null) {
                TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
                titleTV.setText(context.getResources().getString(R.string.case_evaluate));
                // Back closes the form first and then tears it down, which also detaches the click
                // listeners.
                view.findViewById(com.chat.main.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                editText = (EditText) view.findViewById(R.id.caseevaluate_content);
                button = (Button) view.findViewById(R.id.caseevaluate_confirmBtn);
                veryRButton = (RadioButton) view.findViewById(R.id.caseevaluate_very);
                goodRButton = (RadioButton) view.findViewById(R.id.caseevaluate_good);
                comRButton = (RadioButton) view.findViewById(R.id.caseevaluate_common);
                badRButton = (RadioButton) view.findViewById(R.id.caseevaluate_bad);
                
                // All five widgets share this view as their listener, so every tap is handled by
                // the id switch in onClick.
                setEvent(true);
                // The application object supplies the server URL, credentials and login info for
                // both requests; it is set only once the layout inflates, so init must run before
                // any click.
                mApplication = (BaseApplication) context.getApplicationContext();
            }
        }
    }
    
    /**
     * Passing true attaches this view as listener and false detaches it with null; each widget is
     * null-checked, so the call also works when init never found the widgets.
     */
    private void setEvent(boolean flag) {
        if (button != null) {
            button.setOnClickListener(flag ? this : null);
        }
        if (veryRButton != null) {
            veryRButton.setOnClickListener(flag ? this : null);
        }
        if (goodRButton != null) {
            goodRButton.setOnClickListener(flag ? this : null);
        }
        if (comRButton != null) {
            comRButton.setOnClickListener(flag ? this : null);
        }
        if (badRButton != null) {
            badRButton.setOnClickListener(flag ? this : null);
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void OnDestroy() {
        // Listeners are removed before the fields are cleared so no click reaches onClick on a
        // torn-down view.
        setEvent(false);
        // Dropping the cached reasons and dialog means a later show would fetch the list again.
        selectDatas = null;
        selectDialog = null;
        view = null;
        super.OnDestroy();
    }

    @Override
    public void refreshByTime() {
        
    }

    /**
     * onSuccess and onFinished both call this; the isShowing check makes the second call do
     * nothing.
     */
    public void closeProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }
    
    /**
     * Fetches the reason list only when nothing is cached, otherwise it reshows the existing
     * dialog; a failed fetch leaves both fields null, so the next "2" or "3" tap retries.
     */
    private void showUnReasonDialog() {
        if (selectDatas == null || selectDialog == null) {
            EntityBean bean = new EntityBean();
            bean.put("username", mApplication.getKckpName());
            bean.put("password", mApplication.getKckpPass());
            processDialog = UiUtil.showProcessDialog(getContext(), "获取数据中...");
            LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(), 
                    "kckpzcslrest/zdsearchunsatisfiedreason", bean, new LoadDataManager.OnRequestCallListener() {
                @Override
                public void onSuccess(String key, String service, Object result) {
                    closeProcessDialog();
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    // restate "0" with a present data array opens the picker; any other reply, or
                    // "0" without data, falls through to toasting redes.
                    if ("0".equals(restate)) {
                        selectDatas = bean.getBeans("data");
                        if (selectDatas != null) {
                            selectDialog = new ListViewSelectDialog(context, selectDatas);
                            selectDialog.setOnDialogListener(new ListViewSelectDialog.onDialogListener() {
                                @Override
                                public void onSelect(int pos) {
                                    // The chosen row's reasoncode becomes selectCode, which
                                    // commitEvaluate requires for ratings "2" and "3".
                                    selectCode = selectDatas[pos].getString("reasoncode");
                                }
                            });
                            selectDialog.show();
                            // Returning skips the redes toast once the picker is shown.
                            return;
                        }
                    }
                    String redes = bean.getString("redes");
                    UiUtil.showToast(context, redes);
                }
                @Override
                public void onFinished(String key, String service) {
                    closeProcessDialog();
                }
                @Override
                public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                    // Network or call failures show the exception message rather than a server
                    // reply.
                    closeProcessDialog();
                    UiUtil.showToast(context, ex.getMessage());
                }
            });
        } else {
            selectDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.caseevaluate_very:
            // The radios are checked by hand here, so clearing all four first keeps exactly one
            // checked; for example, tapping bad, picking a reason and then tapping good leaves
            // evaluate "1" and selectCode null.
            clearData();
            evaluate = "0";
            veryRButton.setChecked(true);
            break;
        case R.id.caseevaluate_good:
            clearData();
            evaluate = "1";
            goodRButton.setChecked(true);
            break;
        case R.id.caseevaluate_common:
            clearData();
            evaluate = "2";
            comRButton.setChecked(true);
            // Ratings "2" and "3" immediately ask for a dissatisfaction reason.
            showUnReasonDialog();
            break;
        case R.id.caseevaluate_bad:
            clearData();
            evaluate = "3";
            badRButton.setChecked(true);
            showUnReasonDialog();
            break;
        case R.id.caseevaluate_confirmBtn:
            commitEvaluate();
            break;
        default:
            break;
        }
    }
    
    /**
     * Unchecks every rating radio and forgets the picked reason; it is called before each new
     * rating is set.
     */
    private void clearData() {
        veryRButton.setChecked(false);
        goodRButton.setChecked(false);
        comRButton.setChecked(false);
        badRButton.setChecked(false);
        selectCode = null;
    }
    
    private void commitEvaluate() {
        // Example: with evaluate "3" and no reason picked, only the reason toast appears; with
        // "1", the request goes out at once.
        if (TextUtils.isEmpty(evaluate)) {
            UiUtil.showToast(context, "请选择满意度");
        } else if (TextUtils.equals(evaluate, "2") || 
                TextUtils.equals(evaluate, "3")) {
            // ratings "2" and "3" require a dissatisfaction reason
            if (TextUtils.isEmpty(selectCode)) {
                UiUtil.showToast(context, "请选择不满意的原因");
            } else {
                // The free text is trimmed and may be empty; it is sent as personevaluate.
                String content = editText.getText().toString().trim();
                String serviceUrl = mApplication.getServerUrl();
                // The phone is read from the login info's userinfo bean and sent under the key
                // casetelephoe.
                String phoneNum = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
                
                EntityBean bean = new EntityBean();
                bean.put("appcaseno", caseno);
                bean.put("casecarno", carno);
                bean.put("casetelephoe", phoneNum);
                bean.put("personevaluate", content);
                bean.put("personescord", evaluate);
                bean.put("reasoncode", selectCode);
                bean.put("username", mApplication.getKckpName());
                bean.put("password", mApplication.getKckpPass());
                // The progress dialog is shown before the call so that each callback has one to
                // dismiss.
                processDialog = UiUtil.showProcessDialog(getContext(), "提交数据中...");
                LoadDataManager.getInstance().callService(null, serviceUrl, 
                        "kckpzcslrest/zdsubmitcarevaluationinfo", bean, new LoadDataManager.OnRequestCallListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        closeProcessDialog();
                        EntityBean bean = (EntityBean) result;
                        String restate = bean.getString("restate");
                        // On success, 256 and "case_evaluate" are passed to LSMsgCall before this
                        // form is closed and torn down.
                        if ("0".equals(restate)) {
                            LSMsgCall(256, "case_evaluate");
                            closeForm();
                            OnDestroy();
                        }
                        // redes is toasted for both accepted and rejected replies, including after
                        // the form has closed.
                        String redes = bean.getString("redes");
                        UiUtil.showToast(context, redes);
                    }
                    @Override
                    public void onFinished(String key, String service) {
                        closeProcessDialog();
                    }
                    @Override
                    public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                        closeProcessDialog();
                        UiUtil.showToast(context, ex.getMessage());
                    }
                });
            }
        } else {
            // Ratings "0" and "1" send the same request without the reason check; selectCode was
            // cleared when the rating was tapped.
            String content = editText.getText().toString().trim();
            String serviceUrl = mApplication.getServerUrl();
            String phoneNum = mApplication.getLoginInfo().getBean("userinfo").getString("mobilephone");
            
            EntityBean bean = new EntityBean();
            bean.put("appcaseno", caseno);
            bean.put("casecarno", carno);
            bean.put("casetelephoe", phoneNum);
            bean.put("personevaluate", content);
            bean.put("personescord", evaluate);
            bean.put("reasoncode", selectCode);
            bean.put("username", mApplication.getKckpName());
            bean.put("password", mApplication.getKckpPass());
            processDialog = UiUtil.showProcessDialog(getContext(), "提交数据中...");
            LoadDataManager.getInstance().callService(null, serviceUrl, 
                    "kckpzcslrest/zdsubmitcarevaluationinfo", bean, new LoadDataManager.OnRequestCallListener() {
                @Override
                public void onSuccess(String key, String service, Object result) {
                    closeProcessDialog();
                    EntityBean bean = (EntityBean) result;
                    String restate = bean.getString("restate");
                    if ("0".equals(restate)) {
                        LSMsgCall(256, "case_evaluate");
                        closeForm();
                        OnDestroy();
                    }
                    String redes = bean.getString("redes");
                    UiUtil.showToast(context, redes);
                }
                @Override
                public void onFinished(String key, String service) {
                    closeProcessDialog();
                }
                @Override
                public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
                    closeProcessDialog();
                    UiUtil.showToast(context, ex.getMessage());
                }
            });
        }
    }
}
