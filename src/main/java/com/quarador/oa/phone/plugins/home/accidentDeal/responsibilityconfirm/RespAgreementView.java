/*
 * Shows a web page from the given URL inside an inflated layout that has a back button and a
 * confirm button. init inflates the layout, loads the URL, keeps followed links inside the same
 * WebView and registers listeners through regEvent. Unless a load error was reported, confirm
 * opens a tip dialog whose button posts message 4358 with the case bean. onLSMsg closes and tears
 * down the form when that code arrives, as the back button also does.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.util.UiUtil;

public class RespAgreementView extends LFView implements View.OnClickListener , ILSMsgListener {
	private Context mContext = null;
	private View mView = null;
	private TextView title = null;
	private ImageButton back = null;
	private Button webviewConfirm = null;
	private EntityBean caseBean;
	
	private String webUrl = "";
	private WebView webView;
	/**
	 * Only stores its arguments; no view exists until init runs, so getView returns null before
	 * then.
	 */
	public RespAgreementView(Context c, String webUrl, EntityBean caseBean) {
		super(c);
		mContext = c;
		this.webUrl = webUrl;
		this.caseBean = caseBean;
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		LayoutInflater inflater = null;
		if (mContext != null) {
			inflater = LayoutInflater.from(mContext);
		}
		// With a null context no inflater is made, mView stays null, and none of the views below
		// are bound or given listeners.
		if (inflater != null)
			mView = inflater.inflate(R.layout.responsibility_agreement, null);
		if (mView != null) {
			title = (TextView) mView.findViewById(R.id.tv_title);
			if (title != null) {
				title.setText(mContext.getResources().getText(R.string.agreement));
			}
			back = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);
			webviewConfirm = (Button) mView.findViewById(R.id.webviewConfirm);
			
			webView = (WebView) mView.findViewById(R.id.webView);
			webView.loadUrl(webUrl);;
            
			// Returning true after loading the URL into the same view keeps every followed link
			// inside this WebView.
			webView.setWebViewClient(new WebViewClient() {  
	                 @Override  
	                 public boolean shouldOverrideUrlLoading(WebView view, String url){  
	                     view.loadUrl(url);  
	                       
	                     return true;  
	                 }  
	                   
	                 @Override  
	                 public void onPageFinished(WebView view, String url){  
	                 }  
					@Override
					public void onReceivedError(WebView view,
							int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						// After an error the confirm button does nothing, because this class never
						// sets the flag back to true.
						isLoadSuccess = false;
						UiUtil.showToast(mContext, "加载页面失败,请稍后再试");
					}
	             });
			
			regEvent(true);
		}
	}

	/**
	 * Passing true makes this view the click listener and adds it as a message listener; false
	 * only clears the click listeners.
	 */
	private void regEvent(boolean flag) {
		if (back != null)
			back.setOnClickListener(flag ? this : null);
		if (webviewConfirm != null)
			webviewConfirm.setOnClickListener(flag ? this : null);
		if (flag) {
			addILSMsgListener(this);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}
	
	private boolean isLoadSuccess = true;
	private void finishResp(){
		
		// The dialog's button broadcasts code 4358 with the case bean, which onLSMsg below answers
		// by closing this form.
		UiUtil.showDialogTips(getContext(), true, getContext().getString(R.string.dialog_content_ikonw), "", "我知道了", null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LSMsgCall(4358, caseBean);
				LSMsgCall(4358, caseBean);
			}
		});
	}

	@Override
	public void OnDestroy() {
		// Only the view, title and back references are dropped; webView and webviewConfirm keep
		// theirs.
		mView = null;
		title = null;
		back = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.chat.main.R.id.btn_back:
			closeForm();
			OnDestroy();
			break;
		case R.id.webviewConfirm:
			if(isLoadSuccess){
				finishResp();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public Object onLSMsg(int code, Object... arg1) {
		switch (code) {
		case 4358:
			closeForm();
			OnDestroy();
			break;

		default:
			break;
		}
		return null;
	}

}
