/*
 * Shows the insurance report time and phone number taken from a case bean, with a tap target that
 * starts a call to that number. The time comes from "casedate" with a trailing ".0" removed, and
 * the phone from "insreporttel". Empty values are shown as blank after their labels. The number
 * travels to the click handler as the view's tag, and an empty number gives a toast instead of a
 * call.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt.util.UiUtil;

public class CaseInsuranceReportView extends LFView{

    private Context context = null;
    private View view = null;
    /**
     * Read in init for casedate and insreporttel, so it must be non-null before init runs.
     */
    private EntityBean bean = null;

    public CaseInsuranceReportView(Context context, EntityBean bean) {
        super(context);
        this.context = context;
        this.bean = bean;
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
            view = (View) LayoutInflater.from(context).inflate(R.layout.historycase_casereport, null);
            if (view != null) {
                // Back closes the form and then tears it down.
                view.findViewById(com.chat.main.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                title.setText(context.getResources().getString(R.string.case_reportinfo));
                
                TextView timeTView = (TextView) view.findViewById(R.id.casereport_time);
                String time = bean.getString("casedate");
                // Null or empty becomes "" so the suffix check and the label text never see null.
                if (TextUtils.isEmpty(time)) time = "";
                // Strips a fractional-seconds suffix, for example "10:05:00.0" becomes "10:05:00";
                // values without ".0" are shown unchanged.
                if (time.endsWith(".0")) time = time.substring(0, time.length() - 2);
                timeTView.setText("保险报案时间：" + time);
                
                TextView tellTView = (TextView) view.findViewById(R.id.casereport_phonenum);
                String phoneStr = bean.getString("insreporttel");
                if (TextUtils.isEmpty(phoneStr)) phoneStr = "";
                tellTView.setText("保险报案电话：" + phoneStr);
                
                TextView phoneImg = (TextView) view.findViewById(R.id.casereport_phoneimg);
                // The number is stored as the tag so the listener reads the same value that was
                // displayed.
                phoneImg.setTag(phoneStr);
                phoneImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = (String) v.getTag();
                        if(TextUtils.isEmpty(str)) {
                            UiUtil.showToast(context, "号码有误");
                        } else {
                            // A tel: URI carries the number to whichever call or dial activity
                            // handles it.
                            Uri uri = Uri.parse("tel:" + str);  
                            Intent intent = new Intent();   
                            // ACTION_CALL dials at once rather than opening the dialer, so it
                            // needs the call-phone permission to start; without it the dialer
                            // is opened with the number instead.
                            boolean canCall = context.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE)
                                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
                            intent.setAction(canCall ? "android.intent.action.CALL" : Intent.ACTION_DIAL);     
                            intent.setData(uri);
                            context.startActivity(intent);  
                        }
                    }
                });
            }
        }
    }

    /**
     * The base teardown runs first and then the inflated view is dropped, so getView returns null
     * afterwards.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        view = null;
    }

    @Override
    public void refresh() {
        
    }

    @Override
    public void refreshByTime() {
        
    }
}
