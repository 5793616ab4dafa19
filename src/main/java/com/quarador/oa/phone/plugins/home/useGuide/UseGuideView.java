/*
 * Shows the use guide page as a titleless form backed by WebViewHelper. init creates the helper
 * with the localized title, adopts its view and loads USE_GUIDE, so getView returns null until
 * then. The helper's back button closes the form and runs OnDestroy at once, without walking page
 * history.
 */
package com.quarador.oa.phone.plugins.home.useGuide;

import android.content.Context;
import android.view.View;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.oa.phone.plugins.home.trafficNotice.WebViewHelper;

public class UseGuideView extends LFView
{
    private Context context;
    private View view;
    private WebViewHelper helper;

    public static final String USE_GUIDE = "http://127.0.0.1:18080/s/K33DL95S";

    public UseGuideView(Context context)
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
        // Without a context nothing is built, and view and helper stay null.
        if (context != null)
        {
            String title = context.getResources().getString(R.string.use_guide);
            helper = new WebViewHelper(context, title, new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    closeForm();
                    OnDestroy();
                }
            });
            if (helper != null)
            {
                view = helper.getView();
                helper.loadUrl(USE_GUIDE);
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
        // The parent's teardown runs first, then the WebView is destroyed, and view is nulled last
        // so getView returns null afterwards.
        super.OnDestroy();

        if (helper != null)
        {
            helper.closeView();
        }
        helper = null;
        view = null;
    }
}
