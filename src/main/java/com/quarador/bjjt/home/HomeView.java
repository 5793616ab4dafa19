/*
 * Home screen: it shows the current city, the weather and a two-level menu that can be refreshed
 * by pulling down. init inflates the layout, builds the adapter and location client, shows a
 * progress dialog and calls loadMenu. loadMenu checks the network and starts location.
 * onReceiveLocation picks coordinates, stops the client and calls loadData. On success, setData2UI
 * fills the screen, then the saved login is restored and checked by appvalidatetoken. The
 * isLoading flag, the dialog and the refresh indicator are shared by all these callbacks, and each
 * path that ends a load resets them. Tapping a second-level item opens the view class named in its
 * bean, going through login first when the item requires it.
 */
package com.quarador.bjjt.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.util.IntenetUtil;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.LoginView;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * 首页
 */
public class HomeView extends LFView implements BDLocationListener, AdapterView.OnItemClickListener, ILSMsgListener {
    /**
     * Used for inflating, toasts and reaching the application object; every getApplicationContext
     * result is cast to BaseApplication, so the app must run with that Application class.
     */
    private Context context = null;
    private View view = null;
    private TextView homeCity = null;
    private TextView homeWeather = null;
    private HomeAdapter homeAdapter = null;
    /**
     * The flattened menu, null until the first menu arrives; after that the adapter holds this
     * same list object.
     */
    private ArrayList<EntityBean> arrayList = null;
    private PullToRefreshListView listView = null;
    private LocationClient mLocationClient = null;
    /**
     * Set when loadMenu starts location and cleared on each ending path; onLSMsg checks it so a
     * "loadMenu" message does not start a second load.
     */
    private boolean isLoading = false;
    private Dialog dialog = null;

    public HomeView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void init() {
        // initView must come first, because regEvent only sets the click listener when listView
        // already exists.
        initView();
        regEvent(true);
    }

    /**
     * 注册事件
     */
    private void regEvent(boolean isregister) {
        if (listView != null) {
            listView.setOnItemClickListener(isregister ? this : null);
        }
        if (isregister) {
            addILSMsgListener(this);
        } else {
            removeILSMsgListener(null);
        }
    }

