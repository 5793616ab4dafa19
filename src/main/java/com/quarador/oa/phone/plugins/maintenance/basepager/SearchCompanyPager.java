/*
 * Shows a paged, pull-to-refresh list of maintenance companies for the application's current area,
 * fetched from the "businessapp/appsearchfixcompany" service. initData builds the view, fills one
 * shared EntityBean with areaid, an empty company name, pagenum and pagesize, and then requests
 * page one. Pulling down requests page one again, and pulling up asks for the next page. Both
 * requests pass their JSON to parseappsearchfixcompanyData, which either replaces the adapter's
 * list or appends to it, and stops pull-up once the server's count is reached. Ids of tapped
 * companies are kept in a comma-terminated "read_ids" string in ACache so their names draw grey,
 * and each tap is passed to an optional callback.
 */
package com.quarador.oa.phone.plugins.maintenance.basepager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FrameworkManager;
import com.quarador.android.listview_library_refrush.ILoadingLayout;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.Mode;
import com.quarador.android.listview_library_refrush.PullToRefreshBase.OnRefreshListener2;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchFixCompanyData;
import com.quarador.oa.phone.plugins.maintenance.domain.AppSearchFixCompanyData.AppSearchFixCompanyChildData;
import com.quarador.oa.phone.plugins.maintenance.search.SearchCompanyLFView;
import com.quarador.oa.phone.util.ACache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The pager is the refresh listener, the list item click listener and the search bar's click
 * listener; regEvent wires the last two.
 */
public class SearchCompanyPager extends BasePager implements OnRefreshListener2<ListView>, OnItemClickListener ,OnClickListener{
    PullToRefreshListView prl_SearchCompanyPager;  //维保公司下拉刷新父容器
    public View view = null;
    private EntityBean bean = null;
    /**
     * count holds the server's total as text; it is parsed with Integer.valueOf when deciding
     * whether the last page has been loaded.
     */
    private String areaid = null,count;
    /**
     * pagenum is the page last requested; pagesize stays 10 and is sent with every request.
     */
    private int pagenum = 1, pagesize = 10;
    private String BaseUrl = null;
    private Dialog processDialog;
    private Gson gson;
    private AppSearchFixCompanyData mAppSearchFixCompanyData; //维保公司对象
    /**
     * Backing list of the adapter; it is set from the first page's response and grown in place by
     * later pages, so the adapter keeps reading the same object.
     */
    private ArrayList<AppSearchFixCompanyChildData> AppSearchFixCompanyChildListData; //AppSearchFixCompanyChildData集合
    private ListView refreshableView; //维保公司下拉listview
    private SeaRchAdapter seaRchAdapter;//维保公司listview适配器
    private DisplayImageOptions options;//定义imagabe配置选项
    private ACache mCache;
    /**
     * Implemented by the host to learn which row was tapped; it receives the position and the
     * whole loaded list.
     */
    public interface SearchCompanyPagerCallBack{
        void ItemCallBack(int i, ArrayList<AppSearchFixCompanyChildData> mArrayList);
    }
    public SearchCompanyPagerCallBack mSearchCompanyPagerCallBack;
    private RelativeLayout et_search;
    public SearchCompanyPager(Context context) {
        super(context);
    }

    /**
     * Order matters: initUI must inflate the layout before initdata reads prl_SearchCompanyPager,
     * and regEvent runs last because refreshableView is only assigned inside initdata.
     */
    @Override
    public void initData() {
        initUI();
        initdata();
        regEvent(true);
    }

    private void initUI() {
    	
       // The inflated root is kept in the public view field so the host can display it.
       view = View.inflate(context, R.layout.searchcompanypager_listview, null);
        et_search = (RelativeLayout) view.findViewById(R.id.et_search);
        prl_SearchCompanyPager = (PullToRefreshListView) view
                .findViewById(R.id.prl_SearchCompanyPager);
        
    }

