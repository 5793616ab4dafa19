/*
 * A form that shows the reminder screen and handles its three buttons. init inflates the layout
 * and wires the back button and both choice images to onClick. A choice makes a new case number,
 * sends it with the type through LSMsgCall and opens ObtainEvidenceView. Every click then closes
 * and destroys this form.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import java.util.UUID;

/**
 * 拍照前的安全提醒,并选择单车或多车事故。选定后新建案件编号(appcaseno),通知事故处理界面(4353)并进入拍照取证。
 */
public class RemindViewOne extends LFView implements View.OnClickListener {
	private Context context;
	private View view;
	private ImageButton btn_back;
	private ImageView iv_only;
	private ImageView iv_more;

	/**
	 * areaStr is accepted but not stored.
	 */
	public RemindViewOne(Context ctx, String areaStr) {
		super(ctx);
		this.context = ctx;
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
		// getView returns null until init has run.
		this.view = LayoutInflater.from(context).inflate(R.layout.take_photo_layout, null);
		((TextView) view.findViewById(R.id.tv_title)).setText("拍照取证");
		this.btn_back = (ImageButton) view.findViewById(com.chat.main.R.id.btn_back);
		this.iv_only = (ImageView) view.findViewById(R.id.iv_only);
		this.iv_more = (ImageView) view.findViewById(R.id.iv_more);
		btn_back.setOnClickListener(this);
		iv_only.setOnClickListener(this);
		iv_more.setOnClickListener(this);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_only || v.getId() == R.id.iv_more) {
			// A random UUID with its dashes removed, so 32 hex characters.
			String caseNo = UUID.randomUUID().toString().replaceAll("-", "");
			// "singletype" for the single-vehicle image, "moretype" for the multi-vehicle one; the
			// same case number goes to the next form.
			LSMsgCall(4353, v.getId() == R.id.iv_only ? "singletype" : "moretype", caseNo);
			showForm(new ObtainEvidenceView(context, v.getId(), caseNo));
		}
		// Runs for the back button too, so any click ends this form.
		closeForm();
		OnDestroy();
	}
}
