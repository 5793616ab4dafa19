/*
 * Shows one company's detail screen: a header with name, photo, address, business range and good,
 * middle and bad rating counts, above a list of evaluations that loads more on pull-up. refresh()
 * asks the businessapp/appsearchcompanyinfo service for page 1, using the id given to the
 * constructor and the application's area id. A pull-up calls onRefresh, which asks for the next
 * page. Both go through GetDataFromServer, whose callback passes the response as JSON text to
 * ParaCompanyInfoData. That method fills the header on a first load and appends rows on later
 * loads. init() must run before refresh(), because it builds the views, the request bean and the
 * loading dialog.
 */
package com.quarador.oa.phone.plugins.maintenance.searchshoplfview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.ILoadingLayout;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.Mode;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.OnRefreshListener;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt.widget.CircleImageView;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchCompanyInfoData;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchCompanyInfoData.AppSearchFixComEvaluateChildData;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchCompanyInfoDataforelve;
import com.quarador.bjjt.util.ImageLoaderForSettingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as its own click, pull-to-refresh and LF message listener; regEvent(true) attaches all
 * three and regEvent(false) detaches them.
 */
public class SearchShopDetailsLFView extends LFView implements OnClickListener,OnRefreshListener<ListView>,ILFMsgListener {

	View     view    = null;
	Context context = null;
    /**
     * Company id, sent to the service as lcipcompanyid.
     */
    private  String              id    = null;
    
    private  View               titleview    = null;
    private  ImageButton        btn_menu     = null;
    private  TextView           tv_title     = null;
    private  ImageButton        btn_menu_right     = null;
    private  PullToRefreshListView     prl_SearchShopDetailsLFView      = null;
    private  ListView           refreshableView1    = null;
    private   View               headview = null;
    private DisplayImageOptions options;
    private String                BaseUrl      = null;
    private EntityBean              bean       = null;
    private  String               areid       = null;
    private   Gson                gson                = null;
    private AppSearchCompanyInfoData                mAppSearchCompanyInfoData             = null;
    private AppSearchCompanyInfoDataforelve        mAppSearchCompanyInfoDataforelve             = null;
    private  TextView             tv_shopdetails_head_name              = null;
    private  ImageView             iv_shopdetails_head              = null;
    private  TextView               tv_good             = null;
    private  TextView               tv_middle             = null;
    private  TextView               tv_bad             = null;
    private  TextView            tv_address             = null;
    private  TextView           tv_businessrange             = null;
    private  TextView         tv_evaluation_total               = null;
    /**
     * Number of the page last requested; 1 after a first load, and each pull-up adds one.
     */
    private  int                  pagenum               = 0 ;
    /**
     * Read from the BaseApplication in initData and sent with every request as areaid.
     */
    private  String               areaid              = null;
    private  Dialog                processDialog  = null;
    private  SearchShopListViewAdapter     adapter    = null;
    /**
     * Size of the first page's evaluation list; it is only written to the log.
     */
    private  int                totalcount           = 0;
    /**
     * Total evaluation count from the server as text, or "0" when the company has none; the
     * adapter and the pull-up cut-off both read it.
     */
    private  String               count       = null; 
    /**
     * Rows shown by the adapter: the first page's list, with later pages appended to it; null when
     * there are no evaluations.
     */
    private  ArrayList<AppSearchFixComEvaluateChildData> valuateList = null;
    private     LinearLayout ll_toquery    = null;
    private ArrayList<AppSearchFixComEvaluateChildData>                mAppSearchFixComEvaluateChildListData   = null;
    private ImageView iv_telephone                = null;
    /**
     * Dial URI built on each telephone click.
     */
    private  Uri parse                = null;
    
	/**
	 * Only stores the context and company id; no view exists until init() runs.
	 */
	public SearchShopDetailsLFView(Context context,String id) {
		super(context);
		this.context = context;
		this.id      = id;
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
		// initUI must come first: initData and regEvent use the widgets it creates, and regEvent's
		// null checks would silently skip registration if they were missing.
		setShowtitle(false);
		initUI();
		initData();
		regEvent(true);
	}

