/*
 * Shows a paged list of a car's health records, fetched from the server for the car number given
 * to the constructor, and opens a details form when a row is tapped. init builds the views, fills
 * in the title and pull labels, and builds one request bean from the login data. refresh() loads
 * page one and replaces the list, and a pull gesture loads the next page and appends it. The two
 * loads share one bean, one page counter and one parse routine, which turns off pulling once the
 * list holds the server's total count.
 */
package com.quarador.oa.phone.plugins.maintenance.Electronichealthlfview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.ILoadingLayout;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.maintenance.domain.AppsearchRecordData;
import com.quarador.oa.phone.plugins.maintenance.heleathdetailslfview.HealthDeatilsLFView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ElectronichealthLFView extends LFView implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>{
	View view = null;
    private View titleview = null;
    private ImageButton btn_menu = null;
    private TextView tv_title = null;
    private ImageButton btn_menu_right = null;
    private PullToRefreshListView ElectronichealthListview = null;
    Context context;
    String carno=null;
    private ElectronichealthLFViewAdapter adapter;
    private ListView refreshableView = null;
    private EntityBean bean;
    private LinearLayout ll_toquery = null;
    /**
     * One-based page index sent as "pagenum". GetDatafromServer resets it to 1 and
     * GetMoreDatafromServer increments it.
     */
    int pagenum=1;
    private  ArrayList<AppsearchRecordData.AppsearchRecordChildData> mAppsearchRecordChildListData;
    private AppsearchRecordData mAppsearchRecordData;
    private Gson gson=null;
    private String token=null;
    private String userflag=null;
    private String areaid=null;
    private String BaseUrl=null;
    /**
     * Total record count as sent by the server. It is compared with the list size to decide when
     * pulling stops.
     */
    private String count;
    
    private Dialog processDialog;

	/**
	 * Only stores its arguments; no views exist until init runs. carno goes into every request as
	 * the "carno" parameter.
	 */
	public ElectronichealthLFView(Context context,String carno) {
		super(context);
		this.context = context;
		this.carno=carno;
		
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
		// initUI must run before initData, because initData writes to the title views and the list
		// view that initUI looks up. No request is sent here; the list stays empty until refresh()
		// is called.
		setShowtitle(false);
        initUI();
        initData();
        /**注册事件**/
        regEvent(true);
	}

	private void initUI(){
			view = View.inflate(context, R.layout.electronichealthlfview_layout, null);
			titleview = view.findViewById(R.id.electronichealthlfview_title);
			// The title buttons use ids from com.chat.main.R, while the other views use this app's
			// R.
			btn_menu = (ImageButton) titleview.findViewById(com.chat.main.R.id.btn_menu);
			tv_title=(TextView) titleview.findViewById(R.id.tv_title);
			btn_menu_right = (ImageButton) titleview.findViewById(com.chat.main.R.id.btn_menu_right);
			ElectronichealthListview=(PullToRefreshListView) view.findViewById(R.id.ElectronichealthListview);
			ll_toquery=(LinearLayout) view.findViewById(R.id.ll_toquery);
			
		}
	
	/**
	 * Does nothing when no dialog was created or it is already gone, so onSuccess and onFinished
	 * can both call it.
	 */
	public void closeProcessDialog(){
        if(processDialog != null && processDialog.isShowing()){
        	processDialog.dismiss();
        }
    }
	
	/**
	 * Builds the request bean once; later requests reuse it and overwrite only "pagenum".
	 * getLoginInfo() is used without a null check, so login info must exist before init.
	 */
	private void initData(){
		btn_menu_right.setVisibility(View.INVISIBLE);
		tv_title.setText("健康档案");
		initRefreshsetting();
		gson = new Gson();
		BaseUrl=((BaseApplication)context.getApplicationContext()).getWxServerUrl();
	    token=((BaseApplication)context.getApplicationContext()).getToken();
	    userflag=((BaseApplication)context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
	    areaid=((BaseApplication)context.getApplicationContext()).getAreaid();
	    LogUtils.sf("userflag:"+userflag);
	    bean = new EntityBean();
	    bean.set("userflag", userflag);
	    bean.set("token", token);
	    bean.set("pagenum",pagenum+"");
	    // Pages are fixed at 10 rows; with a count of 23, pages 1, 2 and 3 return 10, 10 and 3
	    // rows.
	    bean.set("pagesize","10");
	    bean.set("carno", carno);
	    bean.set("areaid", areaid);
	}
	
	/**获取服务器数据**/
	 private void GetDatafromServer(){
		 pagenum=1;
		 bean.set("pagenum",pagenum+"");
		 // Only the first-page load shows a progress dialog. It is kept in a field so
		 // closeProcessDialog can dismiss it from any callback.
		 processDialog = UiUtil.showProcessDialog(getContext(), "正在加载..");
		 LoadDataManager.getInstance().callService(null, BaseUrl, "businessapp/appsearchrecordlist", bean, new LoadDataManager.OnRequestCallListener(){
	
			@Override
			public void onSuccess(String callTag, String name, Object value) {
				closeProcessDialog();
				// The response bean is turned into a JSON string, which the parser reads twice:
				// once as a JSONObject for the status and once through Gson for the model.
				String changetojsonstring = StringUtils.Changetojsonstring((EntityBean) value);
				LogUtils.sf("APPSEARCH_RECORD获得返回值:"+changetojsonstring);
				ElectronichealthListview.onRefreshComplete();
				ParseAppsearchRecordData(changetojsonstring, false);
			}
	
			@Override
			public void onFinished(String callTag, String name) {
				closeProcessDialog();
				ElectronichealthListview.onRefreshComplete();
			}
	
			@Override
			public void onError(String callTag, String name, Throwable value,
					boolean isOnCallback) {
				closeProcessDialog();
				ElectronichealthListview.onRefreshComplete();
				// A failed first-page load shows the query prompt layout and hides the list.
				ll_toquery.setVisibility(View.VISIBLE);
				ElectronichealthListview.setVisibility(View.GONE);
				
			}
			 
		});
	 }
	 /** 解析云平台返回的查询列表数据 **/
	    protected void ParseAppsearchRecordData(String changetojsonstring,boolean loadmore) {
	        try {
	            JSONObject jsonObject = new JSONObject(changetojsonstring);
	            String restate = jsonObject.getString("restate");
	            String redes = jsonObject.getString("redes");
	            if (restate.equals("1")) {
	                mAppsearchRecordData = gson.fromJson(changetojsonstring, AppsearchRecordData.class);
	                 // count is parsed with Integer.valueOf below, so a non-numeric value throws
	                 // NumberFormatException, which the catch swallows.
	                 count = mAppsearchRecordData.count;
	                if (!loadmore) {
	                	// A first page replaces the list reference and makes a new adapter. The
	                	// adapter reads this field directly, so later addAll calls show up after
	                	// notifyDataSetChanged.
	                	mAppsearchRecordChildListData = mAppsearchRecordData.data;
	    				adapter = new ElectronichealthLFViewAdapter();
		                refreshableView.setAdapter(adapter);
		                // Example: count "8" with 8 rows disables pulling; count "23" with 10 rows
		                // leaves it on.
		                if (mAppsearchRecordChildListData.size() >= Integer.valueOf(count)) {
							ElectronichealthListview
									.setMode(PullToRefreshBase.Mode.DISABLED);
						}
	                } else {
	                    ArrayList<AppsearchRecordData.AppsearchRecordChildData> datamore = mAppsearchRecordData.data;
	                    // An empty page leaves the list as it is, but the count check below still
	                    // runs.
	                    if (datamore.size() > 0) {
	                    	mAppsearchRecordChildListData.addAll(datamore);
	                        adapter.notifyDataSetChanged();
	                    } 
	                    if (mAppsearchRecordChildListData.size() >= Integer.valueOf(count)) {
							ElectronichealthListview
									.setMode(PullToRefreshBase.Mode.DISABLED);
						
	                    }
	                }
	            } else {
	                // Any other status shows the server's "redes" text, shows the query prompt and
	                // stops pulling.
	                UiUtil.showToast(context, redes);
	                ll_toquery.setVisibility(View.VISIBLE);
					ElectronichealthListview
							.setMode(PullToRefreshBase.Mode.DISABLED);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    /**初始化Listview刷新设置**/
	    public void initRefreshsetting(){
	    	 //ListView的下拉刷新设置
	        ILoadingLayout loadingLayoutProxyDOWN = ElectronichealthListview.getLoadingLayoutProxy(true, false);
	        loadingLayoutProxyDOWN.setPullLabel("下拉刷新");
	        loadingLayoutProxyDOWN.setRefreshingLabel("正在刷新");
	        loadingLayoutProxyDOWN.setReleaseLabel("放开刷新");
	        //ListView的上拉刷新设置
	        ILoadingLayout loadingLayoutProxyUP = ElectronichealthListview.getLoadingLayoutProxy(false, true);
	        loadingLayoutProxyUP.setPullLabel("上拉刷新");
	        loadingLayoutProxyUP.setRefreshingLabel("正在刷新");
	        loadingLayoutProxyUP.setReleaseLabel("放开刷新");
	        // The inner ListView must be fetched here, because ParseAppsearchRecordData sets the
	        // adapter on it.
	        refreshableView = ElectronichealthListview.getRefreshableView();
	    }
	 /**注册事件**/
	    private void regEvent(boolean ls){
	        // true attaches this object as the listener and false detaches it by passing null. The
	        // null checks let OnDestroy call this safely after views were cleared.
	        if(null != btn_menu){
	            btn_menu.setOnClickListener(ls ? this : null);
	        }
	        if(null != ElectronichealthListview){
	        	ElectronichealthListview.setOnItemClickListener(ls? this : null);
	        }
	        if(null != ElectronichealthListview){
	        	 ElectronichealthListview.setOnRefreshListener(ls ? this : null);
	        }
	    }

	@Override
	public void refresh() {
		GetDatafromServer();
	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title button closes this form.
		case com.chat.main.R.id.btn_menu:
			closeForm();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's position indexes the data list directly, and that record's id opens the
		// details form.
		String id2 = mAppsearchRecordChildListData.get(position).id;
        HealthDeatilsLFView healthDeatilsLFView = new HealthDeatilsLFView(context,id2);
        FrameworkManager.getInstance().showNewForm(context,healthDeatilsLFView);
		
	}

	@Override
	public void OnDestroy() {
		// Listeners are detached before view references are dropped; the data list and request
		// bean are kept.
		super.OnDestroy();
		/**注销事件**/
		regEvent(false);
		view = null;
        titleview = null;
        btn_menu = null;
        tv_title = null;
        btn_menu_right = null;
        ElectronichealthListview=null;
        carno=null;
        refreshableView=null;
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Whichever pull direction fires this, the next page is requested and appended.
		GetMoreDatafromServer();
	}
	
	private void GetMoreDatafromServer(){
		// The page number goes up before the request and goes back down if the call fails.
		pagenum++;
		LogUtils.sf("startpagenum:"+pagenum);
	    bean.set("pagenum",pagenum+"");
        // Uses the same endpoint and bean as the first load, with only "pagenum" changed, and
        // shows no progress dialog. On success the parser runs with loadmore=true, so rows are
        // appended.
        LoadDataManager.getInstance().callService(null, BaseUrl, "businessapp/appsearchrecordlist", bean, new LoadDataManager.OnRequestCallListener(){
			@Override
			public void onSuccess(String callTag, String name, Object value) {
				String changetojsonstring = StringUtils.Changetojsonstring((EntityBean) value);
				LogUtils.sf("上拉加载更多:"+changetojsonstring);
                ElectronichealthListview.onRefreshComplete();
                ParseAppsearchRecordData(changetojsonstring,true);
			}

			@Override
			public void onFinished(String callTag, String name) {
				ElectronichealthListview.onRefreshComplete();
			}
			@Override
			public void onError(String callTag, String name, Throwable value,
					boolean isOnCallback) {
                pagenum--;
                ElectronichealthListview.onRefreshComplete();
			}
        });
	}
	/**
	 * Reads the outer list field on every call, so it is created only after that field has been
	 * assigned.
	 */
	class ElectronichealthLFViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mAppsearchRecordChildListData.size();
		}

		@Override
		public AppsearchRecordData.AppsearchRecordChildData getItem(int position) {
			return mAppsearchRecordChildListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeleathViewHolder holder;
			// A row view is inflated only when no recycled one is passed in. Its TextViews are
			// cached in a holder stored as the view's tag.
			if(convertView==null){
				holder=new HeleathViewHolder();
				convertView=View.inflate(context, R.layout.electronichealthlfview_item, null);
				holder.tv_car_company=(TextView) convertView.findViewById(R.id.tv_car_company);
				holder.tv_car_place=(TextView) convertView.findViewById(R.id.tv_car_place);
				holder.tv_fixcar_price=(TextView) convertView.findViewById(R.id.tv_fixcar_price);
				holder.tv_whichtype=(TextView) convertView.findViewById(R.id.tv_whichtype);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else{
				holder=(HeleathViewHolder) convertView.getTag();
			}
			
			AppsearchRecordData.AppsearchRecordChildData item = getItem(position);
			
			holder.tv_car_company.setText(item.company);
			holder.tv_car_place.setText(item.companyaddress);
			holder.tv_fixcar_price.setText(item.moneytotal+"");
			// A null repair type is shown as empty text instead of "null".
			holder.tv_whichtype.setText(item.repairnature!=null?(item.repairnature+""):"");
			holder.tv_time.setText(item.repairdate);
			return convertView;
		}
		/**
		 * Double.valueOf throws NumberFormatException for non-numeric text and
		 * NullPointerException for null.
		 */
		public Double getdouble(String which){
			Double value = Double.valueOf(which);     
			return value;
			
		}
	}
	/**
	 * One holder is created per inflated row and stored as that row's tag.
	 */
	class HeleathViewHolder{
		TextView tv_car_company;
		TextView tv_car_place;
		TextView tv_fixcar_price;
		TextView tv_whichtype;
		TextView tv_time;
	}

}
