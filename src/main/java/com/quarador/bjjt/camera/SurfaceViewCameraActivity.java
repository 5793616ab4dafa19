/*
 * Runs a landscape camera screen: it previews on a SurfaceView, lets the user tap to focus,
 * toggles the torch, and captures a JPEG that is saved under the "KCKP" directory and returned to
 * the caller as the activity result. Callbacks on the surface drive the camera's lifetime:
 * surfaceCreated opens and configures it, surfaceChanged triggers a focus pass, and
 * surfaceDestroyed releases it. The shared mCamera field is null whenever no camera is open, so
 * the methods that use it check for null first. Intent extras set the titles and an optional frame
 * overlay.
 */
package com.quarador.bjjt.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.bjjt.util.FileUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The anonymous Handler assigned to mHandler is an inner class that keeps a reference to this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class SurfaceViewCameraActivity extends Activity implements View.OnTouchListener, View.OnClickListener {

	private RelativeLayout fl_sv;// 最外层的布局
	private SurfaceView sv_camera;// 画布
	private TextView tv_title, tv_title_bottom;
	private ImageView iv_frame, iv_photo, iv_flash, tv_return; // 聚焦方框图片,拍照,闪光灯,返回,
	/**
	 * Assigned in surfaceCreated and set back to null by releasecamera.
	 */
	private Camera mCamera;// 相机
	private SurfaceHolder mHolder;// 画布
	private float focusX, focusY; // 触摸x,y值
	private ImageView imageBox;
	private Bitmap focus_bitmap;
	private int id;
	private int midX, midY;
	/**
	 * Zero means no overlay was requested, so iv_frame is hidden.
	 */
	private int backGroundResourceId;
	public int resultCode = 110;
	private String title;
	private String titleBottom;
	private Bundle mBundle;

	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate so that the first layout is already
		// landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custome_camera_layout);
		// initView has to run first because initdata writes into tv_title, tv_title_bottom and
		// iv_frame, which initView looks up.
		initView();
		initdata();
	}

	/**
	 * 获取传递过来的一些信息
	 */
	private void initdata() {
		Intent intent = getIntent();
		if (null != intent) {
			mBundle = intent.getExtras();
			if (null == mBundle) {
				// With an empty Bundle, the string lookups return null and the overlay id falls
				// back to 0, so the code below shows blank titles and no frame.
				mBundle = new Bundle();
			}
			title = mBundle.getString("title");
			titleBottom = mBundle.getString("titleBottom");
			backGroundResourceId = mBundle.getInt("backGroundResourceId", 0);

			if (StringUtils.isEmpty(title)) {
				title = "";
			}
			if (StringUtils.isEmpty(titleBottom)) {
				titleBottom = "";
			}
			tv_title.setText(title);
			tv_title_bottom.setText(titleBottom);

			if (backGroundResourceId != 0) {
				iv_frame.setVisibility(View.VISIBLE);
				iv_frame.setImageResource(backGroundResourceId);
			} else {
				iv_frame.setVisibility(View.GONE);
			}
		}
	}

	// 初始化控件
	private void initView() {

		WindowManager windowManager = (WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);

		// These hold half the display size; for example, 1920x1080 gives 960 and 540.
		setMidX((dm.widthPixels / 2));// 得到宽度
		setMidY((dm.heightPixels / 2));// 得到高度
		fl_sv = (RelativeLayout) findViewById(R.id.fl_sv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_bottom = (TextView) findViewById(R.id.tv_title_bottom);
		iv_frame = (ImageView) findViewById(R.id.iv_frame);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_flash = (ImageView) findViewById(R.id.iv_flash);
		tv_return = (ImageView) findViewById(R.id.tv_return);
		sv_camera = (SurfaceView) findViewById(R.id.sv_camera);
		fl_sv.setOnTouchListener(this);
		iv_photo.setOnClickListener(this);
		iv_flash.setOnClickListener(this);
		tv_return.setOnClickListener(this);
		mHolder = sv_camera.getHolder();
		mHolder.addCallback(new SurfaceHolder.Callback() {

			// 销毁surface
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				releasecamera();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Camera.open() returns the first back-facing camera, or null if the device
					// has none.
					mCamera = Camera.open();
					if (mCamera == null) {
						showAlertDialog("无法获取系统相机功能，请检查是否开启摄像头权限");
					} else {
						initCamera();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showAlertDialog("无法获取系统相机功能，请检查是否开启摄像头权限");
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// 重新就聚焦
				CameraAutoForcus();

			}
		});
		// Older Android versions need this surface type for camera preview, and newer ones ignore
		// it.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	// 初始化surface
	@SuppressLint("InlinedApi")
	protected void initCamera() {
		try {
			if (null != mCamera) {
				Camera.Parameters param = mCamera.getParameters();
				// A fixed 640x480 size is requested; if the device rejects these parameters,
				// setParameters throws, and the catch below releases the camera and shows the
				// dialog.
				param.setPictureSize(640, 480);// 图片分辨率
				param.setJpegQuality(100);// 图片质量
				param.setPictureFormat(PixelFormat.JPEG);// 设置相片格式
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);// 关闭闪光灯
				// Auto focus is set only where the device lists it, so setParameters is not given
				// an unsupported mode.
				if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
				mCamera.setParameters(param);
				mCamera.setPreviewDisplay(mHolder);

				mCamera.startPreview();// 开启预览
				if (null != mCamera) {
					mCamera.cancelAutoFocus();// 2如果要实现连续的自动对焦，这一句必须加上
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The camera is released before the dialog appears, so it is not held while the user
			// decides.
			releasecamera();
			showAlertDialog("无法获取系统相机功能，请检查是否开启摄像头权限");
		}

	}

	// 开始触摸聚焦并聚光
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		if (null == mCamera) {
			return false;
		} else {
			// Only ACTION_DOWN starts a focus pass; returning true claims the rest of the gesture,
			// while the false above lets touches through when no camera is open.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					focusX = event.getX();
					focusY = event.getY();
					startFocus(focusX, focusY); // 开始聚焦，闪烁框
					break;

			}
		}
		return true;
	}

	private void startFocus(float pointX, float pointY) {
		if (null != imageBox) {
			// Any earlier marker is removed, so only one focus marker is on screen at a time.
			fl_sv.removeView(imageBox);
			imageBox = null;
		}
		imageBox = new ImageView(this);
		focus_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.touch_focus);
		imageBox.setImageBitmap(focus_bitmap);
		imageBox.setAlpha(0f);
		// This centres the marker on the touch point; a 100-pixel bitmap touched at (500,300) is
		// placed at (450,250).
		imageBox.setX(pointX - focus_bitmap.getWidth() / 2);
		imageBox.setY(pointY - focus_bitmap.getHeight() / 2);
		imageBox.setAlpha(1f);
		fl_sv.addView(imageBox);
		CameraAutoForcus();

		// The message with what = 1 is handled by mHandler, which hides and removes the current
		// marker.
		mHandler.sendEmptyMessageDelayed(1, 2000); // 两秒后消失

	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (null != imageBox) {
						imageBox.setAlpha(0f);
						if (null != fl_sv) {
							fl_sv.removeView(imageBox);
						}
					}
					break;
			}
		}

	};

	/**
	 * True means the torch is off, so the next click turns it on.
	 */
	boolean flashFlag = true;// 判断是否开启闪光灯

	// 实现点击事件
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_photo) {
			TakeAndSavePicture();
		} else if (viewId == R.id.iv_flash) { // flash_off /ic_flash
			try {
				if (flashFlag) {
					if (null != mCamera) {
						iv_flash.setSelected(true);
						Camera.Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(parameters);
						// The flag changes only when a camera was present, so with no camera the
						// next click tries to turn the torch on again.
						flashFlag = false;
					}
				} else {
					iv_flash.setSelected(false);
					if (null != mCamera) {
						Camera.Parameters parameters = mCamera.getParameters();
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(parameters);
					}
					flashFlag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				UiUtil.showToast(this, "对不起没有获取到您设备的闪光灯，请直接拍照");
			}
		} else if (viewId == R.id.tv_return) {
			this.finish();
		}
	}

	/**
	 * 拍照
	 */
	private void TakeAndSavePicture() { // 拍照
		if (null != imageBox) {
			imageBox.setAlpha(0f); // 聚焦框消失
			if (null != fl_sv) {
				fl_sv.removeView(imageBox);
			}
		}
		if (null != mCamera) {
			try {
			// The raw-image callback is null; only the JPEG data reaches MyPictureCallBack.
			mCamera.takePicture(new Camera.ShutterCallback() { // 快门按下的时候onShutter()

						@Override
						public void onShutter() {
						}
					},
					null, new MyPictureCallBack());// 保存图片
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the JPEG bytes, saves them, returns them to the caller and then restarts the
	 * preview, which stops after takePicture.
	 */
	class MyPictureCallBack implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// 把图片数据data保存到SD卡中
			SavePicturetoSdcard(data);
			// sendImage also calls finish, so the preview restart that follows only runs until the
			// surface is destroyed.
			sendImage(data);
			mCamera.startPreview();
		}

	}

	/**
	 * The dialog cannot be cancelled, so the user must choose: "取消" closes the screen, and "确定"
	 * opens system Settings and then closes the screen.
	 */
	protected void showAlertDialog(String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(SurfaceViewCameraActivity.this);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	// 拍照前重新聚焦
	private void CameraAutoForcus() {
		if (null != mCamera) {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// After a successful focus pass, cancelAutoFocus releases the focus lock so
					// that later taps can focus again.
					if (success) {
						if (null != mCamera)
							mCamera.cancelAutoFocus();// 再次设置连续聚焦
					}
				}
			});
		}
	}

	/**
	 * 把图片数据保存到KCKP目录下
	 * 
	 * @return 是否保存成功
	 */
	public boolean SavePicturetoSdcard(byte[] data) {
		boolean success = false;
		try {
			// Null or zero-length data skips the write, and the method returns false.
			if (null != data && !data.equals("") && data.length > 0 ) {
					String dir=FileUtils.getDir("KCKP", SurfaceViewCameraActivity.this);
					// The file name comes from FileUtils.dateformaterfilename, inside the
					// directory that FileUtils resolves for "KCKP".
					File mediaFile=new File(dir ,FileUtils.dateformaterfilename());
					// The result is writeFile's own return value; onPictureTaken ignores it and
					// sends the image either way.
					success=  FileUtils.writeFile(data,mediaFile.getAbsolutePath(), false); //把图片保存到本地
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			UiUtil.showToast(this, "照片拍摄出错请重新拍此张照片");
		}
		return success;
	}

	// 释放camera
	private void releasecamera() {
		if (null != mCamera) {
			mCamera.release();
			// Clearing the field makes the null checks elsewhere skip a camera that has already
			// been released.
			mCamera = null;
			System.gc();
		}
	}

	// 消毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != focus_bitmap) {
			focus_bitmap.recycle();// 回收掉bitmap
			focus_bitmap = null;
		}
		if (null != iv_frame) {
			iv_frame = null;
		}

		// surfaceDestroyed normally releases the camera first; this check stops a second release
		// call.
		if (null != mCamera) {
			releasecamera();
			mCamera = null;
		}
		System.gc();
	}

	// 按返回键相当于return按钮,关闭当前界面.
	@Override
	public void onBackPressed() {

		this.finish();

		super.onBackPressed();
	}

	/**
	 * 文件压缩
	 * 
	 * @param data
	 * @return
	 */
	private byte[] minData(byte[] data) {
		// Decodes the JPEG, rescales it to 640 pixels wide in bitmapNewWaH, and encodes it again
		// with BitmaptoBytes.
		Bitmap oldimgeBitmap = BitmapFactory.decodeByteArray(data, 0, data.length); // 获取图片
		Bitmap imgeBitmap = bitmapNewWaH(oldimgeBitmap);// 重新设置高宽
		byte[] bitmaptoBytes = BitmaptoBytes(imgeBitmap);
		return bitmaptoBytes;
	}

	/**
	 * 返回数据的方法
	 * 
	 * @param data
	 */
	public void sendImage(byte[] data) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// The caller reads the photo from the "image" key and the id field from the "id" key.
		b.putByteArray("image", data);
		b.putInt("id", id);
		intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
		this.finish();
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

	// 重新设置高宽
	private Bitmap bitmapNewWaH(Bitmap imgeBitmap2) {
		int width = imgeBitmap2.getWidth();
		int height = imgeBitmap2.getHeight();
		int min = 640;
		// Integer division: for a 1280x960 picture, scale is 2 and newHeight is 480, so both scale
		// factors are 0.5.
		int scale = width / min;
		int newWidth = min;
		int newHeight = height / scale;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbitmap = Bitmap.createBitmap(imgeBitmap2, 0, 0, width, height, matrix, true);
		Log.e("test", newbitmap.getWidth() + ":" + newbitmap.getHeight());
		return newbitmap;
	}

	// Bitmap转换成字节数组
	private byte[] BitmaptoBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 100 keeps as much detail as possible, at the cost of larger byte arrays.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
