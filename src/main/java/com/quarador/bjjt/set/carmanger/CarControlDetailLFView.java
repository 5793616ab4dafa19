/*
 * Displays one vehicle's stored details and lets the user delete the vehicle. setData must be
 * called before init, because initData copies the record into the text views only during init, and
 * a null record leaves them with their layout text. Tapping delete opens a confirmation dialog
 * whose second listener posts the record id, user flag and token to the delete service. On a
 * restate of "1" the form sends 4370 to local listeners, which AddCarLFView treats as a close
 * signal, and then closes itself.
 */
package com.quarador.bjjt.set.carmanger;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.set.AppsearchCarListData;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

/**
 * 车辆明细信息
 */
public class CarControlDetailLFView extends LFView implements View.OnClickListener {
	private View view = null;
	private Context context = null;
	
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	
	private EntityBean bean = null;
	/**
	 * Record supplied by setData. Its fields fill the view, and its id identifies the vehicle in
	 * the delete request.
	 */
	private AppsearchCarListData.AppsearchCarListChildData data = null;

	private TextView carNo = null;
	private TextView brandType = null;
	private TextView carType = null;
	private TextView userType = null;
	private TextView identificatioNnum = null;
	private TextView engineNumber = null;
	private TextView registerDate = null;
	private TextView certificateDate = null;
	private TextView transportNum = null;
	private ImageView carPhoto = null;
	private Button btnDelCar = null;
	private Dialog processDialog;//删除
	private BaseApplication mApplication;
	
	public CarControlDetailLFView(Context context) {
		super(context);
		this.context = context;
		mApplication = (BaseApplication) context.getApplicationContext();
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
		initData();
		regEvent(true);
	}

	private void initUI() {
		view = View.inflate(context, R.layout.setview_carlist_detail, null);
		// Widgets are looked up only when inflation returned a view, and regEvent checks each
		// button for null for the same reason.
		if(view!=null){
			carPhoto = (ImageView) view.findViewById(R.id.carPhoto);
			carNo = (TextView) view.findViewById(R.id.carNo);
			brandType = (TextView) view.findViewById(R.id.brandType);
			carType = (TextView) view.findViewById(R.id.carType);
			userType = (TextView) view.findViewById(R.id.userType);
			identificatioNnum = (TextView) view.findViewById(R.id.identificatioNnum);
			engineNumber = (TextView) view.findViewById(R.id.engineNumber);
			registerDate = (TextView) view.findViewById(R.id.registerDate);
			certificateDate = (TextView) view.findViewById(R.id.certificateDate);
			transportNum = (TextView) view.findViewById(R.id.transportNum);
			btnDelCar = (Button) view.findViewById(R.id.btnDelCar);
			btn_menu = (ImageButton) view.findViewById(R.id.btn_menu);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
		}
	}

	private void initData() {
		tv_title.setText("车辆管理");
		if(data!=null){
			carNo.setText(data.carno);
			brandType.setText(data.brandtype);
			carType.setText(data.cartype);
			userType.setText(data.usertype);
			identificatioNnum.setText(data.identificationnum);
			engineNumber.setText(data.enginenumber);
			registerDate.setText(data.registerdate);
			certificateDate.setText(data.certificatedate);
			transportNum.setText(data.transportnum);
		}
	}

	private void regEvent(boolean b) {
		if(btn_menu!=null){
			btn_menu.setOnClickListener(b?this:null);
		}		
		if(btnDelCar!=null){
			btnDelCar.setOnClickListener(b?this:null);
		}		
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_menu) {
			this.closeForm();
		}
		
		// The first listener passed to the dialog does nothing; only the second one starts the
		// deletion.
		if (v.getId() == R.id.btnDelCar) {
			//弹出对话框
			UiUtil.showDialog(getContext(), "确定删除这辆车吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//请求服务器删除指定的车辆
					delCarFromServer();
				}
			});
		}
	}
	
	/**
	 *删除这条信息,需要通过网络发送给服务器
	 */
	private void delCarFromServer(){
		// The token and user flag are read at delete time rather than cached, so the current login
		// is used.
		String token = mApplication.getToken();
		String userflag = mApplication.getLoginInfo().getBean("userinfo").getString("userflag");
		
		bean = new EntityBean();
		bean.set("userflag", userflag);
		bean.set("token", token);
		// data must have been set through setData, since its id is read here.
		bean.set("id", data.id);
		//弹出进度条
		processDialog = UiUtil.showProcessDialog(getContext(), "删除中...");
		
		String weburl = mApplication.getBaseServerUrl();
		LoadDataManager.getInstance().callService(null, weburl, "appbase/appdeletecar", bean, new LoadDataManager.OnRequestCallListener() {
			@Override
			public void onSuccess(String key, String service, Object result) {
				if (processDialog != null && processDialog.isShowing()) {
					processDialog.dismiss();
				}
				
				//服务器返回信息
				String json = StringUtils.Changetojsonstring((EntityBean) result);
				LogUtils.sf("删除车辆:" + json);

				if (result != null) {
					EntityBean resultBean = (EntityBean) result;
					if (resultBean != null) {
						String restate = resultBean.getString("restate");
						//服务器返回信息
						String redes=resultBean.getString("redes");	
						// The server's redes text is shown whatever the restate value; only "1"
						// also notifies listeners and closes the form.
						UiUtil.showToast(CarControlDetailLFView.this.context, redes);
						
						if ("1".equals(restate)) {
							//请求发现变化了,通知外界了.
							CarControlDetailLFView.this.LSMsgCall(4370);
							//关闭自己所在的界面.
							CarControlDetailLFView.this.closeForm();
						}
					}
				} else {
					UiUtil.showToast(getContext(), "删除失败");
				}
			}

			@Override
			public void onFinished(String key, String service) {
				// Dismissing here as well is harmless, because the isShowing check skips a dialog
				// that onSuccess already closed.
				if (processDialog != null && processDialog.isShowing()) {
					processDialog.dismiss();
				}
			}

			// On error the dialog is dismissed and a failure message is shown.
			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
				if (processDialog != null && processDialog.isShowing()) {
					processDialog.dismiss();
				}
				UiUtil.showToast(getContext(), "删除失败");
			}
		});
	}

	/* 接收外部的信息 */
	public void setData(AppsearchCarListData.AppsearchCarListChildData data) {
		// Only stores the record; initData and delCarFromServer read it later.
		this.data = data;
	}

}
