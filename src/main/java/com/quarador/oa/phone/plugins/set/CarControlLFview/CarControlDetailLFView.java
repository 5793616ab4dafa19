/*
 * Shows the details of one car and lets the user close the screen or delete the car. setData only
 * stores the record, and init fills the text fields from it once, so setData must come before
 * init. Delete asks for confirmation, then shows a progress dialog and calls the
 * "appbase/appdeletecar" service with the user flag, token and car id. If the reply's restate is
 * "1", it sends message 4370 and closes the form.
 */
package com.quarador.oa.phone.plugins.set.CarControlLFview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.main.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.set.domain.AppsearchCarListData.AppsearchCarListChildData;

public class CarControlDetailLFView extends LFView implements OnClickListener {
	
	
	private View view = null;
	private Context context=null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	private EntityBean bean = null;
	private BaseApplication mApplication;
	
	
	private TextView carNo;
	private TextView brandType;
	private TextView carType;
	private TextView userType;
	private TextView identificatioNnum;
	private TextView engineNumber;
	private TextView registerDate;
	private TextView certificateDate;
	private TextView transportNum;
	private AppsearchCarListChildData data;
	private Button btnDelCar;
	private ImageView carPhoto;
	private Dialog processDialog;
	
	

	public CarControlDetailLFView(Context context) {
		super(context);
		this.context=context;
		mApplication=(BaseApplication) context.getApplicationContext();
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
	public void init()
	{
		this.setShowtitle(false);
		// Order matters: initUI creates the view fields that initData fills and that regEvent
		// attaches listeners to.
		initUI();
		initData();
		regEvent(true);
	}

	private void initUI() {
		// The child views are looked up only if inflation returned a view.
		view = View.inflate(context, R.layout.setview_carlist_detail, null);
		if(view!=null){
			carPhoto=(ImageView) view.findViewById(R.id.carPhoto);
			carNo=(TextView) view.findViewById(R.id.carNo);
			brandType=(TextView) view.findViewById(R.id.brandType);
			carType=(TextView) view.findViewById(R.id.carType);
			userType=(TextView) view.findViewById(R.id.userType);
			identificatioNnum=(TextView) view.findViewById(R.id.identificatioNnum);
			engineNumber=(TextView) view.findViewById(R.id.engineNumber);
			registerDate=(TextView) view.findViewById(R.id.registerDate);
			certificateDate=(TextView) view.findViewById(R.id.certificateDate);
			transportNum=(TextView) view.findViewById(R.id.transportNum);
			btnDelCar=(Button) view.findViewById(R.id.btnDelCar);
			btn_menu = (ImageButton) view.findViewById(R.id.btn_menu);
			// The title id comes from com.czt.phone.quarador.R, while the other ids come from
			// com.chat.main.R.
			tv_title = (TextView) view.findViewById(com.czt.phone.quarador.R.id.tv_title);
		}
	}

	private void initData() {
		tv_title.setText("车辆管理");
		// With no record set, the detail fields keep whatever the layout gives them and only the
		// title is set.
		if(data!=null)
		{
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

		
	/**
	 * A true argument makes this object the click listener of the back and delete buttons; a false
	 * argument removes the listeners.
	 */
	private void regEvent(boolean b) {
		if(btn_menu!=null)
		{
			btn_menu.setOnClickListener(b?this:null);
		}
		if(btnDelCar!=null)
		{
			btnDelCar.setOnClickListener(b?this:null);
		}
	}

	@Override
	public void refresh() 
	{
		
	}

	/**
	 * 设置车辆的详细信息
	 * @param childData
	 */
	public void setData(AppsearchCarListChildData childData) {
		// Only stores the record; the fields are filled later by initData during init.
		this.data=childData;
	}
	@Override
	public void refreshByTime() {
		
	}
	@Override
	public void onClick(View v) {
		// The click is matched by view id against the ids used in initUI.
		switch (v.getId()) {
		case R.id.btn_menu:
			closeForm();
			break;
		case R.id.btnDelCar:
			// Only the second listener given to UiUtil.showDialog starts the deletion; the first
			// one does nothing in its own body.
			UiUtil.showDialog(getContext(), "确定删除这辆车吗？", new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					delCarFromServer();
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * Dismisses only a dialog that exists and is showing, so it can be called from onSuccess,
	 * onFinished and onError in turn.
	 */
	public void closeProcessDialog() {
		if (processDialog!= null && processDialog.isShowing())
			processDialog.dismiss();
	}
	
	private void delCarFromServer() {
		// The request needs the app token, the "userflag" value from the login info's "userinfo"
		// bean, and the id of the car set through setData.
		String token = mApplication.getToken();
		String userflag = mApplication.getLoginInfo().getBean("userinfo").getString("userflag");
		bean = new EntityBean();
		bean.set("userflag", userflag);
		bean.set("token", token);
		bean.set("id", data.id);
		
		// The dialog is kept in processDialog so the request callbacks can close it.
		processDialog =
				UiUtil.showProcessDialog(getContext(),"删除中...");

		// Posts the bean to the "appbase/appdeletecar" path under the application's base server
		// URL, with null as the first argument, and reports back through the listener below.
		LoadDataManager.getInstance().callService(
				null,
				mApplication.getBaseServerUrl(),
				"appbase/appdeletecar",
				bean,
				new OnRequestCallListener() {

			@Override
			public void onSuccess(String key, String service, Object result) {
				closeProcessDialog();
				EntityBean resultBean = (EntityBean)result;
				String Changetojsonstring = StringUtils.Changetojsonstring(resultBean);
				LogUtils.sf("删除车辆:"+Changetojsonstring);
				// redes is shown as a toast whatever the outcome, and only a restate of "1" counts
				// as success and closes the screen.
				if (result != null) {
					EntityBean back = (EntityBean)result;

					if (back != null) {
						String restate = back.getString("restate");
						String redes = back.getString("redes");
						UiUtil.showToast(context, redes);
						if("1".equals(restate)){
			    			CarControlDetailLFView.this.LSMsgCall(4370);
			    			closeForm();
						}
					}
				} else {
					// A null result gets the same failure toast as onError.
					UiUtil.showToast(getContext(), "删除失败");
				}
			}
			
			@Override
			public void onFinished(String key, String service) {
				closeProcessDialog();
			}
			
			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
				closeProcessDialog();
				UiUtil.showToast(getContext(), "删除失败");
			}
			});
	}
}
