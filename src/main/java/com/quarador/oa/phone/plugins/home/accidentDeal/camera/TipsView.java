/*
 * A one-screen notice: init inflates the layout and sends both of its buttons to onClick, which
 * closes and destroys the form. getView is null before init.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

/**
 * 拍照取证完成后的提示:撤离现场,再进行责任认定。
 */
public class TipsView extends LFView implements View.OnClickListener {
	private Context context;
	private View view;
	private String areaStr;

	public TipsView(Context ctx) {
		super(ctx);
		this.context = ctx;
	}

	/**
	 * Only stored; nothing in this class reads it.
	 */
	public void setAreaStr(String areaStr) {
		this.areaStr = areaStr;
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public void init() {
		setShowtitle(false);
		this.view = LayoutInflater.from(context).inflate(R.layout.responsibility_tips, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("温馨提示");
		view.findViewById(com.chat.main.R.id.btn_back).setOnClickListener(this);
		view.findViewById(R.id.tips_ikonw).setOnClickListener(this);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public void onClick(View v) {
		// Back and 我知道 alike lead here, so either one dismisses the notice.
		closeForm();
		OnDestroy();
	}
}