	private void initUI() {
		// Root layout; the header is inflated separately and added to the list as a header view.
		view = View.inflate(context, R.layout.searchshopdetails_layout, null);
		titleview = view.findViewById(R.id.SearchShopDetailsLFView_title);
		// The title bar buttons come from com.chat.main.R, while the other ids come from the app's
		// own R.
		btn_menu = (ImageButton) titleview.findViewById(com.chat.main.R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		btn_menu_right = (ImageButton) titleview.findViewById(com.chat.main.R.id.btn_menu_right);
		prl_SearchShopDetailsLFView = (PullToRefreshListView) view.findViewById(R.id.prl_SearchShopDetailsLFView);
		headview = View.inflate(context, R.layout.searchshopdetails_header_view_layout, null);
		tv_shopdetails_head_name = (TextView) headview.findViewById(R.id.tv_shopdetails_head_name);
		iv_shopdetails_head = (ImageView) headview.findViewById(R.id.iv_shopdetails_head);
		tv_good = (TextView) headview.findViewById(R.id.tv_good);
		tv_middle = (TextView) headview.findViewById(R.id.tv_middle);
		tv_bad = (TextView) headview.findViewById(R.id.tv_bad);
		tv_address = (TextView) headview.findViewById(R.id.tv_address);
		tv_businessrange = (TextView) headview.findViewById(R.id.tv_businessrange);
		tv_evaluation_total = (TextView) headview.findViewById(R.id.tv_evaluation_total);
	    iv_telephone = (ImageView) headview.findViewById(R.id.iv_telephone);
	    // Lives in the root view, not the header, so it can be shown in place of the list when
	    // loading fails.
	    ll_toquery = (LinearLayout) view.findViewById(R.id.ll_toquery);
		
		//设置上拉刷新
		SettingRefreshListView();
		
	}

	private void initData() {
		btn_menu_right.setVisibility(View.GONE);
		btn_menu_right.setImageDrawable(UiUtil.getResource().getDrawable(R.drawable.icon02));
		// Assumes the application context is a BaseApplication; any other type makes this cast
		// throw.
		areaid = ((BaseApplication)context.getApplicationContext()).getAreaid();
		BaseUrl = ((BaseApplication)context.getApplicationContext()).getWxServerUrl();
		bean  = new EntityBean();
		// Holds the fixed request parameters; GetDataFromServer adds pagenum and pagesize to the
		// same bean on each call.
		bean.set("lcipcompanyid", id);
		bean.set("areaid", areaid);
		gson = new Gson();
	    options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.darker_gray) // 加载中的默认图片
				.showImageForEmptyUri(android.R.color.darker_gray) // uri为空的
																	// 默认图片
				.showImageOnFail(android.R.color.darker_gray) // 加载失败的默认图片
				.cacheInMemory(true) // 是否内存缓存
				.cacheOnDisc(true) // 是否外存缓存
				.build();
	    // Shown once at init; every request callback closes it through closeProcessDialog.
	    processDialog = UiUtil.showProcessDialog(getContext(), "正在加载中..");
	    
	}
	
	/**
	 * Does nothing when the dialog is null or already dismissed, so the success, error and finish
	 * callbacks can each call it.
	 */
	public void  closeProcessDialog(){
		if(processDialog != null && processDialog.isShowing()){
			processDialog.dismiss();
		}
	}
	
		public void	SettingRefreshListView(){
		// The flags select only the end (pull-up) loading layout, so these labels apply to loading
		// more and not to pull-down.
		ILoadingLayout loadingLayoutProxyUP = prl_SearchShopDetailsLFView.getLoadingLayoutProxy(false, true);
		loadingLayoutProxyUP.setPullLabel("上拉刷新");// 刚上拉时显示的提示
		loadingLayoutProxyUP.setRefreshingLabel("正在刷新");// 刷新时显示的提示
		loadingLayoutProxyUP.setReleaseLabel("放开刷新");// 上拉释放时显示的提示
		refreshableView1 = prl_SearchShopDetailsLFView.getRefreshableView();
		// The header is added here, before ParaCompanyInfoData calls setAdapter; older Android
		// versions require a header to be added before the adapter is set.
		refreshableView1.addHeaderView(headview);
		}
		
