/*
 * Builds the settings screen and keeps its header (name, masked phone, avatar) in step with the
 * login state held by BaseApplication. init inflates the layout, fills the header from the current
 * login info, then registers this class as click listener and as a framework message listener.
 * Clicks open the car, password, personal-info or login forms, and each of these except login
 * needs a logged-in user. Logout clears stored preferences and in-memory login data, resets the
 * header and reopens login. Framework messages and the login-form close callback refresh the
 * header afterwards.
 */
package com.quarador.bjjt.set;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.login.LoginView;
import com.quarador.bjjt.set.carmanger.CarControlLFView;
import com.quarador.bjjt.set.modifypwd.ModifyPwdView;
import com.quarador.bjjt.set.personinfo.PersionInfoView;
import com.quarador.bjjt.util.ImageLoaderForSettingUtils;
import com.quarador.bjjt.util.LogUtils;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt.widget.CircleImageView;
import com.quarador.bjjt_lib.R;

/**
 * 设置页面UI
 */
public class SetView extends LFView implements View.OnClickListener, ILSMsgListener, LoginView.OnLoginFormCloseListener {

	private View view = null;
	private Context context = null;

	private View titleview = null;
	private ImageButton btn_menu;
	private TextView tv_title;

	private RelativeLayout rl_car_control;
	private RelativeLayout rl_changepassword;
	private RelativeLayout rl_personinfo;
	private TextView tv_phone, tv_name;
	private ImageView iv_phone;
	/**
	 * Values are read from the "userinfo" bean of the login info and kept as they were at the last
	 * refresh.
	 */
	private String userflag = null;
	private String mobilePhone = null;
	private LinearLayout loginInfoL = null;
	private RelativeLayout outlogin = null;
	private CircleImageView civ_head = null;
	/**
	 * Assigned only when the personal-info row is clicked while logged in. Message 4384 later
	 * reads its "mobilephone" from here.
	 */
	private EntityBean userInfo;
	/**
	 * Passed on unchanged to every PersionInfoView this screen opens.
	 */
	private PersionInfoView.ClientCallBack clientCallBack;
	
	public PersionInfoView.ClientCallBack getClientCallBack() {
		return clientCallBack;
	}

	public void setClientCallBack(PersionInfoView.ClientCallBack clientCallBack) {
		this.clientCallBack = clientCallBack;
	}

