/*
 * Opens the map activity for a result while a modal loading dialog covers the screen, then closes
 * itself when that result comes back. The constructor registers the view with MainActivity as the
 * receiver of activity results, provided the context is one. init sets a blank placeholder View as
 * the form's content, shows the dialog and starts BaiduMapActivity with request code RETURN.
 * MainActivity later calls activityReturnBitmap, and a matching code runs closeView. Cancelling
 * the dialog runs the same closeView, which dismisses the dialog, closes the form and calls
 * OnDestroy.
 */
package com.quarador.oa.phone.plugins.home.trafficCondition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.main.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.util.Util;
import com.quarador.android.widget.LLinearLayoutView;
import com.quarador.oa.phone.MainActivity;

public class TrafficConditionView extends LFView implements MainActivity.OnActivityReturnBitmap
{
    private Context context;
    private View view;
    /**
     * Request code passed to startActivityForResult; activityReturnBitmap ignores results that
     * carry any other code.
     */
    private static final int RETURN = 2456;
    private Dialog progressDialog;

    public TrafficConditionView(Context context) {
        super(context);

        this.context = null;
        this.view = null;

        this.context = context;

        // Registration needs the context to be MainActivity. With any other context no result is
        // delivered here, so the form closes only when the dialog is cancelled.
        if(context instanceof MainActivity)
        {
            ((MainActivity) context).setOnActivityReturnBitmap(this);
        }
    }

    @Override
    public FormParameter getFormParameter()
    {
        FormParameter p = new FormParameter();
        p.setShowtitle(false);
        return p;
    }

    @Override
    public View getView()
    {
        return view;
    }

    @Override
    public void init() {
        if(context != null)
        {
            // The empty placeholder gives the form a non-null view; what the user sees is the
            // dialog and then the map activity.
            view = new View(context);

            initProgressDialog();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    closeView();
                }
            });
            progressDialog.show();

            ((Activity)context).startActivityForResult(new Intent(context, BaiduMapActivity.class), RETURN);
        }
    }

    private void initProgressDialog()
    {
        progressDialog = new Dialog(context, R.style.dialog_style);
        // Touches outside the dialog do not dismiss it, so only a cancel, such as the back key,
        // reaches the cancel listener and closeView.
        progressDialog.setCanceledOnTouchOutside(false);

        LLinearLayoutView ll = new LLinearLayoutView(context);
        ll.setBackgroundColor(Color.parseColor("#55000000"), -10, -10, -10, -10, Util.dip2px(context, 5), 0, Color.parseColor("#55000000"));
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);

        // 30 dp square for the spinner; wh is reused further down for the 100 dp square dialog
        // content.
        int wh = Util.dip2px(context, 30);
        LinearLayout.LayoutParams llLP = null;

        ProgressBar pb = new ProgressBar(context);
        pb.setIndeterminate(true);
        pb.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.lcontainerview_anim_loading));
        ll.addView(pb, wh, wh);

        TextView tv = new TextView(context);
        tv.setText("正在获取地理位置...");
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setPadding(0, Util.dip2px(context, 10), 0, 0);
        ll.addView(tv);

        wh = Util.dip2px(context, 100);
        llLP = new LinearLayout.LayoutParams(wh, wh);
        progressDialog.setContentView(ll, llLP);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy()
    {
        progressDialog = null;
        view = null;

        super.OnDestroy();
    }

    private void closeView()
    {
        // The guard lets closeView run when the dialog is already dismissed. OnDestroy below nulls
        // progressDialog, so a repeated call skips the dismiss.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        closeForm();
        OnDestroy();
    }

    @Override
    public void activityReturnBitmap(int requestCode, int resultCode, Intent intent) {

        if(requestCode == RETURN)
        {
            closeView();
        }
    }
}
