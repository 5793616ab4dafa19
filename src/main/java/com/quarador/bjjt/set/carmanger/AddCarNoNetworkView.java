/*
 * Shows a screen with only a title bar. Tapping its menu button broadcasts code 4372 on both
 * message channels and then closes this screen; AddCarLFView closes on 4372 from either channel,
 * so an open add-vehicle form closes as well.
 */
package com.quarador.bjjt.set.carmanger;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.bjjt_lib.R;

public class AddCarNoNetworkView extends LFView implements View.OnClickListener  {
	
	View view = null;
	Context context = null;
	
	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	
	
	public AddCarNoNetworkView(Context c) {
		super(c);
		this.context = c;
		
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		setShowtitle(false);
		initUI();
		initDate();
		regEvent(true);
	}
	
	private void initDate() {
		
	}

	private void initUI(){
		view = View.inflate(context, R.layout.addcar_nonetwork_layout, null);
		titleview = view.findViewById(R.id.addcarlfview_title);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		btn_menu = (ImageButton) titleview.findViewById(R.id.btn_menu);
	}
	
	private void regEvent(boolean b) {
		btn_menu.setOnClickListener(b?this:null);
		
	}
	@Override
	public void refresh() {
		
	}

	@Override
	public void refreshByTime() {
		
	}
	@Override
	public void OnDestroy() {
		super.OnDestroy();
	}

	@Override
	public void onClick(View v) {
		
		//当点击的时候,通知所有监听者,关闭,加车,界面
		LSMsgCall(4372);
		LFMsgCall(4372);
		//再将自己关闭
		closeForm();
	}

}
