/*
 * Shows the traffic notice page in a WebViewHelper and steps back through its page history before
 * closing. init builds the helper, adopts its view, loads TRAFFIC_NOTICE and registers the view as
 * an ILFMsgListener. OnDestroy removes that listener before the helper's WebView is destroyed.
 * Both the helper's back button and message action -10 first try goBackView, and they treat the
 * form as finished only when there is no earlier page.
 */
package com.quarador.oa.phone.plugins.home.trafficNotice;

import android.content.Context;
import android.view.View;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;

public class TrafficNoticeView extends LFView implements ILFMsgListener
{
    private Context context;
    private View view;
    private WebViewHelper helper;

    public static final String TRAFFIC_NOTICE = "http://127.0.0.1:18080/webmap/trafficnotice";

    public TrafficNoticeView(Context context)
    {
        super(context);

        this.context = null;
        this.view = null;

        this.context = context;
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
    public void init()
    {
        if (context != null)
        {
            String title = context.getResources().getString(R.string.traffic_notice);
            helper = new WebViewHelper(context, title, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // goBackView returns true after moving back a page; only when no history
                    // remains does the form close and tear down.
                    if (helper != null && !helper.goBackView())
                    {
                        closeForm();
                        OnDestroy();
                    }
                }
            });
            if (helper != null)
            {
                view = helper.getView();
                helper.loadUrl(TRAFFIC_NOTICE);

                addILFMsgListener(this);
            }
        }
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
        // Removed first so that no message reaches this view while its helper is being destroyed.
        removeILFMsgListener(this);

        super.OnDestroy();

        view = null;

        if (helper != null)
        {
            helper.closeView();
        }
        helper = null;
    }

    @Override
    public Object onLFMsg(int action, Object... paramVarArgs)
    {
        // For action -10 this returns true when the helper exists but has no earlier page, and
        // false after going back one page or once the helper is gone; every other action yields
        // null.
        if (action == -10)
        {
            if (helper != null && !helper.goBackView())
            {
                return true;
            }
            return false;
        }
        return null;
    }
}
