/*
 * Inflates a shared web page layout with a title, back button, progress bar and WebView, and wraps
 * that WebView for the form views that use it. The constructor wires the caller's back-button
 * listener, sets the title and installs two clients: DealChromeClient drives the progress bar and
 * DealViewClient keeps each link inside the same WebView. Callers then call loadUrl, place getView
 * in their layout, use goBackView for history, and call closeView once at the end. After
 * closeView, loadUrl does nothing and goBackView returns false.
 */
package com.quarador.oa.phone.plugins.home.trafficNotice;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.czt.phone.quarador.R;

public class WebViewHelper
{
    private WebView mWebView;
    private View view;
    private ProgressBar progressBar;

    public WebViewHelper(Context context, String title, View.OnClickListener listener)
    {
        view = LayoutInflater.from(context).inflate(R.layout.common_webview, null);

        // If inflation yields null, mWebView and progressBar stay null, so loadUrl and goBackView
        // become no-ops.
        if(view  != null)
        {
            view.findViewById(com.chat.main.R.id.btn_back).setOnClickListener(listener);
            TextView titleTView = (TextView) view.findViewById(R.id.tv_title);
            titleTView.setText(title);
            progressBar = (ProgressBar) view.findViewById(R.id.webview_progress);
            mWebView = (WebView) view.findViewById(com.chat.main.R.id.webview);

            // Renders the WebView in software rather than through hardware acceleration.
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);
            mWebView.setWebChromeClient(new DealChromeClient());
            mWebView.setWebViewClient(new DealViewClient());
        }
    }

    public void loadUrl(String url)
    {
        if(mWebView != null)
        {
            mWebView.loadUrl(url);
        }
    }

    public View getView()
    {
        return view;
    }

    public void closeView()
    {
        if(mWebView != null)
        {
            // Child views are removed before destroy, and nulling the field afterwards makes later
            // loadUrl, goBackView and closeView calls skip the WebView.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView = null;
    }

    public boolean goBackView()
    {
        // True only when a back step was actually taken, which callers use to decide whether to
        // close the form.
        boolean rt = false;
        if(mWebView != null && mWebView.canGoBack())
        {
            mWebView.goBack();
            rt = true;
        }
        return rt;
    }

    private class DealChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // At 100 the bar is hidden; any lower value shows it again, so a new page reporting 40
            // makes it visible at 40.
            if(newProgress == 100)
            {
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                if (progressBar.getVisibility() == View.GONE) progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {

        }
    }

    private class DealViewClient extends WebViewClient
    {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend)
        {
            // Resends the form data whenever a page reloads a POST result, without asking the
            // user.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Each link is loaded in this same WebView, and returning true tells the WebView the
            // host has handled it, so the link is not passed to another app.
            if(mWebView != null)
            {
                mWebView.loadUrl(url);
            }
            return true;
        }
    }
}