		/**
		 * loadedmore false means a fresh load of page 1; true means the next page. Example: a
		 * first load sends pagenum 1, and two pull-ups then send 2 and 3.
		 */
		private void GetDataFromServer(final boolean loadedmore){
			// pagenum is incremented before the request; a first load resets it, so it asks for
			// page 1. The same bean is reused, and each call overwrites pagenum and pagesize.
			if(!loadedmore){
				pagenum = 0;
			}
			pagenum++;
			bean.set("pagenum", pagenum+"");
			bean.set("pagesize","10");
			LoadDataManager.getInstance().callService(null, BaseUrl, "businessapp/appsearchcompanyinfo", bean, new OnRequestCallListener() {
				
				@Override
				public void onSuccess(String key, String service, Object result) {
					closeProcessDialog();
					// OnDestroy nulls the list; a response that arrives after that returns here
					// without touching released widgets.
					if(prl_SearchShopDetailsLFView == null){
						return;
					}
					prl_SearchShopDetailsLFView.onRefreshComplete();
					// The result is cast to EntityBean and turned back into JSON text, because
					// both parsing steps read a string.
					String changetojsonstring = StringUtils.Changetojsonstring((EntityBean)result);
					LogUtils.sf("APPSEARCH_COMPANYINFO获得返回值:"+changetojsonstring);
					ParaCompanyInfoData(changetojsonstring,loadedmore);
				}
				
				@Override
				public void onFinished(String key, String service) {
					 if(prl_SearchShopDetailsLFView != null){
						 prl_SearchShopDetailsLFView.onRefreshComplete();
					 }
					 closeProcessDialog();
				}
				
				@Override
				public void onError(String key, String service, Throwable ex,
						boolean isOnCallback) {
					closeProcessDialog();
					if(prl_SearchShopDetailsLFView == null){
						return;
					}
					// On a failed request the whole list, header included, is hidden and
					// ll_toquery is shown instead.
					ll_toquery.setVisibility(View.VISIBLE);
					prl_SearchShopDetailsLFView.setVisibility(View.GONE);
					prl_SearchShopDetailsLFView.onRefreshComplete();
				}
			});
			
		}
		
