/*
 * Shows a search form where the user types a company name, sends it with the application's area id
 * to the "businessapp/appsearchfixcompany" service, and lists the matches in a pull-to-refresh
 * list. init builds the views, reads the server URL and area id from the application, and then
 * registers listeners. A new search, started by tapping the search text or by a send or enter key
 * in the edit box, resets to page 1 and rebuilds the adapter. Pulling up requests the next page
 * with the same request bean and appends rows until the server's total count is reached. Tapping a
 * row opens a detail form for that row's company id.
 */
package com.quarador.oa.phone.plugins.maintenance.search;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.ILoadingLayout;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchFixCompanyData;
import com.quarador.oa.phone.plugins.maintenance.searchshoplfview.SearchShopDetailsLFView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One object is the form, the listener for every registered view, and the pull-to-refresh
 * callback; the inner adapter and holder classes read its fields directly.
 */
public class SearchCompanyLFView extends LFView implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,TextView.OnEditorActionListener {
	private Context context = null;
	private View view = null;
	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	private EditText et_search = null;
	private PullToRefreshListView prl_Searchlfview = null;
	private Gson gson;
	private String baseUrl;
	private String areaid;
	/**
	 * Request parameters shared by the first-page and load-more requests; load-more changes only
	 * pagenum, so areaid and companyname stay those of the last search.
	 */
	private EntityBean bean;
	/**
	 * Starts at 1 and is reset by each new search; raised before each load-more, and lowered again
	 * on a request error or a non-"1" restate.
	 */
	private int pagenum = 1;
	private int pagesize = 10;
	//进度框
	private Dialog processDialog;
	//解析企业查询返回数据集
	private AppSearchFixCompanyData mAppSearchFixCompanyData;
	//车厂用户集合
	private ArrayList<AppSearchFixCompanyData.AppSearchFixCompanyChildData> AppSearchFixCompanyChildListData;
	private SeaRchLFViewAdapter seaRchLFViewAdapter;//找车修理适配器
	private ListView refreshableView;
	private  LinearLayout ll_search=null;
	private DisplayImageOptions options;
	private String inputtext;
	private TextView tv_search = null;
	/**
	 * Total match count from the server, kept as a string and compared with the list size to stop
	 * further load-more.
	 */
	private String count;
	//没搜到任何内容
	private RelativeLayout rl_white=null;
    /**
     * The value 3001 selects the first of the two titles in initdata; any other value selects the
     * second.
     */
    private int type;


/**
 * Only stores the context and type; no views exist until init runs, so getView returns null before
 * then.
 */
public SearchCompanyLFView(Context context,int type) {
		super(context);
		this.context = context;
	    this.type=type;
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
		// Order matters: initdata writes to views that initUI creates, and regEvent skips any view
		// that is still null.
		setShowtitle(false);
		initUI();
     	initdata();
		regEvent(true);
	}

