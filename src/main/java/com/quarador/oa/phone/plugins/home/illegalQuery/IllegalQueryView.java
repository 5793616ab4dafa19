/*
 * Shows a titleless form whose whole content is a WebViewHelper page loading the fixed
 * ILLEGAL_QUERY address. The constructor only stores the context. init builds the helper, adopts
 * its inflated layout as the form's view and starts the load, so getView returns null until init
 * has run. The helper's back button closes the form and runs OnDestroy at once, without stepping
 * back through page history.
 */
package com.quarador.oa.phone.plugins.home.illegalQuery;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.oa.phone.plugins.home.trafficNotice.WebViewHelper;

public class IllegalQueryView extends LFView
{
    private Context context;
    private View view;
    private WebViewHelper helper;

    public static final String ILLEGAL_QUERY = "http://127.0.0.1:18080/weifachaxun/wfcxnew.htm";

    public IllegalQueryView(Context context)
    {
        super(context);

        this.context = null;
        this.view = null;

        this.context = context;
    }

    @Override
    public FormParameter getFormParameter()
    {
        // The title bar is turned off because the helper's layout carries its own title text and
        // back button.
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
        // Without a context nothing is built, and both view and helper stay null.
        if (context != null)
        {
            String title = context.getResources().getString(R.string.illegal_query);
            helper = new WebViewHelper(context, title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeForm();
                    OnDestroy();
                }
            });
            if (helper != null)
            {
                view = helper.getView();
                helper.loadUrl(ILLEGAL_QUERY);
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
        super.OnDestroy();

        // The keyboard is hidden while view still has its window token; view is cleared only after
        // that. A second OnDestroy (the window's, after the back button's) finds view null.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && view.getWindowToken() != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view = null;

        // closeView destroys the WebView, and nulling helper afterwards keeps a second OnDestroy
        // from touching the destroyed instance.
        if (helper != null)
        {
            helper.closeView();
        }
        helper = null;
    }
}