	/**
	 * Picks one of three branches from the top-level restate and data.companyevaluate.restate.
	 * Both "1" means evaluations are present. "1" with "-5" means none. Anything else shows the
	 * server's redes text. Any exception, such as a missing key or a count that is not a number,
	 * hides the list and shows ll_toquery.
	 */
	protected void ParaCompanyInfoData(String changetojsonstring,boolean loadedmore) {
		try {
			JSONObject jsonObject = new JSONObject(changetojsonstring);
			String restate = jsonObject.getString("restate");
			String redes = jsonObject.getString("redes");
			 // getJSONObject and getString throw when data, companyevaluate or restate is missing,
			 // which leads to the catch block.
			 String jsonObject2 = jsonObject.getJSONObject("data").getJSONObject("companyevaluate").getString("restate");
				if(restate.equals("1")&&jsonObject2.equals("1")){
					// The whole response is mapped by Gson onto AppSearchCompanyInfoData; the
					// header fields and the evaluation list are read from this object.
					mAppSearchCompanyInfoData = gson.fromJson(changetojsonstring, AppSearchCompanyInfoData.class);
					if(loadedmore==false){
						//设置标题
						tv_title.setTextSize(16);
						tv_title.setText(mAppSearchCompanyInfoData.data.companyinfo.name);
						//	 设置head
						tv_shopdetails_head_name.setText(mAppSearchCompanyInfoData.data.companyinfo.name);
						ImageLoader.getInstance().displayImage(mAppSearchCompanyInfoData.data.companyinfo.companyphoto,iv_shopdetails_head,options);
						//		 设置地址
						tv_address.setText(mAppSearchCompanyInfoData.data.companyinfo.address);
						//         设置业务范围
						tv_businessrange.setText(mAppSearchCompanyInfoData.data.companyinfo.businessrange);
					    //设置评价总数
						Integer evaluationtotal = (Integer.valueOf(mAppSearchCompanyInfoData.data.companyinfo.ratenum)+Integer.valueOf(mAppSearchCompanyInfoData.data.companyinfo.middlenum)+Integer.valueOf(mAppSearchCompanyInfoData.data.companyinfo.badnum));
						// The total adds the three counts. For example, ratenum "5", middlenum "2"
						// and badnum "1" give 评价(8). A null or non-numeric count throws
						// NumberFormatException, which leads to the catch block.
						tv_evaluation_total.setText("评价("+evaluationtotal+")");
						//设置好评
						tv_good.setText(mAppSearchCompanyInfoData.data.companyinfo.ratenum);
						//设置中评
						tv_middle.setText(mAppSearchCompanyInfoData.data.companyinfo.middlenum);
						//设置差评
						tv_bad.setText(mAppSearchCompanyInfoData.data.companyinfo.badnum);
						// The phone icon only becomes clickable once company data exists, so
						// onClick always has a linktel source.
						iv_telephone.setOnClickListener(this);
						
						// valuateList shares this parsed list, and later pages are appended to it
						// in place.
						valuateList = mAppSearchCompanyInfoData.data.companyevaluate.data;
						count = mAppSearchCompanyInfoData.data.companyevaluate.count;
						 totalcount = mAppSearchCompanyInfoData.data.companyevaluate.data.size();
						 LogUtils.sf("totalcount:"+totalcount);
						// A new adapter is set on every first load, so a refresh drops any rows
						// that were appended.
						adapter = new SearchShopListViewAdapter();
						refreshableView1.setAdapter(adapter);
						
						// With pagesize 10, a count of 10 or less fits on page 1, so pull-up is
						// turned off. For example, a count of "7" disables it at once.
						if(Integer.valueOf(count)<=10){
							prl_SearchShopDetailsLFView.setMode(Mode.DISABLED);
						}
					}else{
						// Later pages keep the header and only extend the shared list.
						ArrayList<AppSearchFixComEvaluateChildData> valuateListmore = mAppSearchCompanyInfoData.data.companyevaluate.data;
						valuateList.addAll(valuateListmore);
						adapter.notifyDataSetChanged();
						// Example with count "23": the list holds 10 rows after page 1, 20 after
						// page 2 and 23 after page 3; 23 >= 23 then disables pull-up.
						if(valuateList.size()>=Integer.valueOf(count)){
							prl_SearchShopDetailsLFView.setMode(Mode.DISABLED);
						}
					}
					
					
				}else if(restate.equals("1")&&jsonObject2.equals("-5")){
					//没有评论的时候
					mAppSearchCompanyInfoDataforelve = gson.fromJson(changetojsonstring, AppSearchCompanyInfoDataforelve.class);
						//	 设置标题
						tv_title.setText(mAppSearchCompanyInfoDataforelve.data.companyinfo.name);
						
					//	 设置head
						tv_shopdetails_head_name.setText(mAppSearchCompanyInfoDataforelve.data.companyinfo.name);
						// The branch without evaluations uses the second data class and fills the
						// same header widgets.
						ImageLoader.getInstance().displayImage(mAppSearchCompanyInfoDataforelve.data.companyinfo.companyphoto,iv_shopdetails_head,options);
						
					//		 设置地址
						tv_address.setText(mAppSearchCompanyInfoDataforelve.data.companyinfo.address);
						
					//         设置业务范围
						tv_businessrange.setText(mAppSearchCompanyInfoDataforelve.data.companyinfo.businessrange);
						
					//设置评价总数
						int i = (Integer.valueOf(mAppSearchCompanyInfoDataforelve.data.companyinfo.ratenum!=null?mAppSearchCompanyInfoDataforelve.data.companyinfo.ratenum:"0")+Integer.valueOf(mAppSearchCompanyInfoDataforelve.data.companyinfo.middlenum!=null?mAppSearchCompanyInfoDataforelve.data.companyinfo.middlenum:"0"));
						// Null counts are read as "0" here. For example, ratenum null, middlenum
						// "0" and badnum null give 评价(0).
						Integer evaluationtotal = i+(Integer.valueOf(mAppSearchCompanyInfoDataforelve.data.companyinfo.badnum!=null?mAppSearchCompanyInfoDataforelve.data.companyinfo.badnum:"0"));
						tv_evaluation_total.setText("评价("+evaluationtotal+")");
						
					//设置好评
						tv_good.setText(mAppSearchCompanyInfoDataforelve.data.companyinfo.ratenum);
						
					//设置中评
						tv_middle.setText(mAppSearchCompanyInfoDataforelve.data.companyinfo.middlenum);
					
					//设置差评
						tv_bad.setText(mAppSearchCompanyInfoDataforelve.data.companyinfo.badnum);
				    	iv_telephone.setOnClickListener(this);
				   //如果没有评论那么评论为0
						count ="0";
						valuateList = null;
						// With count "0" and valuateList null, the adapter shows one placeholder
						// row and never reads the list.
						adapter = new SearchShopListViewAdapter();
						refreshableView1.setAdapter(adapter);
						// count was just set to "0", so this test holds and pull-up is disabled.
						if(Integer.valueOf(count)<=10){
							prl_SearchShopDetailsLFView.setMode(Mode.DISABLED);
						}
				}else{
					// Shows the server's redes message, then hides the list in favour of
					// ll_toquery.
					UiUtil.showToast(context, redes);
					ll_toquery.setVisibility(View.VISIBLE);
					prl_SearchShopDetailsLFView.setVisibility(View.GONE);
					prl_SearchShopDetailsLFView.onRefreshComplete();
				}
			}catch (Exception e) {
				// Parsing failures take the same path as a failed request.
				ll_toquery.setVisibility(View.VISIBLE);
				prl_SearchShopDetailsLFView.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}

		
		
		/**
		 * Passing false clears all three listeners; the null checks let it run after the widgets
		 * are released.
		 */
		private void regEvent(boolean b) {
			   if(btn_menu != null){
				   btn_menu.setOnClickListener(b ?this:null);
			   }
			   if(prl_SearchShopDetailsLFView != null){
				   prl_SearchShopDetailsLFView.setOnRefreshListener(b ? this : null);
			   }
			   addILFMsgListener(b ? this : null);
		}
		
		 @Override
			public void refresh() {
			// Always reloads from page 1, which rebuilds the header and replaces the adapter.
			GetDataFromServer(false);
		}
		
		
		@Override
		public void refreshByTime() {
			
		}

		@Override
		public void onClick(View v) {
			// The menu button closes the form. The phone icon opens the dialer with the company's
			// linktel filled in; ACTION_DIAL does not place the call.
			switch (v.getId()) {
			case com.chat.main.R.id.btn_menu:
				closeForm();
				break;
			case R.id.iv_telephone:
				// Data with evaluations is preferred; the no-evaluation data is used only when the
				// first is null.
				if(mAppSearchCompanyInfoData != null){
					parse  = Uri.parse("tel:"+mAppSearchCompanyInfoData.data.companyinfo.linktel);
				}else if(mAppSearchCompanyInfoDataforelve != null){
					parse  = Uri.parse("tel:"+mAppSearchCompanyInfoDataforelve.data.companyinfo.linktel);
				}
				Intent intent  = new Intent(Intent.ACTION_DIAL,parse);
				// NEW_TASK is needed because the stored context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
		    default:
				break;
			}
		}
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up asks for the page after the current pagenum.
			GetDataFromServer(true);
		}		
		
