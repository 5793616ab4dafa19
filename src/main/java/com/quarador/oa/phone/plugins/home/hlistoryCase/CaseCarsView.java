/*
 * Shows the vehicles in a case as a stack of info cards, each inflated from one layout and filled
 * from an EntityBean. init inflates the page and wires the back button to close and destroy the
 * form. It then calls showViews, which orders the beans so the case's own car comes first.
 * showViews also gives each card a title kind (0 for the own car, 1 for the other car of a two-car
 * case, 2 for any further car), and getInfoView turns that kind into a title string. On each card,
 * the phone number and the phone icon start a call or open the dialer.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

public class CaseCarsView extends LFView{
	private Context context;
	private View view;
	private LinearLayout mainLayout;
	/**
	 * Car records for the case. This must not be null, because showViews reads its length
	 * directly.
	 */
	private EntityBean[] beans;
	/**
	 * Car number of the case's own car. showViews matches it against each bean's casecarno to
	 * decide which card comes first.
	 */
	private String caseCarno;
	
	public CaseCarsView(Context context, EntityBean[] beans, String selectCarno) {
		super(context);
		this.context = context;
		this.beans = beans;
		caseCarno = selectCarno;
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
		// Without a context nothing is inflated, and getView keeps returning null.
		if (context != null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.historycase_casecars, null);
			if (view != null) {
				View mBackBtn = view
						.findViewById(com.chat.main.R.id.btn_back);
				mBackBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// closeForm runs before OnDestroy, which clears view.
						closeForm();
						OnDestroy();
					}
				});
				TextView titleTView = (TextView) view
						.findViewById(R.id.tv_title);
				titleTView.setText(context.getResources().getString(
						R.string.case_cars));
				mainLayout = (LinearLayout) view
						.findViewById(R.id.casecars_layout);
				showViews();
			}
		}
	}

	@Override
	public void refresh() {
		
	}
	
	@Override
	public void OnDestroy() {
		view = null;
		super.OnDestroy();
	}

	@Override
	public void refreshByTime() {
		
	}
	/**
	 * 显示车辆信息
	 */
	private void showViews(){
		// With one car, it is shown as the own car whatever its casecarno is.
		if (beans.length == 1) {
			mainLayout.addView(getInfoView(beans[0], 0));
		}else if (beans.length == 2) {
			if (TextUtils.equals(caseCarno, beans[0].getString("casecarno"))) {
				mainLayout.addView(getInfoView(beans[0], 0));
				mainLayout.addView(getInfoView(beans[1], 1));
			}else {
				mainLayout.addView(getInfoView(beans[1], 0));
				mainLayout.addView(getInfoView(beans[0], 1));
			}
		}else {
			// the case's own car is placed before the other cars
			int index = mainLayout.getChildCount();
			// Inserting at the child count taken before the loop puts a matching car ahead of any
			// cars already appended, so beans [X, own, Y] end up as own, X, Y. If several beans
			// match, the later one lands first. An empty array adds nothing.
			for (int i = 0; i < beans.length; i++) {
				String carno = beans[i].getString("casecarno");
				if (TextUtils.equals(caseCarno, carno)) {
					mainLayout.addView(getInfoView(beans[i], 0), index);
				}else {
					mainLayout.addView(getInfoView(beans[i], 2));
				}
			}
		}
	}
	/**
	 * 获取车辆信息View
	 */
	private View getInfoView(EntityBean bean, int type){
		View view = LayoutInflater.from(context).inflate(R.layout.historycase_casecars_info, null);
		TextView titleTView = (TextView) view.findViewById(R.id.rb_title);
		TextView nameTView = (TextView) view.findViewById(R.id.rb_name);
		TextView carnoTView = (TextView) view.findViewById(R.id.rb_number);
		TextView insucomTView = (TextView) view.findViewById(R.id.rb_insuranceCompany);
		TextView phoneTView = (TextView) view.findViewById(R.id.rb_phone_number);
		TextView phoneImgTView = (TextView) view.findViewById(R.id.rb_phone_img);
		TextView licnumTView = (TextView) view.findViewById(R.id.rb_licenseNumber);
		// A type other than 0, 1 or 2 leaves the title as the layout sets it.
		switch (type) {
		case 0:
			titleTView.setText(context.getResources().getString(R.string.driverSideCarInfo));
			break;
		case 1:
			titleTView.setText(context.getResources().getString(R.string.theOtherDriverCarInfo));
			break;
		case 2:
			titleTView.setText(context.getResources().getString(R.string.otherDriverCarInfo));
			break;
		}
		
		nameTView.setText(bean.getString("carownname"));
		carnoTView.setText(bean.getString("casecarno"));
		insucomTView.setText(bean.getString("inscomname"));
		licnumTView.setText(bean.getString("driverno"));
		// Final so the click listener below can read it; the same string forms the tel: URI.
		final String tellStr = bean.getString("carownphone");
		phoneTView.setText(tellStr);
		
		// One listener serves both the number text and the phone icon. ACTION_CALL dials at once
		// instead of opening the dialer, and needs the CALL_PHONE permission; without it the dialer
		// is opened with the number instead.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("tel:"+ tellStr); 
                Intent intent = new Intent();
                boolean canCall = context.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED;
                intent.setAction(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL); 
                intent.setData(uri); 
                context.startActivity(intent);
			}
		};
		phoneTView.setOnClickListener(listener);
		phoneImgTView.setOnClickListener(listener);
		
		return view;
	}
}
