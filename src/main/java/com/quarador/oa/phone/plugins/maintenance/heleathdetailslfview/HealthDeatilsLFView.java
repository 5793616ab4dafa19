/*
 * Shows the details of one vehicle repair record, fetched from the server by its id, and lets the
 * user collapse two sections and open an evaluation or complaint form for it. init builds the view
 * tree and a request bean once, then refresh and the changethemessage callback both call
 * GetDataFromServer, which posts that bean to the "businessapp/appsearchrecord" service. The reply
 * is turned into a JSON string and handed to ParaseAppsearchRecordData, which fills the labels,
 * repair item list, cost lines and five star ratings. A network error, a restate other than "1",
 * or any exception while parsing hides the scroll view and shows the ll_toquery layout instead.
 * The collapsed or expanded state of the two sections lives in two booleans that each header click
 * flips.
 */
package com.quarador.oa.phone.plugins.maintenance.heleathdetailslfview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.google.gson.Gson;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.quarador.oa.phone.plugins.maintenance.domain.AppsearchRecordDetailsData;
import com.quarador.oa.phone.plugins.maintenance.evaluate.EvaluateLFView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens to clicks on the title menu button, the section headers and the two action texts, and
 * acts as the TextMessage receiver handed to each EvaluateLFView it opens.
 */
