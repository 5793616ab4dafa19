/*
 * Shows the user's vehicles in a pull-to-refresh list, fetched page by page from the
 * "appbase/appsearchcarlist" service on the base server URL. init builds the layout and fills one
 * shared request bean with the token, userflag and page size read from the application. It then
 * registers the listeners. refresh, pull-down and listener messages 4370 and 4373 reload page 1,
 * while pull-up asks for the next page. Both loaders hand the response to
 * ParaAppsearchCarListData, which replaces or extends the list behind the adapter and switches the
 * pull mode. Tapping a row opens a detail form, and the add button opens an add form.
 */
package com.quarador.bjjt.set.carmanger;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.ILoadingLayout;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.Mode;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.OnRefreshListener2;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.set.AppsearchCarListData;
import com.quarador.bjjt.set.AppsearchCarListData.AppsearchCarListChildData;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class CarControlLFView extends LFView implements OnClickListener,
		OnRefreshListener2<ListView>, OnItemClickListener, ILSMsgListener {
	private View view = null;
	private Context context = null;
	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	private TextView btn_addcar;
	private PullToRefreshListView prl_carcontrollfview;
	private ListView refreshableView;
	private String token;
	private String userflag;
	private boolean IsloadMore = false;
	/**
	 * Single request bean reused by both loaders; each call overwrites its "pagenum" entry before
	 * sending, so the value stays as the last request left it.
	 */
	private EntityBean bean = null;
	private String areaid = null;
	/**
	 * Page sent by a full reload; GetDataFromServer always resets it to 1.
	 */
	private int pagenum = 1;
	/**
	 * Next page a pull-up will request; it starts at 2 because a full reload has already fetched
	 * page 1.
	 */
	private int pullPagenum = 2;
	/**
	 * Written into the bean only once, in initData, so changing it later does not alter requests
	 * already configured.
	 */
	private int pagesize = 10;
	private Dialog processDialog;
	private Gson gson;
	private DisplayImageOptions options;
	private String BaseUrl = null;
	private AppsearchCarListData mAppsearchCarListData;
	/**
	 * Rows backing the adapter: replaced on a full load, appended to on pull-up, and read directly
	 * by CarControlAdapter and onItemClick.
	 */
	private ArrayList<AppsearchCarListChildData> appsearchCarListChildListData;
	/**
	 * Total row count from the server, kept as a string and parsed with Integer.valueOf when
	 * deciding whether more pages exist.
	 */
	private String count;
	CarControlAdapter adapter;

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
	 * initUI must run before initData, because initData writes into the inflated views and reads
	 * the list's refreshable view; listeners are attached last, once the views exist.
	 */
	@Override
	public void init() {
		// 设置不需要顶部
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
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		prl_carcontrollfview = (PullToRefreshListView) view
				.findViewById(R.id.prl_carcontrollfview);
	}

	private void initData() {
		gson = new Gson();
		tv_title.setText("车辆管理");
		btn_addcar.setVisibility(View.VISIBLE);
		initRefreshsetting();
		BaseUrl = ((BaseApplication) context.getApplicationContext())
				.getBaseServerUrl();
		token = ((BaseApplication) context.getApplicationContext()).getToken();
		// userflag is taken from the "userinfo" bean inside the application's login info and sent
		// with every request.
		userflag = ((BaseApplication) context.getApplicationContext())
				.getLoginInfo().getBean("userinfo").getString("userflag");

		bean = new EntityBean();
		bean.set("userflag", userflag);
		bean.set("token", token);
		bean.set("pagenum", pagenum + "");
		bean.set("pagesize", pagesize + "");
		refreshableView = prl_carcontrollfview.getRefreshableView();
		// icon_car serves as placeholder, empty-URL and failure image, and images are cached in
		// memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_car)
				.showImageForEmptyUri(R.drawable.icon_car)
				.showImageOnFail(R.drawable.icon_car).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * getLoadingLayoutProxy(true, false) targets the header shown on pull-down, and (false, true)
	 * targets the footer shown on pull-up.
	 */
	private void initRefreshsetting() {
		// 设置顶部中部下拉刷新区的字体
		ILoadingLayout loadingLayoutProxyDOWN = prl_carcontrollfview
				.getLoadingLayoutProxy(true, false);
		loadingLayoutProxyDOWN.setPullLabel("下拉刷新");
		loadingLayoutProxyDOWN.setRefreshingLabel("正在刷新");
		loadingLayoutProxyDOWN.setReleaseLabel("放开刷新");

		// 设置底部中部上拉刷新区的字体
		ILoadingLayout loadingLayoutProxyUP = prl_carcontrollfview
				.getLoadingLayoutProxy(false, true);
		loadingLayoutProxyUP.setPullLabel("上拉刷新");
		loadingLayoutProxyUP.setRefreshingLabel("正在刷新");
		loadingLayoutProxyUP.setReleaseLabel("放开刷新");

	}

	/**
	 * With true it attaches this object as click, item-click and ILS message listener; with false
	 * it detaches the clicks and removes the message listener.
	 */
	private void regEvent(boolean b) {
		if (btn_menu != null) {
			btn_menu.setOnClickListener(b ? this : null);
		}
		if (prl_carcontrollfview != null) {
			prl_carcontrollfview.setOnRefreshListener(this);
			prl_carcontrollfview.setOnItemClickListener(b ? this : null);
		}
		if (btn_addcar != null) {
			btn_addcar.setOnClickListener(b ? this : null);
		}
		if (b) {
			addILSMsgListener(this);
		} else {
			removeILSMsgListener(this);
		}
	}

	@Override
	public void refresh() {
		GetDataFromServer();
	}

	/**
	 * Worked case: after three pull-ups pullPagenum is 5; a pull-down sends pagenum 1 and resets
	 * pullPagenum to 2, so the next pull-up asks for page 2 again.
	 */
	private void GetDataFromServer() {
		pagenum = 1;
		// the next pull-up after a fresh load requests page 2 again
		pullPagenum = 2;
		bean.set("pagenum", pagenum + "");
		// The dialog is kept in a field so whichever callback runs can close it; the isShowing
		// check makes a second dismiss from onFinished harmless.
		processDialog = UiUtil.showProcessDialog(getContext(), "正在加载...");
		LoadDataManager.getInstance().callService(null, BaseUrl,
				"appbase/appsearchcarlist", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						String changetojsonstring = StringUtils
								.Changetojsonstring((EntityBean) result);
						EntityBean bean = ((EntityBean) result);
						bean.getString("redes");
						bean.getString("restate");

						// false tells the parser to replace the list and rebuild the adapter
						// instead of appending.
						ParaAppsearchCarListData(changetojsonstring, false);
						prl_carcontrollfview.onRefreshComplete();
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}

					// onFinished also ends the refresh animation and closes the dialog, so the
					// spinner stops even if neither onSuccess nor onError does.
					@Override
					public void onFinished(String key, String service) {

						prl_carcontrollfview.onRefreshComplete();

						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {

						prl_carcontrollfview.onRefreshComplete();
						// A failed full reload leaves the current list as it was and only shows a
						// timeout toast.
						UiUtil.showToast(context, "连接超时，请检查网络后重试");
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}
				});
	}

	private void GetDataFromServerPull() {
		// The page number is written into the shared request bean and pullPagenum advances as soon
		// as the request is sent and steps back if it fails; a full reload resets it to 2.
		bean.set("pagenum", pullPagenum + "");
		pullPagenum++;
		processDialog = UiUtil.showProcessDialog(getContext(), "正在加载...");
		LoadDataManager.getInstance().callService(null, BaseUrl,
				"appbase/appsearchcarlist", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						String changetojsonstring = StringUtils
								.Changetojsonstring((EntityBean) result);
						LogUtils.sf("刷新车辆:" + changetojsonstring);
						// true makes the parser append this page and check the total count instead
						// of rebuilding the list.
						ParaAppsearchCarListData(changetojsonstring, true);

						prl_carcontrollfview.onRefreshComplete();
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}

					@Override
					public void onFinished(String key, String service) {

						prl_carcontrollfview.onRefreshComplete();

						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						// Example: the first pull-up sends page 2 and moves pullPagenum to 3; on
						// failure it returns to 2, so the retry asks for page 2 again.
						pullPagenum--;
						prl_carcontrollfview.onRefreshComplete();
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}
				});
	}

	private void onClickHealthBtn(View v, int p) {
		if (p < appsearchCarListChildListData.size()) {
			String carNo = appsearchCarListChildListData.get(p).carno;
			StringUtils.isEmpty(carNo);
		}
	}

	/**
	 * JSONObject.getString throws when "restate" or "redes" is missing, and that exception lands
	 * in the catch below, so such a response changes nothing.
	 */
	protected void ParaAppsearchCarListData(String changetojsonstring,
			boolean loadmore) {
		try {

			JSONObject jsonObject = new JSONObject(changetojsonstring);
			String restate = jsonObject.getString("restate");
			String redes = jsonObject.getString("redes");
			// Only restate "1" counts as success; any other value shows the server's redes text and,
			// on a first-page load, clears the list.
			if (restate.equals("1")) {
				mAppsearchCarListData = gson.fromJson(changetojsonstring,
						AppsearchCarListData.class);
				// count is refreshed on every successful response, so the end-of-list test uses
				// the server's latest total.
				count = mAppsearchCarListData.count;
				if (!loadmore) {

					appsearchCarListChildListData = mAppsearchCarListData.data;

					// A new adapter is set on each full load so the ListView drops old rows and
					// scroll state.
					adapter = new CarControlAdapter();
					refreshableView.setAdapter(adapter);

					// Fewer than 10 rows (the page size) means the first page already holds
					// everything, so only pull-down stays enabled; else pull-up is on again.
					prl_carcontrollfview.setMode(appsearchCarListChildListData.size() < 10
							? Mode.PULL_FROM_START : Mode.BOTH);
				} else {

					// An empty page adds nothing, but the total-count check below still runs.
					ArrayList<AppsearchCarListChildData> datamore = mAppsearchCarListData.data;
					if (datamore.size() > 0) {
						appsearchCarListChildListData.addAll(datamore);
						adapter.notifyDataSetChanged();
					}
					// Example: count "23" with 20 rows shown; page 3 brings 3 rows, the size
					// reaches 23 >= 23, so pull-up is switched off and the last-page toast
					// appears.
					if (appsearchCarListChildListData.size() >= Integer
							.valueOf(count)) {
						prl_carcontrollfview
								.setMode(Mode.PULL_FROM_START);
						UiUtil.showToast(context, "已经是最后一页了");
					}
				}
			} else {

				// Only a first-page failure clears the list; a failed pull-up keeps the rows
				// already loaded.
				if (!loadmore && prl_carcontrollfview != null && refreshableView != null) {
					refreshableView.setAdapter(null);
				}
				UiUtil.showToast(context, redes);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshByTime() {

	}

	/**
	 * The menu button closes this form; the add button opens AddCarLFView as a new form through
	 * FrameworkManager.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_menu) {
			closeForm();
		}
		if (v.getId() == R.id.bt_addcar) {
			AddCarLFView addcar = new AddCarLFView(context);
			FrameworkManager.getInstance().showNewForm(context, addcar);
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

	/**
	 * The position is checked against the list size before get, then the matching row object is
	 * passed to a new detail form before it is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < appsearchCarListChildListData.size()) {
			AppsearchCarListChildData data = appsearchCarListChildListData
					.get(position);
			if (data != null) {
				CarControlDetailLFView lfView = new CarControlDetailLFView(
						getContext());
				lfView.setData(data);
				showForm(lfView);
			}
		}
	}

	/**
	 * Messages 4370 and 4373 both trigger a full reload from page 1; every other code is ignored
	 * and null is returned.
	 */
	@Override
	public Object onLSMsg(int code, Object... obj) {
		if (code == 4370) {
			refresh();
		}
		if (code == 4373) {
			refresh();
		}
		return null;
	}

	/**
	 * Reads the outer list directly, so after rows are appended notifyDataSetChanged is enough to
	 * show them.
	 */
	class CarControlAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appsearchCarListChildListData.size();
		}

		@Override
		public AppsearchCarListChildData getItem(int position) {
			return appsearchCarListChildListData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CarControlViewHolder carControlViewHolder;
			// Only a new row inflates the layout and looks up its views; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				carControlViewHolder = new CarControlViewHolder();
				convertView = View.inflate(context,
						R.layout.carcontrollfview_item_listview, null);

				carControlViewHolder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				carControlViewHolder.tv_plate_number = (TextView) convertView
						.findViewById(R.id.tv_plate_number);
				carControlViewHolder.tv_car_brand_need = (TextView) convertView
						.findViewById(R.id.tv_car_brand_need);
				carControlViewHolder.tv_car_property_need = (TextView) convertView
						.findViewById(R.id.tv_car_property_need);
				carControlViewHolder.tv_car_foruse_need = (TextView) convertView
						.findViewById(R.id.tv_car_foruse_need);
				carControlViewHolder.queryHealth = (TextView) convertView
						.findViewById(R.id.queryHealth);
				carControlViewHolder.tv_is_approve = (TextView) convertView
						.findViewById(R.id.tv_is_approve);
				convertView.setTag(carControlViewHolder);

			} else {
				carControlViewHolder = (CarControlViewHolder) convertView
						.getTag();
			}
			AppsearchCarListChildData mAppsearchCarListChildData = getItem(position);
			carControlViewHolder.iv_pic.setScaleType(ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					mAppsearchCarListChildData.photo,
					carControlViewHolder.iv_pic, options);
			// String.valueOf renders a null field as the text "null" rather than failing.
			carControlViewHolder.tv_plate_number.setText(new StringBuilder(
					String.valueOf(mAppsearchCarListChildData.carno))
					.toString());
			carControlViewHolder.tv_car_brand_need.setText(new StringBuilder(
					String.valueOf(mAppsearchCarListChildData.brandtype))
					.toString());
			carControlViewHolder.tv_car_property_need.setText(new StringBuilder(
					String.valueOf(mAppsearchCarListChildData.cartype))
					.toString());
			carControlViewHolder.tv_car_foruse_need.setText(new StringBuilder(
					String.valueOf(mAppsearchCarListChildData.usertype))
					.toString());

			// isapprove "0" shows 未认证, "1" shows 已认证, and any other or empty value sets blank
			// text, which also clears text left on a recycled row.
			String isapprove = mAppsearchCarListChildData.isapprove;
			if (!StringUtils.isEmpty(isapprove)) {
				if ("0".equals(isapprove)) {
					carControlViewHolder.tv_is_approve.setText("未认证");
				} else if ("1".equals(isapprove)) {
					carControlViewHolder.tv_is_approve.setText("已认证");
				} else {
					carControlViewHolder.tv_is_approve.setText("");
				}
			} else {
				carControlViewHolder.tv_is_approve.setText("");
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's views so getView skips repeated findViewById calls.
	 */
	class CarControlViewHolder {
		ImageView iv_pic;
		TextView tv_plate_number;
		TextView tv_car_color_need;
		TextView tv_car_brand_need;
		TextView tv_car_property_need;
		TextView tv_car_foruse_need;
		TextView tv_is_approve;
		TextView queryHealth;
	}
}
