/*
 * Shows one repair record and lets the user either rate it (type 2001) or complain about it (type
 * 2002), then posts the entry to a remote service. The host calls init, which builds the views,
 * fills them from the record and the application's login data, and then attaches listeners.
 * Pressing confirm opens a confirmation dialog. Its second button checks the text length, fills
 * the shared bean and sends it through LoadDataManager. A reply whose restate is "1" reopens the
 * progress dialog and posts a delayed message to handler, which closes the form one second later.
 * processDialog, bean and handler are shared by both submit paths and their callbacks.
 */
package com.quarador.oa.phone.plugins.maintenance.evaluate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.plugins.maintenance.domain.AppsearchRecordDetailsData;

import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class EvaluateLFView extends LFView implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener, RadioGroup.OnCheckedChangeListener {
	private View view = null;
	private View titleview = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	private ImageButton btn_menu_right = null;
	private TextView tv_fixshopname = null;
	private TextView tv_fixshop_place = null;
	private TextView tv_money = null;
	private TextView tv_whichtype = null;
	private TextView tv_fixcar_time = null;
	private ScrollView scrollview_first = null;
	private EditText edt_evaluate = null;
	private View bottomView = null;
	private RatingBar rb_stars_evaluateservice = null; // 服务评价
	private RatingBar rb_stars_evaluatequality = null; // 质量效果评价
	private RatingBar rb_stars_evaluateefficiency = null; // 效率评价
	private RatingBar rb_stars_evaluateprice = null; // 价格评价
	private RatingBar rb_stars_evaluateenvironment = null; // 环境评价
	private Button btn_confirm = null;
	private LinearLayout ll_evaluateservice = null;
	private TextView tv_scord_evaluateservice = null;
	private LinearLayout ll_evaluatequality = null;
	private TextView tv_scord_evaluatequality = null;
	private LinearLayout ll_evaluateefficiency = null;
	private TextView tv_scord_evaluateefficiency = null;
	private LinearLayout ll_evaluateprice = null;
	private TextView tv_scord_evaluateprice = null;
	private LinearLayout ll_evaluateenvironment = null;
	private TextView tv_scord_evaluateenvironment = null;
	private RadioGroup rp_control = null;
	private RadioButton rb_good = null;
	private RadioButton rb_middle = null;
	private RadioButton rb_bad = null;
	private TextView tv_servicetype = null;
	private TextView tv_pleased = null;
	private LinearLayout ll_evaluate = null;
	/**
	 * Record being rated or complained about; it supplies the shop labels in initData and most
	 * request fields in both submit methods.
	 */
	private AppsearchRecordDetailsData.AppsearchRecordDetailsChildData mRecordlistdata = null;
	/**
	 * Last grade code chosen by GetCheckedId; it keeps its old value when no known radio button is
	 * checked.
	 */
	private String counttype = null;
	/**
	 * Request bean created once in initData and reused; each submit clears it first so no keys are
	 * left over from an earlier attempt.
	 */
	private EntityBean bean = null;
	private String areaid = null;
	private String userflag = null;
	private String token = null;
	String BaseUrl = null;
	private Dialog processDialog;
	/**
	 * Tags passed to paraevluatesdata: 1101 for a complaint reply, 1102 for an evaluation reply.
	 */
	static final int type_one = 1101;
	static final int type_two = 1102;
	Context context;
	/**
	 * Selects the mode: 2001 is evaluation, 2002 is complaint; any other value leaves the default
	 * layout text and makes confirm submit nothing.
	 */
	final int type;
	public TextMessage mTextMessage;

	public EvaluateLFView(Context context,
			AppsearchRecordDetailsData.AppsearchRecordDetailsChildData mRecordlistdata, int type) {
		super(context);
		this.context = context;
		this.mRecordlistdata = mRecordlistdata;
		this.type = type;
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	/**
	 * Inflates evaluate_layout and caches every widget; it must run before initData and regEvent,
	 * which read these fields.
	 */
	private void initUI() {
		this.view = View.inflate(context, R.layout.evaluate_layout, null);
		titleview = view.findViewById(R.id.evaluate_layout_title);
		btn_menu = (ImageButton) titleview.findViewById(com.chat.main.R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);
		btn_menu_right = (ImageButton) titleview
				.findViewById(com.chat.main.R.id.btn_menu_right);
		scrollview_first = (ScrollView) view.findViewById(R.id.scrollview_first);
		edt_evaluate = (EditText) view.findViewById(R.id.edt_evaluate);
		bottomView = view.findViewById(R.id.bottomView);
		tv_fixshopname = (TextView) view.findViewById(R.id.tv_fixshopname);
		tv_fixshop_place = (TextView) view.findViewById(R.id.tv_fixshop_place);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		tv_whichtype = (TextView) view.findViewById(R.id.tv_whichtype);
		tv_fixcar_time = (TextView) view.findViewById(R.id.tv_fixcar_time);
		btn_confirm = (Button) view.findViewById(com.chat.main.R.id.btn_confirm);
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
		ll_evaluateservice = (LinearLayout) view
				.findViewById(R.id.ll_evaluateservice);
		tv_scord_evaluateservice = (TextView) view
				.findViewById(R.id.tv_scord_evaluateservice);
		ll_evaluatequality = (LinearLayout) view
				.findViewById(R.id.ll_evaluatequality);
		tv_scord_evaluatequality = (TextView) view
				.findViewById(R.id.tv_scord_evaluatequality);
		ll_evaluateefficiency = (LinearLayout) view
				.findViewById(R.id.ll_evaluateefficiency);
		tv_scord_evaluateefficiency = (TextView) view
				.findViewById(R.id.tv_scord_evaluateefficiency);
		ll_evaluateprice = (LinearLayout) view
				.findViewById(R.id.ll_evaluateprice);
		tv_scord_evaluateprice = (TextView) view
				.findViewById(R.id.tv_scord_evaluateprice);
		ll_evaluateenvironment = (LinearLayout) view
				.findViewById(R.id.ll_evaluateenvironment);
		tv_scord_evaluateenvironment = (TextView) view
				.findViewById(R.id.tv_scord_evaluateenvironment);
		rp_control = (RadioGroup) view.findViewById(R.id.rp_control);
		rb_good = (RadioButton) view.findViewById(R.id.rb_good);
		rb_middle = (RadioButton) view.findViewById(R.id.rb_middle);
		rb_bad = (RadioButton) view.findViewById(R.id.rb_bad);
		tv_servicetype = (TextView) view.findViewById(R.id.tv_servicetype);
		tv_pleased = (TextView) view.findViewById(R.id.tv_pleased);
		ll_evaluate = (LinearLayout) view.findViewById(com.chat.main.R.id.ll_evaluate);
	}

	/**
	 * Sets the mode texts, copies the record into the labels and reads the server URL, userflag,
	 * token and area id from the application object, whose context must be a BaseApplication or
	 * the casts fail.
	 */
	private void initData() {
		btn_menu_right.setVisibility(View.INVISIBLE);
		if (type == 2001) {
			tv_title.setText("评价");
			tv_servicetype.setText("服务评价");
			btn_confirm.setText("提交评价");
			edt_evaluate.setHint("长度在10-500个字之间\n写下服务过程中带来的帮助体会等，"
					+ "可以为其他的小伙伴提供参考~");
		} else if (type == 2002) {
			tv_title.setText("投诉");
			tv_servicetype.setText("投诉");
			btn_confirm.setText("提交投诉");
			// A complaint has no star ratings or grade, so that section and its label are removed
			// from the layout.
			ll_evaluate.setVisibility(View.GONE);
			tv_pleased.setVisibility(View.GONE);
			edt_evaluate.setHint("长度在10-500个字之间\n写下投诉原因和诉求，"
					+ "有助于商家尽快为您解决问题~");
		}

		tv_fixshopname.setText(mRecordlistdata.company);
		tv_fixshop_place.setText(mRecordlistdata.companyaddress);
		tv_money.setText(mRecordlistdata.moneytotal);
		tv_whichtype.setText(mRecordlistdata.repairnature);
		// Keeps the time only up to minutes, e.g. "10:30:45" becomes "10:30"; it relies on
		// settledate holding at least one ':'.
		if (mRecordlistdata.settledate != null) {
			String[] split = mRecordlistdata.settledate.split(":");
			String subtime = split[0] + ":" + split[1];
			tv_fixcar_time.setText(subtime);
		}
		bean = new EntityBean();
		BaseUrl = ((BaseApplication) context.getApplicationContext())
				.getWxServerUrl();
		userflag = ((BaseApplication) context.getApplicationContext())
				.getLoginInfo().getBean("userinfo").getString("userflag");
		token = ((BaseApplication) context.getApplicationContext()).getToken();
		areaid = ((BaseApplication) context.getApplicationContext()).getAreaid();
	}

	@Override
	public void init() {
		setShowtitle(false);
		initUI();
		initData();
		regEvent(true);
	}

	/**
	 * Dismisses the current progress dialog if one is showing; it does nothing when none was
	 * created yet.
	 */
	public void closeProcessDialog() {
		if (processDialog != null) {
			if (processDialog.isShowing()) {
				processDialog.dismiss();
			}
		}
	}

	/**
	 * Attaches this object as the listener when isreg is true and detaches every listener when
	 * false; the null checks make it usable after fields are cleared.
	 */
	private void regEvent(boolean isreg) {
		if (btn_menu != null) {
			btn_menu.setOnClickListener(isreg ? this : null);
		}
		if (btn_confirm != null) {
			btn_confirm.setOnClickListener(isreg ? this : null);
		}
		if (rb_stars_evaluateservice != null) {
			rb_stars_evaluateservice
					.setOnRatingBarChangeListener(isreg ? this : null);
		}
		if (rb_stars_evaluatequality != null) {
			rb_stars_evaluatequality
					.setOnRatingBarChangeListener(isreg ? this : null);
		}
		if (rb_stars_evaluateefficiency != null) {
			rb_stars_evaluateefficiency
					.setOnRatingBarChangeListener(isreg ? this : null);
		}
		if (rb_stars_evaluateprice != null) {
			rb_stars_evaluateprice
					.setOnRatingBarChangeListener(isreg ? this : null);
		}
		if (rb_stars_evaluateenvironment != null) {
			rb_stars_evaluateenvironment
					.setOnRatingBarChangeListener(isreg ? this : null);
		}
		if (rp_control != null) {
			rp_control.setOnCheckedChangeListener(isreg ? (RadioGroup.OnCheckedChangeListener) this
					: null);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}

	/**
	 * Runs the delayed message posted by paraevluatesdata: it toasts success, drops the second
	 * progress dialog and closes the form. It uses the Looper of the thread that built this view.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			UiUtil.showToast(context, "提交成功了");
			closeProcessDialog();
			closeForm();
		}
	};

	/**
	 * Back hides the keyboard and closes the form; confirm asks first and only the second dialog
	 * listener sends anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.chat.main.R.id.btn_menu:
			CloseInput();
			closeForm();
			break;
		case com.chat.main.R.id.btn_confirm:
			UiUtil.showDialog(context, "确定提交吗？", new View.OnClickListener() {

				// The first dialog button does nothing, so the form stays open as it was.
				@Override
				public void onClick(View arg0) {
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (type == 2001) {
						CommitToConfirm();
					} else if (type == 2002) {
						CommitToComplainConfirm();
					}
				}
			});
			break;
		}
	}

	/**
	 * Sends a complaint. The trimmed text must have 10 to 500 characters, both ends included: 9
	 * characters toast an error, 10 go through, 501 toast the limit message.
	 */
	protected void CommitToComplainConfirm() {
		String complaininfo = edt_evaluate.getText().toString().trim();
		if (complaininfo.length() < 10) {
			UiUtil.showToast(context, "当前字数小于10个，请重新输入");
		} else if (complaininfo.length() > 500) {
			UiUtil.showToast(context, "你输入的字数已经超过了限制！");
		} else {
			String company = mRecordlistdata.company;
			String companycode = mRecordlistdata.companycode;
			String flag2 = "1";
			String id = mRecordlistdata.id;
			String lcipcompanyid = mRecordlistdata.lcipcompanyid;
			String settleno = mRecordlistdata.settleno;
			String workorderno = mRecordlistdata.workorderno;
			String carno = mRecordlistdata.carno;
			String caruser = mRecordlistdata.caruser;
			// Each value is appended to "" so a null record field is sent as the text "null" and
			// not left out.
			bean.clear();
			bean.set("userflag", userflag + "");
			bean.set("token", token + "");
			bean.set("complaininfo", complaininfo + "");
			bean.set("company", company + "");
			bean.set("areaid", areaid + "");
			bean.set("companycode", companycode + "");
			bean.set("flag2", flag2 + "");
			bean.set("lciprepairrecordid", id + "");
			bean.set("lcipcompanyid", lcipcompanyid + "");
			bean.set("settleno", settleno + "");
			bean.set("workorderno", workorderno + "");
			bean.set("carno", carno + "");
			bean.set("caruser", caruser + "");
			String changetojsonstring = StringUtils.Changetojsonstring(bean);
			LogUtils.i("投诉bean的信息:", maskToken(changetojsonstring));
			// Shown before the call; onSuccess, onError or onFinished closes it.
			processDialog = UiUtil.showProcessDialog(getContext(), "正在提交...");
			LoadDataManager.getInstance().callService(null, BaseUrl,
					"businessapp/appevaluatestroecomplaint", bean,
					new LoadDataManager.OnRequestCallListener() {
						@Override
						public void onSuccess(String key, String service,
								Object result) {
							closeProcessDialog();
							String returnbean = StringUtils
									.Changetojsonstring((EntityBean) result);
							LogUtils.sf("APPEVALUATESTROECOMPLAINT获得返回值:"
									+ returnbean);
							// The JSON text of the reply decides success or failure in
							// paraevluatesdata.
							paraevluatesdata(returnbean, type_one);
						}

						// On success, paraevluatesdata may already have opened a second dialog and
						// posted message 0. That dialog is kept while the message is pending and
						// is closed by the handler.
						@Override
						public void onFinished(String key, String service) {
							if (!handler.hasMessages(0)) {
								closeProcessDialog();
							}
						}

						@Override
						public void onError(String key, String service,
								Throwable ex, boolean isOnCallback) {
							closeProcessDialog();
						}
					});
		}
	}

	/**
	 * Sends an evaluation: the same length rule and record fields as a complaint, plus the grade
	 * from the radio group, five star scores and the text.
	 */
	private void CommitToConfirm() {
		String evaluatetotledetails = edt_evaluate.getText().toString().trim();
		if (evaluatetotledetails.length() < 10) {
			UiUtil.showToast(context, "当前字数小于10个，请重新输入");
		} else if (evaluatetotledetails.length() > 500) {
			UiUtil.showToast(context, "你输入的字数已经超过了限制！");
		} else {
			// The grade is "1", "2" or "3". With no radio button checked, the previous counttype
			// is reused, which is null on the first submit and then sent as "null".
			String evaluatetotle = GetCheckedId(rp_control.getCheckedRadioButtonId());
			String evaluateservice = GetCheckEvaluate(rb_stars_evaluateservice);
			String evaluatequality = GetCheckEvaluate(rb_stars_evaluatequality);
			String evaluateefficiency = GetCheckEvaluate(rb_stars_evaluateefficiency);
			String evaluateprice = GetCheckEvaluate(rb_stars_evaluateprice);
			String evaluateenvironment = GetCheckEvaluate(rb_stars_evaluateenvironment);
			String company = mRecordlistdata.company;
			String companycode = mRecordlistdata.companycode;
			String flag2 = "1";
			String id = mRecordlistdata.id;
			String lcipcompanyid = mRecordlistdata.lcipcompanyid;
			String settleno = mRecordlistdata.settleno;
			String workorderno = mRecordlistdata.workorderno;
			String carno = mRecordlistdata.carno;
			String caruser = mRecordlistdata.caruser;
			bean.clear();
			bean.set("userflag", userflag + "");
			bean.set("token", token + "");
			bean.set("evaluatetotle", evaluatetotle + "");
			bean.set("evaluateservice", evaluateservice + "");
			bean.set("evaluatequality", evaluatequality + "");
			bean.set("evaluateefficiency", evaluateefficiency + "");
			bean.set("evaluateprice", evaluateprice + "");
			bean.set("evaluateenvironment", evaluateenvironment + "");
			bean.set("evaluatetotledetails", evaluatetotledetails + "");
			bean.set("company", company + "");
			bean.set("areaid", areaid + "");
			bean.set("companycode", companycode + "");
			bean.set("flag2", flag2 + "");
			bean.set("lciprepairrecordid", id + "");
			bean.set("lcipcompanyid", lcipcompanyid + "");
			bean.set("settleno", settleno + "");
			bean.set("workorderno", workorderno + "");
			bean.set("carno", carno + "");
			bean.set("caruser", caruser + "");
			String changetojsonstring = StringUtils.Changetojsonstring(bean);
			LogUtils.i("评价bean的信息:", maskToken(changetojsonstring));
			processDialog = UiUtil.showProcessDialog(getContext(), "正在提交...");
			LoadDataManager.getInstance().callService(null, BaseUrl,
					"businessapp/appevaluatestroeevaluate", bean,
					new LoadDataManager.OnRequestCallListener() {
						@Override
						public void onSuccess(String key, String service,
								Object result) {
							closeProcessDialog();
							String returnbean = StringUtils
									.Changetojsonstring((EntityBean) result);
							LogUtils.sf("APPEVALUATESTROEEVALUATE获得返回值:"
									+ returnbean);
							paraevluatesdata(returnbean, type_two);
						}

						@Override
						public void onFinished(String key, String service) {
							if (!handler.hasMessages(0)) {
								closeProcessDialog();
							}
						}

						@Override
						public void onError(String key, String service,
								Throwable ex, boolean isOnCallback) {
							closeProcessDialog();
						}
					});
		}
	}

	// Keeps the login token out of the log output
	private String maskToken(String json) {
		// With no token, or an empty one, there is nothing to mask, and replacing "" would insert
		// "***" between every character, so the text is returned unchanged.
		if (json == null || token == null || token.length() == 0) {
			return json;
		}
		return json.replace(token, "***");
	}

	/**
	 * Reads restate and redes from the reply. The type parameter shadows the field and is not read
	 * here.
	 */
	protected void paraevluatesdata(String returnbean, int type) {
		try {
			JSONObject jsonObject = new JSONObject(returnbean);
			String restate = jsonObject.getString("restate");
			String redes = jsonObject.getString("redes");
			// Success notifies the listener, hides the keyboard, shows a dialog again and closes
			// the form after 1000 ms through handler. Failure shows the server's redes message.
			if (restate.equals("1")) {
				if (mTextMessage != null) {
					mTextMessage.changethemessage();
				}
				CloseInput();
				processDialog = UiUtil.showProcessDialog(getContext(), "正在提交...");
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				closeProcessDialog();
				UiUtil.showToast(context, redes + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the star value as float text, e.g. 3.5 stars become "3.5" and 4 stars become "4.0".
	 */
	private String GetCheckEvaluate(RatingBar rb) {
		float rating = rb.getRating();
		return rating + "";
	}

	@Override
	public View getView() {
		return this.view;
	}

	/**
	 * Reacts only to user changes on the five known bars; changes made in code arrive with
	 * fromUser false and leave the score rows alone.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		switch (ratingBar.getId()) {
		case R.id.rb_stars_evaluateservice:
			if (fromUser) {
				rb_stars_evaluateservice.setRating(rating);
				Setcount(ll_evaluateservice, tv_scord_evaluateservice, rating);
			}
			break;
		case R.id.rb_stars_evaluatequality:
			if (fromUser) {
				rb_stars_evaluatequality.setRating(rating);
				Setcount(ll_evaluatequality, tv_scord_evaluatequality, rating);
			}
			break;
		case R.id.rb_stars_evaluateefficiency:
			if (fromUser) {
				rb_stars_evaluateefficiency.setRating(rating);
				Setcount(ll_evaluateefficiency, tv_scord_evaluateefficiency,
						rating);
			}
			break;
		case R.id.rb_stars_evaluateprice:
			if (fromUser) {
				rb_stars_evaluateprice.setRating(rating);
				Setcount(ll_evaluateprice, tv_scord_evaluateprice, rating);
			}
			break;
		case R.id.rb_stars_evaluateenvironment:
			if (fromUser) {
				rb_stars_evaluateenvironment.setRating(rating);
				Setcount(ll_evaluateenvironment, tv_scord_evaluateenvironment,
						rating);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A rating above zero shows the score row with its value, e.g. 2.5 shows "2.5". Zero hides the
	 * row with INVISIBLE, so it still takes up its space in the layout.
	 */
	public void Setcount(LinearLayout ll, TextView tv, float rating) {
		if (rating > 0) {
			ll.setVisibility(View.VISIBLE);

			tv.setText(rating + "");
		} else {
			ll.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Maps the checked radio id to a grade code: good 1, middle 2, bad 3. Any other id, such as -1
	 * for none, leaves counttype as it was.
	 */
	public String GetCheckedId(int checkedId) {
		switch (checkedId) {
		case R.id.rb_good:
			counttype = "1";
			break;
		case R.id.rb_middle:
			counttype = "2";
			break;
		case R.id.rb_bad:
			counttype = "3";
			break;
		}
		return counttype;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		regEvent(false);
		view = null;
		titleview = null;
		btn_menu = null;
		tv_title = null;
		btn_menu_right = null;
		tv_fixshopname = null;
		tv_fixshop_place = null;
		tv_money = null;
		tv_whichtype = null;
		tv_fixcar_time = null;
		scrollview_first = null;
		edt_evaluate = null;
		bottomView = null;
		rb_stars_evaluateservice = null;
		rb_stars_evaluatequality = null;
		rb_stars_evaluateefficiency = null;
		rb_stars_evaluateprice = null;
		rb_stars_evaluateenvironment = null;
		btn_confirm = null;
		ll_evaluateservice = null;
		tv_scord_evaluateservice = null;
		ll_evaluatequality = null;
		tv_scord_evaluatequality = null;
		ll_evaluateefficiency = null;
		tv_scord_evaluateefficiency = null;
		ll_evaluateprice = null;
		tv_scord_evaluateprice = null;
		ll_evaluateenvironment = null;
		tv_scord_evaluateenvironment = null;
		rp_control = null;
		rb_good = null;
		rb_middle = null;
		rb_bad = null;
		tv_servicetype = null;
		tv_pleased = null;
		ll_evaluate = null;
	}

	/**
	 * Callback run after the server reports success, before the delayed close of the form.
	 */
	public interface TextMessage {
		void changethemessage();
	}

	/**
	 * Optional; if it is never set, a successful submit skips the notification.
	 */
	public void setmTextMessage(TextMessage mTextMessage) {
		this.mTextMessage = mTextMessage;
	}

	/**
	 * Hides the soft keyboard using the text field's window token, so it needs edt_evaluate, which
	 * OnDestroy sets to null.
	 */
	public void CloseInput() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt_evaluate.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edt_evaluate.getWindowToken(), 0);
	}
}