		/**
		 * Builds evaluation rows from the outer count and valuateList fields, which
		 * ParaCompanyInfoData sets before it attaches the adapter.
		 */
		class SearchShopListViewAdapter extends BaseAdapter{
			private AppSearchFixComEvaluateChildData item;
			@Override
			public int getCount() {
				// A count of "0" gives one placeholder row; otherwise one row is shown for each
				// loaded evaluation. For example, count "23" with 10 rows loaded shows 10.
				return Integer.valueOf(count)==0?1:valuateList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Row widgets are looked up once and kept in the view's tag, so recycled views
				// skip findViewById.
				FixComEvaluateViewHolder viewHolder = null;
				if(convertView==null){
					viewHolder = new FixComEvaluateViewHolder();
					convertView = View.inflate(context, R.layout.searchshoplistview_item, null);
					viewHolder.iv_head_picture = (CircleImageView) convertView.findViewById(R.id.iv_head_picture);
					viewHolder.tv_showname =  (TextView) convertView.findViewById(R.id.tv_showname);
					viewHolder.tv_time =  (TextView) convertView.findViewById(R.id.tv_time);
					viewHolder.tv_evluation_which =  (TextView) convertView.findViewById(R.id.tv_evluation_which);
					viewHolder.iv_evluation_which =  (ImageView) convertView.findViewById(R.id.iv_evluation_which);
					viewHolder.tv_evluation_content =  (TextView) convertView.findViewById(R.id.tv_evluation_content);
					viewHolder.rl_evluation =  (LinearLayout) convertView.findViewById(R.id.rl_evluation);
					viewHolder.ll_evluation = (LinearLayout) convertView.findViewById(R.id.ll_evluation);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (FixComEvaluateViewHolder) convertView.getTag();
				}
				
				// Filled rows are drawn when count is above zero; otherwise the placeholder layout
				// is shown and the evaluation layout is hidden.
				if(Integer.valueOf(count)>0){
					if(valuateList!=null){
						// item is a field of the adapter and holds whichever row was bound last.
						item = valuateList.get(position);
					}
					if(!StringUtils.isEmpty(item.showname)){
						// Non-empty display names pass through StringUtils.GetSecretWord before
						// they are shown; empty ones show 匿名.
						String getSecretWord = StringUtils.GetSecretWord(item.showname);
						viewHolder.tv_showname.setText(getSecretWord);
					}else{
						viewHolder.tv_showname.setText("匿名");
					}
					
					if(!StringUtils.isEmpty(item.evaluatetime)){
						viewHolder.tv_time.setText(item.evaluatetime);
					}else{
						viewHolder.tv_time.setText("");
					}
					ImageLoaderForSettingUtils.getInstance(context).display(item.userphoto, viewHolder.iv_head_picture);
					String evaluatetotle = item.evaluatetotle;
					LogUtils.sf("evaluatetotle:"+evaluatetotle);
					// The rating text is parsed as a double and floored. For example, "2.0" gives
					// 2, which CheckImageWhichGoodOrBad shows as 中评.
					Double valueOf = Double.valueOf(evaluatetotle);
					int i = (int)Math.floor(valueOf);
					LogUtils.sf("i:"+i);
					CheckImageWhichGoodOrBad(viewHolder.iv_evluation_which,viewHolder.tv_evluation_which,i);
					viewHolder.tv_evluation_content.setText(item.evaluatetotledetails);
				}else{
					viewHolder.rl_evluation.setVisibility(View.VISIBLE);
					viewHolder.ll_evluation .setVisibility(View.GONE);
				}
				return convertView;
			}
			
		}
		