    private void initdata() {
        // Images are cached in memory and on disk, and the same options are reused for every row's
        // photo.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
        gson = new Gson();
        mCache = ACache.get(context);
        prl_SearchCompanyPager.setOnRefreshListener(this);
        initRefreshsetting(); // 设置刷新文字显示
        BaseUrl = ((BaseApplication) context.getApplicationContext()).getWxServerUrl();
        areaid = ((BaseApplication) context.getApplicationContext()).getAreaid();
        refreshableView = prl_SearchCompanyPager.getRefreshableView(); //获取下拉刷新的ListView
        // One request bean is built here and reused; GetDataFromSerVer and GetMoreDataFromSerVer
        // only overwrite its pagenum entry.
        bean = new EntityBean();
        bean.set("areaid", areaid);
        bean.set("companyname", "");
        bean.set("pagenum", pagenum + "");
        bean.set("pagesize", pagesize + "");
        LogUtils.i("BaseUrl:", BaseUrl);
        LogUtils.i("areaid:", areaid);
        LogUtils.i("pagenum:", pagenum + "");
        LogUtils.i("pagesize:", pagesize + "");
        //请求服务器，加载维保公司数据
        GetDataFromSerVer();
    }

    /**
     * Passing true attaches this pager as the item and search-bar click listener, and false
     * detaches both; the null checks let it run before the views exist.
     */
    private void regEvent(boolean register) {
        if (refreshableView != null)
            refreshableView.setOnItemClickListener(register ? this : null);
        if (et_search != null)
            et_search.setOnClickListener(register ? this : null);
    }

    public void closeProcessDialog() {
        if (processDialog != null && processDialog.isShowing())
            processDialog.dismiss();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //下拉刷新-----重新加载第一页
        GetDataFromSerVer();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //上拉刷新-----加载更多
        GetMoreDataFromSerVer();
    }

    /**
     * getLoadingLayoutProxy(true,false) targets the pull-down header and (false,true) the pull-up
     * footer, so each gets its own labels.
     */
    public void initRefreshsetting() {

        ILoadingLayout loadingLayoutProxyDOWN = prl_SearchCompanyPager.getLoadingLayoutProxy(true,
                false);
        loadingLayoutProxyDOWN.setPullLabel("下拉刷新");
        loadingLayoutProxyDOWN.setRefreshingLabel("正在刷新");
        loadingLayoutProxyDOWN.setReleaseLabel("放开刷新");

        ILoadingLayout loadingLayoutProxyUP = prl_SearchCompanyPager.getLoadingLayoutProxy(false,
                true);
        loadingLayoutProxyUP.setPullLabel("上拉刷新");
        loadingLayoutProxyUP.setRefreshingLabel("正在刷新");
        loadingLayoutProxyUP.setReleaseLabel("放开刷新");
    }

