/*
 * Shows the logged-in user's cars as a paged list with pull-to-refresh, loaded from the server's
 * appbase/appsearchcarlist service. init builds the views, fills a shared request bean with user
 * flag, token, page number and page size, and registers listeners. refresh, pull-down and the two
 * handled messages reload page 1, and pull-up asks for the next page through a separate counter.
 * Both load paths pass the JSON reply to ParaAppsearchCarListData, which replaces or extends the
 * adapter's list and switches the pull mode on whether more pages remain. Tapping a row opens a
 * detail form, and the add button opens a car-adding form.
 */
package com.quarador.oa.phone.plugins.set.CarControlLFview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.main.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.ILoadingLayout;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.maintenance.Electronichealthlfview.ElectronichealthLFView;
import com.quarador.oa.phone.plugins.maintenance.addcarlfview.AddCarLFView;
import com.quarador.oa.phone.plugins.set.domain.AppsearchCarListData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 车辆管理
 * 
 */
public class CarControlLFView extends LFView implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, ILSMsgListener {

	/**
	 * Root view inflated by initUI and returned by getView. It stays null until init has run.
	 */
	private View view = null;
	private Context context = null;
	// titleview
	private View titleview = null;
	private TextView btn_addcar;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	private PullToRefreshListView prl_carcontrollfview;
	private ListView refreshableView;
	CarControlAdapter adapter;

	/** 是否加载更多 */
	private boolean IsloadMore = false;
	/**
	 * Single request bean shared by both load paths. Only its pagenum entry changes between
	 * requests, so the userflag, token and pagesize set in initData are reused each time.
	 */
	private EntityBean bean = null;
	private String areaid = null;
	/**
	 * Page sent by a reload. GetDataFromServer always sets it back to 1.
	 */
	private int pagenum = 1;
	/**
	 * Next page that a pull-up will request, kept apart from pagenum. A reload puts it back to 2.
	 */
	private int pullPagenum = 2;
	/**
	 * Sent as the string "10". ParaAppsearchCarListData compares the first page's size against the
	 * literal 10, so the two must agree.
	 */
	private int pagesize = 10;
	private String BaseUrl = null;

	private String token;
	private String userflag;
	private Gson gson;
	private AppsearchCarListData mAppsearchCarListData;
	/**
	 * Total record count from the server, kept as a string and parsed with Integer.valueOf only
	 * when rows are appended.
	 */
	private String count;
	private DisplayImageOptions options;
	/**
	 * Most recent loading dialog. Each request replaces it, so closeProcessDialog can only dismiss
	 * the one held now.
	 */
	private Dialog processDialog;

	private ArrayList<AppsearchCarListData.AppsearchCarListChildData> appsearchCarListChildListData;

