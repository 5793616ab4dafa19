/*
 * A landscape camera screen that previews the rear camera on a SurfaceView, lets the user tap to
 * focus, toggle the torch and take one photo. The camera follows the surface callbacks: it is
 * opened and configured when the surface is created, autofocused when the surface changes, and
 * released when the surface is destroyed. A capture writes the JPEG to a file, returns the bytes
 * and path to the caller as RESULT_OK, and finishes. When the camera cannot be opened or
 * configured, a dialog either closes the screen or opens the system settings. The intent extras
 * "isShowInfo", "title", "titleBottom" and "backGroundResourceId" control the overlay texts and
 * frame.
 */
package com.chat.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

@SuppressLint("HandlerLeak")
public class SurfaceViewCameraActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Last touch-down position, in the touch container's coordinates, where the focus box is
	 * drawn.
	 */
	private float focusX;/** 聚焦 的X*/
	private float focusY;/** 聚焦 的Y*/
	/**
	 * Half the screen width and height, set in initView; for a 1920x1080 display, midX = 960 and
	 * midY = 540.
	 */
	private int midX;/** 中心点的X*/
	private int midY;/** 中心点的Y*/
	public int resultCode = 110;
	private Camera mCamera;
	private Bitmap focus_bitmap;
	/**
	 * True means the next tap on the flash button turns the torch on; it flips on every tap.
	 */
	boolean flashFlag = true;
	private SurfaceView sv_camera;
	private ImageView iv_photo,iv_flash,iv_frame, tv_return;
	private SurfaceHolder mHolder;
	private String cameraPath;
	private RelativeLayout fl_sv;
	private ImageView imageBox;
	private TextView tv_title, tv_back, tv_title_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The landscape request is made before super.onCreate and the layout, so the screen is
		// built in that orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custome_camera_layout);
		initView();
		initdata();
	}

	/**
	 * The overlay texts and frame appear only when "isShowInfo" is true and extras exist. Missing
	 * titles become empty text, and a frame id of 0 hides the frame. Otherwise the titles, back
	 * text and frame are all hidden.
	 */
	private void initdata() {
		Intent localIntent = getIntent();
		if (localIntent != null) {
			boolean isShow = localIntent.getBooleanExtra("isShowInfo", false);
			Bundle mBundle = localIntent.getExtras();
			if (isShow && mBundle != null) {
				String title = mBundle.getString("title");
				String titleBottom = mBundle.getString("titleBottom");
				int backGroundResourceId = mBundle.getInt("backGroundResourceId", 0);
				if (CommonUtils.isEmpty(title)) {
					title = "";
				}
				if (CommonUtils.isEmpty(titleBottom)) {
					titleBottom = "";
				}
				tv_title.setText(title);
				tv_title_bottom.setText(titleBottom);
				if (backGroundResourceId != 0) {
					iv_frame.setVisibility(View.VISIBLE);
					iv_frame.setImageResource(backGroundResourceId);
				} else {
					// 没有就 不要显示
					iv_frame.setVisibility(View.GONE);
				}
			} else {
				tv_title.setVisibility(View.GONE);
				tv_title_bottom.setVisibility(View.GONE);
				tv_back.setVisibility(View.GONE);
				iv_frame.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		WindowManager localWindowManager = (WindowManager) getApplication()
				.getSystemService(WINDOW_SERVICE);
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
		setMidX(localDisplayMetrics.widthPixels / 2);
		setMidY(localDisplayMetrics.heightPixels / 2);

		fl_sv = (RelativeLayout) findViewById(R.id.fl_sv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title_bottom = (TextView) findViewById(R.id.tv_title_bottom);
		iv_frame = (ImageView) findViewById(R.id.iv_frame);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_flash = (ImageView) findViewById(R.id.iv_flash);
		tv_return = (ImageView) findViewById(R.id.tv_return);
		sv_camera = (SurfaceView) findViewById(R.id.sv_camera);
		// Touches go to the container around the preview, not to the SurfaceView, so taps anywhere
		// on it start focusing.
		fl_sv.setOnTouchListener(this);
		iv_photo.setOnClickListener(this);
		iv_flash.setOnClickListener(this);
		tv_return.setOnClickListener(this);

		mHolder = sv_camera.getHolder();
		mHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releasecamera();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Camera.open() opens the first back-facing camera and returns null when the
					// device has none, which leads to the same dialog as an exception.
					mCamera = Camera.open();
					if (mCamera == null) {
						showAlertDialog(getString(R.string.crmerastate));
					} else {
						initCamera();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showAlertDialog(getString(R.string.crmerastate));
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// Focus is requested again whenever the surface format or size changes.
				CameraAutoForcus();
			}
		});
		// Push-buffer mode is what older platforms need for a camera preview surface.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	/**
	 * setPreviewDisplay must come before startPreview. Any failure here releases the camera and
	 * leads to the settings dialog.
	 */
	@SuppressLint("InlinedApi")
	protected void initCamera() {
		try {
			if (mCamera != null) {
				Camera.Parameters param = mCamera.getParameters();
				// The picture size is fixed at 640x480 at JPEG quality 100 with the flash off.
				// Auto focus is requested only if the camera lists it.
				param.setPictureSize(640, 480);
				param.setJpegQuality(100);// 设置高质量
				param.setPictureFormat(ImageFormat.JPEG);
				param.setFlashMode("off");
				if (param.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) {
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				mCamera.setParameters(param);
				// The display orientation is set before the preview starts.
				setRotation();
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();

				if (mCamera != null) {
					// Clears any focus request left over, so that later autoFocus calls start
					// fresh.
					mCamera.cancelAutoFocus();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			releasecamera();
			showAlertDialog(getString(R.string.crmerastate));
		}

	}

	/**
	 * Uses the first back-facing camera's sensor orientation and the current display rotation.
	 * Example: a sensor at 90 with the display at ROTATION_90 gives (90 - 90 + 360) % 360 = 0; at
	 * ROTATION_0 it gives 90.
	 */
	private void setRotation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		if (info == null) {
			return;
		}
		int mNumberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < mNumberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			// 后置摄像头
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				int rotation = SurfaceViewCameraActivity.this.getWindowManager()
						.getDefaultDisplay()
						.getRotation();
				int degrees = 0;
				switch (rotation) {
				case Surface.ROTATION_0:
					degrees = 0;
					break;
				case Surface.ROTATION_90:
					degrees = 90;
					break;
				case Surface.ROTATION_180:
					degrees = 180;
					break;
				case Surface.ROTATION_270:
					degrees = 270;
					break;
				}

				int result = (info.orientation - degrees + 360) % 360;
				mCamera.setDisplayOrientation(result);
				return;
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no open camera the touch is not consumed.
		if (mCamera == null) {
			return false;
		}
		// Only ACTION_DOWN starts focusing; returning true consumes the rest of the gesture.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			focusX = event.getX();
			focusY = event.getY();
			// 焦点框

			startFocus(focusX, focusY);
			break;
		}
		return true;
	}

	/**
	 * 设置开始对焦
	 * 
	 * @param x
	 * @param y
	 */
	private void startFocus(float x, float y) {
		// The previous focus box is removed first, so at most one is on screen. The new box is
		// centred on the touch: for a 100-px-wide bitmap and x = 500, setX(450). After autofocus
		// starts, message 1 removes the box 2 seconds later.
		if (imageBox != null) {
			fl_sv.removeView(imageBox);
			imageBox = null;
		}
		imageBox = new ImageView(this);// 对焦框
		focus_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.touch_focus);
		imageBox.setImageBitmap(focus_bitmap);
		imageBox.setAlpha(0.0f);
		imageBox.setX(x - focus_bitmap.getWidth() / 2);
		// 计算距离左上角的位置
		imageBox.setY(y - focus_bitmap.getHeight() / 2);
		// 让对焦框显示
		imageBox.setAlpha(1.0f);
		fl_sv.addView(imageBox);
		CameraAutoForcus();
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Created on the UI thread, so messages run there. Message 1 hides the focus box and removes
	 * it from the container.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 清除对焦框
			case 1:
				if (imageBox != null) {
					imageBox.setAlpha(0.0f);
					if (fl_sv != null) {
						fl_sv.removeView(imageBox);
					}
				}

				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_photo) {
			TakeAndSavePicture();
		} else if (v.getId() == R.id.iv_flash) {
			try {
				// The button's selected state mirrors the torch. The flag flips even without a
				// camera. If the device rejects torch mode, setParameters throws and the toast
				// appears.
				if (flashFlag) {
					iv_flash.setSelected(true);
					if (mCamera != null) {
						Camera.Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(parameters);
					}
					flashFlag = false;
				} else {
					iv_flash.setSelected(false);
					if (mCamera != null) {
						Camera.Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(parameters);
					}
					flashFlag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SurfaceViewCameraActivity.this, "对不起没有获取到您设备的闪光灯，请直接拍照", 50).show();
			}
		} else if (v.getId() == R.id.tv_return) {
			finish();
		}
	}

	private void TakeAndSavePicture() {
		// The focus box is cleared before the shot so it is gone while the result is handled.
		if (imageBox != null) {
			imageBox.setAlpha(0.0f);
			if (fl_sv != null) {
				fl_sv.removeView(imageBox);
			}
		}

		if (mCamera != null) {
			try {
			// An empty shutter callback and no raw callback; only the JPEG callback does work.
			// RuntimeException is caught, for example when the preview is not running.
			mCamera.takePicture(new Camera.ShutterCallback() {
				@Override
				public void onShutter() {
				}
			}, null, new MyPictureCallBack());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 提示开启访问相机权限
	 * 
	 * @param message
	 */
	protected void showAlertDialog(String message) {
		// The dialog cannot be dismissed by back or outside taps. "Cancel" closes the screen,
		// while OK opens the system settings and then closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.hint));
		builder.setMessage(message);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 跳转到系统的设置
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivity(intent);
				finish();
			}
		});

		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	/**
	 * A successful focus is cancelled right away to reset the focus state. A failed one is left as
	 * is.
	 */
	private void CameraAutoForcus() {
		if (mCamera != null) {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						if (mCamera != null) {
							mCamera.cancelAutoFocus();
						}
					}
				}
			});
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param data
	 */
	public boolean SavePicturetoSdcard(byte[] data) {
		// Null or empty data returns false without writing. The file goes in the "KCKP" directory
		// from CommonUtils with a date-based name, and the result is whatever writeFile reports.
		// cameraPath is set even when writeFile returns false.
		boolean isssave = false;
		if (data != null && !data.equals("") && data.length > 0) {
			try {
				String path = CommonUtils.getDir("KCKP", getApplicationContext());
				File file = new File(path, CommonUtils.dateformaterfilename());
				isssave = CommonUtils.writeFile(data, file.getAbsolutePath(), false);
				cameraPath = file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(SurfaceViewCameraActivity.this, "照片拍摄出错请重新拍此张照片", 50).show();
				isssave = false;
			}
		}
		return isssave;
	}

	class MyPictureCallBack implements Camera.PictureCallback {
		// 在相机实例的时候定义拍照时的回调方法
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// 拍成照片后接着处理的代码。
			SavePicturetoSdcard(data);
			sendImage(data);
			mCamera.startPreview();
		}
	}

	private void releasecamera() {
		if (mCamera != null) {
			// The field is nulled so later calls, and the null checks in the callbacks, see no
			// camera.
			mCamera.release();
			mCamera = null;
			System.gc();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the camera only if surfaceDestroyed has not already done so, and frees the last
		// decoded focus bitmap.
		super.onDestroy();
		if (focus_bitmap != null) {
			focus_bitmap.recycle();
			focus_bitmap = null;
		}
		if (iv_frame != null) {
			iv_frame = null;
		}
		if (mCamera != null) {
			releasecamera();
			mCamera = null;
		}
		System.gc();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Decodes the JPEG, scales it to 640 px wide with bitmapNewWaH and re-encodes it at quality
	 * 100.
	 */
	private byte[] minData(byte[] data) {
		Bitmap oldimgeBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap imgeBitmap = bitmapNewWaH(oldimgeBitmap);
		byte[] bitmaptoBytes = BitmaptoBytes(imgeBitmap);
		return bitmaptoBytes;
	}

	/**
	 * Returns the unscaled JPEG bytes under "image" and the saved file path under "path". The path
	 * is null if saving failed before it was assigned.
	 */
	public void sendImage(byte[] data) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putByteArray("image", data);
		b.putString("path", cameraPath);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
	}

	public int getMidX() {
		return midX;
	}

	public void setMidX(int midX) {
		this.midX = midX;
	}

	public int getMidY() {
		return midY;
	}

	public void setMidY(int midY) {
		this.midY = midY;
	}

	private Bitmap bitmapNewWaH(Bitmap source) {

		Bitmap photo = source;
		// 得到图片的宽，高
		int w = photo.getWidth();
		int h = photo.getHeight();

		Bitmap reSizeImage = null;

		int ww = 640;
		// The height is divided by the integer ratio w / 640. For 1280x960, 1280 / 640 = 2, so hh
		// = 480 and both scales are 0.5. A width under 640 makes the divisor 0 and throws
		// ArithmeticException.
		int hh = h / (w / 640);

		int newWidth = ww;
		int newHeight = hh;

		float scaleWidth = ((float) newWidth) / w;
		float scaleHeight = ((float) newHeight) / h;
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);

		reSizeImage = Bitmap.createBitmap(photo, 0, 0, w, h, matrix, true);
		Log.e("test", reSizeImage.getWidth() + ":" + reSizeImage.getHeight());
		return reSizeImage;
	}

	private byte[] BitmaptoBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encodes the bitmap as JPEG at quality 100 into memory.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