    //请求服务器第一页数据
    private void GetDataFromSerVer() {
        // Resets to page one so a pull-down refresh always starts over, whatever page pull-up had
        // reached; only this request shows the progress dialog, which onFinished closes.
        pagenum = 1;
        bean.set("pagenum", pagenum + "");
        processDialog = UiUtil.showProcessDialog(context, "正在加载..");
        LoadDataManager.getInstance().callService(null, BaseUrl,
                "businessapp/appsearchfixcompany", bean,
                new OnRequestCallListener() {
                    @Override
                    public void onSuccess(String taskthreadnum, String taskname,
                                          Object arg2) {  //   请求成功回调
                        prl_SearchCompanyPager.onRefreshComplete();
                        // This local bean is the response and shadows the request field of the
                        // same name.
                        EntityBean bean = (EntityBean) arg2;
                        String realresult = StringUtils.Changetojsonstring(bean);
                        LogUtils.sf("APPSEARCH_FIXCOMPANY获得返回值:" + realresult);
                        parseappsearchfixcompanyData(realresult, false);
                    }
                    @Override
                    public void onFinished(String taskthreadnum, String taskname) {  // 所有请求（包括成功，异常，取消）结束后回调
                        prl_SearchCompanyPager.onRefreshComplete();
                        closeProcessDialog();  //关闭dialog对话框
                    }
                    @Override
                    public void onError(String taskthreadnum, String taskname,
                                        Throwable ex, boolean arg3) {  //加载异常回调
                        prl_SearchCompanyPager.onRefreshComplete();
                        ex.printStackTrace();
                    }
                });
    }
    /**
     * 解析APPSEARCH_FIXCOMPANY请求数据
     */
    protected void parseappsearchfixcompanyData(String realresult,boolean isloadMore) {
        // With isloadMore false the list is replaced and a new adapter set, enabling both pull
        // directions; with true the page is appended to the existing list. Any exception, such as
        // malformed JSON, is printed and the rest of the step is skipped.
        try {
	    prl_SearchCompanyPager.onRefreshComplete();
            JSONObject json = new JSONObject(realresult);
            String restate = json.getString("restate");
            String redes = json.getString("redes");
            // Only restate "1" counts as success; any other value shows the server's redes text as
            // a toast.
            if (restate.equals("1")) {
                mAppSearchFixCompanyData = gson.fromJson(realresult, AppSearchFixCompanyData.class);
                count=mAppSearchFixCompanyData.count;
                if(!isloadMore){
                    AppSearchFixCompanyChildListData = mAppSearchFixCompanyData.data; //data为null时，导致  AppSearchFixCompanyChildListData为null
                    seaRchAdapter = new SeaRchAdapter();
                    refreshableView.setAdapter(seaRchAdapter);
                    // Re-enables pull-up after a refresh, since reaching the last page earlier may
                    // have limited the list to pull-down only.
                    prl_SearchCompanyPager.setMode(Mode.BOTH); //既支持上拉也支持下拉刷新
                }else{
                    ArrayList<AppSearchFixCompanyChildData> datamore=mAppSearchFixCompanyData.data;
                    if(datamore.size()>0){
                        AppSearchFixCompanyChildListData.addAll(datamore);
                        seaRchAdapter.notifyDataSetChanged();
                    }
                    // Example: with count "23" and pagesize 10, pages one and two give 20 rows and
                    // page three adds 3, so 23 >= 23 switches to pull-down only and shows the
                    // last-page toast.
                    if (AppSearchFixCompanyChildListData.size() >= Integer.valueOf(count)) {
                        prl_SearchCompanyPager.setMode(Mode.PULL_FROM_START);    //只支持下拉刷新
                        UiUtil.showToast(context, "已经是最后一页了");
                    }
                }
            } else {
                UiUtil.showToast(context, redes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上拉加载下一页
    private void GetMoreDataFromSerVer() {
        // Increments before sending so the request carries the next page; no progress dialog is
        // shown for load-more.
        pagenum++;
        LogUtils.sf("startpagenum:" + pagenum);
        bean.set("pagenum", pagenum + "");
        LoadDataManager.getInstance().callService(null, BaseUrl,
                "businessapp/appsearchfixcompany", bean,
                new OnRequestCallListener() {
                    @Override
                    public void onSuccess(String taskthreadnum, String taskname,
                                          Object arg2) {
                        EntityBean bean = (EntityBean) arg2;
                        String realresult = StringUtils.Changetojsonstring(bean);
                        LogUtils.sf("上拉加载更多:" + realresult);
                        parseappsearchfixcompanyData(realresult,true);  //实现刷新
                        prl_SearchCompanyPager.onRefreshComplete(); //关闭上拉
                    }
                    @Override
                    public void onFinished(String taskthreadnum, String taskname) {
                        prl_SearchCompanyPager.onRefreshComplete();
                    }
                    @Override
                    public void onError(String taskthreadnum, String taskname,
                                        Throwable ex, boolean arg3) {
                        // Undoes the increment so a retry asks for the same page: a pull-up from
                        // page 2 moves to 3, fails and returns to 2, so the next pull-up requests
                        // 3 again.
                        pagenum--;
                        prl_SearchCompanyPager.onRefreshComplete();
                    }
                });
    }
    /**
     * Reads AppSearchFixCompanyChildListData directly, so any change to that list must be followed
     * by notifyDataSetChanged.
     */
    class SeaRchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            LogUtils.sf("test result.size():" + AppSearchFixCompanyChildListData.size());
            return AppSearchFixCompanyChildListData.size();
        }

        @Override
        public AppSearchFixCompanyChildData getItem(int position) {
            return AppSearchFixCompanyChildListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row is inflated and its child views looked up once, then
            // recycled rows reuse the holder stored in the tag.
            SearchCompanyViewHolder holder ;
                 if(convertView == null)
                     {
                         holder = new SearchCompanyViewHolder();
                         convertView = View.inflate(context, R.layout.searchcompanypager_item_listview, null);
                         holder.iv_pic= (ImageView) convertView.findViewById(com.chat.main.R.id.iv_pic);
                         holder.tv_shopname= (TextView) convertView.findViewById(R.id.tv_shopname);
                         holder.tv_shop_place= (TextView) convertView.findViewById(R.id.tv_shop_place);
                         holder.tv_count_evaluate= (TextView) convertView.findViewById(R.id.tv_count_evaluate);
                         holder.tv_eveluation= (TextView) convertView.findViewById(R.id.tv_eveluation);
                         convertView.setTag(holder);
                     }else
                     {
                         holder = (SearchCompanyViewHolder)  convertView.getTag();
            }
                 final AppSearchFixCompanyChildData item = getItem(position);
                 // The colour is set on every bind because a recycled row keeps the colour it had
                 // for its previous company. Prefixing ids with a comma and searching for ",id,"
                 // matches whole ids only: with "12,34," id 34 is found but id 3 is not.
                 String ids = mCache.getAsString("read_ids");
                 if((ids !=null) && (("," + ids).contains("," + getItem(position).lcipcompanyid + ","))){
                     holder.tv_shopname.setTextColor(Color.GRAY);
                 }else{
                     holder.tv_shopname.setTextColor(Color.BLACK);
                 }
             // Empty fields fall back: no name shows blank, no address hides the "地址：" label, and
             // no evaluation count shows "0".
             holder.tv_shopname.setText(StringUtils.isEmpty(item.name)?"":item.name+"");
             holder.tv_shop_place.setText(StringUtils.isEmpty(item.address)?"":"地址："+item.address);
             holder.tv_count_evaluate.setText(StringUtils.isEmpty(item.evaluatenum)?"0":item.evaluatenum+"");
             // Both "0%" and an empty rate display as "0.00%"; any other rate is shown as sent.
             if(!StringUtils.isEmpty(item.rate) && item.rate.equals("0%")){
                 holder.tv_eveluation.setText("0.00%");
             }else{
                 holder.tv_eveluation.setText(StringUtils.isEmpty(item.rate) ? "0.00%" : item.rate + "");
             }

                ImageLoader.getInstance().displayImage(item.companyphoto,holder.iv_pic, options);
                 return convertView;
        }
    }

    /**
     * 设置ListView的Item的点击事件
     *
     * @param parent   被点击的ListView
     * @param view     listview条目对象
     * @param position 当前item的位置
     * @param id       条目的行id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        System.out.println("被点击:" + position);
        // Appends the tapped id with a trailing comma, keeping the ",id," lookup format used in
        // getView; a null id or one already present is not stored again.
        String ids = mCache.getAsString("read_ids");
        String readId =AppSearchFixCompanyChildListData.get(position).lcipcompanyid;
        if (ids == null) {
            ids = "";
        }
        if((readId != null) && (!("," + ids).contains("," + readId + ","))){
          ids+=readId+",";
            mCache.put("read_ids",ids ,86400);
        }
        // Greys the tapped row at once rather than waiting for the adapter to rebind it.
        changeReadState(view);
        // The callback is optional; without one, a tap only marks the company as read.
        if(mSearchCompanyPagerCallBack!=null){
            mSearchCompanyPagerCallBack.ItemCallBack(position,AppSearchFixCompanyChildListData);
        }
    }

    /**
     * 改变已被点击的条目————变灰
     * @param itemView item条目的view对象
     */
    private void changeReadState(View itemView) {
        TextView tv_shopname = (TextView) itemView.findViewById(R.id.tv_shopname);
        tv_shopname.setTextColor(Color.GRAY);
    }
    /**
     * Set by the host to receive taps; it may stay null.
     */
    public void setmSearchCompanyPagerCallBack(SearchCompanyPagerCallBack mSearchCompanyPagerCallBack) {
        this.mSearchCompanyPagerCallBack = mSearchCompanyPagerCallBack;
    }

    @Override
    public void onClick(View v) {
         switch(v.getId()){
             // Opens SearchCompanyLFView, passing type 3001, as a new form through
             // FrameworkManager.
             case R.id.et_search:
                 int type = 3001;
                 SearchCompanyLFView searchLFView =new SearchCompanyLFView(context,type);
                 FrameworkManager.getInstance().showNewForm(context,searchLFView);
                 break;
         }
    }

    /**
     * Empties the shared list in place and refreshes the adapter, so the ListView shows no rows
     * until the next load; nothing happens if no page has been loaded yet.
     */
    @Override
    public void clearcache() {
        if(AppSearchFixCompanyChildListData!=null){
            AppSearchFixCompanyChildListData.clear();
            seaRchAdapter.notifyDataSetChanged();
            LogUtils.sf("seaRchAdapter清除");
        }
    }
    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    class SearchCompanyViewHolder{
             ImageView iv_pic;
             TextView tv_shopname,tv_shop_place,tv_count_evaluate,tv_eveluation;
    }
}