	public SetView(Context context) {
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

	@Override
	public void init() {
		initUI();
		initData();
		regEvent(true);
	}

	private void initUI() {
		view = View.inflate(context, R.layout.setview_layout, null);
		titleview = view.findViewById(R.id.setview_title);
		btn_menu = (ImageButton) titleview.findViewById(R.id.btn_menu);
		tv_title = (TextView) titleview.findViewById(R.id.tv_title);

		rl_car_control = (RelativeLayout) view.findViewById(R.id.rl_car_control);
		rl_changepassword = (RelativeLayout) view.findViewById(R.id.rl_changepassword);
		rl_personinfo = (RelativeLayout) view.findViewById(R.id.rl_personinfo);

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		iv_phone = (ImageView) view.findViewById(R.id.iv_phone);
		loginInfoL = (LinearLayout) view.findViewById(R.id.loginInfoL);
		outlogin = (RelativeLayout) view.findViewById(R.id.rl_outlogin);

		civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
	}

	/**
	 * The header has two states. With no login info it hides the phone row and shows the prompt
	 * and the default icon. Otherwise it shows userflag, the masked phone and an avatar.
	 */
	private void initData() {
		btn_menu.setVisibility(View.GONE);

		tv_title.setText("");
		if (((BaseApplication) context.getApplicationContext()).getLoginInfo() == null) {
			tv_phone.setVisibility(View.GONE);
			iv_phone.setVisibility(View.GONE);
			tv_name.setText("请登录");
			civ_head.setImageResource(R.drawable.icon07);
		} else {
			tv_phone.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.VISIBLE);
			userflag = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
			mobilePhone = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("mobilephone");

			tv_name.setText(userflag);
			String hideMobilePhone = getHideMobilePhone(mobilePhone);
			tv_phone.setText(hideMobilePhone);

			// A picture saved under "myloginpic" is preferred over the photo in the login info. A
			// null preference falls back to the bean's "photo".
			String loginpic = PrefUtils.getString(context, "myloginpic", null);
			if (loginpic != null) {
				ImageLoaderForSettingUtils.getInstance(context).display(loginpic, civ_head);
			} else {
				ImageLoaderForSettingUtils.getInstance(context).display(((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("photo"), civ_head);
			}
			LogUtils.sf("photo:"+((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("photo"));
		}
	}

	/**
	 * Masks digits 4–7 of an 11-character number, e.g. "13812345678" gives "138" + "****" + "5678"
	 * = "138****5678". Empty input or any other length yields "", so the phone text is blank
	 * rather than partly shown.
	 */
	private String getHideMobilePhone(String mobilePhone) {
		// 电话号码隐藏中间四位
		if (StringUtils.isEmpty(mobilePhone) || mobilePhone.length() != 11) {
			return "";
		} else {
			return mobilePhone.substring(0, 3) + "****" + mobilePhone.substring(7);
		}
	}

	/**
	 * With reg true every row and the avatar get this as click listener and the message listener
	 * is added. With false the click listeners are set to null and the message listener is
	 * removed. The null checks skip views that were not found.
	 */
	private void regEvent(boolean reg) {
		if (rl_car_control != null)
			rl_car_control.setOnClickListener(reg ? this : null);
		if (rl_changepassword != null)
			rl_changepassword.setOnClickListener(reg ? this : null);
		if (rl_personinfo != null)
			rl_personinfo.setOnClickListener(reg ? this : null);
		if (loginInfoL != null)
			loginInfoL.setOnClickListener(reg ? this : null);
		if (outlogin != null)
			outlogin.setOnClickListener(reg ? this : null);
		if (civ_head != null)
			civ_head.setOnClickListener(reg ? this : null);
		if (reg) {
			addILSMsgListener(this);
		} else {
			removeILSMsgListener(this);
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_car_control) {// 车辆管理
			if (((BaseApplication) context.getApplicationContext()).getLoginInfo() == null) {
				UiUtil.showToast(context, "请登录");
			} else {
				CarControlLFView carControlLFView = new CarControlLFView(context);
				FrameworkManager.getInstance().showNewForm(context, carControlLFView);
			}
		}
		if (v.getId() == R.id.rl_changepassword) {// 修改密码
			if (((BaseApplication) context.getApplicationContext()).getLoginInfo() == null) {
				UiUtil.showToast(context, "请登录");
			} else {
				ModifyPwdView modifyPwdView = new ModifyPwdView(context);
				FrameworkManager.getInstance().showNewForm(context, modifyPwdView);
			}
		}
		if (v.getId() == R.id.rl_personinfo) {// 个人信息
			if (((BaseApplication) context.getApplicationContext()).getLoginInfo() == null) {
				UiUtil.showToast(context, "请登录");
				LogUtils.sf("个人中心");
			} else {
				userInfo=((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo");
				PersionInfoView infoView=new PersionInfoView(context);
				infoView.setClientCallBack(clientCallBack);
				FrameworkManager.getInstance().showNewForm(context,infoView);
			}
		}
		// Opens login only when logged out. A click while logged in does nothing.
		if (v.getId() == R.id.loginInfoL) {
			if (((BaseApplication) context.getApplicationContext()).getLoginInfo() == null) {
				LoginView loginView = new LoginView(context);
				loginView.setShowForm(false);
				// Registering this as close listener lets onLoginClose update the header once the
				// login form closes.
				loginView.setOnLoginFormCloseListener(this);
				FrameworkManager.getInstance().showNewForm(context, loginView);
			}
		}
		if (v.getId() == R.id.rl_outlogin) {
			if (((BaseApplication) context.getApplicationContext()).getLoginInfo() == null) {
				UiUtil.showToast(context, "您还没有登陆");
			} else {
				showOutLogin();
			}
		}
		if(v.getId()==R.id.civ_head){
			if (((BaseApplication) context.getApplicationContext()).getLoginInfo() == null) {
				LoginView loginView = new LoginView(context);
				loginView.setShowForm(false);
				loginView.setOnLoginFormCloseListener(this);
				FrameworkManager.getInstance().showNewForm(context, loginView);
			}
		}
	}

	@Override
	public void onLoginClose(LoginView loginView, boolean loginSucess) {
		if (loginSucess) {
			tv_phone.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.VISIBLE);
			tv_name.setText("");
			userflag = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
			if (userflag != null) {
				tv_name.setText(userflag);
			}
			mobilePhone = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("mobilephone");
			String hideMobilePhone = getHideMobilePhone(mobilePhone);
			tv_phone.setText(hideMobilePhone);
		}

	}

	/**
	 * The dialog's first listener does nothing. All logout work happens in the second listener.
	 */
	private void showOutLogin() {
		UiUtil.showDialog(context, "是否退出当前账号", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the stored login data and credentials, and nulls the saved picture and
				// user identifiers. This stops initData from showing a stale picture on the next
				// run.
				PrefUtils.removeStringData(context, "loginInfo");
				PrefUtils.removeStringData(context, "loginUserName");
				PrefUtils.removeStringData(context, "loginPassword");
				PrefUtils.setString(context, "myloginpic", null);
				PrefUtils.setString(context, "myloginshowname", null);
				PrefUtils.setString(context, "myloginname", null);
				PrefUtils.setString(context, "myloginusercode", null);


				((BaseApplication) context.getApplicationContext()).setLoginInfo(null);
				((BaseApplication) context.getApplicationContext()).setToken(null);

				// The header is reset here as well as in the 4374 handler, so it is correct even
				// if that message never arrives.
				tv_name.setText("请登录");//用户名称
				civ_head.setImageResource(R.drawable.icon07);//用户头像
				tv_phone.setVisibility(View.GONE);//用户电话号码View隐藏
				iv_phone.setVisibility(View.GONE);//电话图标View隐藏


				// Notifies the other framework listeners with message 4371 after the stored and
				// in-memory login state is cleared.
				LSMsgCall(4371);

				UiUtil.showToast(context, "退出登录成功");

				// The login form is reopened with this as close listener, so a new login refreshes
				// the header through onLoginClose.
				LoginView loginView = new LoginView(context);
				loginView.setShowForm(false);
				loginView.setOnLoginFormCloseListener(SetView.this);
				FrameworkManager.getInstance().showNewForm(context, loginView);
			}
		});
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		view = null;

		titleview = null;
		btn_menu = null;
		tv_title = null;

		rl_car_control = null;
		rl_changepassword = null;
		rl_personinfo = null;
		tv_phone = null;
		iv_phone = null;
		tv_name = null;
		userflag = null;
		mobilePhone = null;
		loginInfoL = null;
		outlogin = null;
	}

	@Override
	public Object onLSMsg(int msgType, Object... params) {
		if (msgType == 4361) {// 登陆成功
			tv_phone.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.VISIBLE);
			// The name is cleared first so that a null userflag leaves it blank instead of showing
			// the previous user.
			tv_name.setText("");
			userflag = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("userflag");
			if (userflag != null) {
				tv_name.setText(userflag);
			}
			mobilePhone = ((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("mobilephone");
			String hideMobilePhone = getHideMobilePhone(mobilePhone);
			tv_phone.setText(hideMobilePhone);

			ImageLoaderForSettingUtils.getInstance(context).display(((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("photo"), civ_head);
			LogUtils.sf("photo:"+((BaseApplication) context.getApplicationContext()).getLoginInfo().getBean("userinfo").getString("photo"));
		}
		if (msgType == 4374) {// 退出登录成功
			tv_name.setText("请登录");//用户名称
			civ_head.setImageResource(R.drawable.icon07);//用户头像
			tv_phone.setVisibility(View.GONE);//用户电话号码View隐藏
			iv_phone.setVisibility(View.GONE);//电话图标View隐藏
		}
		// Shows the picture saved under "myloginpic", the same preference initData prefers on
		// startup.
		if (msgType==4377) {// 更改头像成功
			String loginpic = PrefUtils.getString(context, "myloginpic", null);
			ImageLoaderForSettingUtils.getInstance(context).display(loginpic, civ_head);
		}
		// Masks the "mobilephone" of the userInfo bean that was captured when the personal-info
		// form was opened.
		if(msgType==4384){
			String hideMobilePhone = getHideMobilePhone(userInfo.getString("mobilephone"));
			tv_phone.setText(hideMobilePhone);
		}
		return null;
	}
}