	private void initUI() {
		view = View.inflate(context, R.layout.searchlfview_layout, null);
		titleview = view.findViewById(R.id.SearchLFView_title);
		btn_menu = (ImageButton) titleview.findViewById(com.chat.main.R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		prl_Searchlfview = (PullToRefreshListView) view.findViewById(R.id.prl_Searchlfview);
		et_search = (EditText)view.findViewById(R.id.et_search);
		ll_search=(LinearLayout)view.findViewById(R.id.ll_search);
		initRefreshsetting();
	}

	private void initRefreshsetting() {
		// (true, false) labels only the pull-down header, and (false, true) labels only the
		// pull-up footer.
		ILoadingLayout loadingLayoutProxyDOWN = prl_Searchlfview
				.getLoadingLayoutProxy(true, false);
		loadingLayoutProxyDOWN.setPullLabel("下拉刷新");// 刚下拉时，显示的字
		loadingLayoutProxyDOWN.setRefreshingLabel("正在刷新");// 刷新时显示的字
		loadingLayoutProxyDOWN.setReleaseLabel("放开刷新");
		ILoadingLayout loadingLayoutProxyUP = prl_Searchlfview
				.getLoadingLayoutProxy(false, true);
		loadingLayoutProxyUP.setPullLabel("上拉刷新");// 刚上拉时，显示的字
		loadingLayoutProxyUP.setRefreshingLabel("正在刷新");// 刷新时显示的字
		loadingLayoutProxyUP.setReleaseLabel("放开刷新");
		// The inner ListView is the one that takes the adapter and item clicks; the wrapper only
		// handles the pull gestures.
		refreshableView = prl_Searchlfview.getRefreshableView();
	}

	private void initdata() {
		gson = new Gson();
		if(this.type==3001){
		  tv_title.setText("找企业");
		}else{
			tv_title.setText("找车辆");
		}
		baseUrl = ((BaseApplication) context.getApplicationContext())
				.getWxServerUrl();
		areaid = ((BaseApplication) context.getApplicationContext()).getAreaid();
        // The empty-result layout and the list both stay hidden until the first response arrives.
        ll_search.setVisibility(View.GONE);
		prl_Searchlfview.setVisibility(View.GONE);
		bean = new EntityBean();
		// List rows load company photos with memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Called from the success, finish, error and parse paths, so it can run several times per
	 * request; the isShowing check makes the later calls do nothing.
	 */
	public void closeProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}
	
	/**
	 * The flag only switches the click and editor listeners; the refresh and item-click listeners
	 * are set to this whatever the flag is.
	 */
	private void regEvent(boolean eventstate){
		if(this.btn_menu != null){
			this.btn_menu.setOnClickListener((eventstate ? this : null));
		}
		if(this.tv_search != null){
			this.tv_search.setOnClickListener((eventstate ? this : null));
		}
	   if(this.prl_Searchlfview != null){
		   this.prl_Searchlfview.setOnRefreshListener(this);
	   }
	   if(this.refreshableView != null){
           this.refreshableView.setOnItemClickListener(this);
	   }
		if(et_search != null){
			et_search.setOnEditorActionListener(eventstate ? this : null);
		}
		if(et_search != null){
			et_search.setOnClickListener((eventstate ? this : null));
		}
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refreshByTime() {
	}

	//关闭键盘
	public void CloseInput(){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); //隐藏键盘
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The keyboard is hidden before closing, using the edit box's window token.
		case com.chat.main.R.id.btn_menu:
			CloseInput();
			closeForm();
			break;
			// Tapping the edit box clears the shown rows but keeps the typed text, the page number
			// and the list mode.
			case R.id.et_search:
				if (refreshableView != null) {
					refreshableView.removeAllViewsInLayout();
				}
				if (AppSearchFixCompanyChildListData != null) {
					AppSearchFixCompanyChildListData.clear();
				}
				if (seaRchLFViewAdapter != null) {
					seaRchLFViewAdapter.notifyDataSetChanged();
				}
				break;

		case R.id.tv_search:
			MessagInput();

			break;
		default:
			break;
		}		
	}

