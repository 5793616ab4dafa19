/*
 * Collects photo evidence for one traffic case: the constructor's codeId picks a single-car or a
 * multi-car layout, and each tile opens the camera activity for one photo slot. Tapping a tile
 * stores the slot in currentImageType and starts the camera through MainActivity. MainActivity
 * hands the result back to activityReturnBitmap, which decodes the image and uploads it. When the
 * server accepts the upload, the photo is shown in that slot's ImageView and the slot's required
 * flag is set. The submit button checks that every required flag is set before it calls the
 * finishing service. init() must run first, because it inflates the view and registers for camera
 * results.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.camera.SurfaceViewCameraActivity;
import com.quarador.bjjt.ui.AlertDialog;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.oa.phone.MainActivity;
import com.quarador.oa.phone.util.PublicUtils;

public class ObtainEvidenceView extends LFView implements View.OnClickListener,
		ILSMsgListener, MainActivity.OnActivityReturnBitmap {
	private Context context;
	private LayoutInflater inflater;
	private View view;
	/**
	 * Holds the layout choice passed by the caller, either R.id.iv_more or R.id.iv_only; the
	 * upload callback also reads it to pick which flag array to update.
	 */
	private int codeId;

	private AlertDialog dialog;
	// 只是车
	// 车前
	private LinearLayout ll_dccq;
	// 车后
	private LinearLayout ll_dcch;
	// 碰撞部位
	private LinearLayout ll_dcpzbw;
	// 其他现场
	private LinearLayout ll_dcqtxc;
	// 上传证据按钮
	private Button btn_dcqz;
	// 照片
	private ImageView iv_dccq;
	private ImageView iv_dcch;
	private ImageView iv_dcpzbw;
	private ImageView iv_dcqtxc;

	private Dialog processDialog;

	// 两车
	// 车前
	private LinearLayout ll_ceqian;
	// 车后
	private LinearLayout ll_cehou;
	// 本方全景
	private LinearLayout ll_bfqj;
	// 对方全景
	private LinearLayout ll_dfqj;
	// 碰撞部位
	private LinearLayout ll_pzbw;
	// 其他现场
	private LinearLayout ll_qtxc;
	// 取证
	private Button btn_quzheng;

	private TextView tv_title;

	private ImageButton btn_back;

	private String caseNo;

	// 标识当前拍照图片的类型
	private int currentImageType = -1;

	// 标记多车事故是否拍照
	boolean isMultiTakePhoto[] = new boolean[5];
	/**
	 * Parallel to isMultiTakePhoto, so index i names the tip for flag i; the collision slot (type
	 * 2) sits at index 4 here, which is why the upload callback maps type 2 to flag 4.
	 */
	Integer isMultiTakePhotoStr[] = new Integer[] { R.string.cqfTips,
			R.string.chfTips, R.string.bfqjTips, R.string.dfqjTips,
			R.string.pzTips };
	// 标记单车事故是否拍照
	boolean isOneTakePhoto[] = new boolean[3];
	/**
	 * Parallel to isOneTakePhoto; single-car slot types 0, 1 and 2 map straight to indexes 0, 1
	 * and 2.
	 */
	Integer isOneTakePhotoStr[] = new Integer[] { R.string.cqfTips,
			R.string.chfTips, R.string.pzTips };

	private ImageView iv_ceqian, iv_cehou, iv_bfqj, iv_dfqj, iv_pzbw, iv_qtxc;

	private Bitmap imgeBitmap;
	/**
	 * Raw JPEG-or-similar bytes from the camera result, kept alongside the decoded bitmap and
	 * dropped in OnDestroy.
	 */
	private byte[] bImage;

	// 事故类型 1:单车 2:多车
	private int accidentType;
	private BaseApplication mApplication;

	/**
	 * Only stores inputs; no view exists until init() inflates one.
	 */
	public ObtainEvidenceView(Context ctx, int codeId, String caseNo) {
		super(ctx);
		this.context = ctx;
		this.codeId = codeId;
		this.caseNo = caseNo;
		mApplication = (BaseApplication) ctx.getApplicationContext();
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public void init() {
		setShowtitle(false);
		// Without a MainActivity context the view never receives camera results, and getCamera
		// starts nothing.
		if (context instanceof MainActivity) {
			((MainActivity) context).setOnActivityReturnBitmap(this);
		}
		// There is no default branch, so an unknown codeId leaves view null and accidentType 0.
		switch (codeId) {
		case R.id.iv_more:
			accidentType = 2;
			initDoubleCar();
			break;
		case R.id.iv_only:
			accidentType = 1;
			initOnlyCar();
			break;
		}
	}

	public void initOnlyCar() {
		this.view = inflater.inflate(R.layout.onlycar_accident_layout, null);
		this.tv_title = (TextView) view.findViewById(R.id.tv_title);
		this.btn_back = (ImageButton) view.findViewById(com.chat.main.R.id.btn_back);

		this.ll_dccq = (LinearLayout) view.findViewById(R.id.ll_dccq);
		this.ll_dcch = (LinearLayout) view.findViewById(R.id.ll_dcch);
		this.ll_dcpzbw = (LinearLayout) view.findViewById(R.id.ll_dcpzbw);
		this.ll_dcqtxc = (LinearLayout) view.findViewById(R.id.ll_dcqtxc);

		this.iv_dccq = (ImageView) view.findViewById(R.id.iv_dccq);
		this.iv_dcch = (ImageView) view.findViewById(R.id.iv_dcch);
		this.iv_dcpzbw = (ImageView) view.findViewById(R.id.iv_dcpzbw);
		this.iv_dcqtxc = (ImageView) view.findViewById(R.id.iv_dcqtxc);

		this.btn_dcqz = (Button) view.findViewById(R.id.btn_dcqz);

		tv_title.setText("拍照取证");
		regEvent(true);
	}

	public void initDoubleCar() {
		this.view = inflater.inflate(R.layout.obtain_evidence_layout, null);

		this.ll_ceqian = (LinearLayout) view.findViewById(R.id.ll_ceqian);
		this.ll_cehou = (LinearLayout) view.findViewById(R.id.ll_cehou);
		this.ll_bfqj = (LinearLayout) view.findViewById(R.id.ll_bfqj);
		this.ll_dfqj = (LinearLayout) view.findViewById(R.id.ll_dfqj);
		this.ll_pzbw = (LinearLayout) view.findViewById(R.id.ll_pzbw);
		this.ll_qtxc = (LinearLayout) view.findViewById(R.id.ll_qtxc);
		this.tv_title = (TextView) view.findViewById(R.id.tv_title);
		this.btn_back = (ImageButton) view.findViewById(com.chat.main.R.id.btn_back);

		this.btn_quzheng = (Button) view.findViewById(R.id.btn_quzheng);

		this.iv_ceqian = (ImageView) view.findViewById(R.id.iv_ceqian);
		this.iv_cehou = (ImageView) view.findViewById(R.id.iv_cehou);
		this.iv_bfqj = (ImageView) view.findViewById(R.id.iv_bfqj);
		this.iv_dfqj = (ImageView) view.findViewById(R.id.iv_dfqj);
		this.iv_pzbw = (ImageView) view.findViewById(R.id.iv_pzbw);
		this.iv_qtxc = (ImageView) view.findViewById(R.id.iv_qtxc);

		tv_title.setText("拍照取证");
		regEvent(true);
	}

	/**
	 * Only one layout is inflated, so the other layout's fields stay null and are skipped here.
	 * Passing false detaches every click listener and the message listener, which OnDestroy relies
	 * on.
	 */
	private void regEvent(boolean register) {
		View.OnClickListener lsn = null;
		if (register) {
			lsn = this;
		}

		if (btn_back != null) {
			btn_back.setOnClickListener(lsn);
		}

		if (ll_dccq != null) {
			ll_dccq.setOnClickListener(lsn);
		}
		if (ll_dcch != null) {
			ll_dcch.setOnClickListener(lsn);
		}
		if (ll_dcpzbw != null) {
			ll_dcpzbw.setOnClickListener(lsn);
		}
		if (ll_dcqtxc != null) {
			ll_dcqtxc.setOnClickListener(lsn);
		}
		if (btn_dcqz != null) {
			btn_dcqz.setOnClickListener(lsn);
		}

		if (ll_ceqian != null) {
			ll_ceqian.setOnClickListener(lsn);
		}
		if (ll_cehou != null) {
			ll_cehou.setOnClickListener(lsn);
		}
		if (ll_bfqj != null) {
			ll_bfqj.setOnClickListener(lsn);
		}
		if (ll_dfqj != null) {
			ll_dfqj.setOnClickListener(lsn);
		}
		if (ll_pzbw != null) {
			ll_pzbw.setOnClickListener(lsn);
		}
		if (ll_qtxc != null) {
			ll_qtxc.setOnClickListener(lsn);
		}

		if (ll_bfqj != null) {
			ll_bfqj.setOnClickListener(lsn);
		}
		if (btn_quzheng != null) {
			btn_quzheng.setOnClickListener(register ? lsn : null);
		}

		if (register) {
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
		// Both layouts share one listener; accidentType decides which switch interprets the id.
		int id = v.getId();
		if (accidentType == 1) {
			OnlyCarClick(id);
		}
		if (accidentType == 2) {
			DoubleCarClick(id);
		}
	}

	/**
	 * 只是车
	 * 
	 * @param Rid
	 */
	public void OnlyCarClick(int Rid) {
		// Also reached from showOnlyCarPhoto(1) with a tile's layout id, which reopens the camera
		// for the same slot as a retake.
		switch (Rid) {
		case com.chat.main.R.id.btn_back:
			closeForm();
			OnDestroy();
			break;
		case R.id.ll_dccq:
			// The slot is set before the camera launches, because the later result and upload
			// carry no slot of their own and read this field.
			currentImageType = 0;
			getCamera("前方", null, com.chat.main.R.drawable.car_6);
			break;
		case R.id.ll_dcch:
			currentImageType = 1;
			getCamera("后方", null, com.chat.main.R.drawable.car_7);
			break;
		case R.id.ll_dcpzbw:
			currentImageType = 2;
			getCamera("碰撞部位", null, com.chat.main.R.drawable.car_8);
			break;
		case R.id.ll_dcqtxc:
			currentImageType = 5;
			// A resource id of 0 makes getCamera skip the background-overlay extra.
			getCamera("其他", null, 0);
			break;
		case R.id.btn_dcqz:
			// 检测是否拍照
			if (!checkTakePhoto(Rid))
				break;
			// This dialog is closed by the callbacks in confirmCasePhoto.
			processDialog = UiUtil
					.showProcessDialog(getContext(), "正在确认提交数据,请稍后...");
			// 点击确定按钮,通知服务器
			confirmCasePhoto();
			break;
		}

	}

	/**
	 * 两车
	 * 
	 * @param Rid
	 */
	public void DoubleCarClick(int Rid) {
		// Same flow as OnlyCarClick, with six tiles; the collision tile uses slot 2 even though
		// its flag sits at index 4.
		switch (Rid) {
		case com.chat.main.R.id.btn_back:
			closeForm();
			OnDestroy();
			break;
		case R.id.ll_ceqian:
			currentImageType = 0;
			getCamera("侧前方", null, com.chat.main.R.drawable.car_4);
			break;
		case R.id.ll_cehou:
			currentImageType = 1;
			getCamera("侧后方", null, com.chat.main.R.drawable.car_3);
			break;
		case R.id.ll_bfqj:
			currentImageType = 3;
			getCamera("本方全景", null, com.chat.main.R.drawable.car_10);
			break;
		case R.id.ll_dfqj:
			currentImageType = 4;
			getCamera("对方全景", null, com.chat.main.R.drawable.car_11);
			break;
		case R.id.ll_pzbw:
			currentImageType = 2;
			getCamera("碰撞部位", null, com.chat.main.R.drawable.car_5);
			break;
		case R.id.ll_qtxc:
			currentImageType = 5;
			getCamera("其他", null, 0);
			break;
		case R.id.btn_quzheng:
			// 检测是否拍照
			if (!checkTakePhoto(Rid))
				break;
			processDialog = UiUtil
					.showProcessDialog(getContext(), "正在确认提交数据,请稍后...");
			// 点击确定按钮,通知服务器
			confirmCasePhoto();
			break;
		}

	}

	/**
	 * 检测必拍的照片是否都已上传
	 * @param rid
	 * @return
	 */
	private boolean checkTakePhoto(int rid) {
		// Any id other than the two submit buttons passes the check.
		boolean value = true;
		if (rid == R.id.btn_quzheng) {
			// Flags are checked in array order and only the first missing one is reported. For
			// example, if front and rear are done but the own-side panorama is not, index 2 fails
			// and the bfqjTips text is shown.
			for (int i = 0; i < isMultiTakePhoto.length; i++) {
				if (!isMultiTakePhoto[i]) {
					value = false;
					UiUtil.showToast(getContext(), context.getResources()
							.getString(isMultiTakePhotoStr[i]));
					break;
				}
			}
		} else if (rid == R.id.btn_dcqz) {
			for (int i = 0; i < isOneTakePhoto.length; i++) {
				if (!isOneTakePhoto[i]) {
					value = false;
					UiUtil.showToast(getContext(), context.getResources()
							.getString(isOneTakePhotoStr[i]));
					break;
				}
			}
		}
		return value;
	}

	/**
	 * 显示单车拍照的图片
	 * 
	 * @param type
	 */
	public void showOnlyCarPhoto(int type) {
		// The view and tile are picked from currentImageType, not from the argument; type selects
		// the action.
		ImageView currentImageView = null;
		int resourceId = 0;
		switch (currentImageType) {
		case 0:
			currentImageView = iv_dccq;
			resourceId = R.id.ll_dccq;
			break;
		case 1:
			currentImageView = iv_dcch;
			resourceId = R.id.ll_dcch;
			break;
		case 2:
			currentImageView = iv_dcpzbw;
			resourceId = R.id.ll_dcpzbw;
			break;
		case 5:
			currentImageView = iv_dcqtxc;
			resourceId = R.id.ll_dcqtxc;
			break;
		}
		// 如果是0直接显示上传的图片
		if (type == 0) {
			// Type 0 follows a successful upload and shows the decoded bitmap in the slot's
			// preview.
			currentImageView.setImageBitmap(imgeBitmap);
		} else if (type == 1) {
			// 如果是1重新拍照
			OnlyCarClick(resourceId);
		}
	}

	/**
	 * 显示两车拍照的图片
	 * 
	 * @param type
	 */
	public void showDoubleCarPhoto(int type) {
		// Mirrors showOnlyCarPhoto for the six multi-car slots.
		ImageView currentImageView = null;
		int resourceId = 0;
		switch (currentImageType) {
		case 0:
			currentImageView = iv_ceqian;
			resourceId = R.id.ll_ceqian;
			break;
		case 1:
			currentImageView = iv_cehou;
			resourceId = R.id.ll_cehou;
			break;
		case 2:
			currentImageView = iv_pzbw;
			resourceId = R.id.ll_pzbw;
			break;
		case 3:
			currentImageView = iv_bfqj;
			resourceId = R.id.ll_bfqj;
			break;
		case 4:
			currentImageView = iv_dfqj;
			resourceId = R.id.ll_dfqj;
			break;
		case 5:
			currentImageView = iv_qtxc;
			resourceId = R.id.ll_qtxc;
			break;
		}
		// 如果是0直接显示上传的图片
		if (type == 0) {
			currentImageView.setImageBitmap(imgeBitmap);
		} else if (type == 1) {
			// 如果是1重新拍照
			DoubleCarClick(resourceId);
		}
	}

	@Override
	public void OnDestroy() {
		// With view set to null, activityReturnBitmap ignores any camera result that arrives after
		// this point.
		regEvent(false);
		this.view = null;
		this.imgeBitmap = null;
		this.bImage = null;
	}

	/**
	 * 启动照相组件
	 * 
	 * @param title
	 */
	public void getCamera(String title, String titleBottom, int resourceId) {
		// The background image id is only added when it is non-zero. titleBottom is null from
		// every caller here, so that extra is never set by this class.
		Intent intent = new Intent(getContext(),
				SurfaceViewCameraActivity.class);

		Bundle bundle = new Bundle();
		if (!StringUtils.isEmpty(title)) {
			bundle.putString("title", title);
		}
		if (!StringUtils.isEmpty(titleBottom)) {
			bundle.putString("titleBottom", titleBottom);
		}
		if (resourceId != 0)
			bundle.putInt("backGroundResourceId", resourceId);
		intent.putExtras(bundle);
		// Request code 110 is not checked by activityReturnBitmap, which handles any successful
		// result.
		if (context instanceof MainActivity) {
			((MainActivity) context).startActivityForResult(intent, 110);
		}

	}

	/**
	 * 上传照片信息
	 */
	private void uploadImgInfo() {
		// The dialog is closed from onSuccess, onFinished or onError.
		processDialog = UiUtil.showProcessDialog(getContext(), "上传照片中");

		// The location, address, area and login phone come from the application object at upload
		// time, not from when the photo was taken.
		EntityBean bean = mApplication.getKckpRequestBean();
		bean.set("appcaseno", caseNo);
		bean.set("imagelon", mApplication.getLongitude());
		bean.set("imagelat", mApplication.getLatitude());
		bean.set("imageaddress", mApplication.getAddress());
		bean.set("imageurl", PublicUtils.Bitmap2Bytes(imgeBitmap));
		bean.set("imagebig", PublicUtils.getBitmapSize(imgeBitmap));
		bean.set("imagewide", imgeBitmap.getWidth());
		bean.set("imageheigth", imgeBitmap.getHeight());

		String phoneNumber = mApplication.getLoginInfo()
				.getBean("userinfo").getString("mobilephone");
		if (!StringUtils.isEmpty(phoneNumber)) {
			bean.set("casetelephoe", phoneNumber);
		}

		bean.set("shoottype", "1");
		// The callback key below is also the slot code as a string, for example "3" for the
		// own-side panorama.
		bean.set("imagetype", currentImageType);

		bean.set("imagedate", PublicUtils.getNowTime());

		bean.set("areaid", mApplication.getAreaid());

		LoadDataManager.getInstance().callService(
				String.valueOf(currentImageType), mApplication.getServerUrl(),
				"kckpzcslrest/zdsubmitcaseimageinfor", bean,
				new LoadDataManager.OnRequestCallListener() {
					@Override
					public void onSuccess(String key, String service,
							Object result) {
						if (result != null) {
							EntityBean bean = (EntityBean) result;

							String restate = bean.getString("restate");
							String redes = bean.getString("redes");

							// The service reports success as restate "0"; any other value is
							// treated as a failed upload and offers a retry.
							if ("0".equals(restate)) {
								if (accidentType == 1) {
									showOnlyCarPhoto(0);
								}
								if (accidentType == 2) {
									showDoubleCarPhoto(0);
								}
								// 标记已经拍照
								if (codeId == R.id.iv_only) {
									switch (currentImageType) {
									case 0:
										isOneTakePhoto[0] = true;
										break;
									case 1:
										isOneTakePhoto[1] = true;
										break;
									case 2:
										isOneTakePhoto[2] = true;
										break;
									}
								}
								if (codeId == R.id.iv_more) {
									switch (currentImageType) {
									case 0:
										isMultiTakePhoto[0] = true;
										break;
									case 1:
										isMultiTakePhoto[1] = true;
										break;
									case 2:
										// Collision (slot 2) maps to flag 4, matching the position
										// of pzTips in isMultiTakePhotoStr.
										isMultiTakePhoto[4] = true;
										break;
									case 3:
										isMultiTakePhoto[2] = true;
										break;
									case 4:
										isMultiTakePhoto[3] = true;
										break;
									}
								}
								closeProcessDialog();

							} else {
								// 提交图片信息失败
								isReUploadImage();
							}
						}
					}

					@Override
					public void onFinished(String key, String service) {
						// closeProcessDialog checks isShowing, so closing again after onSuccess or
						// onError has no effect.
						closeProcessDialog();
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						// A transport failure offers the same retry prompt as a rejected upload.
						closeProcessDialog();
						isReUploadImage();
					}
				});
	}

	private void closeProcessDialog() {
		if (processDialog != null && processDialog.isShowing()) {
			processDialog.dismiss();
		}
	}

	/**
	 * 重新上传图片
	 */
	private void isReUploadImage() {
		// The dialog is built once and kept; later failures call show() on the same instance.
		// Being non-cancelable, it can only be left through one of its buttons.
		if (dialog == null) {
			dialog = UiUtil.showDialog(getContext(), "上传失败，是否重新上传照片?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retry does not resend the stored bitmap; it reopens the camera for
							// the current slot through the type-1 path.
							if (accidentType == 1) {
								showOnlyCarPhoto(1);
							}
							if (accidentType == 2) {
								showDoubleCarPhoto(1);
							}
						}
					});
			dialog.setCancelable(false);
		} else {
			dialog.show();
		}
	}

	/**
	 * 点击确认提交信息
	 */
	private void confirmCasePhoto() {
		// A missing login phone is sent as an explicit null appphone rather than being left out.
		EntityBean bean = mApplication.getKckpRequestBean();
		bean.set("appcaseno", caseNo);
		String phoneNumber = mApplication.getLoginInfo()
				.getBean("userinfo").getString("mobilephone");
		if (!StringUtils.isEmpty(phoneNumber)) {
			bean.set("appphone", phoneNumber);
		} else {
			bean.set("appphone", null);
		}

		LoadDataManager.getInstance().callService(null,
				mApplication.getServerUrl(),
				"kckpzcslrest/zdsubmitcaseimageisover", bean,
				new LoadDataManager.OnRequestCallListener() {

					@Override
					public void onSuccess(String key, String service,
							Object result) {
						closeProcessDialog();
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						if ("0".equals(restate)) {
							// Code 4354 is the same message onLSMsg answers by closing the form;
							// it is sent twice, with arguments 1 and 2.
							LSMsgCall(4354, 1);
							LSMsgCall(4354, 2);
							// The tips form is shown before this form closes and releases its
							// references.
							TipsView tipsView = new TipsView(context);
							tipsView.setAreaStr("beijing");
							showForm(tipsView);
							closeForm();
							OnDestroy();
						} else {
							// On rejection the server's redes text is shown as given, and the form
							// stays open so the user can submit again.
							UiUtil.showToast(context, redes);
						}
					}

					@Override
					public void onFinished(String key, String service) {
						closeProcessDialog();
					}

					@Override
					public void onError(String key, String service,
							Throwable ex, boolean isOnCallback) {
						closeProcessDialog();
						UiUtil.showToast(getContext(), "取证失败");
					}
				});
	}

	@Override
	public Object onLSMsg(int code, Object... args) {
		switch (code) {
		// Any other code is ignored, and every code returns null.
		case 4354:
			closeForm();
			OnDestroy();
			break;
		}
		return null;
	}

	@Override
	public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
		// Results are ignored after OnDestroy, because view is then null, and also when the user
		// cancels the camera.
		if (view != null && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			int id = bundle.getInt("id");
			bImage = bundle.getByteArray("image");
			// A result without image bytes is dropped with no upload and no message.
			if (bImage != null) {
				imgeBitmap = BitmapFactory
						.decodeByteArray(bImage, 0, bImage.length);
				uploadImgInfo();
			}

		}
	}
}
