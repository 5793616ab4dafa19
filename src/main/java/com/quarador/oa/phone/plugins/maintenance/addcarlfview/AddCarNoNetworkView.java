/*
 * Shows a static no-network screen whose title-bar menu button is its only active control.
 * Pressing it sends message 4372 on both the LS and LF channels and then closes the form; getView
 * returns null until init has run.
 */
package com.quarador.oa.phone.plugins.maintenance.addcarlfview;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chat.main.R;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

public class AddCarNoNetworkView extends LFView implements View.OnClickListener{

	View view = null;
	Context context = null;
	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	
	public AddCarNoNetworkView(Context c) {
		super(c);
		context = c;
	}
	public FormParameter getFormParameter(){
		return null;	
	}
	
	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		setShowtitle(false);// 底层lfview部分标题的初始化加载(不需要的话传false--全屏)
		initUI();
		initDate();
		regEvent(true);
		
	}
	
	private void initDate() {
		
		
	}
	
	private void initUI(){
		view = View.inflate(context,R.layout.addcar_nonetwork_layout, null);
		titleview = view.findViewById(R.id.addcarlfview_title);
		tv_title = (TextView) titleview.findViewById(com.czt.phone.quarador.R.id.tv_title);
		btn_menu = (ImageButton) titleview.findViewById(R.id.btn_menu);
		
	}
	
	/**
	 * Only the menu button gets a listener, so onClick handles every click it receives without
	 * checking the view id.
	 */
	private void regEvent(boolean b){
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
		// AddCarLFView's handlers close that form on 4372 from either channel.
		LSMsgCall(4372);
		LFMsgCall(4372);
		closeForm();
	}
	

}
