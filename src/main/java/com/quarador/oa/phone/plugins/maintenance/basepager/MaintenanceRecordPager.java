/*
 * Shows a paged list of repair-car records in a pull-to-refresh list and fetches each page of 10
 * from the "businessapp/appsearchrepaircarlist" service. initData builds the view, fills the
 * request bean from the login and application data, starts the first fetch and then registers the
 * listeners. Pulling down reloads page 1 and pulling up fetches the next page; both responses go
 * through ParaseAppsearchCarListData, which replaces or extends the shared record list and sets
 * the pull mode from the server's total count. Item clicks pass the position and the whole list to
 * a registered callback, and clearcache empties that list.
 */
package com.quarador.oa.phone.plugins.maintenance.basepager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.listview_library_refrush.ILoadingLayout;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchRepaircarListData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class MaintenanceRecordPager extends BasePager implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{

	
	PullToRefreshListView prl_MainTenanceRecordPager;
	public View viewListCar = null;
	
	/**
	 * Stays null until setmElectronichealthCallBack is called, and item clicks are ignored while
	 * it is null.
	 */
	public ElectronichealthCallBack mElectronichealthCallBack;
	
	public interface ElectronichealthCallBack
	{
		 void ElectronichealthItemClick(int position,ArrayList<AppSearchRepaircarListData.AppSearchCarListChildData> AppSearchCarListChildListData);
	}
	
	private Gson gson;
	private String token;
	private String userflag;
	private String areaid;
	private EntityBean bean;//请求服务器属性
	/**
	 * Page number sent with each request: reset to 1 on refresh, raised before a load-more request
	 * and lowered again if that request fails.
	 */
	int pagenum = 1;
	
	AppSearchRepaircarListData mAppSearchCarListData;
	private String count;
	/**
	 * The one list the adapter reads, the callback receives and clearcache empties; a refresh
	 * replaces it with the new first page and load-more appends to it.
	 */
	private ArrayList<AppSearchRepaircarListData.AppSearchCarListChildData> mAppSearchCarListChildListData;
	private DisplayImageOptions options;
	/**
	 * Field initializers run after super(context) returns, so context is already set when the
	 * server URL is read here.
	 */
	private String BaseUrl = ((BaseApplication)context.getApplicationContext()).getWxServerUrl();
	private ListView refreshableView ;
	public MaintenanceRecordPager(Context context) {
		super(context);
	}
	
	/**
	 * Order matters: intdata needs the list view from initUI, and regEvent needs the inner
	 * ListView that intdata obtains through initRefreshsetting.
	 */
	@Override
	public void initData()
	{
		//初始化Ui显示
		initUI();
		intdata();
		regEvent();
	}
	
	private void initUI()
	{
		viewListCar = View.inflate(context, R.layout.maintenancerecordpager_listview , null); 
		prl_MainTenanceRecordPager = (PullToRefreshListView) viewListCar.findViewById(R.id.prl_MainTenanceRecordPager);
	}

	/**
	 * The refresh setup must run before the request is sent, because the response handler sets the
	 * adapter on refreshableView; the bean must be filled before GetDataFromServer reads it.
	 */
	private void intdata()
	{

		//初始化刷新相关设置
		initRefreshsetting();
		gson = new Gson();
		token = ((BaseApplication)context.getApplicationContext()).getToken();
		userflag = ((BaseApplication)context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
		areaid = ((BaseApplication)context.getApplicationContext()).getAreaid();
		LogUtils.sf("userflag:"+userflag);
		
		bean = new EntityBean();
		bean.set("userflag", userflag);
		bean.set("token", token);
		bean.set("areaid", areaid);
		bean.set("pagenum", pagenum);
		bean.set("pagesize", "10");
		
		GetDataFromServer();
		
		options = new DisplayImageOptions.Builder()  
				.showStubImage(com.chat.main.R.drawable.icon_car)  
				.showImageForEmptyUri(com.chat.main.R.drawable.icon_car)  
				.showImageOnFail(com.chat.main.R.drawable.icon_car)  
				.cacheInMemory(true)  
				.cacheOnDisc(true)    
				.build();
	}
	
	//请求服务器数据
	private  void GetDataFromServer()
	{
		// A refresh always starts again at page 1, so an earlier load-more position is dropped.
		pagenum = 1;
		bean.set("pagenum", pagenum + "");
		// 请求服务器数据
		LoadDataManager.getInstance().callService(null, BaseUrl,
				"businessapp/appsearchrepaircarlist", bean,
				new LoadDataManager.OnRequestCallListener() {
					@Override
					public void onSuccess(String key, String service,
							Object result) {
						// Every callback ends the refresh animation, so the spinner stops whether
						// the request succeeds, finishes or fails.
						prl_MainTenanceRecordPager.onRefreshComplete();
						String changetojsonstring = StringUtils
								.Changetojsonstring((EntityBean) result);
						LogUtils.sf("APPSEARCH_CARLIST获得返回值:" + changetojsonstring);
						ParaseAppsearchCarListData(changetojsonstring,false);
						
					}// end Success

					@Override
					public void onFinished(String key, String service) {
						prl_MainTenanceRecordPager.onRefreshComplete();
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						prl_MainTenanceRecordPager.onRefreshComplete();
					}// end Error
				});
	}
	private RecordAdapter recordAdapter;
	/**
	 * With loadmore false the list is replaced and a new adapter set; with true the page is
	 * appended. Example: count "25" with 10 per page gives 10 items after page 1, so both pulls
	 * stay on; after pages 2 and 3 the list holds 25, 25 >= 25, pull-up is turned off and the
	 * last-page toast shows.
	 */
	protected void ParaseAppsearchCarListData(String json,
			boolean loadmore) {
		try {
			prl_MainTenanceRecordPager.onRefreshComplete();
			JSONObject jsonObject = new JSONObject(json);
			String restate = jsonObject.getString("restate");// 1成功
			String redes = jsonObject.getString("redes");
			// Only restate "1" counts as success; any other value shows the server's redes message
			// and leaves the list as it was.
			if (restate.equals("1")) {
				mAppSearchCarListData = gson.fromJson(json,
						AppSearchRepaircarListData.class);
				count = mAppSearchCarListData.count;
				if(!loadmore){
					mAppSearchCarListChildListData = mAppSearchCarListData.data;
					recordAdapter = new RecordAdapter();
					// 设置适配器
					refreshableView.setAdapter(recordAdapter);
				// 重开刷新
				prl_MainTenanceRecordPager.setMode(PullToRefreshBase.Mode.BOTH);
				// 判断是否是最后一页
				if (mAppSearchCarListChildListData.size() >= Integer
						.valueOf(count)) {
					// Once the first page already holds every record, only pull-down stays
					// enabled, so no load-more can start.
					prl_MainTenanceRecordPager
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
					
					// 追加下一页数据
					ArrayList<AppSearchRepaircarListData.AppSearchCarListChildData> datamore = mAppSearchCarListData.data;
					// An empty extra page adds nothing and skips the redraw, but the last-page
					// check below still runs.
					if (datamore.size() > 0) {
						mAppSearchCarListChildListData.addAll(datamore);
						// 刷新listview显示的内容
						recordAdapter.notifyDataSetChanged();
					}
					// 判断是否是最后一页
					if (mAppSearchCarListChildListData.size() >= Integer
							.valueOf(count)) {
						prl_MainTenanceRecordPager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						UiUtil.showToast(context, "已经是最后一页了");
					}
					
				}
			
		} else {
			UiUtil.showToast(context, redes);
		}

	} catch (Exception e) {
		// Bad JSON, a missing key or a count that is not a number is caught here, so the list and
		// pull mode stay unchanged.
		e.printStackTrace();
	}
}
	
	//加载更多
		private void GetMoreDataFromSerVer()
		{

			// The page number goes up before the request, so the bean carries the next page;
			// onError takes it back so the same page is asked for again.
			pagenum++;
			bean.set("pagenum",  + pagenum + "");
			// 请求服务器数据
			LoadDataManager.getInstance().callService(null, BaseUrl,
					"businessapp/appsearchrepaircarlist", bean,
					new LoadDataManager.OnRequestCallListener() {
						@Override
						public void onSuccess(String key, String service,
								Object result) {
							
							//把返回结果转为Json字符串
							String changetojsonstring = StringUtils
									.Changetojsonstring((EntityBean) result);
							LogUtils.sf("APPSEARCH_REPAIRCARLIST获得返回值:" + changetojsonstring);
							//把Json解析数据添加进去
							prl_MainTenanceRecordPager.onRefreshComplete();
							ParaseAppsearchCarListData(changetojsonstring,true);
						}// end Success

						@Override
						public void onFinished(String key, String service) {
							prl_MainTenanceRecordPager.onRefreshComplete();
						}

						@Override
						public void onError(String key, String service,
								Throwable ex, boolean isOnCallback) {
							pagenum--;
							prl_MainTenanceRecordPager.onRefreshComplete();
						}// end Error
					});
			
			
			
		}

	public void initRefreshsetting() {
		
		
		// (true, false) picks the header labels shown on pull-down, and (false, true) picks the
		// footer labels shown on pull-up.
		ILoadingLayout loadingLayoutProxy = prl_MainTenanceRecordPager
				.getLoadingLayoutProxy(true, false);// 设置下拉时的文本
		loadingLayoutProxy.setPullLabel("下拉刷新");// 正在下拉时的文本
		loadingLayoutProxy.setRefreshingLabel("正在刷新");// 刷新时的文本
		loadingLayoutProxy.setReleaseLabel("放开刷新");// 释放时的文本

		ILoadingLayout loadingLayoutProxy1 = prl_MainTenanceRecordPager
				.getLoadingLayoutProxy(false, true);// 设置上拉时的文本
		loadingLayoutProxy1.setPullLabel("上拉刷新");// 正在上拉时的文本
		loadingLayoutProxy1.setRefreshingLabel("正在刷新");// 刷新时的文本
		loadingLayoutProxy1.setReleaseLabel("放开刷新");// 释放时的文本
		
		// The inner ListView is stored here because the response handler and regEvent set the
		// adapter and the click listener on it.
		refreshableView = prl_MainTenanceRecordPager.getRefreshableView();

	}

	private void regEvent() {

		// Both views are set only after initData has run, so calling this earlier would register
		// no listener.
		if (prl_MainTenanceRecordPager != null) {
			// 设置监听刷新事件
			prl_MainTenanceRecordPager
					.setOnRefreshListener(MaintenanceRecordPager.this);
		}
		if (refreshableView != null) {
			refreshableView
					.setOnItemClickListener(MaintenanceRecordPager.this);
		}
	}
	
   //listview item点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mElectronichealthCallBack!=null)
		{
			// The whole current list is passed with the clicked position, so the callback looks up
			// the record itself.
			mElectronichealthCallBack.ElectronichealthItemClick(position,mAppSearchCarListChildListData);
			LogUtils.sf("维修记录点击了,第" + position);
		}
	}

	public void setmElectronichealthCallBack(
			ElectronichealthCallBack mElectronichealthCallBack) {
		this.mElectronichealthCallBack = mElectronichealthCallBack;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		GetDataFromServer();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		GetMoreDataFromSerVer();
	}
	
	/**
	 * Reads mAppSearchCarListChildListData on each call, so appending to that list and calling
	 * notifyDataSetChanged is enough to show a new page.
	 */
	class RecordAdapter extends BaseAdapter {
		 
		
		@Override
		public int getCount() {
			return mAppSearchCarListChildListData.size();
		}

		@Override
		public AppSearchRepaircarListData.AppSearchCarListChildData getItem(int position) {
			return mAppSearchCarListChildListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			RecordViewHolder viewHolder;
			// A new row is inflated only when there is no view to reuse; its holder is stored as
			// the tag so reused rows skip the findViewById lookups.
			if (contentView == null) {
				viewHolder = new RecordViewHolder();
				contentView = View.inflate(context,
						R.layout.maintenancerecordpager_item_listview, null);
				viewHolder.iv_pic = (ImageView) contentView.findViewById(com.chat.main.R.id.iv_pic);
				viewHolder.tv_plate_number = (TextView) contentView
						.findViewById(com.chat.main.R.id.tv_plate_number);
				viewHolder.tv_car_brand_need = (TextView) contentView
						.findViewById(com.chat.main.R.id.tv_car_brand_need);
				viewHolder.tv_car_property_need = (TextView) contentView
						.findViewById(com.chat.main.R.id.tv_car_property_need);
				viewHolder.tv_car_foruse_need1 = (TextView) contentView
						.findViewById(R.id.tv_car_foruse_need1);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (RecordViewHolder) contentView.getTag();
			}

			AppSearchRepaircarListData.AppSearchCarListChildData item = getItem(position);
			// The options show the car icon while loading, when the photo URL is empty and when
			// loading fails.
			ImageLoader.getInstance().displayImage(item.photo, viewHolder.iv_pic,options);
			viewHolder.tv_plate_number.setText(item.carno + "");
			viewHolder.tv_car_brand_need.setText(item.brandtype + "");
			viewHolder.tv_car_property_need.setText(item.cartype + "");
			viewHolder.tv_car_foruse_need1.setText(item.usertype + "");

			return contentView;
		}

	}
	class RecordViewHolder {
		ImageView iv_pic;
		TextView tv_plate_number;
		TextView tv_car_brand_need;
		TextView tv_car_color_need;
		TextView tv_car_property_need;
		TextView tv_car_foruse_need1;

		
		
	}
	
	@Override
	public void clearcache() {
		// The list is emptied in place, the same object the adapter reads, so the redraw shows an
		// empty list until the next refresh replaces it.
		if (mAppSearchCarListChildListData != null) {
		mAppSearchCarListChildListData.clear();
		// 刷新listview显示的内容
		recordAdapter.notifyDataSetChanged();
		LogUtils.sf("recordAdapter清除");
		}
	};

	
}
