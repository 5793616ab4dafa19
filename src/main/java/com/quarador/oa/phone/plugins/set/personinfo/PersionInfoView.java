/*
 * Shows and edits the logged-in user's profile: display name, name, the usercode field, phone
 * number and avatar, all read from the application's userinfo bean. init runs initUI, initData and
 * regEvent in that order, because filling data and wiring listeners use the views inflated first.
 * Text edits and avatar changes both end in modificationInfo, which posts the profile to the
 * server and, on success, writes the values back into userInfo and sends a message to other
 * listeners. Avatar changes take a longer path: a chooser dialog starts the camera or gallery
 * through MainActivity, the results return through activityReturnBitmap, pass through a crop
 * screen, and are then encoded and uploaded.
 */
package com.quarador.oa.phone.plugins.set.personinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.main.R;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.set.personinfo.ClipHeaderActivity;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt.widget.CircleImageView;
import com.quarador.oa.phone.MainActivity;
import com.quarador.oa.phone.plugins.set.modifypwd.ModifyPhoneView;
import com.quarador.bjjt.util.ImageLoaderForSettingUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * @Description: 个人信息界面
 */
public class PersionInfoView extends LFView implements MainActivity.OnActivityReturnBitmap, View.OnClickListener,
		ILSMsgListener {
	//剪切返回标识
	private static final int CHOOSE_FROM_ALBUM = 0X7E0;
	/**
	 * These request codes go to MainActivity.startActivityForResult and come back in
	 * activityReturnBitmap, which uses them to tell camera, gallery and crop results apart.
	 */
	private static final int RESULT_CAPTURE = 0X7E1;
	private static final int CROP_PHOTO = 0X7E2;

	private View view = null;
	private EditText showName, name, carNo;
	private TextView mobilePhone, tv_changephonenumber;
	private RelativeLayout rl_changephone;
	private Dialog processDialog; // 请求数据期间的弹出框
	// 全局变量
	private Context context = null;
	private ImageButton btn_menu = null;
	private TextView tv_title = null;
	private CircleImageView splPhoto;
	/**
	 * 更改和确认按钮
	 */
	private TextView edit;
	/**
	 * 基础网址
	 */
	private String ModifiUrl;
	private String userflag;
	private String token;

	private BaseApplication mApplication = null;
	/**
	 * 编辑标识
	 */
	private boolean editsure = false;
	/**
	 * 显示网络对象
	 */
	private String showName_net = null;
	private String name_net = null;
	private String carNo_net = null;
	private Dialog dialog;
	/**
	 * Holds the last decoded crop result; each setPicToView call overwrites it.
	 */
	Bitmap bmp = null;
	/**
	 * 文件路径
	 */
	File tempFile;
	/**
	 * Successful saves write the new text fields into this bean, and onLSMsg reads the phone
	 * number back from it.
	 */
	private EntityBean userInfo;

	public PersionInfoView(Context context) {
		super(context);
		this.context = context;
		userInfo = ((BaseApplication) context.getApplicationContext()).getLoginInfo()
				.getBean("userinfo");
		// Only a MainActivity host delivers camera, gallery and crop results here; with any other
		// context those launches are skipped in onClick and starCropPhoto.
		if (context instanceof MainActivity) {
			((MainActivity) context).setOnActivityReturnBitmap(this);
		}
		mApplication = (BaseApplication) context.getApplicationContext();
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
		// Order matters: initData and regEvent null-check views that initUI creates.
		setShowtitle(false);
		initUI();
		initData();
		regEvent(true);
	}

	@Override
	public void refresh() {

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		view = View.inflate(context, R.layout.setview_person_layout, null);
		if (view != null) {
			splPhoto = (CircleImageView) view.findViewById(R.id.splPhoto);
			carNo = (EditText) view.findViewById(R.id.carNo);
			name = (EditText) view.findViewById(R.id.name);
			showName = (EditText) view.findViewById(R.id.showName);
			mobilePhone = (TextView) view.findViewById(R.id.mobilePhone);
			btn_menu = (ImageButton) view.findViewById(R.id.btn_menu);
			tv_title = (TextView) view.findViewById(com.czt.phone.quarador.R.id.tv_title);
			tv_changephonenumber = (TextView) view.findViewById(R.id.tv_changephonenumber);
			edit = (TextView) view.findViewById(R.id.bt_addcar);

			rl_changephone = (RelativeLayout) view.findViewById(R.id.rl_changephone);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 设置标题
		if (tv_title != null) {
			tv_title.setText("个人信息");
		}
		// 设置车牌信息
		if (carNo != null) {
			String usercode = userInfo.getString("usercode");
			if (!StringUtils.isEmpty(usercode)) {
				carNo.setText(usercode);
			}
		}
		// 设置姓名信息
		if (name != null) {
			name.setText(userInfo.getString("name"));
		}
		if (showName != null) {
			showName.setText(userInfo.getString("showname"));
		}
		if (mobilePhone != null) {
			mobilePhone.setText(userInfo.getString("mobilephone"));
		}
		if (splPhoto != null) {
			// A photo URL saved under myloginpic by an earlier successful save takes precedence
			// over the photo in userinfo.
			String loginpic = PrefUtils.getString(context, "myloginpic", null);
			if (loginpic != null) {
				ImageLoaderForSettingUtils.getInstance(context).display(loginpic, splPhoto);
			} else {
				ImageLoaderForSettingUtils.getInstance(context)
						.display(((BaseApplication) context.getApplicationContext()).getLoginInfo()
								.getBean("userinfo").getString("photo"), splPhoto);
			}
		}
		if (edit != null) {
			edit.setVisibility(View.VISIBLE);
			edit.setText("编辑");
		}

		// ModifiUrl, userflag and token are captured once here and reused by every
		// modificationInfo call.
		ModifiUrl = context.getResources().getString(com.czt.phone.quarador.R.string.baseServerUrl);
		userflag = ((BaseApplication) context.getApplicationContext()).getLoginInfo()
				.getBean("userinfo").getString("userflag");

		token = mApplication.getToken();
	}

	/**
	 * 注册事件
	 * 
	 * @param enable
	 */
	private void regEvent(boolean enable) {
		if (btn_menu != null) {
			// Passing false would detach these click listeners, while rl_changephone and the
			// message listener are registered whatever the flag.
			btn_menu.setOnClickListener(enable ? this : null);
		}
		addILSMsgListener(this);
		if (splPhoto != null) {
			splPhoto.setOnClickListener(enable ? this : null);
		}
		if (edit != null) {
			edit.setOnClickListener(enable ? this : null);
		}
		if (rl_changephone != null) {
			rl_changephone.setOnClickListener(this);
		}

	}

	/**
	 * 监听点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Handles the page's own controls and the three avatar-dialog buttons, which initDialog
		// wires to this same listener; the dialog cases rely on dialog having been created by a
		// splPhoto click.
		switch (v.getId()) {
		case R.id.changetakephoto:
			// The camera writes to this file, named by the current millisecond time in a directory
			// checkDirPath creates; a later capture result crops this file, so it must be set
			// before the camera returns.
			tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/clipHeaderLikeQQ/image/"),
					String.valueOf(System.currentTimeMillis()) + ".png");
			// 照相
			if (context instanceof MainActivity) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 将拍摄下来的图片地址给其
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				((MainActivity) context).startActivityForResult(intent, RESULT_CAPTURE);
			}
			dialog.dismiss();
			break;

		case R.id.changefrom_album:
			// 启动相册
			Intent imageIntent = new Intent(Intent.ACTION_PICK);
			imageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			if (context instanceof MainActivity) {
				((MainActivity) context).startActivityForResult(imageIntent, CHOOSE_FROM_ALBUM);
			}
			dialog.dismiss();
			break;
		case R.id.changenagative:
			dialog.dismiss();
			break;
		// 菜单按钮
		case R.id.btn_menu:
			closeForm();
			break;
		// 编辑按钮
		case R.id.bt_addcar:
			// The button toggles: the first click unlocks the three fields, the second locks them,
			// writes back the trimmed text and sends it with a null photo.
			editsure = !editsure;
			if (editsure) {
				edit.setText("确定");
				showName.setEnabled(true);
				name.setEnabled(true);
				carNo.setEnabled(true);
				showName.setHint("未填写");
				name.setHint("未填写");
				carNo.setHint("未填写");
			} else {
				edit.setText("编辑");
				showName.setEnabled(false);
				name.setEnabled(false);
				carNo.setEnabled(false);

				showName_net = showName.getText().toString().trim();
				name_net = name.getText().toString().trim();
				carNo_net = carNo.getText().toString().trim();
				showName.setText(showName_net);
				name.setText(name_net);
				carNo.setText(carNo_net);
				modificationInfo(showName_net, name_net, carNo_net, null);
			}
			break;
		// 点击头像可更改
		case R.id.splPhoto:
			changeidot();
			break;
		case R.id.rl_changephone:
			showForm(new ModifyPhoneView(context));
			break;
		}
	}

	public void closeProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	/**
	 * 修改个人信息网络请求
	 */
	private void modificationInfo(String showName_net, String name_net, String carNo_net, String photo) {
		// Shared by text edits and avatar uploads; cardno and emails are always sent empty.
		processDialog = UiUtil.showProcessDialog(getContext(), "正在修改...");
		// 修改网络请求
		EntityBean modifiInfoBean = new EntityBean();
		modifiInfoBean.set("userflag", userflag);
		modifiInfoBean.set("photo", photo);
		modifiInfoBean.set("showname", showName_net);
		modifiInfoBean.set("name", name_net);
		modifiInfoBean.set("usercode", carNo_net);
		modifiInfoBean.set("cardno", "");
		modifiInfoBean.set("emails", "");
		modifiInfoBean.set("token", token);
		LoadDataManager.getInstance().callService(null, ModifiUrl, "appbase/appusermodifyinfo", modifiInfoBean,
				new LoadDataManager.OnRequestCallListener() {
					@Override
					public void onSuccess(String key, String service, Object result) {
						closeProcessDialog();
						EntityBean bean = (EntityBean) result;

						String modifiInfoRestate = bean.getString("restate");
						String redes = bean.getString("redes");

						if ("1".equals(modifiInfoRestate)) {

							EntityBean databean = bean.getBean("data");

							// The returned photourl is displayed and stored under myloginpic on
							// every success, text-only edits included.
							ImageLoaderForSettingUtils.getInstance(context).display((String) databean.get("photourl"),
									splPhoto);
							PrefUtils.setString(context, "myloginpic", (String) databean.get("photourl"));
							// These names are the method parameters, which shadow the same-named
							// fields, so the stored values are exactly the ones sent.
							userInfo.set("showname", showName_net);
							userInfo.set("name", name_net);
							userInfo.set("usercode", carNo_net);
							UiUtil.showToast(context, "修改成功");

							// Notifies other registered listeners of the saved change through
							// message 4377.
							LSMsgCall(4377);
						} else {
							UiUtil.showToast(context, redes);
						}

					}

					@Override
					public void onFinished(String key, String service) {
						closeProcessDialog();
					}

					@Override
					public void onError(String key, String service, Throwable ex, boolean isOnCallback) {
						closeProcessDialog();
						// Every error path shows this same connection message, whatever the cause.
						UiUtil.showToast(context, "连接超时，请检查网络后重试");
					}

				});

	}

	/**
	 * 点击头像
	 */

	private void changeidot() {
		initDialog();
	}

	/**
	 * 初始化更改界面
	 * 
	 */
	private void initDialog() {

		View view = LayoutInflater.from(context).inflate(R.layout.change_headportrait, null);
		if (view != null) {
			Button changetakephoto = (Button) view.findViewById(R.id.changetakephoto);
			Button changefrom_album = (Button) view.findViewById(R.id.changefrom_album);
			Button changenagative = (Button) view.findViewById(R.id.changenagative);
			changetakephoto.setOnClickListener(this);
			changefrom_album.setOnClickListener(this);
			changenagative.setOnClickListener(this);
			dialog = new Dialog(context, R.style.AlertDialogStyle);
			dialog.setContentView(view);

			// 调整dialog背景大小
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

			// Example: on a 1920-pixel-high, 1080-pixel-wide display the dialog gets a height of
			// 768 and a width of 864.
			p.height = (int) (display.getHeight() * 0.4); // 高度设置为屏幕的0.4
			p.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
			dialogWindow.setAttributes(p);
			dialog.show();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored. Camera results crop tempFile, gallery results crop the
		// picked URI, and crop results carry the image URI in data.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_CAPTURE) {
				starCropPhoto(Uri.fromFile(tempFile));// 启动裁剪
			}
			if (requestCode == CHOOSE_FROM_ALBUM) {
				Uri uri = data.getData();
				starCropPhoto(uri);// 启动裁剪
			}
			if (requestCode == CROP_PHOTO) {
				if (data != null) {
					setPicToView(data);// 头像显示
				}
			}

		}
	}

	private static String checkDirPath(String dirPath) {

		// Empty input returns "" without touching storage; otherwise missing directories are
		// created and the same path is returned.
		if (TextUtils.isEmpty(dirPath)) {
			dirPath = "";
		} else {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dirPath;
	}

	/**
	 * 启动裁剪界面
	 * 
	 * @param uri
	 *            图片地址
	 */
	public void starCropPhoto(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent();
			if (context instanceof MainActivity) {
				intent.setClass(context, ClipHeaderActivity.class);
				intent.setData(uri);
				// The crop screen receives side_length 200 as an extra.
				intent.putExtra("side_length", 200);
				((MainActivity) context).startActivityForResult(intent, CROP_PHOTO);
			}
		}
	}

	/**
	 * 将裁剪之后回传的数据展示出来，并转换成String值进行网络请求传输
	 * 
	 * @param picdata
	 *            回传的数据
	 */

	private void setPicToView(Intent picdata) {
		Uri uri = picdata.getData();
		if (uri != null) {
			ContentResolver cr = context.getContentResolver();
			// The stream is closed in the finally block before encoding; if openInputStream cannot
			// open the URI, the FileNotFoundException is printed and no upload is sent.
			try {
				InputStream in = cr.openInputStream(uri);
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// 将图片Icon转化为String，便于更改网络请求传输
				String photoString = convertIconToString(bmp);

				// An avatar upload resends the stored text fields from userInfo together with the
				// new photo string.
				modificationInfo(userInfo.getString("showname"), userInfo.getString("name"),
						userInfo.getString("usercode"), photoString);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 将icon图片转化为string
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String convertIconToString(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 转换为字节数组
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] appicon = baos.toByteArray();
		// 转换为字符串
		return JSONSerializer.getInstance().Serialize(appicon);

	}

	@Override
	public void refreshByTime() {
	}

	@Override
	public Object onLSMsg(int msgId, Object... params) {
		// Message 4384 re-reads mobilephone from userInfo, so the shown number follows changes
		// made to that bean.
		if (msgId == 4384) {
			mobilePhone.setText(userInfo.getString("mobilephone"));
		}
		return null;
	}

}
