/*
 * Shows a payment text and, when both case number and car number are present, a confirm button
 * that opens the evaluation form for that case. Tapping it shows the new form and then closes and
 * tears down this one.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

public class CasePayView extends LFView{

    private Context context = null;
    private View view = null;
    /**
     * Displayed as given in the info text view; it is not parsed.
     */
    private String payInfo = null;
    private String caseno = null;
    private String carno = null;

    public CasePayView(Context context, String payInfo, String caseno, String carno) {
        super(context);
        this.context = context;
        this.payInfo = payInfo;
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
            view = (View) LayoutInflater.from(context).inflate(R.layout.historycase_casepay, null);
            if (view != null) {
                TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
                titleTV.setText(context.getResources().getString(R.string.case_payinfo));
                view.findViewById(com.chat.main.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                

                TextView infoTView = (TextView) view.findViewById(R.id.casepay_info);
                infoTView.setText(payInfo);
                
                Button confirmBtn = (Button) view.findViewById(R.id.casepay_confirmBtn);
                // If either identifier is empty, the button is hidden (INVISIBLE keeps its space)
                // and gets no listener, so evaluation cannot start without both.
                if (TextUtils.isEmpty(caseno) || TextUtils.isEmpty(carno)) {
                    confirmBtn.setVisibility(View.INVISIBLE);
                } else {
                    confirmBtn.setVisibility(View.VISIBLE);
                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This local view is the new evaluation form built from the same
                            // caseno and carno, not this form's root view.
                            CaseEvaluateView view = new CaseEvaluateView(context, caseno, carno);
                            // The next form is shown before this one is closed and torn down.
                            showForm(view);
                            closeForm();
                            OnDestroy();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void refresh() {
        
    }

    @Override
    public void OnDestroy() {
        // Dropping the view makes getView return null once the form has closed.
        view = null;
        super.OnDestroy();
    }

    @Override
    public void refreshByTime() {
        
    }
}
