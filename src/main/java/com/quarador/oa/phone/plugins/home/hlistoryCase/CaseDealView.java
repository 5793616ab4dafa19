/*
 * Shows a case's handling page inside a WebViewHelper titled from a string resource, loading the
 * URL given at construction when init runs. Its back action closes the form, and OnDestroy then
 * closes the helper and clears both the helper and view, so getView returns null afterwards.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.oa.phone.plugins.home.trafficNotice.WebViewHelper;

public class CaseDealView extends LFView{
	private Context context = null;
	private View view = null;
	private WebViewHelper helper;
	/**
	 * Page address. CaseDetailView passes the case's resbookimgurl here only after checking it is
	 * non-empty.
	 */
	private String url;
	
	public CaseDealView(Context context, String url) {
		super(context);
		this.context = context;
		this.url = url;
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
			String title = context.getResources().getString(R.string.case_dealinfo);
			helper = new WebViewHelper(context, title, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeForm();
					OnDestroy();
				}
			});
			if (helper != null) {
				view = helper.getView();
				helper.loadUrl(url);
			}
		}
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		if (helper != null) {
			helper.closeView();
		}
		helper = null;
		view = null;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void refreshByTime() {
		
	}
}