	/**
	 * Old rows are cleared before the input is checked, so empty input leaves an empty, hidden
	 * list plus a prompt dialog.
	 */
	public void MessagInput(){
		if (refreshableView != null) {
			refreshableView.removeAllViewsInLayout();
		}
		if (AppSearchFixCompanyChildListData != null) {
			AppSearchFixCompanyChildListData.clear();
		}
		if (seaRchLFViewAdapter != null) {
			seaRchLFViewAdapter.notifyDataSetChanged();
		}
		inputtext = et_search.getText().toString().trim();
		if (StringUtils.isEmpty(inputtext)) {
			prl_Searchlfview.setVisibility(View.GONE);
			UiUtil.showSingleDialog(context, "请输入内容进行查询", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			GetDataFromServer();
		}
	}
	
	/**
	 * 从网络查询维修企业信息
	 */
	private void GetDataFromServer() {
		// Reset here so a new search starts from page 1 even after several load-more pages.
		this.pagenum = 1;
		bean.set("areaid", areaid);
		bean.set("companyname", inputtext+"");
		bean.set("pagenum", pagenum+"");
		bean.set("pagesize", pagesize+"");
		// The dialog is kept in a field so every callback can close it through closeProcessDialog.
		processDialog = UiUtil.showProcessDialog(getContext(), "加载中...");
		LoadDataManager.getInstance().callService(
				null,
				baseUrl,
				"businessapp/appsearchfixcompany",
				bean, new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String rkey, String service,
							Object result) {
						closeProcessDialog();
						String data = StringUtils
								.Changetojsonstring((EntityBean) result);
						LogUtils.sf("APPSEARCH_FIXCOMPANY获得返回值:" + data);
						// 请求网络成功开始解析返回值
						parseappsearchfixcompanyData(data,false);
                        // The pull animation is ended after parsing, so the list has its new mode
                        // before the gesture finishes.
                        prl_Searchlfview.onRefreshComplete();

					}

					@Override
					public void onFinished(String rkey, String service) {
						prl_Searchlfview.onRefreshComplete();
						closeProcessDialog();
					}

					@Override
					public void onError(String rkey, String service,
							Throwable e, boolean isSteadyError) {
						closeProcessDialog();
						prl_Searchlfview.onRefreshComplete();

					}

				});

	}
	
	/**
	 * 解析返回结果
	 * @param data
	 */
	protected void parseappsearchfixcompanyData(String data,boolean loadmore) {
		//开始解析返回值 将其Json
		try {
			closeProcessDialog();
			// Only restate "1" is treated as a hit; any other value shows the empty-result layout
			// and leaves the current rows as they are.
			JSONObject jasonobject = new JSONObject(data);
			String restate = jasonobject.getString("restate");
			if(restate.equals("1")){
				 ll_search.setVisibility(View.GONE);
				 prl_Searchlfview.setVisibility(View.VISIBLE);
				 mAppSearchFixCompanyData = gson.fromJson(data,AppSearchFixCompanyData.class);
				 count = mAppSearchFixCompanyData.count;
				 // A first page replaces the whole list and adapter, then switches to
				 // PULL_FROM_END so only pull-up paging stays active.
				 if(!loadmore){
					 AppSearchFixCompanyChildListData = mAppSearchFixCompanyData.data;
					 seaRchLFViewAdapter = new SeaRchLFViewAdapter();
					 refreshableView.setAdapter(seaRchLFViewAdapter);
					 prl_Searchlfview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				 }else{
					 ArrayList<AppSearchFixCompanyData.AppSearchFixCompanyChildData> datamore = mAppSearchFixCompanyData.data;
					 // An empty page adds nothing but still reaches the count check below.
					 if (datamore.size() > 0) {
						 AppSearchFixCompanyChildListData.addAll(datamore);
						 seaRchLFViewAdapter.notifyDataSetChanged();
					 }
					 // Example: with count "25" and pagesize 10, pages give 10, 20, then 25 rows;
					 // 25 >= 25 disables pulling.
					 if (AppSearchFixCompanyChildListData.size() >= Integer.valueOf(count)) {
						 prl_Searchlfview.setMode(PullToRefreshBase.Mode.DISABLED);
					 }
				 }
			}else{
				// A failed load-more gives the page number back so the next pull-up asks for the
				// same page.
				if (loadmore) {
					pagenum--;
				}
				ll_search.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The adapter has no copy of the data; it reads AppSearchFixCompanyChildListData each time, so
	 * appending to that list and notifying is enough to show new rows.
	 */
	class SeaRchLFViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			LogUtils.sf("test result.size():" + AppSearchFixCompanyChildListData.size());
			return AppSearchFixCompanyChildListData.size();
		}
		@Override
		public AppSearchFixCompanyData.AppSearchFixCompanyChildData getItem(int position) {
			return AppSearchFixCompanyChildListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchCompanyViewHolder2 holder = null;
			// A new holder is built only for a fresh row view; recycled views carry their holder
			// as the tag.
			if (convertView == null) {
				holder = new SearchCompanyViewHolder2();
                convertView=View.inflate(context, R.layout.searchcompanypager_item_listview2, null);
				holder.iv_pic = (ImageView) convertView.findViewById(com.chat.main.R.id.iv_pic);
				holder.tv_shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
				holder.tv_shop_place = (TextView) convertView.findViewById(R.id.tv_shop_place);
				holder.tv_count_evaluate = (TextView) convertView.findViewById(R.id.tv_count_evaluate);
				holder.tv_eveluation = (TextView) convertView.findViewById(R.id.tv_eveluation);
				convertView.setTag(holder);
			} else {
				holder = (SearchCompanyViewHolder2) convertView.getTag();
			}
			AppSearchFixCompanyData.AppSearchFixCompanyChildData item = getItem(position);
			// Blank fields show as an empty name, no address line, an evaluation count of "0" and
			// a rate of "0.00%".
			holder.tv_shopname.setText(!StringUtils.isEmpty(item.name) ? item.name+""
					: "");
			holder.tv_shop_place.setText(!StringUtils.isEmpty(item.address) ? "地址："
					+ item.address
					: "");
			holder.tv_count_evaluate.setText(!StringUtils.isEmpty(item.evaluatenum) ? item.evaluatenum+""
					: "0");
			// A rate of "0%" is widened to "0.00%" to match the default; any other rate, such as
			// "85%", is shown as it comes.
			if(!StringUtils.isEmpty(item.rate) && item.rate.equals("0%")){
				holder.tv_eveluation.setText("0.00%");
			}else{
			holder.tv_eveluation.setText(!StringUtils.isEmpty(item.rate) ? item.rate+""
					: "0.00%");
			}
			ImageLoader.getInstance().displayImage(item.companyphoto,
					holder.iv_pic, options);
			return convertView;
		}
	}

	class SearchCompanyViewHolder2 {
		ImageView iv_pic;
		TextView tv_shopname;
		TextView tv_shop_place;
		TextView tv_count_evaluate;
		TextView tv_eveluation;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The text is read again here; empty input shows the empty-result layout rather than a
		// dialog.
		String inputtext = et_search.getText().toString().trim();
		if (StringUtils.isEmpty(inputtext)) {
			prl_Searchlfview.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
		} else {
			GetDataFromServer();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			GetMoreDataFromServer();
	}

	/**
	 * Reuses the bean from the last search and changes only its page number, for example from 1 to
	 * 2 after the first page.
	 */
	private void GetMoreDataFromServer() {
		// The page number is raised before the request and is lowered again if the request
		// fails.
		this.pagenum++;
		LogUtils.sf("startpagenum:"+this.pagenum);
		bean.set("pagenum",pagenum+"");
		// The loading dialog is stored in the field before the request so the callbacks below can
		// close it.
		processDialog = UiUtil.showProcessDialog(getContext(), "加载中...");
		LoadDataManager.getInstance().callService(
				null,
				baseUrl,
				"businessapp/appsearchfixcompany",
				bean, new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String rkey, String service,
										  Object result) {
						closeProcessDialog();
						String data = StringUtils
								.Changetojsonstring((EntityBean) result);
						LogUtils.sf("APPSEARCH_FIXCOMPANY获得返回值:" + data);
						// 请求网络成功开始解析返回值
						parseappsearchfixcompanyData(data,true);
						prl_Searchlfview.onRefreshComplete();

					}

					@Override
					public void onFinished(String rkey, String service) {
						prl_Searchlfview.onRefreshComplete();
						closeProcessDialog();
					}

					@Override
					public void onError(String rkey, String service,
										Throwable e, boolean isSteadyError) {
						// Together with the restate check in parseappsearchfixcompanyData, this
						// keeps pagenum pointing at the last page that actually loaded.
						pagenum--;
						closeProcessDialog();
						prl_Searchlfview.onRefreshComplete();

					}

				});
	}

	@Override
	public void OnDestroy() {
		// The parent teardown runs first, then the form drops its view, request and result
		// references.
		super.OnDestroy();
		view = null;
		titleview = null;
		btn_menu = null;
		tv_title = null;
		tv_search = null;
		et_search = null;
		prl_Searchlfview = null;
		gson = null;
		baseUrl = null;
		areaid = null;
		bean = null;
		mAppSearchFixCompanyData = null;
		seaRchLFViewAdapter = null;
		refreshableView = null;
		AppSearchFixCompanyChildListData = null;
		ll_search = null;
		regEvent(false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's company id is taken from the shared list and handed to a new detail
		// form.
		String lcipcompanyid = AppSearchFixCompanyChildListData.get(position).lcipcompanyid;
          //跳转到详情
		this.showForm(new SearchShopDetailsLFView(context,lcipcompanyid));

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Fires for the IME send action or an enter key; for key events only ACTION_DOWN starts a
		// search, so one press searches once, and true consumes both the down and up events.
		if (actionId == EditorInfo.IME_ACTION_SEND
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
			     MessagInput();
			}
			return true;
		}
		return false;
	}
}