public class HealthDeatilsLFView extends LFView implements
		View.OnClickListener, EvaluateLFView.TextMessage {

	Context context;
	View view = null; // 视图
	private View titleview = null; // 自定义TitleView的视图
	private ImageButton btn_menu = null; // 菜单按钮
	private TextView tv_title = null; // 视图标题
	private ImageButton btn_menu_right = null; // 右菜单按钮
	private LinearLayout ll_fixinfo = null; // 维修项目信息的总布局
	private LinearLayout ll_cost = null; // 维修费用的总布局
	private RelativeLayout rl_fixinfo = null; // 维修信息的titlebar
	private RelativeLayout rl_cost = null; // 维修费用的titlebar
	private RelativeLayout rl_evaluate = null; // 评价信息的titlebar
	private ImageView iv_arrow_fix = null; // 维修信息打开与关闭的箭头
	private ImageView iv_arrow_cost = null; // 维修费用打开与关闭的箭头
	/**
	 * Starts true, so both sections begin expanded and the first header click collapses them;
	 * isOpen_cost plays the same role for the cost section.
	 */
	private boolean isOpen_fixinfo = true; // 控制维修信息
	private boolean isOpen_cost = true; // 控制维修费用
	/**
	 * Record id given to the constructor and sent as the "id" request parameter.
	 */
	private String id = null;
	String BaseUrl = null; // 请求服务器的url
	private String token;
	private String userflag;
	private String areaid;
	private Gson gson;
	/**
	 * Request parameters built once in initData and reused unchanged on every reload.
	 */
	private EntityBean bean;
	private AppsearchRecordDetailsData mAppsearchRecordDetailsData; // 解析后的车辆档案详情数据
	/**
	 * First entry of the parsed data list; it stays null until a load succeeds and is what the
	 * evaluate and complain forms receive.
	 */
	private AppsearchRecordDetailsData.AppsearchRecordDetailsChildData mRecordlistdata; // 解析后车辆的filed数据
	private AppsearchRecordDetailsData.Belcipcarownerevaluate mBelcipcarownerevaluate;// 解析后评价数据
	private ArrayList<AppsearchRecordDetailsData.Lciptimesheet> lciptimesheet;// 车辆维修项目数据
	private AppsearchRecordDetailsData.Servuceitem servuceitem;
	private Dialog processDialog; // 加载对话框
	private TextView tv_fixshopname = null; // 维修厂名字
	private TextView tv_fixshop_place = null; // 维修厂位置
	private TextView tv_money = null; // 维修花费
	private TextView tv_whichtype = null; // 维修性质
	private TextView tv_fixcar_time = null; // 送修时间
	private TextView tv_repairmile = null; // 维修时的里程
	private TextView tv_faultdescript = null; // 故障描写
	private TextView tv_faultreason = null; // 故障原因
	private TextView tv_workorderno = null; // 结算单号
	private TextView tv_securitydate = null; // 维修质保期
	private TextView tv_matelnature = null;
	private TextView tv_time_cost = null; // 工时费用
	private TextView tv_other_cost = null; // 其他费用
	private TextView tv_total_cost = null; // 总计
	private TextView tv_pingjia = null; // 评价按钮
	private TextView tv_complain = null; // 投诉按钮
	private LinearLayout ll_type = null; // 维修型号的总布局
	private RatingBar rb_stars_evaluateservice = null; // 评价服务星星
	private RatingBar rb_stars_evaluatequality = null; // 评价质量星星
	private RatingBar rb_stars_evaluateefficiency = null; // 评价效率星星
	private RatingBar rb_stars_evaluateprice = null; // 评价价格星星
	private RatingBar rb_stars_evaluateenvironment = null;// 评价环境星星
	private TextView tv_evaluate_fromperson = null;// 有此人评价
	private TextView tv_evaluatedetails = null; // 评价详情
	private TextView tv_fankui = null;
	private LinearLayout ll_toquery = null;
	private ScrollView sc_electrol = null;
	/**
	 * Type code last passed to EvaluateLFView: 2001 from the evaluate text, 2002 from the complain
	 * text.
	 */
	private int type;

	public HealthDeatilsLFView(Context context, String id) {
		super(context);
		this.context  = context;
		this.id = id;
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
		// initUI must run first, because initData and regEvent both use the views it looks up.
		setShowtitle(false);
		initUI();
		initData();
		regEvent(true);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		// 初始化view
		view = View.inflate(context, R.layout.electronichealthlfview_details_layout,
				null);
		titleview = view.findViewById(R.id.electronichealthlfview_details__title);
		btn_menu = (ImageButton) titleview
				.findViewById(com.chat.main.R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		btn_menu_right = (ImageButton) titleview
				.findViewById(com.chat.main.R.id.btn_menu_right);
		ll_fixinfo = (LinearLayout) view.findViewById(R.id.ll_fixinfo);
		ll_cost = (LinearLayout) view.findViewById(R.id.ll_cost);
		rl_fixinfo = (RelativeLayout) view.findViewById(R.id.rl_fixinfo);
		rl_cost = (RelativeLayout) view.findViewById(R.id.rl_cost);
		rl_evaluate = (RelativeLayout) view.findViewById(R.id.rl_evaluate);
		iv_arrow_fix = (ImageView) view.findViewById(R.id.iv_arrow_fix);
		iv_arrow_cost = (ImageView) view.findViewById(R.id.iv_arrow_cost);
		tv_fixshopname = (TextView) view.findViewById(R.id.tv_fixshopname);
		tv_fixshop_place = (TextView) view.findViewById(R.id.tv_fixshop_place);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_whichtype = (TextView) view.findViewById(R.id.tv_whichtype);
		tv_fixcar_time = (TextView) view.findViewById(R.id.tv_fixcar_time);
		tv_repairmile = (TextView) view.findViewById(R.id.tv_repairmile);
		ll_type = (LinearLayout) view.findViewById(R.id.ll_type);
		tv_faultdescript = (TextView) view.findViewById(R.id.tv_faultdescript);
		tv_faultreason = (TextView) view.findViewById(R.id.tv_faultreason);
		tv_workorderno = (TextView) view.findViewById(R.id.tv_workorderno);
		tv_securitydate = (TextView) view.findViewById(R.id.tv_securitydate);
		tv_matelnature = (TextView) view.findViewById(R.id.tv_matelnature);
		tv_time_cost = (TextView) view.findViewById(R.id.tv_time_cost);
		tv_other_cost = (TextView) view.findViewById(R.id.tv_other_cost);
		tv_total_cost = (TextView) view.findViewById(R.id.tv_total_cost);
		rb_stars_evaluateservice = (RatingBar) view
				.findViewById(R.id.rb_stars_evaluateservice);
		rb_stars_evaluatequality = (RatingBar) view
				.findViewById(R.id.rb_stars_evaluatequality);
		rb_stars_evaluateefficiency = (RatingBar) view
				.findViewById(R.id.rb_stars_evaluateefficiency);
		rb_stars_evaluateprice = (RatingBar) view
				.findViewById(R.id.rb_stars_evaluateprice);
		rb_stars_evaluateenvironment = (RatingBar) view
				.findViewById(R.id.rb_stars_evaluateenvironment);
		tv_evaluate_fromperson = (TextView) view
				.findViewById(R.id.tv_evaluate_fromperson);
		tv_fankui = (TextView) view.findViewById(R.id.tv_fankui);
		tv_evaluatedetails = (TextView) view
				.findViewById(R.id.tv_evaluatedetails);
		tv_pingjia = (TextView) view.findViewById(R.id.tv_pingjia);
		tv_complain = (TextView) view.findViewById(R.id.tv_complain);
		ll_toquery = (LinearLayout) view.findViewById(R.id.ll_toquery);
		sc_electrol = (ScrollView) view.findViewById(R.id.sc_electrol);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Only the left menu button is used here; it closes the form.
		btn_menu_right.setVisibility(View.INVISIBLE);
		tv_title.setText("健康档案详情");
		BaseUrl = ((BaseApplication) context.getApplicationContext())
				.getWxServerUrl();
		token = ((BaseApplication) context.getApplicationContext()).getToken();
		userflag = ((BaseApplication) context.getApplicationContext())
				.getLoginInfo().getBean("userinfo").getString("userflag");
		areaid = ((BaseApplication) context.getApplicationContext())
				.getAreaid();
		gson = new Gson();
		bean = new EntityBean();
		// The "" + prefix turns a null value into the text "null" rather than leaving a null
		// parameter.
		bean.set("userflag", "" + userflag);
		bean.set("token", "" + token);
		bean.set("areaid", "" + areaid);
		bean.set("id", "" + id);
		LogUtils.sf("id:" + id);
		LogUtils.sf("userflag:" + userflag);
		LogUtils.sf("areaid:" + areaid);
	}

	/**
	 * 关闭等待进度条对话框
	 */
	public void closeProcessDialog() {
		// Can be called more than once: after the first dismiss, isShowing is false and later
		// calls do nothing, as when onSuccess and then onFinished both run.
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	@Override
	public void refresh() {
		// Each refresh starts a new request and shows a new loading dialog.
		GetDataFromServer();
	}

	/**
	 * Timed refresh is left empty, so data reloads only through refresh and changethemessage.
	 */
	@Override
	public void refreshByTime() {

	}

	@Override
	public void onClick(View v) {

		// Header clicks pass true so the section height and the arrow are animated.
		switch (v.getId()) {
		case com.chat.main.R.id.btn_menu:
			closeForm();
			break;
		case R.id.rl_fixinfo:
			toggle(ll_fixinfo, true);
			break;
		case R.id.rl_cost:
			toggle2(ll_cost, true);
			break;
		case R.id.tv_pingjia:
			// Evaluate and complain open the same form; they differ only in the type code passed
			// with the current record.
			type = 2001;
			EvaluateLFView mEvaluateLFView = new EvaluateLFView(context,
					mRecordlistdata, type);
			// Registers this view, so the opened form can call changethemessage to reload the
			// record.
			mEvaluateLFView.setmTextMessage(this);
			FrameworkManager.getInstance().showNewForm(context, mEvaluateLFView);
			break;
		case R.id.tv_complain:
			type = 2002;
			EvaluateLFView mEvaluateLFView2 = new EvaluateLFView(context,
					mRecordlistdata, type);
			mEvaluateLFView2.setmTextMessage(this);
			FrameworkManager.getInstance().showNewForm(context, mEvaluateLFView2);
			break;
		default:
			break;
		}
	}

	private void GetDataFromServer() {
		// The dialog is stored in processDialog so every callback can close it.
		processDialog = UiUtil.showProcessDialog(getContext(), "正在加载中");
		LoadDataManager
				.getInstance()
				.callService(null, BaseUrl, "businessapp/appsearchrecord", bean,
						new LoadDataManager.OnRequestCallListener() {
							@Override
							public void onSuccess(String key, String service,
									Object result) {
								closeProcessDialog();
								// The service result is cast to EntityBean and turned into a JSON
								// string before parsing.
								String changetojsonstring = StringUtils
										.Changetojsonstring((EntityBean) result);
								LogUtils.sf("APPSEARCHRECORD获得返回值:"
										+ changetojsonstring);
								ParaseAppsearchRecordData(changetojsonstring);

							}

							@Override
							public void onFinished(String key, String service) {
								closeProcessDialog();
							}

							@Override
							public void onError(String key, String service,
									Throwable ex, boolean isOnCallback) {
								closeProcessDialog();
								// On a failed request the ll_toquery layout replaces the detail
								// scroll view.
								ll_toquery.setVisibility(View.VISIBLE);
								sc_electrol.setVisibility(View.GONE);
							}
						});
	}

	/**
	 * 解析查询车辆档案详情后的数据
	 * 
	 * @param changetojsonstring
	 */
	protected void ParaseAppsearchRecordData(String changetojsonstring) {
		// Any exception from here on, such as a missing key, an empty list or a non-numeric
		// rating, ends in the catch block and shows the ll_toquery layout.
		try {
			JSONObject jsonObject = new JSONObject(changetojsonstring);
			String restate = jsonObject.getString("restate");
			String redes = jsonObject.getString("redes");

			// Only a restate of "1" counts as success; any other value shows redes as a toast.
			if (restate.equals("1")) {
				ll_toquery.setVisibility(View.GONE);
				sc_electrol.setVisibility(View.VISIBLE);
				mAppsearchRecordDetailsData = gson.fromJson(
						changetojsonstring,
						AppsearchRecordDetailsData.class);
				LogUtils.sf("fromJson.restate:"
						+ mAppsearchRecordDetailsData.restate);
				// Only the first record and its first service item are read; an empty data or
				// serviceitems list throws and falls into the catch block.
				mRecordlistdata = mAppsearchRecordDetailsData.data.get(0);
				servuceitem = mRecordlistdata.serviceitems.get(0);
				lciptimesheet = servuceitem.lciptimesheet;
				mBelcipcarownerevaluate = servuceitem.belcipcarownerevaluate;
				// 填充数据
				tv_fixshopname.setText(mRecordlistdata.company);
				tv_fixshop_place.setText(mRecordlistdata.companyaddress);
				tv_money.setText(mRecordlistdata.moneytotal);
				tv_whichtype.setText(mRecordlistdata.repairnature);
				String settledate = mRecordlistdata.settledate;
				// Splitting on ":" keeps the text up to the minutes; a value ending in 10:25:30 is
				// shown ending in 10:25. A value with no colon at all throws here and falls into
				// the catch block.
				if (settledate != null) {
					String[] split = settledate.split(":");
					String subtime = split[0] + ":" + split[1];
					tv_fixcar_time.setText(subtime);
				}
				///显示隐藏评价与投诉
				if(mRecordlistdata.show.equals("0")){
					tv_pingjia.setVisibility(View.INVISIBLE);
					tv_complain.setVisibility(View.INVISIBLE);
				}

				// 填充维修型号
				if (lciptimesheet != null) {
					// Clears the item rows from an earlier load so a reload does not add
					// duplicates.
					ll_type.removeAllViewsInLayout();
					// Adds one label per repair item, each holding that item's repairname.
					for (AppsearchRecordDetailsData.Lciptimesheet mlciptimesheet : lciptimesheet) {
						View inflate = View.inflate(context,
								R.layout.eleheleathdetails_item_fixtype, null);
						TextView tv_settype = (TextView) inflate
								.findViewById(R.id.tv_settype);
						tv_settype.setText(mlciptimesheet.repairname);
						ll_type.addView(tv_settype);
					}
				} else {
					// With no item list, a single black label reading "no repair items" is shown
					// instead.
					ll_type.removeAllViews();
					TextView tv_settype = new TextView(context);
					tv_settype.setText("无维修项目");
					tv_settype.setTextColor(UiUtil.getResource().getColor(
							com.chat.main.R.color.Black));
					ll_type.addView(tv_settype);
				}
				// 填充维修信息
				tv_repairmile.setText(mRecordlistdata.repairmile + "(公里)"); // 维修时的里程
				tv_faultdescript.setText(mRecordlistdata.faultdescript); // 故障描写
				tv_faultreason.setText(mRecordlistdata.faultreason); // 故障原因
				tv_workorderno.setText(mRecordlistdata.workorderno); // 结算单号
				tv_securitydate.setText(mRecordlistdata.securitydate + "天"); // 维修质保期
				// 填充维修费用信息
				tv_matelnature.setText(mRecordlistdata.materialsum);
				tv_time_cost.setText(mRecordlistdata.mlaborsum); // 工时费用
				tv_other_cost.setText(mRecordlistdata.otherexpsum); // 其他费用
				tv_total_cost.setText(mRecordlistdata.moneytotal); // 总计
				// 填充评价信息
				rb_stars_evaluateservice.setRating(Float
						.valueOf(mBelcipcarownerevaluate.evaluateservice));
				rb_stars_evaluatequality
						.setRating(Float
								.valueOf(mBelcipcarownerevaluate.evaluatequality));
				rb_stars_evaluateefficiency
						.setRating(Float
								.valueOf(mBelcipcarownerevaluate.evaluateefficiency));
				rb_stars_evaluateprice.setRating(Float
						.valueOf(mBelcipcarownerevaluate.evaluateprice));
				rb_stars_evaluateenvironment
						.setRating(Float
								.valueOf(mBelcipcarownerevaluate.evaluateenvironment));
				tv_evaluate_fromperson
						.setText(mBelcipcarownerevaluate.evaluatetotledetails);
				tv_evaluatedetails
						.setText(mBelcipcarownerevaluate.evaluatedetails);
				tv_fankui.setText(mBelcipcarownerevaluate.valuatevalue);
			} else {
				// The server's own message is shown, and the detail area stays hidden.
				UiUtil.showToast(context, redes);
				ll_toquery.setVisibility(View.VISIBLE);
				sc_electrol.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ll_toquery.setVisibility(View.VISIBLE);
			sc_electrol.setVisibility(View.GONE);
		}

	}

	/**
	 * 控制维修信息的打开与关闭
	 * 
	 * @param ll
	 * @param isAnimation
	 */
	private void toggle(final LinearLayout ll, boolean isAnimation) {
		// Collapses the section when isOpen_fixinfo is true and expands it otherwise, animating
		// the height between the measured content height and zero.
		if (isOpen_fixinfo) {
			// measure(0, 0) passes an UNSPECIFIED spec, so the measured height is the content's
			// natural height even while the layout is collapsed; for content 300px tall,
			// collapsing animates 300 to 0 and expanding animates 0 to 300.
			ll.measure(0, 0);
			int mHeight = ll.getMeasuredHeight();
			int start = mHeight;
			int end = 0;
			if (isAnimation) {
				doAnimation(ll, start, end);
			} else {
				ViewGroup.LayoutParams params = ll.getLayoutParams();
				params.height = end;
				ll.setLayoutParams(params);
			}
		} else {
			ll.measure(0, 0);
			int mHeight = ll.getMeasuredHeight();
			int end = mHeight;
			int start = 0;
			if (isAnimation) {
				doAnimation(ll, start, end);
			} else {
				ViewGroup.LayoutParams params = ll.getLayoutParams();
				params.height = end;
				ll.setLayoutParams(params);
			}
		}
		// The arrow turns to 180 degrees when collapsing and back to 0 when expanding.
		if (isAnimation) {
			if (isOpen_fixinfo) {
				ObjectAnimator
						.ofFloat(iv_arrow_fix, "rotation", 0.0f, 180.0f)
						.start();
			} else {
				ObjectAnimator
						.ofFloat(iv_arrow_fix, "rotation", 180.0f, 0.0f)
						.start();
			}
		}
		// The flag flips only after the branches above have read its old value.
		isOpen_fixinfo = !isOpen_fixinfo ? true : false;
	}
	/**
	 * 控制维修费用的打开与关闭
	 * @param ll
	 * @param isAnimation
	 */
	private void toggle2(final LinearLayout ll, boolean isAnimation) {
		// Same steps as toggle, for the cost section, using isOpen_cost and iv_arrow_cost.
		if (isOpen_cost) {
			ll.measure(0, 0);
			int mHeight = ll.getMeasuredHeight();
			int start = mHeight;
			int end = 0;
			if (isAnimation) {
				doAnimation(ll, start, end);
			} else {
				ViewGroup.LayoutParams params = ll.getLayoutParams();
				params.height = end;
				ll.setLayoutParams(params);
			}
		} else {
			ll.measure(0, 0);
			int mHeight = ll.getMeasuredHeight();
			int end = mHeight;
			int start = 0;
			if (isAnimation) {
				doAnimation(ll, start, end);
			} else {
				ViewGroup.LayoutParams params = ll.getLayoutParams();
				params.height = end;
				ll.setLayoutParams(params);
			}
		}
		if (isAnimation) {
			if (isOpen_cost) {
				ObjectAnimator
						.ofFloat(iv_arrow_cost, "rotation", 0.0f, 180.0f)
						.start();
			} else {
				ObjectAnimator
						.ofFloat(iv_arrow_cost, "rotation", 180.0f, 0.0f)
						.start();
			}
		}
		isOpen_cost = !isOpen_cost ? true : false;
	}

	/**
	 * 动画改变view的height
	 * 
	 * @param ll
	 * @param start
	 * @param end
	 */
	private void doAnimation(final LinearLayout ll, int start, int end) {
		// On each animation frame the listener writes the current value into the layout height, so
		// the section resizes as the animation runs.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.start();
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				int h = (Integer) value.getAnimatedValue();
				ViewGroup.LayoutParams param = ll.getLayoutParams();
				param.height = h;
				LogUtils.i("params.height:" + param.height);
				ll.setLayoutParams(param);
			}
		});
	}

	/**
	 * Passing true attaches this view as click listener to each looked-up view, false detaches
	 * them; views that are null are skipped.
	 */
	private void regEvent(boolean b) {
		if (btn_menu != null) {
			btn_menu.setOnClickListener(b ? this : null);
		}
		if (rl_fixinfo != null) {
			rl_fixinfo.setOnClickListener(b ? this : null);
		}
		if (rl_cost != null) {
			rl_cost.setOnClickListener(b ? this : null);
		}
		if (rl_evaluate != null) {
			rl_evaluate.setOnClickListener(b ? this : null);
		}
		if (tv_pingjia != null) {
			tv_pingjia.setOnClickListener(b ? this : null);
		}
		if (tv_complain != null) {
			tv_complain.setOnClickListener(b ? this : null);
		}
	}

	@Override
	public void OnDestroy() {
		// Drops references to the views and parsed data so they are not held after the form
		// closes.
		view = null;
		titleview = null; // 自定义TitleView的视图
		btn_menu = null; // 菜单按钮
		tv_title = null; // 视图标题
		btn_menu_right = null; // 右菜单按钮
		ll_fixinfo = null; // 维修项目信息的总布局
		ll_cost = null; // 维修费用的总布局
		rl_fixinfo = null; // 维修信息的titlebar
		rl_cost = null; // 维修费用的titlebar
		rl_evaluate = null; // 评价信息的titlebar
		iv_arrow_fix = null; // 维修信息打开与关闭的箭头
		iv_arrow_cost = null; // 维修费用打开与关闭的箭头
		gson = null;
		bean = null;
		mAppsearchRecordDetailsData = null; // 解析后的车辆档案详情数据
		mRecordlistdata = null; // 解析后车辆的filed数据
		mBelcipcarownerevaluate = null;// 解析后评价数据
		lciptimesheet = null;// 车辆维修项目数据
		servuceitem = null;
		tv_fixshopname = null; // 维修厂名字
		tv_fixshop_place = null; // 维修厂位置
		tv_money = null; // 维修花费
		tv_whichtype = null; // 维修性质
		tv_fixcar_time = null; // 送修时间
		tv_repairmile = null; // 维修时的里程
		tv_faultdescript = null; // 故障描写
		tv_faultreason = null; // 故障原因
		tv_workorderno = null; // 结算单号
		tv_securitydate = null; // 维修质保期
		tv_matelnature = null;
		tv_time_cost = null; // 工时费用
		tv_other_cost = null; // 其他费用
		tv_total_cost = null; // 总计
		tv_pingjia = null; // 评价按钮
		tv_complain = null; // 投诉按钮
		ll_type = null; // 维修型号的总布局
		rb_stars_evaluateservice = null; // 评价服务星星
		rb_stars_evaluatequality = null; // 评价质量星星
		rb_stars_evaluateefficiency = null; // 评价效率星星
		rb_stars_evaluateprice = null; // 评价价格星星
		rb_stars_evaluateenvironment = null;// 评价环境星星
		tv_evaluate_fromperson = null;// 有此人评价
		tv_evaluatedetails = null; // 评价详情
		// Runs after the fields above are cleared, so its null checks skip the views that were set
		// to null.
		regEvent(false);
		super.OnDestroy();
	}

	@Override
	public void changethemessage() {
		// Called through the TextMessage callback, this reloads the record so results from the
		// evaluate or complain form can appear.
		GetDataFromServer();
	}
}
