/*
 * Shows the signed-in user's case history as a pull-to-refresh list and sends each case to a
 * follow-up screen based on its state. init inflates the layout, wires the list, registers for app
 * messages and starts the first load. startLoadCase posts the phone number and credentials to the
 * case-search service and refills caseLists, which the adapter displays. Row and action-button
 * clicks call getCaseDetailInfo or getImageDetailInfo, whose replies go through intentView to a
 * detail, accident or insurance form; closed cases open an evaluation form directly. The requests
 * share the one processDialog field, and each of their callbacks dismisses it.
 */
package com.quarador.oa.phone.plugins.home.hlistoryCase;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.adapter.HistoryCaseAdapter;
import com.quarador.oa.phone.plugins.home.accidentDeal.AccidentView;
import com.quarador.oa.phone.plugins.home.accidentDeal.insurancereport.MainView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as both the click listener (back button and the adapter's action buttons) and the
 * message listener, so onClick and onLSMsg receive those events.
 */
public class HistoryCaseView extends LFView implements View.OnClickListener
,ILSMsgListener
{

	
	private Context context = null;
	
	/**
	 * Set only in init; it stays null when context is null, and getView then returns null.
	 */
	private View view = null;// 表单视图
	
	private PullToRefreshListView mListView;
	
	private HistoryCaseAdapter mAdapter;
	
	private BaseApplication application;
	
	/**
	 * Checked before each startLoadCase call and cleared only in the load request's onFinished
	 * callback.
	 */
	private boolean isLoading = false;// 是否在刷新中...
	
	/**
	 * Rows shown by the adapter, in server order but without state 7 cases; list and button
	 * positions index into it. OnDestroy sets it to null.
	 */
	private List<EntityBean> caseLists = new ArrayList<EntityBean>();
	
	/**
	 * Holds the most recently shown progress dialog; each new request overwrites it, so
	 * closeProcessDialog dismisses only the latest one.
	 */
	private Dialog processDialog;
	
	public HistoryCaseView(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
	public FormParameter getFormParameter()
	{
		FormParameter form = new FormParameter();
		// The layout carries its own back button and title text, set up in init, so the framework
		// title is turned off.
		form.setShowtitle(false);
		return form;
	}

	@Override
	public View getView()
	{
		return view;
	}

	@Override
	public void init()
	{
		if(context != null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.historycase_main, null);
			if(view != null)
			{
				view.findViewById(com.chat.main.R.id.btn_back).setOnClickListener(this);
				TextView titleTView = (TextView)view.findViewById(R.id.tv_title);
				titleTView.setText(context.getResources().getString(R.string.histroy_case));
				
				/*
				 * 列表
				 */
				mListView = (PullToRefreshListView)view.findViewById(R.id.historycase_listview);
				// Only pulling from the top is enabled, and each refresh reloads the whole list;
				// there is no paging at the bottom.
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mAdapter = new HistoryCaseAdapter(context);
				// The adapter reports action-button clicks back to onClick, which reads the row
				// index from the button's tag.
				mAdapter.setListener(this);
				mListView.setAdapter(mAdapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						// The list holds no header row, so positions are indices in caseLists.
						if(position < caseLists.size())
						{
							EntityBean caseBean = caseLists.get(position);
							// State 7 rows go to the image lookup; every other state opens the
							// detail view through intent type 0.
							if(caseBean.getInt("state") == 7)
							{
								getImageDetailInfo(caseBean, 0);
							}
							else
							{
								getCaseDetailInfo(caseBean, 0);
							}
						}
					}
				});
				application = (BaseApplication)context.getApplicationContext();
				
				/*
				 * 提示
				 */
				mListView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
				mListView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
				mListView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
				mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
				{
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView)
					{
						if(!isLoading)
						{
							startLoadCase();
						}
					}
				});
				// Registering here lets onLSMsg reload the list when the matching messages arrive;
				// OnDestroy removes the listener.
				addILSMsgListener(this);
				// The dialog is shown before the first load so that load's callbacks have a dialog
				// to dismiss.
				processDialog = UiUtil.showProcessDialog(getContext(), "加载数据中");
			/*
			 * 开始刷新
			 */
				if(!isLoading)
				{
					startLoadCase();
				}
			}
		}
	}
	
	
	
	public void closeProcessDialog()
	{
		// The isShowing check makes repeated calls harmless, since both onSuccess and onFinished
		// call this.
		if(processDialog != null && processDialog.isShowing())
		{
			processDialog.dismiss();
		}
		
		
		
	}

	/**
	 * 开始刷新,获取案件信息
	 */
	private void startLoadCase()
	{
        EntityBean bean = new EntityBean();
		// The request identifies the user by the logged-in mobile number plus the application's
		// stored service name and password.
		String phoneNum = application.getLoginInfo().getBean("userinfo").getString("mobilephone");
		bean.put("telephone", phoneNum);
        bean.put("username", application.getKckpName());
        bean.put("password", application.getKckpPass());
        
		LoadDataManager.getInstance().callService(null,
        		application.getServerUrl(),
        		"kckpzcslrest/zdsearchallcase",
        		bean,
        		new LoadDataManager.OnRequestCallListener()
        		{
        
        			@Override
        			public void onSuccess(String url, String content, Object o)
        			{
        				closeProcessDialog();
        				if(mListView != null)
        				{
        					// Ends the pull animation before parsing. A null mListView means
        					// OnDestroy already ran, and caseLists is null too, so the reply is
        					// dropped.
        					mListView.onRefreshComplete();
        				}
        				else
        				{
        					return;
        				}
        				EntityBean bean = (EntityBean)o;
        				String restate = bean.getString("restate");
                    
        				// A restate of "0" means success; any other value, or a missing data
        				// array, falls through to a toast of the server's redes text.
        				if("0".equals(restate))
        				{
        					EntityBean[] caseArrays = bean.getBeans("data");
	                    	
        					if(caseArrays != null && caseArrays.length >= 0)
        					{
        						// The list is rebuilt in place, so a non-null empty array clears
        						// it. Example: states [1, 7, 4] leave two rows, at indices 0 and
        						// 1.
        						caseLists.clear();
        						for(EntityBean caseBean : caseArrays)
        						{
        							if(caseBean.getInt("state") != 7)// 非图片资料处理
        							{
        								caseLists.add(caseBean);
        							}
        						}
        						mAdapter.setCaseLists(caseLists);
        						mAdapter.notifyDataSetChanged();
				        		
        						return;
        					}
        				}
        				String redes = bean.getString("redes");
        				UiUtil.showToast(context, redes);
        			}
        
        			@Override
        			public void onFinished(String url, String content)
        			{
        				closeProcessDialog();
        			
        				// Repeats the dismissal and refresh-complete steps of the success and
        				// error paths; isLoading is reset only here.
        				isLoading = false;
        				if(mListView != null)
        				{
        					mListView.onRefreshComplete();
        				}
        			}
        
        			@Override
        			public void onError(String url, String content, Throwable e, boolean b)
        			{
        				closeProcessDialog();
        			
        				if(mListView != null)
        				{
        					mListView.onRefreshComplete();
        				}
        				UiUtil.showToast(context, "加载数据失败");
        			}
        		});
	}

	@Override
	public void OnDestroy()
	{
		// Unregistering first stops onLSMsg from starting new loads. Setting mListView to null
		// below makes any pending load onSuccess return early.
		removeILSMsgListener(this);

		super.OnDestroy();
		if(caseLists != null)
		{
			caseLists.clear();
		}
		caseLists = null;
		mAdapter = null;
		mListView = null; 
		
		view = null;
	}
	
	@Override
	public void refresh()
	{

	}

	@Override
	public void refreshByTime()
	{

	}

	@Override
	public void onClick(View view)
	{
		if(view != null)
		{
			int id = view.getId();
			if(id == com.chat.main.R.id.btn_back)
			{
				// Closes the form, then releases the list state.
				closeForm();
				OnDestroy();
			}
			else
				if(id == R.id.histroycase_action)
				{
					// The action button's tag carries the row index used to pick the case.
					int position = (Integer)view.getTag();
					EntityBean bean = caseLists.get(position);
					int state = bean.getInt("state");
					// State 1 or 2 fetches details with that same number as the intent type, 4
					// opens the evaluation form directly, and 7 fetches image info. 3, 6, 8 and
					// any other value only show a toast.
					switch(state)
					{
						case 1://资料填报
							
							getCaseDetailInfo(bean, 1);
							break;
						case 2://保险理赔
							
							getCaseDetailInfo(bean, 2);
							break;
						case 3://资料理赔
							UiUtil.showToast(context, "请等待理赔结果");
							break;
						case 4:// 已结案
							CaseEvaluateView evaluateView = new CaseEvaluateView(context, bean.getString("appcaseno"), bean.getString("casecarno"));
							showForm(evaluateView);
							break;
						case 6:
							UiUtil.showToast(context, "案件已撤销");
							break;
						case 7:
							// 进入补充图片页面
							getImageDetailInfo(bean, 7);
							break;
						case 8:
							UiUtil.showToast(context, "案件已转现场处理");
							break;
						default:
							UiUtil.showToast(context, "已完成");
							break;
					}
					
				}
		}
	}
	
	
	/**
	 * 获取补充图片所需的案件附加信息
	 * @param caseBean
	 * @param type  
	 */
	private void getImageDetailInfo(EntityBean caseBean, final int type)
	{
		BaseApplication application = (BaseApplication)context.getApplicationContext();
		String url = application.getServerUrl();
		EntityBean bean = new EntityBean();
		// The image lookup keys on appcaseno, while the detail lookup keys on casenumber.
		bean.put("appcaseno", caseBean.getString("appcaseno"));
		String phoneNum = application.getLoginInfo().getBean("userinfo").getString("mobilephone");
		bean.put("appphone", phoneNum);
		bean.put("username", application.getKckpName());
		bean.put("password", application.getKckpPass());
		// Replaces the shared dialog reference, so the list's own dialog, if still showing, can no
		// longer be dismissed through closeProcessDialog.
		processDialog = UiUtil.showProcessDialog(getContext(), "获取数据中...");
		LoadDataManager.getInstance().callService(null,
        		url,
        		"kckpzcslrest/searchImageDetailInfo",
        		bean,
        		new LoadDataManager.OnRequestCallListener()
        		{
        
        			@Override
        			public void onSuccess(String url, String content, Object o)
        			{
        				closeProcessDialog();
        			
        				EntityBean bean = (EntityBean)o;
        				String restate = bean.getString("restate");
                    
        				if("0".equals(restate))
        				{
        					EntityBean dataBean = bean.getBean("data");
        					
        					if(dataBean != null)
        					{
        						// type passes through unchanged: an item click (0) opens the
        						// detail view, and the action button (7) opens the accident form
        						// for adding pictures.
        						intentView(type, dataBean, caseBean);
				        		
        						return;
        					}
        				}
        				String redes = bean.getString("redes");
        				UiUtil.showToast(context, redes);
        			}
        
        			@Override
        			public void onFinished(String url, String content)
        			{
        				closeProcessDialog();
        				
        			}
        
        			@Override
        			public void onError(String url, String content, Throwable e, boolean b)
        			{
        				closeProcessDialog();
        				
        				// Shows the exception's own message as the error text.
        				UiUtil.showToast(context, e.getMessage());
        			}
        		});
	}
	
	/**
	 * 获取历史案件的详细信息,需要传递个type来标记即将启动的任务(资料理赔/保险理赔/进入查看详情页面)
	 */
	private void getCaseDetailInfo(EntityBean caseBean, final int intentType)
	{
		BaseApplication application = (BaseApplication)context.getApplicationContext();
		String url = application.getServerUrl();
		EntityBean bean = new EntityBean();
		bean.put("casenumber", caseBean.getString("casenumber"));
		String phoneNum = application.getLoginInfo().getBean("userinfo").getString("mobilephone");
		bean.put("appphone", phoneNum);
		bean.put("username", application.getKckpName());
		bean.put("password", application.getKckpPass());
		processDialog = UiUtil.showProcessDialog(getContext(), "获取数据中...");
		LoadDataManager.getInstance().callService(null,
        		url,
        		"kckpzcslrest/zdsearchcasedetailinfo",
        		bean,
        		new LoadDataManager.OnRequestCallListener()
        		{
        
        			@Override
        			public void onSuccess(String url, String content, Object o)
        			{
        				closeProcessDialog();
        			
        				EntityBean bean = (EntityBean)o;
        				String restate = bean.getString("restate");
                    
        				if("0".equals(restate))
        				{
        					EntityBean dataBean = bean.getBean("data");
        					
        					if(dataBean != null)
        					{
        						// intentType comes from the caller: 0 for item clicks, 1 or 2 from
        						// the action button.
        						intentView(intentType, dataBean, caseBean);
				        		
        						return;
        					}
        				}
        				String redes = bean.getString("redes");
        				UiUtil.showToast(context, redes);
        			}
        
        			@Override
        			public void onFinished(String url, String content)
			        {
        				closeProcessDialog();
        				
        			}
        
        			@Override
        			public void onError(String url, String content, Throwable e, boolean b)
			        {
        				closeProcessDialog();
        				
        				UiUtil.showToast(context, e.getMessage());
        			}
        		});
		
	}
	
	
	/**
	 * Picks the next form by type: 0 opens the detail view, 1 and 7 the accident form, 2 the
	 * insurance handling; any other type does nothing. infoBean is the service's data bean and
	 * caseBean the list row.
	 */
	private void intentView(int type , EntityBean infoBean,EntityBean caseBean)
	{
		
		if(type == 0)// 查看案件详细信息
		{
			CaseDetailView detailView = new CaseDetailView(context, infoBean, caseBean);
			showForm(detailView);
		}
		else if(type == 1 || type == 7) // 重新填报/补充图片
		{
			AccidentView accidentView = new AccidentView(context);
			accidentView.setHistoryInfo(caseBean.getString("appcaseno"), caseBean.getInt("casetype"));
			if(type == 7)
			{
				// Type 7 reopens the case only by number and case type, without the fetched data.
				// Type 1 copies the row's casecarno into the fetched bean and hands that bean
				// over.
				accidentView.setHistory(false);
			}
			else
			{
				infoBean.set("casecarno", caseBean.getString("casecarno"));
				accidentView.setCaseBean(infoBean);// 覆盖原有的EntityBean
			}
			showForm(accidentView);
			
			
		}
		else if(type == 2)// 保险理赔
		{
			dealInsuranceReport(infoBean, caseBean);
		}
		
	}
	
	/**
	 * 处理保险理赔详情
	 * @param infoBean
	 * @param caseBean
	 */
	private void dealInsuranceReport(EntityBean  infoBean, EntityBean caseBean)
	{
		// 首先判断该车是否是无责事故,如果是则直接弹出提示
		EntityBean[] carBeans = infoBean.getBeans("casecarlist");
   	    // A missing car list shows a data-error toast. A list with no matching car ends with no
   	    // form and no message.
   	    if(carBeans != null)
   	    {
   	    	for(int i = 0; i < carBeans.length; i++)
   	    	{
	    	    String carno = carBeans[i].getString("casecarno");
	    	    // TextUtils.equals accepts nulls, so a row and a car that both lack casecarno
	    	    // count as a match.
	    	    if(TextUtils.equals(caseBean.getString("casecarno"), carno))// 找到对应车辆
	    	    {
	    	    	 
					if(carBeans[i].getInt("dutytype") == 1)// 无责
					{
						 UiUtil.showToast(context, "无责事故无需处理");
						 return;
					 }
					 
					// 组装案件信息,传递给保险理赔页面展示详情
					 BaseApplication mApplication = (BaseApplication) context.getApplicationContext();
					 // Starts from the application's request bean, then adds case fields from the
					 // row, the owner phone from the matched car, and the location and address the
					 // application currently holds.
					 EntityBean bean = mApplication.getKckpRequestBean();
					 bean.set("appcaseno", caseBean.getString("appcaseno"));
					 bean.set("casecarno", caseBean.getString("casecarno"));
					 bean.set("casetelephone", carBeans[i].getString("carownphone"));// 车主电话,这里可能是空的
					 bean.set("caselon", mApplication.getLongitude());
					 bean.set("caselat", mApplication.getLatitude());
					 bean.set("caseaddress", mApplication.getAddress());// 详细地址
					 bean.set("casedate", caseBean.getString("casedate"));
					 bean.set("inscomcode", caseBean.getString("inscomcode"));
					 
					 bean.set("reportway", "0");// 0 安卓
					 bean.set("areaid", mApplication.getAreaid());// 区域编号
					 // The full car list is passed on, so the insurance form gets every car and
					 // not only the matched one.
					 bean.set("casecarlist", carBeans);
					 // 跳转理赔详情界面
					 MainView mainView = new MainView(context);
					 mainView.setHistoryInfo(bean);
					 showForm(mainView);
					 return;
					
				}
			}
   	    }
		else
		{
			UiUtil.showToast(context, "数据有误");
		}
		
		
		
	}
	
	@Override
	public Object onLSMsg(int msgType, Object... msgList)
	{
		// Three message types fall through to one reload. Others are ignored, and the method
		// always returns null.
		switch(msgType)
		{
			// 刷新列表
			case 256:
				
			case 4358:
				
			case 4359:
				if(mListView != null)
				{
					// A dialog is created only when none is showing, so repeated messages don't
					// stack dialogs.
					if(processDialog == null || !processDialog.isShowing())
					{
						processDialog = UiUtil.showProcessDialog(getContext(), "加载数据中..");
					}
					
					startLoadCase();// 刷新历史记录
				}
				break;
			default:
				break;
		}
		return null;
	}
}
