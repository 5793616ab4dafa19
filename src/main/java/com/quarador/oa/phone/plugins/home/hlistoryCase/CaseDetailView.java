/*
 * Shows one historical case's summary and serves as the hub to its sub-pages. init fills in type,
 * time and place from the case item bean and registers this object as the click listener for the
 * back button and six entries. onClick then opens a car list, images, handling page, insurance
 * report or communication record form, built from the detail bean or the item bean. When the
 * needed data is empty, it shows a toast or dialog instead. The pay entry first queries the server
 * in loadPayMsg behind a progress dialog and hands the answer to showPayForm.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

public class CaseDetailView extends LFView implements OnClickListener{
	private Context mContext;
	private View view;
	/**
	 * caseBean is the case item, holding type, date, place, own car number, report phone and
	 * appcaseno. infoBean is the case detail, holding the car list, image list, handling URL and
	 * chat URL.
	 */
	private EntityBean caseBean, infoBean;
	private ImageButton mBackBtn;
	private TextView mCarsTView, mVideosTView, mDealTView, 
			mPayTView, mReportTView, mCommTView;
	/**
	 * Progress dialog for the running pay query, kept so that each callback can dismiss it through
	 * closeProcessDialog.
	 */
	private Dialog processDialog;
	
	public CaseDetailView(Context context, EntityBean jsonBean, EntityBean item) {
		super(context);
		this.mContext = context;
		caseBean = item;
		infoBean = jsonBean;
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
		if (mContext != null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.historycase_detail, null);
			if (view != null) {
				mBackBtn = (ImageButton) view.findViewById(com.chat.main.R.id.btn_back);
				TextView titleTView = (TextView) view.findViewById(R.id.tv_title);
				TextView mTypeTView = (TextView) view.findViewById(R.id.casedetail_type);
				TextView mTimeTView = (TextView) view.findViewById(R.id.casedetail_time);
				TextView mAddTView = (TextView) view.findViewById(R.id.casedetail_add);
				mCarsTView = (TextView) view.findViewById(R.id.casedetail_cars);
				mVideosTView = (TextView) view.findViewById(R.id.casedetail_videos);
				mDealTView = (TextView) view.findViewById(R.id.casedetail_dealinfo);
				mPayTView = (TextView) view.findViewById(R.id.casedetail_payinfo);
				mReportTView = (TextView) view.findViewById(R.id.casedetail_reportinfo);
				mCommTView = (TextView) view.findViewById(R.id.casedetail_communicaterecord);
				
				titleTView.setText(mContext.getResources().getString(R.string.case_detail));
				
				// getCaseType maps 1 to the two-car label, 2 to the multi-car label, and any other
				// value to the single-car label.
				String type = getCaseType(caseBean.getInt("casetype"));
				mTypeTView.setText("事故类型：" + type);
				String time = caseBean.getString("casedate");
				// Drops a trailing .0 fraction, so 10:05:00.0 shows as 10:05:00; other endings are
				// shown unchanged.
				if (time.endsWith(".0")) {
					time = time.substring(0, time.length() - 2);
				}
				mTimeTView.setText("出险时间：" + time);
				mAddTView.setText(caseBean.getString("accidentplace"));
				
				registEvent(true);
			}
		}
	}

	@Override
	public void refresh() {

	}

	/**
	 * Passing false would detach the same seven listeners; init is the only caller shown, and it
	 * passes true.
	 */
	private void registEvent(boolean state){
		mBackBtn.setOnClickListener(state ? this : null);
		mCarsTView.setOnClickListener(state ? this : null);
		mVideosTView.setOnClickListener(state ? this : null);
		mDealTView.setOnClickListener(state ? this : null);
		mPayTView.setOnClickListener(state ? this : null);
		mReportTView.setOnClickListener(state ? this : null);
		mCommTView.setOnClickListener(state ? this : null);
	}
	/**
	 * 关闭处理框
	 */
	public void closeProcessDialog(){
		// Checks isShowing, so repeated calls, such as onSuccess followed by onFinished, dismiss
		// the dialog only once.
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}
	
	private String getCaseType(int type){
		String result;
		switch (type) {
		case 1:
			result = "双车";
			break;
		case 2:
			result = "多车";
			break;
		default:
			result = "单车";
			break;
		}
		return result;
	}
	
	@Override
	public void OnDestroy() {
		view = null;
		super.OnDestroy();
	}

	@Override
	public void refreshByTime() {
		
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches on the clicked view's id. Each branch that finds data opens a new form with
		// showForm; otherwise it tells the user nothing is available.
		int id = arg0.getId();
		switch (id) {
		case com.chat.main.R.id.btn_back:
			closeForm();
			OnDestroy();
			break;
		case R.id.casedetail_cars:{
			EntityBean[] beans = infoBean.getBeans("casecarlist");
			if (beans == null || beans.length == 0) {
				UiUtil.showToast(mContext, "暂无车辆消息!");
			}else {
				// The own car number comes from the item bean, while the car list comes from the
				// detail bean; CaseCarsView uses the number to put the own car first.
				String caseno = caseBean.getString("casecarno");
				CaseCarsView carsView = new CaseCarsView(mContext, beans, caseno);
				showForm(carsView);
			}
		}	break;
		case R.id.casedetail_videos:{
			EntityBean[] beans = infoBean.getBeans("accidentimagelist");
			if (beans == null || beans.length == 0) {
				UiUtil.showToast(mContext, "暂无事故影像!");
			}else {
				CaseVideosView videosView = new CaseVideosView(mContext, beans);
				showForm(videosView);
			}
		}	break;
		case R.id.casedetail_dealinfo:{
			String url = infoBean.getString("resbookimgurl");
			if (TextUtils.isEmpty(url)) {
				UiUtil.showToast(mContext, "暂无快处信息!");
			}else {
				CaseDealView dealView = new CaseDealView(mContext, url);
				showForm(dealView);
			}
			
		}	break;
		case R.id.casedetail_payinfo:
			loadPayMsg();
			break;
		case R.id.casedetail_reportinfo:{
			// This entry checks the item bean rather than the detail bean. When the value is
			// empty, it answers with a single-button dialog whose handler does nothing, instead of
			// a toast.
			String phoneStr = caseBean.getString("insreporttel");
			if (StringUtils.isEmpty(phoneStr)) {
				UiUtil.showSingleDialog(getContext(),
						"暂无保险报案信息", "确定",
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								
							}
						});
			}else {
				// The whole item bean is passed to the report form.
				CaseInsuranceReportView reportView = new CaseInsuranceReportView(mContext, caseBean);
				showForm(reportView);
			}
		}	break;
		case R.id.casedetail_communicaterecord:{
			String chatUrl = infoBean.getString("chaturl");
			if (TextUtils.isEmpty(chatUrl)) {
				UiUtil.showToast(mContext, "暂无沟通记录!");
			}else {
				CaseCommRecordView commRecordView = new CaseCommRecordView(mContext, chatUrl);
				showForm(commRecordView);
			}
		}	break;
		}
	}
	/**
	 * 显示CasePayView
	 */
	private void showPayForm(String payinfo){
		// A null or empty payinfo shows a toast instead of opening a form.
		if (TextUtils.isEmpty(payinfo)) {
			UiUtil.showToast(mContext, "暂无理赔信息");
		}else {
			CasePayView payView = new CasePayView(mContext, payinfo, null, null);
			showForm(payView);
		}
	}
	/**
	 * 根据appcaseno 获取理赔信息
	 */
	private void loadPayMsg(){
		BaseApplication mApplication = (BaseApplication) mContext.getApplicationContext();
		EntityBean ent = new EntityBean();
        // Request body: the case's appcaseno, msgtype 3, and the user name and password held by
        // BaseApplication.
        ent.put("appcaseno", caseBean.getString("appcaseno"));
        ent.put("msgtype", "3");
        ent.put("username", mApplication.getKckpName());
        ent.put("password", mApplication.getKckpPass());
        
        // Assigned before the call so that every callback can dismiss it.
        processDialog = UiUtil.showProcessDialog(getContext(), "获取数据中...");
        LoadDataManager.getInstance().callService(null, mApplication.getServerUrl(), "kckpzcslrest/zdsearchunreceivemsg", ent, new OnRequestCallListener() {
			@Override
			public void onSuccess(String key, String service, Object result) {
				closeProcessDialog();
				EntityBean resultjson=(EntityBean) result;
                String restate = resultjson.getString("restate");
                // Only a restate of "0" with data.msgdata present yields pay info. Any other reply
                // falls through to showPayForm(null), which shows the no-info toast.
                if("0".equals(restate)) {
                    EntityBean dataobj=resultjson.getBean("data");
                    if(dataobj!= null) {
                        EntityBean msgobj=dataobj.getBean("msgdata");
                        if(msgobj!=null) {
                        	showPayForm(msgobj.getString("insresult"));
                        	return;
                        }
                    }
                }
                showPayForm(null);
			}
			@Override
			public void onFinished(String key, String service) {
				closeProcessDialog();
			}
			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
				closeProcessDialog();
				// After closing the dialog, the exception's message is shown as a toast.
				UiUtil.showToast(mContext, ex.getMessage());
			}
		});
	}
}
