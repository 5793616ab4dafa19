/*
 * Drives a title-less form that changes the logged-in user's password. init inflates the layout
 * and wires the old, new and confirm fields plus the back and confirm buttons. ModifyPwd checks
 * the input locally, then sends the encrypted old and new passwords with the userflag and token to
 * "appbase/appusermodifypwd" behind a progress dialog. When the reply's restate is "1", savePwd
 * stores the new encrypted password locally and closes the form. There is no image code here, so
 * refresh does nothing.
 */
package com.quarador.bjjt.set.modifypwd;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.EnCryptDeCrypt;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

public class ModifyPwdView extends LFView implements View.OnClickListener {

    private Context context;
    private View view;

    /**
     * Old, new and confirmation password inputs; ModifyPwd reads each of them trimmed.
     */
    private EditText oldEText, newEText, conEText;
    /**
     * Dialog of the running request, dismissed by whichever callback finds it still showing.
     */
    private Dialog processDialog;
    private BaseApplication application;

    public ModifyPwdView(Context context) {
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
            view = LayoutInflater.from(context).inflate(R.layout.set_modifypwd_main, null);
            if (view != null) {
                oldEText = (EditText) view.findViewById(R.id.modifypwd_old);
                newEText = (EditText) view.findViewById(R.id.modifypwd_new);
                conEText = (EditText) view.findViewById(R.id.modifypwd_confirm);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(context.getResources().getString(R.string.modify_pwd));
                view.findViewById(R.id.btn_back).setOnClickListener(this);
                view.findViewById(R.id.modifypwd_confirmBtn).setOnClickListener(this);

                application = (BaseApplication) context.getApplicationContext();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: the old password is
     * non-empty, its encryption equals the stored one, the new password passes
     * StringUtils.isPassword, the confirmation passes StringUtils.isMathAccount, and the
     * confirmation equals the new password.
     */
    public void ModifyPwd() {
        try {
            String oldPwd = oldEText.getText().toString().trim();
            if (TextUtils.isEmpty(oldPwd)) {
                UiUtil.showToast(context, "请输入旧密码");
            } else {
                // The stored value is in encrypted form, so the typed old password is encrypted
                // before the comparison.
                String userPwd = application.getLoginInfo().getBean("userinfo").getString("password");
                // When no password is stored, userPwd is null and the local check is skipped,
                // which leaves the old password for the server to judge.
                if (userPwd != null && !userPwd.equals(EnCryptDeCrypt.getInstance().EnCrypt(oldPwd))) {
                    UiUtil.showToast(context, "旧密码输入不正确");
                } else {

                    // Final so that the success callback can pass it to savePwd.
                    final String newPwd = newEText.getText().toString().trim();


                    Boolean ifcorrect = newpwdifcorrect(newPwd);
                    if (!ifcorrect) {
                        UiUtil.showToast(context, "请输入长度为6到16位字母、数字组成的密码");
                    } else {
                        String conPwd = conEText.getText().toString().trim();
                        // The confirmation is checked with a different StringUtils rule than the
                        // new password. Because the two must then be equal, a confirmation passes
                        // only if the new password satisfies both rules.
                        if (!StringUtils.isMathAccount(conPwd)) {
                            UiUtil.showToast(context, "重复输入的新密码不符合要求");
                        } else if (!TextUtils.equals(newPwd, conPwd)) {
                            UiUtil.showToast(context, "两次输入的新密码不一致!");
                        } else {
                            String serviceUrl = application.getBaseServerUrl();

                            EntityBean bean = new EntityBean();
                            String flag = application.getLoginInfo().getBean("userinfo").getString("userflag");
                            bean.put("userflag", flag);
                            // Both passwords are sent encrypted in the same way as the stored
                            // value, not as typed.
                            bean.put("passwordold", EnCryptDeCrypt.getInstance().EnCrypt(oldPwd));
                            bean.put("passwordnew", EnCryptDeCrypt.getInstance().EnCrypt(newPwd));
                            bean.put("token", application.getToken());

                            // Kept in processDialog so that each callback can dismiss it.
                            processDialog = UiUtil.showProcessDialog(getContext(), "请求中...");
                            LoadDataManager.getInstance().callService(null, serviceUrl, "appbase/appusermodifypwd", bean,
                                    new LoadDataManager.OnRequestCallListener() {

                                        @Override
                                        public void onSuccess(String key, String service,
                                                Object result) {

                                            if (processDialog != null && processDialog.isShowing()) {
                                                processDialog.dismiss();
                                            }

                                            EntityBean bean = (EntityBean) result;
                                            String restate = bean.getString("restate");
                                            // Only an explicit "1" saves and closes; anything else
                                            // leaves the form open and shows the server's message.
                                            if (TextUtils.equals("1", restate)) {
                                                savePwd(newPwd);
                                            }

                                            String redes = bean.getString("redes");
                                            // Toasted in both outcomes, after savePwd has already
                                            // closed the form on success.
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

                                            // Network or service errors show the throwable's
                                            // message, and the typed passwords remain for another
                                            // try.
                                            UiUtil.showToast(context, ex.getMessage());
                                        }
                                    });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions while reading the fields or the login info, or while starting the
            // request, are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Saves the encrypted new password under loginPassword, the key ModifyPhoneView sends as
     * password, and in the login info (checked by the next change) and its stored preference. If
     * saving throws, the form stays open and the error is only printed.
     */
    private void savePwd(String newPwd) {
        try {
            PrefUtils.setString(context, "loginPassword", EnCryptDeCrypt.getInstance().EnCrypt(newPwd));
            application.getLoginInfo().getBean("userinfo").set("password", EnCryptDeCrypt.getInstance().EnCrypt(newPwd));
            PrefUtils.setString(context, "loginInfo", JSONSerializer.getInstance().Serialize(application.getLoginInfo()));

            closeForm();
            OnDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnDestroy() {
        // Only the view is dropped; the input fields and application keep their references.
        view = null;
        super.OnDestroy();
    }

    /**
     * This form has no server data to reload.
     */
    @Override
    public void refresh() {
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
        if (view.getId() == R.id.modifypwd_confirmBtn) {
            ModifyPwd();
        }
    }

    /**
     * Returns the verdict of StringUtils.isPassword boxed; ModifyPwd unboxes it in its check.
     */
    private Boolean newpwdifcorrect(String mystr) {
        return StringUtils.isPassword(mystr);
    }


}