	public CarControlLFView(Context context) {
		super(context);
		this.context = context;

	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * The order matters: initData uses the views that initUI looks up, and regEvent needs both the
	 * views and the listeners to exist.
	 */
	@Override
	public void init() {
		setShowtitle(false);
		initUI();
		initData();
		regEvent(true);
	}

	private void initUI() {
		view = View.inflate(context, R.layout.carcontrollfview_layout, null);
		titleview = view.findViewById(R.id.carcontrollfview_title);
		btn_addcar = (TextView) view.findViewById(R.id.bt_addcar);
		btn_menu = (ImageButton) titleview.findViewById(R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(com.czt.phone.quarador.R.id.tv_title);
		prl_carcontrollfview = (PullToRefreshListView) view.findViewById(R.id.prl_carcontrollfview);
	}

	private void initData() {
		gson = new Gson();
		tv_title.setText("车辆管理");
		btn_addcar.setVisibility(View.VISIBLE);
		initRefreshsetting();
		// Base URL, token and user flag are read once here and copied into the bean, so the
		// requests from this form keep using these values.
		BaseUrl = ((com.quarador.bjjt.BaseApplication) context.getApplicationContext()).getBaseServerUrl();
		token = ((com.quarador.bjjt.BaseApplication) context.getApplicationContext()).getToken();
		userflag = ((com.quarador.bjjt.BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
		bean = new EntityBean();
		bean.set("userflag", userflag);
		bean.set("token", token);
		bean.set("pagenum", pagenum + "");
		bean.set("pagesize", pagesize + "");
		/**
		 * 实例化对象，并且得到ListView
		 */
		refreshableView = prl_carcontrollfview.getRefreshableView();
		// The car icon stands in while loading, for an empty photo URI and on failure. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_car).showImageForEmptyUri(R.drawable.icon_car)
				.showImageOnFail(R.drawable.icon_car).cacheInMemory(true).cacheOnDisc(true).build();
	}

	private void initRefreshsetting() {
		// (true, false) addresses the pull-down header and (false, true) the pull-up footer, so
		// each gets its own labels.
		ILoadingLayout loadingLayoutProxyDOWN = prl_carcontrollfview.getLoadingLayoutProxy(true, false);
		loadingLayoutProxyDOWN.setPullLabel("下拉刷新");
		loadingLayoutProxyDOWN.setRefreshingLabel("正在刷新");
		loadingLayoutProxyDOWN.setReleaseLabel("放开刷新");

		ILoadingLayout loadingLayoutProxyUP = prl_carcontrollfview.getLoadingLayoutProxy(false, true);
		loadingLayoutProxyUP.setPullLabel("上拉刷新");
		loadingLayoutProxyUP.setRefreshingLabel("正在刷新");
		loadingLayoutProxyUP.setReleaseLabel("放开刷新");
	}

	/**
	 * Passing true attaches this form as the click, item-click and message listener. Passing false
	 * detaches the click listeners and the message listener.
	 */
	private void regEvent(boolean isRegister) {
		if (btn_menu != null) {
			btn_menu.setOnClickListener(isRegister ? this : null);
		}
		if (prl_carcontrollfview != null) {
			prl_carcontrollfview.setOnRefreshListener(this);
			prl_carcontrollfview.setOnItemClickListener(isRegister ? this : null);
		}

		if (btn_addcar != null) {
			btn_addcar.setOnClickListener(isRegister ? this : null);
		}
		if (isRegister) {
			addILSMsgListener(this);
		} else {
			removeILSMsgListener(this);
		}
	}

	/**
	 * Checks isShowing first, so the success, finished and error callbacks can each call it
	 * without trouble.
	 */
	public void closeProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	@Override
	public void refresh() {
		GetDataFromServer();
	}

	private void GetDataFromServer() {
		// Resets both counters before the request, so pull-up continues from page 2 after any
		// reload.
		pagenum = 1;
		// 重新从第一页加载后，上拉应从第二页继续
		pullPagenum = 2;
		bean.set("pagenum", pagenum + "");

		processDialog = UiUtil.showProcessDialog(this.getContext(), "正在加载...");
		// A success is parsed as a first page (loadmore false). An error shows a timeout toast.
		// Every path stops the refresh animation and closes the dialog.
		LoadDataManager.getInstance().callService(null, BaseUrl, "appbase/appsearchcarlist", bean, new LoadDataManager.OnRequestCallListener() {
			@Override
			public void onSuccess(String key, String service, Object result) {
				closeProcessDialog();
				String changetojsonstring = StringUtils.Changetojsonstring((EntityBean) result);
				EntityBean bean = (EntityBean) result;
				String redes = bean.getString("redes");// 返回结果
				String restate = bean.getString("restate");// 返回代码
				ParaAppsearchCarListData(changetojsonstring, false);
				prl_carcontrollfview.onRefreshComplete();

			}

			@Override
			public void onFinished(String key, String service) {
				prl_carcontrollfview.onRefreshComplete();
				closeProcessDialog();

			}

			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
				closeProcessDialog();
				prl_carcontrollfview.onRefreshComplete();
				UiUtil.showToast(context, "连接超时，请检查网络后重试");
			}
		});
	}

	private void GetDataFromServerPull() {
		// The counter advances as soon as the request is sent and steps back if it fails. After a
		// refresh, the first pull asks for page 2 and leaves pullPagenum at 3.
		bean.set("pagenum", pullPagenum + "");
		pullPagenum += 1;
		processDialog = UiUtil.showProcessDialog(this.getContext(), "正在加载...");
		// Same service and bean as a reload. Only the page number differs, and a success is parsed
		// with loadmore true.
		LoadDataManager.getInstance().callService(null, BaseUrl, "appbase/appsearchcarlist", bean, new LoadDataManager.OnRequestCallListener() {
			@Override
			public void onSuccess(String key, String service, Object result) {
				closeProcessDialog();
				String changetojsonstring = StringUtils.Changetojsonstring((EntityBean) result);
				
				LogUtils.sf("刷新车辆:" + changetojsonstring);
				ParaAppsearchCarListData(changetojsonstring, true);
				prl_carcontrollfview.onRefreshComplete();
			}

			@Override
			public void onFinished(String key, String service) {
				prl_carcontrollfview.onRefreshComplete();
				closeProcessDialog();

			}

			@Override
			public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
				closeProcessDialog();
				// Rolls back the early increment. Example: page 3 was sent and the counter moved
				// to 4; a failure sets it back to 3, so the next pull asks for page 3 again. No
				// toast is shown here.
				pullPagenum -= 1;
				prl_carcontrollfview.onRefreshComplete();
			}
		});
	}

	/**
	 * Opens the health form for the row's plate number. It skips positions outside the list and
	 * rows with an empty plate.
	 */
	private void onClickHealthBtn(View v, int position) {
		if (position < appsearchCarListChildListData.size()) {
			String carNo = appsearchCarListChildListData.get(position).carno;
			if (!StringUtils.isEmpty(carNo)) {
				//跳转健康格式前需要选择一个车牌
				ElectronichealthLFView el = new ElectronichealthLFView(getContext(), carNo);
				showForm(el);
			}
		}
	}

	/**
	 * 返回数据解析
	 * 
	 * @param changetojsonstring 
	 * @param loadmore
	 */
	protected void ParaAppsearchCarListData(String changetojsonstring, boolean loadmore) {
		// getString throws if restate or redes is absent. The catch below then leaves the list and
		// the pull mode unchanged.
		try {
			JSONObject jsonObject = new JSONObject(changetojsonstring);
			String restate = jsonObject.getString("restate");
			String redes = jsonObject.getString("redes");

			// Only restate "1" counts as success. Any other value shows the server's redes message
			// and, on a first-page load, empties the list.
			if (restate.equals("1")) {
				// Gson maps the whole reply. Only its count and data fields are used below.
				mAppsearchCarListData = gson.fromJson(changetojsonstring, AppsearchCarListData.class);
				count = mAppsearchCarListData.count;
				if (!loadmore) {
					// 第一页
					appsearchCarListChildListData = mAppsearchCarListData.data;
					// A new adapter is bound to the replaced list, so earlier rows are dropped.
					adapter = new CarControlAdapter();
					// 设置adapter
					refreshableView.setAdapter(adapter);// 添加内容
					// 10 matches pagesize. A first page shorter than one full page means there is
					// nothing more to fetch, so only pull-down stays enabled; a full page turns
					// pull-up on again.
					if (appsearchCarListChildListData.size() < 10) {
						prl_carcontrollfview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						prl_carcontrollfview.setMode(PullToRefreshBase.Mode.BOTH);
					}

				} else {

					// 加载更多数据：1.集合数据拼接//2.适配器改变
					ArrayList<AppsearchCarListData.AppsearchCarListChildData> datamore = mAppsearchCarListData.data;
					// Appends to the list the adapter already reads. This relies on an earlier
					// first-page load having set both the list and the adapter.
					if (datamore.size() > 0) {
						appsearchCarListChildListData.addAll(datamore);
						adapter.notifyDataSetChanged();
					}
					// Example: count "23" and pages of 10, 10 and 3 rows give 23 >= 23, so pull-up
					// is turned off and a last-page toast appears. An empty page still runs this
					// check.
					if (appsearchCarListChildListData.size() >= Integer.valueOf(count)) {
						prl_carcontrollfview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						UiUtil.showToast(context, "已经是最后一页了");
					}
				}

			} else {
				// A failed first-page load clears the list. A failed pull keeps the rows already
				// shown.
				if (!loadmore && prl_carcontrollfview != null && refreshableView != null) {
					refreshableView.setAdapter(null);
				}
				UiUtil.showToast(context, redes);
			}
		} catch (Exception e) {
			// Parse errors are only printed. No toast is shown and the list is left as it was.
			e.printStackTrace();
		}

	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
			case R.id.btn_menu:
				closeForm();
				break;
			// 添加车辆
			case R.id.bt_addcar:
				// The add-car form opens through FrameworkManager.showNewForm, while the detail
				// and health forms use showForm.
				AddCarLFView addCarLFView = new AddCarLFView(context);
				FrameworkManager.getInstance().showNewForm(context, addCarLFView);
				break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		GetDataFromServer();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		GetDataFromServerPull();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Positions at or beyond the data size are ignored. Otherwise the tapped row's record is
		// passed to a new detail form.
		if (position < appsearchCarListChildListData.size()) {
			 AppsearchCarListData.AppsearchCarListChildData data = appsearchCarListChildListData.get(position);
			 if (data != null) {
			 CarControlDetailLFView detail = new CarControlDetailLFView(getContext());
			 detail.setData(data);
			 showForm(detail);
			 }
		}
	}

	/**
	 * Reads the outer list directly, so appending rows and calling notifyDataSetChanged is enough
	 * to show them.
	 */
	class CarControlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appsearchCarListChildListData.size();
		}

		@Override
		public AppsearchCarListData.AppsearchCarListChildData getItem(int position) {
			return appsearchCarListChildListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CarControlViewHolder carControlViewHolder = null;
			// A new row inflates the layout and caches its child views in a holder stored as the
			// tag. A recycled row takes its holder back from the tag.
			if (convertView == null) {
				carControlViewHolder = new CarControlViewHolder();
				convertView = View.inflate(context, R.layout.carcontrollfview_item_listview, null);

				carControlViewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				carControlViewHolder.tv_plate_number = (TextView) convertView.findViewById(R.id.tv_plate_number);
				carControlViewHolder.tv_car_brand_need = (TextView) convertView.findViewById(R.id.tv_car_brand_need);
				carControlViewHolder.tv_car_property_need = (TextView) convertView.findViewById(R.id.tv_car_property_need);
				carControlViewHolder.tv_car_foruse_need = (TextView) convertView.findViewById(R.id.tv_car_foruse_need);
				carControlViewHolder.queryHealth = (TextView) convertView.findViewById(R.id.queryHealth);
				carControlViewHolder.tv_is_approve = (TextView) convertView.findViewById(R.id.tv_is_approve);
				convertView.setTag(carControlViewHolder);

			} else {
				carControlViewHolder = (CarControlViewHolder) convertView.getTag();
			}

			/**
			 * 最终条目的真实内容
			 */
			AppsearchCarListData.AppsearchCarListChildData item = getItem(position);

			carControlViewHolder.iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);
			// ImageLoader fetches the photo URL in the background and falls back to the car icon
			// through the options built in initData.
			ImageLoader.getInstance().displayImage(item.photo, carControlViewHolder.iv_pic, options);
			// Concatenating with "" shows a null field as the text "null" rather than failing.
			carControlViewHolder.tv_plate_number.setText(item.carno + "");
			carControlViewHolder.tv_car_brand_need.setText(item.brandtype + "");// 车辆品牌
			carControlViewHolder.tv_car_property_need.setText(item.cartype + "");// 车辆属性
			carControlViewHolder.tv_car_foruse_need.setText(item.usertype + "");// 车辆用途

			// Recycled rows keep their old label, so every other value, including empty, clears
			// the text and the badge background explicitly.
			String isapprove = item.isapprove;// 是否认证 0 未认证 1 已认证
			if (!StringUtils.isEmpty(isapprove)) {
				if ("0".equals(isapprove)) {
					carControlViewHolder.tv_is_approve.setText("未认证");
					carControlViewHolder.tv_is_approve.setBackgroundDrawable(context.getResources().getDrawable(com.czt.phone.quarador.R.drawable.textview_gray));

				} else if ("1".equals(isapprove)) {
					carControlViewHolder.tv_is_approve.setText("已认证");
					carControlViewHolder.tv_is_approve.setBackgroundDrawable(context.getResources().getDrawable(com.czt.phone.quarador.R.drawable.textview_yellow));
				} else {
					carControlViewHolder.tv_is_approve.setText("");
					carControlViewHolder.tv_is_approve.setBackgroundDrawable(null);
				}
			} else {
				carControlViewHolder.tv_is_approve.setText("");
				carControlViewHolder.tv_is_approve.setBackgroundDrawable(null);
			}

			return convertView;
		}

	}

	/**
	 * Holds the child views found once per inflated row, so getView does not look them up again
	 * for recycled rows.
	 */
	class CarControlViewHolder {
		ImageView iv_pic;
		TextView tv_plate_number;
		TextView tv_car_brand_need;
		TextView tv_car_color_need;
		TextView tv_car_property_need;
		TextView tv_car_foruse_need;
		TextView tv_is_approve;
		TextView queryHealth;
	}

	/**
	 * 一个消息发过来后，会进入该方法，code表示消息的类型。
	 * 
	 * @param code
	 * @param obj
	 * @return
	 */
	@Override
	public Object onLSMsg(int code, Object... obj) {
		// Messages 4370 and 4373 both reload the first page. Other codes are ignored, and the
		// method always returns null.
		if (code == 4370)
			refresh();
		
		if (code == 4373)
			refresh();
		return null;
	}
}