    /**
     * 初始化数据
     */
    private void initView() {
        if (null != context) {
            this.view = View.inflate(context, R.layout.homeview_layout, null);
            if (null != this.view) {
                homeCity = (TextView) view.findViewById(R.id.homeCity);
                homeWeather = (TextView) view.findViewById(R.id.homeWeather);
                //初始化adapter
                homeAdapter = new HomeAdapter(context);
                // arrayList is still null here, so the list starts empty; setData2UI hands over
                // the filled list later.
                homeAdapter.setArrayList(arrayList);
                listView = (PullToRefreshListView) view.findViewById(R.id.homePullToRefreshList);
                // Only pull-down refresh is enabled, with no pull-up loading at the list end.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                listView.setAdapter(homeAdapter);
                listView.getLoadingLayoutProxy(true, false).setRefreshingTextColor(UiUtil.getResource().getColor(R.color.Black));
                listView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");// 刚下拉时，显示的提示
                listView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");// 刷新时
                listView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");// 下来达到一定距离时，显示的提示
                listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Each pull re-runs the whole chain, so it gets a fresh location before
                        // the request is sent.
                        loadMenu();
                    }
                });
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//定位模式：高精度
                option.setCoorType("gcj02");//返回的定位结果坐标系
                int span = 3000;
                // onReceiveLocation stops the client after each result, so one loadMenu normally
                // gives one location result, not a repeat every 3000 ms.
                option.setScanSpan(span);//发起定位请求的间隔(ms)
                option.setIsNeedAddress(true);//需要地址信息
                option.setOpenGps(true);//使用gps
                option.setLocationNotify(true);//gps有效时输出GPS结果
                option.setIgnoreKillProcess(true);//stop时不杀死定位进程
                mLocationClient = new LocationClient(context, option);
                // The listener is registered here, before loadMenu first starts the client.
                mLocationClient.registerLocationListener(this);
                // The dialog stays up until a data or token-check callback, a null location or one
                // without a city code, or a missing network cancels it.
                dialog = UiUtil.showProcessDialog(context, "正在加载数据");
                loadMenu();//刷新菜单
            }
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * 刷新菜单
     */
    private void loadMenu() {
        // A network state of 0 is handled as no connection: the load ends at once, and isLoading
        // is never set.
        if (IntenetUtil.getNetworkState(context) == 0) {
            Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.cancel();
            }
            if (listView != null) {
                listView.onRefreshComplete();
            }
            return;
        }
        isLoading = true;
        // The client is started only if it is not already running, so repeated calls during a fix
        // do not restart it.
        if (null != mLocationClient) {
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
        }
    }

    private void loadData(String maplat, String maplon) {
        EntityBean entityBean = new EntityBean();
        entityBean.set("maplon", maplon);
        entityBean.set("maplat", maplat);
        entityBean.set("device", 0);
        entityBean.set("menutype", 0);
        // The menu and weather for these coordinates are requested from the application's base
        // server URL; the device and menutype values are sent as 0.
        LoadDataManager.getInstance().callService(null, ((BaseApplication) context.getApplicationContext()).getBaseServerUrl(), "appbase/appgetareaweather", entityBean, new LoadDataManager.OnRequestCallListener() {
            @Override
            public void onSuccess(String serviceId, String ctrl, Object backValue) {
                if (dialog != null) {
                    dialog.cancel();
                }
                listView.onRefreshComplete();
                // Stays false unless restate is "1"; a null result or any other restate ends with
                // the failure toast.
                boolean onSuc = false;
                if (null != backValue) {
                    String restate = ((EntityBean) backValue).getString("restate");
                    if ("1".equals(restate)) {
                        onSuc = true;
                        EntityBean dataBean = ((EntityBean) backValue).getBean("data");
                        setData2UI(dataBean);
                        // After the screen is filled, the login saved as JSON under "loginInfo" is
                        // reloaded into the application. With no saved login, or a value that
                        // deserializes to null, the login and token are cleared.
                        String userjson = PrefUtils.getString(context, "loginInfo", null);
                        if (userjson == null) {
                            ((BaseApplication) context.getApplicationContext()).setLoginInfo(null);
                            ((BaseApplication) context.getApplicationContext()).setToken(null);
                        } else {
                            EntityBean userinfo = (EntityBean) JSONSerializer.getInstance().DeSerialize(userjson, EntityBean.class);
                            ((BaseApplication) context.getApplicationContext()).setLoginInfo(userinfo);
                            if (userinfo != null) {
                                String token = userinfo.getString("token", null);
                                ((BaseApplication) context.getApplicationContext()).setToken(token);
                                EntityBean userobject = userinfo.getBean("userinfo");
                                String userflag = null;
                                if (userobject != null) {
                                    userflag = userobject.getString("userflag", null);
                                }
                                appvalidatetoken(userflag, token);
                                // Returning skips the reset and toast below; appvalidatetoken then
                                // ends loading, either at once or in its onFinished.
                                return;
                            } else {
                                ((BaseApplication) context.getApplicationContext()).setLoginInfo(null);
                                ((BaseApplication) context.getApplicationContext()).setToken(null);
                            }
                        }
                    }
                }
                isLoading = false;
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                if (!onSuc) {
                    Toast.makeText(context, "数据加载失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished(String serviceId, String ctrl) {
                // Here listView is used without a null check, unlike in onError.
                listView.onRefreshComplete();
                if (dialog != null) {
                    dialog.cancel();
                }
            }

            @Override
            public void onError(String serviceId, String ctrl, Throwable ex, boolean isOnCallback) {
                // Any request failure ends loading and shows the same toast as a bad result.
                isLoading = false;
                if (dialog != null) {
                    dialog.cancel();
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
                Toast.makeText(context, "数据加载失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 校验令牌
     *
     * @param userflag 用户
     * @param token    令牌
     */
    private void appvalidatetoken(String userflag, String token) {
        // Missing or empty credentials clear the stored login without a request and end loading
        // here, since no onFinished will follow.
        if (userflag == null || token == null || "".equals(userflag) || "".equals(token)) {
            isLoading = false;
            if (dialog != null) {
                dialog.cancel();
            }
            if (listView != null) {
                listView.onRefreshComplete();
            }
            ((BaseApplication) context.getApplicationContext()).setLoginInfo(null);
            ((BaseApplication) context.getApplicationContext()).setToken(null);
            return;
        }
        EntityBean bean = new EntityBean();
        bean.set("userflag", userflag);
        bean.set("token", token);
        LoadDataManager.getInstance().callService(null, ((BaseApplication) context.getApplicationContext()).getBaseServerUrl(), "appbase/appvalidatetoken", bean, new LoadDataManager.OnRequestCallListener() {

            @Override
            public void onSuccess(String serviceId, String ctrl, Object backValue) {
                if (null != backValue) {
                    String restate = ((EntityBean) backValue).getString("restate", "");
                    // Any restate other than "1", including a missing one (read as ""), clears the
                    // login and token and sends message 4374 through LSMsgCall.
                    if (!"1".equals(restate)) {//未通过
                        ((BaseApplication) context.getApplicationContext()).setLoginInfo(null);
                        ((BaseApplication) context.getApplicationContext()).setToken(null);
                        LSMsgCall(4374);
                    }
                }
            }

            @Override
            public void onFinished(String serviceId, String ctrl) {
                // onError below does nothing, so this is the only place the validation request
                // clears isLoading, the dialog and the refresh indicator.
                isLoading = false;
                if (dialog != null) {
                    dialog.cancel();
                }
                if (listView != null) {
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onError(String serviceId, String ctrl, Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * 设置界面数据
     *
     * @param entityBean 总数据
     */
    private void setData2UI(EntityBean entityBean) {
        if (null != entityBean) {
            EntityBean areaBean = entityBean.getBean("area");
            // The city is shown, and its areaid is stored in the application.
            if (null != areaBean) {
                String city = areaBean.getString("city", "");
                homeCity.setText(city);
                ((BaseApplication) context.getApplicationContext()).setAreaid(areaBean.getString("areaid"));
            }
            EntityBean weatherBean = entityBean.getBean("weahther");
            // Weather and temperature go on separate lines; for example "sunny" and "20" give
            // "sunny\n20". If only the temperature is set, the text starts with a line break.
            StringBuffer buffer = new StringBuffer();
            if (null != weatherBean) {
                String weather = weatherBean.getString("weather", "");
                if (null != weather && !"".equals(weather)) {
                    buffer.append(weather);
                }
                String temperature = weatherBean.getString("temperature", "");
                if (null != temperature && !"".equals(temperature)) {
                    buffer.append("\n" + temperature);
                }
                // Without a weather bean the weather text is left as it was.
                if (null != homeWeather) {
                    homeWeather.setText(buffer.toString());
                }
            }
            EntityBean menuBean = entityBean.getBean("menu");
            if (null != menuBean) {
                EntityBean[] firstArray = menuBean.getBeans("data");
                // A null or empty first-level array leaves the list unchanged and only shows the
                // not-supported toast.
                if (null != firstArray && firstArray.length > 0) {
                    // Both server URLs are written to the application only when the menu has
                    // items.
                    String areaurl = menuBean.getString("kckpareaurl");
                    ((BaseApplication) context.getApplicationContext()).setServerUrl(areaurl);
                    String wxareaurl = menuBean.getString("lcipareaurl");
                    ((BaseApplication) context.getApplicationContext()).setWxServerUrl(wxareaurl);
                    if (null == arrayList) {
                        arrayList = new ArrayList<EntityBean>();
                    }
                    else {
                        // The list is cleared, not replaced, so the adapter's reference to it
                        // stays valid.
                        arrayList.clear();
                    }
                    // The menu is flattened: each first-level bean is followed by its "second"
                    // beans. For example, A with [a1, a2] and then B with none gives A, a1, a2, B
                    // with levels 0, 1, 1, 0.
                    for (int i = 0; i < firstArray.length; i++) {
                        EntityBean bean1 = firstArray[i];
                        // The level is written into the bean itself, where both the adapter and
                        // onItemClick read it.
                        bean1.set("level", 0);
                        arrayList.add(bean1);
                        EntityBean[] secondArray = bean1.getBeans("second");
                        if (null != secondArray) {
                            for (int j = 0; j < secondArray.length; j++) {
                                EntityBean bean2 = secondArray[j];
                                bean2.set("level", 1);
                                arrayList.add(bean2);
                            }
                        }
                    }
                    if (null != homeAdapter) {
                        homeAdapter.setArrayList(arrayList);
                        homeAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(context, "该城市暂不支持出行业务。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void refreshByTime() {
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (null != location && !StringUtils.isEmpty(location.getCityCode())) {
            //刷新城市天气预报
            String citycode = location.getCityCode();
            // isShang is true only when a default city code is set and differs from the located
            // city. Then the coordinates already stored in the application are sent, and only the
            // address bean is updated. Otherwise the new coordinates and address are stored and
            // sent. For example, an empty default code always takes the second branch.
            String code = ((BaseApplication) context.getApplicationContext()).getDefaultCityCode();
            boolean isShang = false;
            if (!StringUtils.isEmpty(code)) {
                isShang = !citycode.equals(code);
            }
            if (isShang) {
                String maplat = ((BaseApplication) context.getApplicationContext()).getLatitude();
                String maplon = ((BaseApplication) context.getApplicationContext()).getLongitude();
                ((BaseApplication) context.getApplicationContext()).setAddressbean(location.getAddress());
                loadData(maplat, maplon);
            } else {
                ((BaseApplication) context.getApplicationContext()).setLatitude(String.valueOf(location.getLatitude()));
                ((BaseApplication) context.getApplicationContext()).setLongitude(String.valueOf(location.getLongitude()));
                ((BaseApplication) context.getApplicationContext()).setAddress(location.getAddrStr());
                ((BaseApplication) context.getApplicationContext()).setAddressbean(location.getAddress());
                loadData(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            }
        } else {
            // A null fix, or one without a city code, ends loading without sending a request.
            isLoading = false;
            if (dialog != null) {
                dialog.cancel();
            }
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
        // The client is stopped after every result, so the next loadMenu has to start it again.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // The list holds no header row (the pull label sits outside it), so positions are indices
        // in arrayList.
        if (null == this.arrayList || this.arrayList.size() <= position) {
            return;
        }
        EntityBean entityBean = this.arrayList.get(position);
        if (null != entityBean) {
            int level = entityBean.getInt("level");
            if (level == 0) {//一级点击不做处理
                return;
            }
            String classname = entityBean.getString("classorpath", null);
            if (null != classname && !"".equals(classname)) {
                LFView lfView = null;
                // A missing islogin value defaults to 1; only 0 needs a login. With no login info,
                // a LoginView is shown with the target class name, and the target view itself is
                // not opened.
                int islogin = entityBean.getInt("islogin", 1);
                if (islogin == 0) {//需要登录
                    EntityBean userinfo = ((BaseApplication) context.getApplicationContext()).getLoginInfo();
                    if (null == userinfo) {
                        LoginView loginView = new LoginView(context);
                        loginView.setNamePath(classname);
                        loginView.setShowForm(true);
                        FrameworkManager.getInstance().showNewForm(context, loginView);
                        return;
                    }
                }
                try {
                    // The class must have a public constructor taking a Context and must be an
                    // LFView. Any failure, such as an unknown class, no such constructor or a
                    // wrong type, is caught and printed, and nothing opens.
                    Class<?> classz = Class.forName(classname);
                    if (null != classz) {
                        Constructor<?> constructorz = classz.getConstructor(Context.class);
                        if (null != constructorz) {
                            lfView = (LFView) constructorz.newInstance(context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != lfView) {
                    FrameworkManager.getInstance().showNewForm(context, lfView);
                }
            }
        }
    }

    @Override
    public Object onLSMsg(int nMsg, Object... objs) {
        // 1314: 菜单加载控制消息
        if (nMsg == 1314) {
            // The first argument is cast to String. "stopMenu" stops location and clears isLoading
            // but leaves the dialog as is; "loadMenu" reloads only when no load is running.
            if (null != objs && objs.length > 0) {
                String stop = (String) objs[0];
                if (null != stop) {
                    if ("stopMenu".equals(stop)) {
                        isLoading = false;
                        if ((null != mLocationClient) && mLocationClient.isStarted()) {
                            mLocationClient.stop();
                        }
                    } else if ("loadMenu".equals(stop) && !isLoading) {
                        loadMenu();
                    }
                }
            }
        }
        // Every message gets a null reply.
        return null;
    }
}
