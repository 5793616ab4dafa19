/*
 * Shows the single-party accident details held in caseBean for review, and on confirm submits them
 * to kckpzcslrest/zdsubmitonlycaseinfo. The confirm click opens a progress dialog first; every
 * request callback closes it. A reply with restate "0" sends message 4360 with caseBean. This view
 * reacts to 4360 by closing and destroying itself, and the back button does the same. Any other
 * reply shows the returned redes text, and a failed request shows "提交失败".
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.util.PublicUtils;

import java.util.UUID;

public class SelfInfoConfirmView extends LFView implements View.OnClickListener, ILSMsgListener {

	private Context mContext = null;
	private View mView = null;
	private TextView title = null;
	private ImageButton back = null;
	/**
	 * Must hold the keys read by initData and insertSingleInfo, including caseNo and
	 * infoInsuranceCompanyC; it is read only and never changed.
	 */
	private EntityBean caseBean;
	private TextView rdc_name;
	private TextView rdc_number;
	private TextView rdc_insuranceCompany;
	private TextView rdc_phone_number;
	private TextView rdc_licenseNumber;
	private Button confirm_info_next;
	private BaseApplication mApplication;
	/**
	 * Set on each confirm click and closed by closeProcessDialog.
	 */
	private Dialog processDialog;

	public SelfInfoConfirmView(Context context, EntityBean caseBean) {
		super(context);
		mContext = context;
		this.caseBean = caseBean;
		mApplication = (BaseApplication) context.getApplicationContext();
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
		if (inflater != null) {
			mView = inflater.inflate(R.layout.responsibility_self_info_confirm, null);
		}
		if (mView != null) {
			title = (TextView) mView.findViewById(R.id.tv_title);
			back = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);
			rdc_name = (TextView) mView.findViewById(R.id.confirm_name);
			rdc_number = (TextView) mView.findViewById(R.id.confirm_number);
			rdc_insuranceCompany = (TextView) mView.findViewById(R.id.confirm_insuranceCompany);
			rdc_phone_number = (TextView) mView.findViewById(R.id.confirm_phone_number);
			rdc_licenseNumber = (TextView) mView.findViewById(R.id.confirm_licenseNumber);
			confirm_info_next = (Button) mView.findViewById(R.id.confirm_info_next);
			if (title != null) {
				title.setText(mContext.getResources().getText(R.string.selfInfoConfirm));
			}
			regEvent(true);
			initData();
		}
	}

	/**
	 * Copies five caseBean values into the labels as they are, with no formatting.
	 */
	private void initData() {
		rdc_name.setText(caseBean.getString("nameValue"));
		rdc_number.setText(caseBean.getString("infoLpnValue"));
		rdc_insuranceCompany.setText(caseBean.getString("infoInsuranceCompany"));
		rdc_phone_number.setText(caseBean.getString("phoneNumberValue"));
		rdc_licenseNumber.setText(caseBean.getString("infoLicenseNumberValue"));
	}

	/**
	 * Passing false detaches the click listeners only; the message listener stays registered.
	 */
	private void regEvent(boolean flag) {
		if (back != null) {
			back.setOnClickListener(flag ? this : null);
		}
		if (confirm_info_next != null) {
			confirm_info_next.setOnClickListener(flag ? this : null);
		}
		if (flag) {
			this.addILSMsgListener(this);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so both onSuccess and onFinished
	 * can call it.
	 */
	public void closeProcessDialog() {
		if (processDialog != null) {
			if (processDialog.isShowing()) {
				processDialog.dismiss();
			}
		}
	}

	/**
	 * Merges case fields, the application's location and area id, and the current time into the
	 * request bean from getKckpRequestBean. It then adds a one-car casecarlist for the submitting
	 * party with dutytype "0".
	 */
	private void insertSingleInfo() {
		EntityBean bean = mApplication.getKckpRequestBean();
		bean.set("appcaseno", caseBean.getString("caseNo"));
		bean.set("casecarno", caseBean.getString("infoLpnValue"));
		bean.set("casetelephoe", caseBean.getString("phoneNumberValue"));
		bean.set("caselon", mApplication.getLongitude());
		bean.set("caselat", mApplication.getLatitude());
		bean.set("caseaddress", mApplication.getAddress());
		// A fresh random id is made on every call, so each confirm tap sends a new fastsingleno.
		String uuid = UUID.randomUUID().toString();
		bean.set("fastsingleno", uuid);
		bean.set("sibmitdate", PublicUtils.getNowTime());
		bean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC"));
		bean.set("areaid", mApplication.getAreaid());
		EntityBean bfBean = new EntityBean();
		bfBean.set("casecarno", caseBean.getString("infoLpnValue"));
		bfBean.set("dutytype", "0");
		bfBean.set("inscomname", caseBean.getString("infoInsuranceCompany"));
		bfBean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC"));
		bfBean.set("carownname", caseBean.getString("nameValue"));
		bfBean.set("carownphone", caseBean.getString("phoneNumberValue"));
		bfBean.set("driverno", caseBean.getString("infoLicenseNumberValue"));
		EntityBean[] casecarlist = new EntityBean[] { bfBean };
		bean.set("casecarlist", casecarlist);
		LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(), "kckpzcslrest/zdsubmitonlycaseinfo", bean, new LoadDataManager.OnRequestCallListener() {
			@Override
			public void onSuccess(String key, String service, Object result) {
				closeProcessDialog();

				EntityBean bean = (EntityBean) result;
				String restate = bean.getString("restate");
				String redes = bean.getString("redes");
				// Success here is restate "0", unlike the "1" expected from the car list service.
				if ("0".equals(restate)) {
					UiUtil.showToast(mContext, "数据提交成功");
					LSMsgCall(4360, caseBean);
					LSMsgCall(4360, caseBean);
				} else {
					UiUtil.showToast(mContext, redes);
				}
			}

			@Override
			public void onFinished(String key, String service) {
				closeProcessDialog();
			}

			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
				closeProcessDialog();
				UiUtil.showToast(mContext, "提交失败");
			}
		});
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mContext = null;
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
		case R.id.confirm_info_next:
			// The dialog is created before the request so that every callback has a dialog to
			// close.
			processDialog = UiUtil.showProcessDialog(getContext(), "提交数据中...");
			insertSingleInfo();
			break;
		}
	}

	@Override
	public Object onLSMsg(int code, Object... args) {
		// Code 4360 is also the code this view sends after a successful submit.
		switch (code) {
		case 4360:
			closeForm();
			OnDestroy();
			break;
		}
		return null;
	}
}
