/*
 * Shows the insurance report screen, with a back button and two report buttons. The first report
 * button builds a case request and submits it to the server, and the other two buttons close the
 * form. Case data comes from a constructor or from setHistoryInfo. That call makes insuranceReport
 * send the stored bean as it is, instead of filling the application's request bean from the flat
 * per-party fields. A progress dialog opened by the click is closed by whichever request callback
 * runs, and a result of "0" sends code 4359 and closes the form.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.insurancereport;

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
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.util.PublicUtils;

public class MainView extends LFView implements View.OnClickListener
{
	private Context mContext = null;
	private View mView = null;
	private TextView title = null;
	private ImageButton back = null;
	private Button insurance_btn1 = null;
	private Button insurance_btn2 = null;
	/**
	 * Set only by setHistoryInfo; it chooses in insuranceReport between sending caseBean unchanged
	 * (true) and building a new request from its fields (false).
	 */
	private boolean isHistory = false;
	private EntityBean caseBean;
	private BaseApplication mApplication;
	/**
	 * Assigned in onClick just before insuranceReport runs; each of the three request callbacks
	 * dismisses it if it is still showing, so a second dismissal after onSuccess or onError does
	 * nothing.
	 */
	private Dialog processDialog;

	public MainView(Context c) {
		super(c);
		mContext = c;

		mApplication = (BaseApplication) c.getApplicationContext();
	}
	
	

	/**
	 * Used for a new report: caseBean must carry the flat fields that insuranceReport reads, such
	 * as caseNo, type, caseType and the numbered per-party values.
	 */
	public MainView(Context c, EntityBean caseBean) {
		super(c);
		mContext = c;
		this.caseBean = caseBean;

		mApplication = (BaseApplication) c.getApplicationContext();
	}



	/**
	 * 获取表单参数
	 */
	@Override
	public FormParameter getFormParameter()
	{
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	/**
	 * 获取view
	 */
	@Override
	public View getView()
	{
		return mView;
	}

	/**
	 * 初始化
	 */
	@SuppressWarnings("unused")
	@Override
	public void init()
	{
		// Each step is skipped when the one before produced null, so with no context mView stays
		// null, no widget is looked up and no listener is set.
		LayoutInflater inflater = null;
		if (mContext != null)
		{
			inflater = LayoutInflater.from(mContext);
		}

		if (inflater != null)
		{
			mView = inflater.inflate(R.layout.insurance_report_main, null);
		}

		if (mView != null)
		{
			title = (TextView) mView.findViewById(R.id.tv_title);
			if (title != null)
			{
				title.setText(mContext.getResources().getText(R.string.insuranceTitle));
			}
			back = (ImageButton) mView.findViewById(com.chat.main.R.id.btn_back);
			insurance_btn1 = (Button) mView.findViewById(R.id.insurance_btn1);
			insurance_btn2 = (Button) mView.findViewById(R.id.insurance_btn2);

			regEvent(true);
		}
	}

	/** 注册或取消事件 */
	private void regEvent(boolean flag)
	{
		if (back != null)
		{
			back.setOnClickListener(flag ? this : null);
		}
		if (insurance_btn1 != null)
		{
			insurance_btn1.setOnClickListener(flag ? this : null);
		}
		if (insurance_btn2 != null)
		{
			insurance_btn2.setOnClickListener(flag ? this : null);
		}
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void refreshByTime()
	{
	}

	/**
	 * 页面销毁回调函数
	 */
	@Override
	public void OnDestroy()
	{
		// Only these three references are dropped; the two report buttons keep their listener.
		mView = null;
		title = null;
		back = null;
	}

	/**
	 * 保险报案
	 */
	private void insuranceReport()
	{
		EntityBean bean = null;
		if (!isHistory)
		{
			// The case number, plate, phone, current position, time, insurer and area are written
			// straight into the bean returned by the application.
			bean = mApplication.getKckpRequestBean();// 公共部分
			int type = caseBean.getInt("type");
			String caseType = caseBean.getString("caseType");
			bean.set("appcaseno", caseBean.getString("caseNo"));// 报案号
			bean.set("casecarno", caseBean.getString("infoLpnValue"));
			bean.set("casetelephone", caseBean.getString("phoneNumberValue"));
			bean.set("caselon", mApplication.getLongitude());
			bean.set("caselat", mApplication.getLatitude());
			bean.set("caseaddress", mApplication.getAddress());
			bean.set("casedate", PublicUtils.getNowTime());
			bean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC"));// 保险公司
			bean.set("reportway", "0");// 接报模式
			bean.set("areaid", mApplication.getAreaid());// 地区编码

			// Stays null when caseType matches none of the three branches below, and casecarlist
			// is then set to null.
			EntityBean[] casecarlist = null;

			// The first party always comes from the unnumbered fields; the second and third use
			// the fields ending in 2 and 3.
			EntityBean bfBean = new EntityBean();// 甲方，单车，多车，多人
			bfBean.set("casecarno", caseBean.getString("infoLpnValue"));
			bfBean.set("dutytype", caseBean.getString("respType"));
			bfBean.set("inscomname", caseBean.getString("infoInsuranceCompany"));
			bfBean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC"));
			bfBean.set("carownname", caseBean.getString("nameValue"));
			bfBean.set("carownphone", caseBean.getString("phoneNumberValue"));
			bfBean.set("driverno", caseBean.getString("infoLicenseNumberValue"));
			bfBean.set("signimgurl", caseBean.getString("bitmapUrl1"));
			bfBean.set("signdate", caseBean.getString("time1"));

			EntityBean dfBean = new EntityBean();// 乙方，只有多车，多人
			dfBean.set("casecarno", caseBean.getString("infoLpnValue2"));
			dfBean.set("dutytype", caseBean.getString("respType2"));
			dfBean.set("inscomname", caseBean.getString("infoInsuranceCompany2"));
			dfBean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC2"));
			dfBean.set("carownname", caseBean.getString("nameValue2"));
			dfBean.set("carownphone", caseBean.getString("phoneNumberValue2"));
			dfBean.set("driverno", caseBean.getString("infoLicenseNumberValue2"));
			dfBean.set("signimgurl", caseBean.getString("bitmapUrl2"));
			dfBean.set("signdate", caseBean.getString("time2"));

			// The party count follows type and caseType: type 2 with moretype gives three entries,
			// and type 1 with moretype gives two. Singletype gives one whatever the type, so type
			// 1 with singletype yields only bfBean.
			if (type == 2 && "moretype".equals(caseType))// 三方
			{
				EntityBean qtBean = new EntityBean();
				qtBean.set("casecarno", caseBean.getString("infoLpnValue3"));
				qtBean.set("dutytype", caseBean.getString("respType3"));
				qtBean.set("inscomname", caseBean.getString("infoInsuranceCompany3"));
				qtBean.set("inscomcode", caseBean.getString("infoInsuranceCompanyC3"));
				qtBean.set("carownname", caseBean.getString("nameValue3"));
				qtBean.set("carownphone", caseBean.getString("phoneNumberValue3"));
				qtBean.set("driverno", caseBean.getString("infoLicenseNumberValue3"));
				qtBean.set("signimgurl", caseBean.getString("bitmapUrl3"));
				qtBean.set("signdate", caseBean.getString("time3"));

				casecarlist = new EntityBean[]
				{ bfBean, dfBean, qtBean };
			}
			else if (type == 1 && "moretype".equals(caseType))// 二方
			{
				casecarlist = new EntityBean[]
				{ bfBean, dfBean };
			}
			else if ("singletype".equals(caseType))// 单方
			{
				casecarlist = new EntityBean[]
				{ bfBean };
			}
			bean.set("casecarlist", casecarlist);
		}
		else
		{
			// History data is sent as stored, with only casedate refreshed to the current time.
			bean = caseBean;
			bean.set("casedate", PublicUtils.getNowTime());
			caseBean.getBeans("casecarlist");
		}
		LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(), "kckpzcslrest/zdsubmitcaseinforinscompany", bean, new LoadDataManager.OnRequestCallListener()
		{

			@Override
			public void onSuccess(String key, String service, Object result)
			{
				if (processDialog != null && processDialog.isShowing())
				{
					processDialog.dismiss();
				}
				EntityBean bean = (EntityBean) result;
				String restate = bean.getString("restate");
				String redes = bean.getString("redes");
				// Any restate other than "0" shows the server's redes text and leaves the form
				// open, so the user can press the button again.
				if ("0".equals(restate))// 上传成功
				{
					UiUtil.showToast(mContext, "提交成功");
					LSMsgCall(4359);
					closeForm();
				}
				else
				{
					UiUtil.showToast(mContext, redes);
				}
			}

			@Override
			public void onFinished(String key, String service)
			{
				if (processDialog != null && processDialog.isShowing())
				{
					processDialog.dismiss();
				}

			}

			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback)
			{
				if (processDialog != null && processDialog.isShowing())
				{
					processDialog.dismiss();
				}
				UiUtil.showToast(mContext, "提交失败");
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Back and the second report button both close the form and then release the view
			// references.
			case com.chat.main.R.id.btn_back:
				closeForm();
				OnDestroy();
				break;
			case R.id.insurance_btn1:
				// The dialog is assigned before the request starts so that every callback can find
				// and dismiss it.
				processDialog = UiUtil.showProcessDialog(getContext(), "报案中，请稍后...");
				insuranceReport();
				break;
			case R.id.insurance_btn2:
				closeForm();
				OnDestroy();
				break;

			default:
				break;
		}
	}

	/**
	 * Marks the view as history even when the argument is null. In that case it returns false and
	 * keeps the earlier caseBean, which insuranceReport would then send as it is.
	 */
	public boolean setHistoryInfo(EntityBean historyCaseBean)
	{
		isHistory = true;// 来自历史信息
		if (null != historyCaseBean)
		{
			caseBean = historyCaseBean;
			return true;
		}
		return false;
	}

}