		class FixComEvaluateViewHolder{
			 CircleImageView iv_head_picture;
			 TextView tv_showname;
			 TextView tv_time;
			 ImageView iv_evluation_which;
			 TextView tv_evluation_which;
			 TextView tv_evluation_content;
			 LinearLayout rl_evluation;
			 LinearLayout ll_evluation;
		}
		
	 /**
	  * Maps 1, 2 and 3 to the good, middle and bad label, colour and icon. Any other value leaves
	  * both views unchanged.
	  */
	 public  void CheckImageWhichGoodOrBad(ImageView iv_evluation_which,TextView tv_evluation_which,int i){
		     if(i==1){
		    	 tv_evluation_which.setText("好评");
		    	 tv_evluation_which.setTextColor(UiUtil.getResource().getColor(com.chat.main.R.color.red_textcolor));
		    	 iv_evluation_which.setImageDrawable(UiUtil.getResource().getDrawable(R.drawable.icogood));
		    	 LogUtils.sf("好评");
		     }else if(i==2){
		    	 tv_evluation_which.setText("中评");
		    	 tv_evluation_which.setTextColor(UiUtil.getResource().getColor(R.color.light_yellow_textcolor));
		    	 iv_evluation_which.setImageDrawable(UiUtil.getResource().getDrawable(R.drawable.icomiddle)); 
		    	 LogUtils.sf("中评");
		     }else if(i==3){
		    	 tv_evluation_which.setText("差评");
		    	 tv_evluation_which.setTextColor(UiUtil.getResource().getColor(com.chat.main.R.color.textView_greyText));
		    	 iv_evluation_which.setImageDrawable(UiUtil.getResource().getDrawable(R.drawable.icobad));
		    	 LogUtils.sf("差评");
		     }
		}
	 
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		regEvent(false);
		titleview     = null;
		btn_menu      = null;
		tv_title      = null;
		btn_menu_right      = null;
		prl_SearchShopDetailsLFView       = null;
		refreshableView1     = null;
		headview  = null;
		bean        = null;
		areid        = null;
		gson                 = null;
		tv_shopdetails_head_name         = null;
		iv_shopdetails_head         =  null;
	    tv_good               = null;
	    tv_middle              =  null;
	    tv_bad               = null;
	    tv_address        = null;
	    tv_businessrange            = null;
	    tv_evaluation_total      = null;

	}

	@Override
	public Object onLFMsg(int arg0, Object... arg1) {
		return null;
	}

}
