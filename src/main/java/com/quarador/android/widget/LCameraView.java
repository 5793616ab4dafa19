/*
 * Builds a full-screen camera capture widget on the legacy android.hardware.Camera API. It shows a
 * preview surface with an optional centred watermark, a tips line, a control bar for flash mode
 * and lens switching, and a row of cancel, shutter and confirm buttons. start opens a camera,
 * configures flash, focus, format, quality and orientation, and hands it to the inner
 * CameraPreview, which picks a picture size when its surface changes and releases the camera when
 * the surface is destroyed. The shutter decodes the JPEG into _bitmap and moves _cameratype from 0
 * (previewing) to 1 (reviewing). Confirming rotates, optionally saves and stamps the photo, then
 * passes bitmap and path to the finish listener; cancelling either resumes preview or closes
 * through the close listener.
 */
package com.quarador.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.UIManager;
import com.quarador.android.widget.charts.LCheckmarkView;
import com.quarador.android.widget.charts.LPlusSignView;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

public class LCameraView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Kept for building child views; init also casts it to Activity to read the display rotation,
	 * so it must be an Activity.
	 */
	private Context _context = null;
	/**
	 * Pixels per dp from FrameworkManager; every fixed size below is a dp value times this, e.g.
	 * 40dp at density 3 gives a 120px control bar.
	 */
	private float _density = 1.0f;
	
	/**
	 * Centred over the preview; it shows the watermark on screen and is also the stamp source
	 * whose drawing cache machiningBitmap copies onto the photo.
	 */
	private ImageView _watermarkview = null;
	private TextView _tipsview = null;
	private Camera _camera = null;
	private CameraPreview _camerapreviewview = null;
	private LinearLayout _controlleftview = null;
	private TextView _controllefttextview = null;
	private LinearLayout _controlcenterview = null;
	private LinearLayout _controlrightview = null;
	private LRoundView _cancleview = null;
	private LRoundView _picview = null;
	private LRoundView _okview = null;
	
	/**
	 * Refreshed from Camera.getNumberOfCameras on each start; setBtnShow hides the lens switch
	 * when it is 1 or less, which includes the 0 it holds before the first start.
	 */
	private int _numberOfCameras = 0;
	/**
	 * Display rotation, read once in init; getDefaultCameraId turns it into degrees when computing
	 * _degrees.
	 */
	private int _rotation = 0;
	/**
	 * Clockwise rotation used for the preview display orientation and again for rotating the
	 * captured bitmap before delivery.
	 */
	private int _degrees = 0;
	/**
	 * Index of the opened camera, not a facing value; switchCamera adds one to it.
	 */
	private int _cameraId = 0;
	/**
	 * 0 while previewing, 1 after a shot while the result awaits confirm or cancel; -1 only until
	 * init runs.
	 */
	private int _cameratype = -1;
	/**
	 * Starts at off and advances through a fixed cycle in switchFlashMode; it is applied to the
	 * hardware only when the camera lists it as supported.
	 */
	private String _flashmode = null;
	private Camera.PictureCallback _jpegCallback = null;
	private Camera.PictureCallback _rawCallback = null;
	
	/**
	 * Decoded photo, later replaced by its rotated and stamped version; recycled when a new shot
	 * is taken, the lens is switched or the shot is discarded.
	 */
	private Bitmap _bitmap = null;
	/**
	 * Absolute path of the last JPEG written; start() resets it to null, so it stays null when
	 * nothing was written.
	 */
	private String _filepath = null;
	
	//私有属性
	private int _watermarkvisibility = 0;
	private String _watermarktext = null;
	private int _watermarktextcolor = Color.rgb(0x84, 0x84, 0x84);
	private float _watermarktextsize = UIManager.getInstance().FontSize18;
	private int _watermarkBordercolor = Color.rgb(0x84, 0x84, 0x84);
	private boolean _watermarktextBorderLeft = true;
	private boolean _watermarktextBorderTop = true;
	private boolean _watermarktextBorderRight = true;
	private boolean _watermarktextBorderBottom = true;
	/**
	 * Takes precedence over the text watermark when start fills the watermark view.
	 */
	private Bitmap _watermarkbitmap = null;
	/**
	 * _tofile makes machiningBitmap write the rotated, not yet stamped bitmap to disk; _autoremove
	 * chooses between the /Camera and /system/Camera subfolders of the app directory.
	 */
	private boolean _tofile = false;
	private boolean _autoremove = true;
	/**
	 * Requested size handed to CameraPreview; when both are positive they replace the measured
	 * view size as the target for picking a supported picture size.
	 */
	private int _pictureWidth = 0;
	private int _pictureHeight = 0;
	/**
	 * JPEG quality 1 to 100 once setQuality accepts a value; -1 means the camera default is left
	 * alone.
	 */
	private int _quality = -1;
	private int _pixelformat = ImageFormat.JPEG;//默认格式为jpeg;
	
    public LCameraView(Context context) 
    {
        super(context);
        
        this._context = context;
        
        // init builds the whole view tree and the click wiring; the camera itself is opened only
        // by start.
        init();
    }
	
    //改变闪关灯模式
  	private void switchFlashMode()
  	{
  		// Moves one step through the cycle off, auto, red-eye, torch, on, back to off, updating
  		// the label each time; an unrecognised mode is left unchanged. The new mode reaches the
  		// open camera only if getSupportedFlashModes contains it, so an unsupported step changes
  		// the label while the hardware keeps its previous mode.
  		try
  		{
  			if("torch".equals(_flashmode))
  			{
  				_flashmode = Camera.Parameters.FLASH_MODE_ON;
  				
  				if(null != _controllefttextview)
  				{
  					_controllefttextview.setText("开启模式");
  				}
  			}
  			else if("on".equals(_flashmode))
  			{
  				_flashmode = Camera.Parameters.FLASH_MODE_OFF;
  				
  				if(null != _controllefttextview)
  				{
  					_controllefttextview.setText("关闭模式");
  				}
  			}
  			else if("off".equals(_flashmode))
  			{
  				_flashmode = Camera.Parameters.FLASH_MODE_AUTO;
  				
  				if(null != _controllefttextview)
  				{
  					_controllefttextview.setText("自动模式");
  				}
  			}
  			else if("auto".equals(_flashmode))
  			{
  				_flashmode = Camera.Parameters.FLASH_MODE_RED_EYE;
  				
  				if(null != _controllefttextview)
  				{
  					_controllefttextview.setText("红眼模式");
  				}
  			}
  			else if("red-eye".equals(_flashmode))
  			{
  				_flashmode = Camera.Parameters.FLASH_MODE_TORCH;
  				
  				if(null != _controllefttextview)
  				{
  					_controllefttextview.setText("填充模式");
  				}
  			}
  			
  			if(null != _camera)
  			{
  				Camera.Parameters params = _camera.getParameters();
  				
  				if(null != params)
  				{
  					List<String> modules = params.getSupportedFlashModes();
  					
  					if(null != modules)
  					{
  						if(modules.contains(_flashmode))
  						{
  							params.setFlashMode(_flashmode);
  							
  							_camera.setParameters(params);
  						}
  					}
  				}
  			}
  		}
  		catch(Exception e)
  		{
  			
  		}
  	}
    //切换摄像头
  	private void switchCamera()
  	{
  		// The old frame is recycled and the camera released before reopening. start(int) treats
  		// its argument as a facing value, so from index 0 it looks for facing 1 (front), and from
  		// index 1 it looks for facing 2, which matches no camera and falls back to index 0.
  		try
  		{
  			if(null != _bitmap)
			{
  				_bitmap.recycle();
			}
	        //停止摄像头
	        stop();
	        //切换另外的摄像头
		    start(_cameraId + 1);
  		}
  		catch(Exception e)
  		{
  			
  		}
  	}
    //提交照片
  	private void submitPicture()
  	{
  		// stop releases the camera and resets _cameratype to 0 before processing. Without a finish
  		// listener the frame is neither processed nor written and the view just stops.
  		try
  		{
  			stop();
  			
  			if(null != _finishListener)
			{
  				machiningBitmap();
				_finishListener.onLCameraViewFinish(_bitmap, _filepath);
			}
  		}
  		catch(Exception e)
  		{
  			
  		}
  	}
    //取消返回
  	private void canclePicture()
  	{
  		// In review state (1) the shot is discarded and preview restarts on the still-open camera,
  		// whose preview the JPEG callback had stopped. In any other state this acts as close: the
  		// camera is released and the close listener notified.
  		try
  		{
  			if(null != _bitmap)
			{
  				_bitmap.recycle();
			}
  			
  			if(1 == _cameratype)
  			{
  				_cameratype = 0;
  				
  				if(null != _camera)
  				{
  					_camera.startPreview();
  				}
  				
  				setBtnShow();
  			}
  			else
  			{
  				stop();
  				
  				if(null != _closeListener)
  				{
  					_closeListener.onLCameraViewClose();
  				}
  			}
  		}
  		catch(Exception e)
		{
			
		}
  	}
    //拍摄照片
  	private void takePicture()
  	{
  		// Only the JPEG callback is registered, so shutter and raw data are ignored; the frame
  		// arrives later in _jpegCallback.
  		try
  		{
  			if(null != _bitmap)
			{
  				_bitmap.recycle();
			}
  			
  			if(null != _camera)
  			{
  				_camera.takePicture(null, null, _jpegCallback);
  			}
  		}
  		catch(Exception e)
  		{
  			
  		}
  	}
    //判断是否有摄像头硬件模块
  	private boolean checkCameraHardware()
  	{
  		// Reports FEATURE_CAMERA from the package manager; false when the context or manager is
  		// missing or the query throws.
  		try
  		{
  			if(null != _context)
  			{
  				PackageManager pm = _context.getPackageManager();
  				
  				if(null != pm)
  				{
  					return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
  				}
  			}
  		}
  		catch(Exception e)
  		{
  			
  		}  
  	    
  	    return false;  
  	}
  	//获取默认的摄像头
  	private int getDefaultCameraId(int defaultid)
  	{
  		// Scans every camera for one whose facing equals defaultid; with several matches the last
  		// one wins, with none index 0 is used. It then sets _degrees from that camera's sensor
  		// orientation and _rotation. It returns -1 only when an exception is thrown.
  		try
  		{
  			int cameraId = -1;
  			int degrees = 0;
  			Camera.CameraInfo cameraInfo = null;
  			
  			_numberOfCameras = Camera.getNumberOfCameras();
  			
  			if(_numberOfCameras > 0)
  			{
  				cameraInfo = new Camera.CameraInfo();
  				
  				if(null != cameraInfo)
  				{
  					for(int i=0;i<_numberOfCameras;i++)
  					{
  						Camera.getCameraInfo(i, cameraInfo);
  						
  						if(cameraInfo.facing == defaultid)
  						{
  							cameraId = i;
  						}
  					}
  				}
  			}
  			
  			if(-1 == cameraId)
  			{
  				cameraId = 0;
  			}
  			
  			if(null == cameraInfo)
  			{
  				cameraInfo = new Camera.CameraInfo();
  			}
  			
  			if(null != cameraInfo)
  			{
	  			//修复旋转角度相关
				Camera.getCameraInfo(cameraId, cameraInfo);
					    
				switch (_rotation) 
		        {
			        case Surface.ROTATION_0: degrees = 0; break;
			        case Surface.ROTATION_90: degrees = 90; break;
			        case Surface.ROTATION_180: degrees = 180; break;
			        case Surface.ROTATION_270: degrees = 270; break;
		        }
					    
		        // Front camera with sensor orientation 270 and ROTATION_90 (90 degrees): (270 +
		        // 90) % 360 = 0, then (360 - 0) % 360 = 0.
		        if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
				{
					_degrees = (cameraInfo.orientation + degrees) % 360;
				    
					_degrees = (360 - _degrees) % 360;  // compensate the mirror
			    } 
				else 
				{ // back-facing
					// Back camera with sensor orientation 90 and ROTATION_0: (90 - 0 + 360) % 360
					// = 90; adding 360 keeps the result non-negative when the display rotation
					// exceeds the sensor orientation.
					_degrees = (cameraInfo.orientation - degrees + 360) % 360;
				}
  			}
			
  			return cameraId;
  		}
  		catch(Exception e)
  		{
  			
  		}
  		
  		return -1;
  	}
  	//将uiview转换为bitmap
  	private Bitmap convertViewToBitmap(View view)
  	{
  		// The view is never attached to a window, so measuring with UNSPECIFIED lets it take its
  		// natural size and layout places it at the origin, giving buildDrawingCache a size to
  		// render. Returns null for a null view or on any exception.
  		try
  		{
  			if(null != view)
  			{
  				view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
  				
  				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
  		        
  				view.buildDrawingCache();
  				
  		        return view.getDrawingCache(); 
  			}
  		}
  		catch(Exception e)
  		{
  			
  		}
  		
  		return null;
  	}
  	//计算解码图片的采样率
  	private int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
  	{
  		// Rounds the raw factor up to a power of two while it is at most 8, otherwise up to a
  		// multiple of 8. Example: a raw factor of 3 becomes 4, and 11 becomes (11 + 7) / 8 * 8 =
  		// 16.
  		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
  		int roundedSize;
  		
  		if(initialSize <= 8)
  		{
  			roundedSize = 1;
  			while(roundedSize < initialSize)
  			{
  				roundedSize <<= 1;
  			}
  		}
  		else
  		{
  			roundedSize = (initialSize + 7) / 8 * 8;
  		}
  		
  		return roundedSize;
  	}
  	
  	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels)
  	{
  		// lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels;
  		// upperBound is the largest that keeps both sides at least minSideLength, with 128 when no
  		// side length is given. -1 disables either limit. toBitmap passes minSideLength -1, so the
  		// result is lowerBound: 4000x3000 capped at 1920x1080 gives ceil(sqrt(12000000 / 2073600))
  		// = ceil(2.41) = 3.
  		double w = options.outWidth;
  		double h = options.outHeight;
  		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
  		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
  		
  		// When the pixel cap demands more shrinking than the side limit allows, the pixel cap
  		// wins.
  		if(upperBound < lowerBound)
  		{
  			return lowerBound;
  		}
  		
  		if((maxNumOfPixels == -1) && (minSideLength == -1))
  		{
  			return 1;
  		}
  		else if(minSideLength == -1)
  		{
  			return lowerBound;
  		}
  		else
  		{
  			return upperBound;
  		}
  	}
  	//初始化界面
  	private void init()
  	{
  		// Sets the starting state (flash off, previewing) and then builds the tree top to bottom:
  		// preview area, tips line, control bar, button row. An exception ends the build early and
  		// leaves later views null, which the rest of the class guards against with null checks.
  		try
  		{
  			_flashmode = Camera.Parameters.FLASH_MODE_OFF;
  			_cameratype = 0;
  			_density = FrameworkManager.getInstance().getDensity();
  			
  			setOrientation(LinearLayout.VERTICAL);
  			setBackgroundColor(Color.BLACK);
  			
  			// Runs when the camera delivers the JPEG. Preview is stopped and the state set to 1
  			// before decoding, so the buttons switch to confirm mode even when decoding yields
  			// nothing. Decode problems are absorbed inside toBitmap; only an exception thrown here
  			// recycles the frame and reaches the error listener, and only when one is set.
  			_jpegCallback = new Camera.PictureCallback() 
		    {
		        public void onPictureTaken(byte[] data, Camera camera) 
		        {
		        	try
		        	{
		        		//停止预览
		        		_camera.stopPreview();
		        		_cameratype = 1;
		        		setBtnShow();
		        		
		                if(null != data) 
		                {
		                	toBitmap(data);
		                }
		        		
		        	}
		        	catch(Exception e)
		        	{
		        		if(null != _errorListener)
		        		{
		        			if(null != _bitmap)
		        			{
		        				_bitmap.recycle();
		        				_bitmap = null;
		        			}
		        			
		        			_errorListener.onLCameraViewError();
		        		}
		        	}
		        	finally
		        	{
		        		
		        	}
		        }
		    };
  			
  			RelativeLayout body = new RelativeLayout(_context);
  			
  			if(null != body)
  			{
  				// Height 0 with weight 1 gives the preview area all height left after the tips
  				// line, the 40dp control bar and the 120dp button row.
  				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
  				
  				if(null != params)
  				{
  					params.weight = 1f;
  					
  					body.setLayoutParams(params);
  				}
  				
  				body.setBackgroundColor(Color.BLACK);
  				
  				_camerapreviewview = new CameraPreview(_context);
				
				if(null != _camerapreviewview)
				{
					// The cast requires an Activity context; otherwise the exception ends init
					// here, before the watermark, tips line and controls exist.
					WindowManager wm = ((Activity)_context).getWindowManager();
					
					if(null != wm)
					{
						Display display = wm.getDefaultDisplay();
						
						if(null != display)
						{
							_rotation = display.getRotation();
						}
					}
					
					body.addView(_camerapreviewview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				}
				
  				_watermarkview = new ImageView(_context);
  				
  				if(null != _watermarkview)
  				{
  					RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
  					
  					if(null != rparams)
  					{
  						// -1 is RelativeLayout.TRUE, centring the watermark over the preview.
  						rparams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
  						
  						_watermarkview.setLayoutParams(rparams);
  					}
  					
  					// Stays hidden until start finds the watermark enabled and fills it.
  					_watermarkview.setVisibility(View.GONE);
  					
  					body.addView(_watermarkview);
  				}
				
  				addView(body);
  			}
  			
  			_tipsview = new TextView(_context);
  			
  			if(null != _tipsview)
  			{
  				_tipsview.setTextSize(UIManager.getInstance().FontSize14);
  				_tipsview.setTextColor(Color.WHITE);
  				_tipsview.setPadding((int)(5f * _density), 0, 0, (int)(5f * _density));
  				
  				addView(_tipsview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
  			}
  			
  			LBorderLinearLayout controlbody = new LBorderLinearLayout(_context);
  			
  			if(null != controlbody)
  			{
  				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(40f * _density));
  				
  				if(null != params)
  				{
  					controlbody.setLayoutParams(params);
  				}
  				
  				controlbody.setBorderVisibility(false, false, false, true);
  				controlbody.setBorderColor(Color.parseColor("#1e1e1e"));
  				controlbody.setBackgroundColor(Color.BLACK);
  				
  				_controlleftview = new LinearLayout(_context);
  				
  				if(null != _controlleftview)
  				{
  					// Flash control, centre area and lens switch share the bar in the ratio 1:2:1.
  					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
  					
  					if(null != params1)
  					{
  						params1.weight = 1f;
  						
  						_controlleftview.setLayoutParams(params1);
  					}
  					
  					_controlleftview.setGravity(Gravity.CENTER);
  					
  					_controllefttextview = new TextView(_context);
  					
  					if(null != _controllefttextview)
  					{
  						_controllefttextview.setTextSize(UIManager.getInstance().FontSize10);
  						_controllefttextview.setTextColor(Color.WHITE);
  						
  						// Matches the initial _flashmode of off.
  						_controllefttextview.setText("关闭模式");
  						_controlleftview.addView(_controllefttextview);
  					}
  					
  					controlbody.addView(_controlleftview);
  				}
  				
  				LinearLayout controlcenterbody = new LinearLayout(_context);
  				
  				if(null != controlcenterbody)
  				{
  					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
  					
  					if(null != params1)
  					{
  						params1.weight = 2f;
  						
  						controlcenterbody.setLayoutParams(params1);
  					}
  					
  					controlcenterbody.setGravity(Gravity.CENTER);
  					
  					_controlcenterview = new LinearLayout(_context);
  					
  					if(null != _controlcenterview)
  					{
  						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
  						
  						if(null != params2)
  						{
  							_controlcenterview.setLayoutParams(params2);
  						}
  						
  						controlcenterbody.addView(_controlcenterview);
  					}
  					
  					controlbody.addView(controlcenterbody);
  				}
  				
  				_controlrightview = new LinearLayout(_context);
  				
  				if(null != _controlrightview)
  				{
  					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
  					
  					if(null != params1)
  					{
  						params1.weight = 1f;
  						
  						_controlrightview.setLayoutParams(params1);
  					}
  					
  					_controlrightview.setGravity(Gravity.CENTER);
  					
  					TextView textview = new TextView(_context);
  					
  					if(null != textview)
  					{
  						textview.setTextSize(UIManager.getInstance().FontSize10);
  						textview.setTextColor(Color.WHITE);
  						
  						textview.setText("切换镜头");
  						_controlrightview.addView(textview);
  					}
  					
  					controlbody.addView(_controlrightview);
  				}
  				
  				addView(controlbody);
  			}
  			
  			LinearLayout btnbody = new LinearLayout(_context);
  			
  			if(null != btnbody)
  			{
  				btnbody.setOrientation(LinearLayout.HORIZONTAL);
  				
  				LinearLayout btnleft = new LinearLayout(_context);
  				
  				if(null != btnleft)
  				{
  					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
  					
  					if(null != params)
  					{
  						params.weight = 1f;
  						
  						btnleft.setLayoutParams(params);
  					}
  					
  					btnleft.setGravity(Gravity.CENTER);
  					
  					// Cancel button: a stroked circle holding a plus sign rotated 45 degrees, so
  					// it reads as a cross.
  					_cancleview = new LRoundView(_context);
  					
  					if(null != _cancleview)
  					{
  						_cancleview.setColor(Color.rgb(0x84, 0x84, 0x84));
  						_cancleview.setPaintStyle(Paint.Style.STROKE);
  						_cancleview.setStrokeWidth(1.2f);
  						_cancleview.setGravity(Gravity.CENTER);
  						
  						LPlusSignView plusview = new LPlusSignView(_context);
  						
  						if(null != plusview)
  						{
  							plusview.setRotateDegrees(45f);
  							plusview.setColor(Color.WHITE);
  							plusview.setStrokeWidth(1f);
  							
  							_cancleview.addView(plusview, new LinearLayout.LayoutParams((int)(12f * _density), (int)(12f * _density)));
  						}
  						
  						btnleft.addView(_cancleview, new LinearLayout.LayoutParams((int)(30f * _density), (int)(30f * _density)));
  					}
  					
  					btnbody.addView(btnleft);
  				}
  				
  				LinearLayout btncenter = new LinearLayout(_context);
  				
  				if(null != btncenter)
  				{
  					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
  					
  					if(null != params)
  					{
  						params.weight = 2f;
  						
  						btncenter.setLayoutParams(params);
  					}
  					
  					btncenter.setGravity(Gravity.CENTER);
  					
  					// Shutter button: a 60dp stroked ring around a 52dp filled disc.
  					_picview = new LRoundView(_context);
  					
  					if(null != _picview)
  					{
  						_picview.setColor(Color.rgb(0xf5, 0xf5, 0xf5));
  						_picview.setPaintStyle(Paint.Style.STROKE);
  						_picview.setStrokeWidth(1.8f);
  						_picview.setGravity(Gravity.CENTER);
  						
  						LRoundView round = new LRoundView(_context);
  						
  						if(null != round)
  						{
  							round.setColor(Color.WHITE);
  							
  							_picview.addView(round, new LinearLayout.LayoutParams((int)(52f * _density), (int)(52f * _density)));
  						}
  						
  						btncenter.addView(_picview, new LinearLayout.LayoutParams((int)(60f * _density), (int)(60f * _density)));
  					}
  					
  					btnbody.addView(btncenter);
  				}
  				
  				LinearLayout btnright = new LinearLayout(_context);
  				
  				if(null != btnright)
  				{
  					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
  					
  					if(null != params)
  					{
  						params.weight = 1f;
  						
  						btnright.setLayoutParams(params);
  					}
  					
  					btnright.setGravity(Gravity.CENTER);
  					
  					// Confirm button, shown only in review state.
  					_okview = new LRoundView(_context);
  					
  					if(null != _okview)
  					{
  						_okview.setColor(Color.rgb(0x84, 0x84, 0x84));
  						_okview.setPaintStyle(Paint.Style.STROKE);
  						_okview.setStrokeWidth(1.2f);
  						_okview.setGravity(Gravity.CENTER);
  						
  						LCheckmarkView checkmarkview = new LCheckmarkView(_context);
  						
  						if(null != checkmarkview)
  						{
  							checkmarkview.setColor(Color.WHITE);
  							checkmarkview.setStrokeWidth(1f);
  							
  							_okview.addView(checkmarkview, new LinearLayout.LayoutParams((int)(12f * _density), (int)(12f * _density)));
  						}
  						
  						btnright.addView(_okview, new LinearLayout.LayoutParams((int)(30f * _density), (int)(30f * _density)));
  					}
  					
  					btnbody.addView(btnright);
  				}
  				
  				addView(btnbody, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(120f * _density)));
  			}
  			
  			// Listeners are attached last so every control they reference exists; setBtnShow then
  			// shows the shutter, hides confirm and hides the lens switch because no camera has
  			// been counted yet.
  			regEvent(true);
  			setBtnShow();
  		}
  		catch(Exception e)
  		{
  			
  		}
  		finally
  		{
  			
  		}
  	}
  	//将图象数据保存到文件
  	protected void toFile(byte[] data)
  	{
  		// Writes the raw JPEG bytes unchanged. The folder is external storage plus the app
  		// directory plus /Camera, or /system/Camera when _autoremove is false; it is created if
  		// missing, and the file name is a random UUID with its hyphens removed. _filepath changes
  		// only after write and close succeed; any failure leaves it as it was.
  		if(null != data)
  		{
  			try
  			{
  				File f = new File(Environment.getExternalStorageDirectory().getPath(), FrameworkManager.getInstance().getAppdir() + (_autoremove ? "/Camera" : "/system/Camera"));
  				
  				if(null != f)
  				{
  					if(!f.exists())
  					{
  						f.mkdirs();
  					}
  					
  					if(f.exists()) 
  					{
  						File f1 = new File(f, UUID.randomUUID().toString().replace("-", "") + ".jpg");
  						
  						if(null != f1)
  						{
  							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f1));
  							
  							if(null != out)
  							{
  								try
  								{
  								out.write(data);
  			                    out.flush();
  								}
  								finally
  								{
  			                    out.close();
  								}
  			                    
  			                    _filepath = f1.getAbsolutePath();
  							}
  						}
  					}
  				}
  			}
  			catch(Exception e)
  			{
  				
  			}
  			finally
  			{
  				
  			}
  		}
  	}
  	//将bitmap保存到文件
  	protected void toFile()
  	{
  		// Same folder and naming as toFile(byte[]), but re-encodes _bitmap as JPEG at quality 100,
  		// so _quality has no effect on this file. Nothing happens when _bitmap is null.
  		try
  		{
  			if(null != _bitmap)
  			{
  				File f = new File(Environment.getExternalStorageDirectory().getPath(), FrameworkManager.getInstance().getAppdir() + (_autoremove ? "/Camera" : "/system/Camera"));
  				
  				if(null != f)
  				{
  					if(!f.exists())
  					{
  						f.mkdirs();
  					}
  					
  					if(f.exists()) 
  					{
  						File f1 = new File(f, UUID.randomUUID().toString().replace("-", "") + ".jpg");
  						
  						if(null != f1)
  						{
  							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f1));
  							
  							if(null != out)
  							{
  								try
  								{
  								_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
  			                    out.flush();
  								}
  								finally
  								{
  			                    out.close();
  								}
  			                    
  			                    _filepath = f1.getAbsolutePath();
  							}
  						}
  					}
  				}
  			}
  		}
  		catch(Exception e)
  		{
  			
  		}
  		finally
  		{
  			
  		}
  	}
    //将图象数组转换为bitmap
  	private void toBitmap(byte[] data)
  	{
  		// Decodes twice: the bounds-only pass fills outWidth and outHeight without allocating
  		// pixels, and the second pass decodes with the sample size computed from them. A decode
  		// that returns null leaves _bitmap null.
  		try
	    {
	        if(null != _bitmap)
            {
                _bitmap.recycle();
                _bitmap = null;
            }
	
	        if(data != null)
	        {
		    	BitmapFactory.Options opts = new BitmapFactory.Options();
		    	
		    	if(null != opts)
		    	{
		    		opts.inJustDecodeBounds = true; 
		    		
		    		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		    		
		    		// The pixel cap is the size picked in surfaceChanged. getSize() stays null
		    		// until then, and in that case no pixel cap is applied.
		    		Camera.Size size = _camerapreviewview.getSize();
		    		// Example: with a 1280x720 size the cap is 921600 pixels; a 3264x2448 JPEG
		    		// gives ceil(sqrt(7990272 / 921600)) = 3, rounded to 4, so it decodes at
		    		// 816x612.
		    		opts.inSampleSize = computeSampleSize(opts, -1, null == size ? -1 : size.width * size.height);
		    		
		    		opts.inJustDecodeBounds = false;
		    		
		    		_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		        }
	        }
	    }
	    catch(Exception e)
	    {
	        
	    }
	    finally
	    {
	    
	    }
  	}
    //处理图片
  	@SuppressWarnings("deprecation")
	private void machiningBitmap() throws EOFException
  	{
  		// The order matters: rotation first, then the optional file write, then the watermark, so
  		// a saved file holds the rotated photo without the stamp while the finish listener
  		// receives it with the stamp.
  		try
  		{
  			if(null != _bitmap)
  			{
  				if(0 != _degrees)
  				{
		    		Matrix matrix = null;
			    	BitmapFactory.Options opts = new BitmapFactory.Options();
			    	
			    	if(null != opts)
			    	{
			    		matrix = new Matrix();
			    		
				    	if(null != matrix)
				    	{
				    		// createBitmap with the matrix returns a new rotated bitmap; with
				    		// _degrees 90 a 4000x3000 frame becomes 3000x4000.
				    		matrix.postRotate(_degrees);
				    		
				    		_bitmap = Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, true);
				    	}
			    	}
		    	}
		    	//是否需要写入文件
		    	if(_tofile)
		    	{
		    		toFile();
		    	}
		    	
		    	if(null != _bitmap && 0 == _watermarkvisibility && null != _watermarkview)
		    	{
		    		// The drawing cache is enabled only to copy the stamp; the finally block turns
		    		// it off again even on failure.
		    		_watermarkview.setDrawingCacheEnabled(true);
		    		
		    		Bitmap stamp = _watermarkview.getDrawingCache();
				    
				    if(null != stamp)
				    {
				    	float w = 1f;
				    	float h = 1f;
				    	Matrix matrix1 = new Matrix();
						
						if(null != matrix1)
			            {
			            	if(null != _camerapreviewview)
			            	{
			            		// The watermark width cancels out, so w is the bitmap width over
			            		// the measured preview width, and h likewise. A 1080px-wide
			            		// preview and a 2160px-wide photo give w = 2, keeping the stamp
			            		// the same share of the image as on screen.
			            		w = ((float)_watermarkview.getWidth() / (float)_camerapreviewview.getSW()) * (float)_bitmap.getWidth() / (float)_watermarkview.getWidth();
			            		h = ((float)_watermarkview.getHeight() / (float)_camerapreviewview.getSH()) * (float)_bitmap.getHeight() / (float)_watermarkview.getHeight();
			            	}
			            	
			            	matrix1.postScale(w, h);
			            	
			            	stamp = Bitmap.createBitmap(stamp, 0, 0, stamp.getWidth(), stamp.getHeight(), matrix1, true);
			            }
				    }
	    	    	
	    	    	if(null != stamp)
		    	    {
	    	    		// A fresh bitmap with the photo's size and config is the target; the photo
	    	    		// is copied in and the scaled stamp drawn centred on top.
	    	    		Bitmap bitmap = Bitmap.createBitmap(_bitmap.getWidth(), _bitmap.getHeight(), _bitmap.getConfig());
		    	    	
	    	    		if(null != bitmap)
		    	        {
	    	    			Canvas canvas = new Canvas(bitmap);
			    	    	
				    	    if(null != canvas)
			    	        {
				    	    	//在画布上画上捕捉到的图象.
				    	        canvas.drawBitmap(_bitmap, 0, 0, null);
				    	    	//回收老图象
				                _bitmap.recycle();
				                //画上水印
				    	    	canvas.drawBitmap(stamp, (_bitmap.getWidth() / 2) - (stamp.getWidth() / 2), (_bitmap.getHeight() / 2) - (stamp.getHeight() / 2), null);
				                //回收水印
				                stamp.recycle();
				                
				                _bitmap = bitmap;
			    	        }
		    	        }
		    	    }
		    	}
  			}
  		}
  		catch(Exception e)
  		{
  			// Any failure discards the frame and, when set, notifies the error listener;
  			// submitPicture still calls the finish listener afterwards, now with a null bitmap.
  			if(null != _bitmap)
  			{
  				_bitmap.recycle();
  				_bitmap = null;
  			}
  			
  			if(null != _errorListener)
  			{
  				_errorListener.onLCameraViewError();
  			}
  		}
  		finally
  		{
  			if(null != _watermarkview)
	    	{
	    		_watermarkview.setDrawingCacheEnabled(false);
	    	}
  		}
  	}
  	//拍摄后按钮状态
  	protected void setBtnShow()
  	{
  		// Maps _cameratype to the buttons: 0 shows the shutter and hides confirm, 1 does the
  		// reverse, other values change neither. Cancel stays visible in both states. The lens
  		// switch becomes INVISIBLE, keeping its space in the bar, whenever there are 0 or 1
  		// cameras.
  		try
  		{
  			if(0 == _cameratype)
  			{
  				if(null != _picview)
  				{
  					_picview.setVisibility(View.VISIBLE);
  				}
  				
  				if(null != _okview)
  				{
  					_okview.setVisibility(View.GONE);
  				}
  			}
  			else if(1 == _cameratype)
  			{
  				if(null != _picview)
  				{
  					_picview.setVisibility(View.GONE);
  				}
  				
  				if(null != _okview)
  				{
  					_okview.setVisibility(View.VISIBLE);
  				}
  			}
  			
  			if(null != _controlrightview)
  			{
  				_controlrightview.setVisibility(1 >= _numberOfCameras ? View.INVISIBLE : View.VISIBLE);
  			}
  		}
  		catch(Exception e)
  		{
  			
  		}
  	}
  	//注册事件
  	private void regEvent(boolean b)
  	{
  		// true attaches this view as click listener to all five controls and false detaches them;
  		// null controls are skipped.
  		try
  		{
  			if(null != _controlleftview)
  			{
  				_controlleftview.setOnClickListener(b ? this : null);
  			}
  			
  			if(null != _controlrightview)
  			{
  				_controlrightview.setOnClickListener(b ? this : null);
  			}
  			
  			if(null != _picview)
  			{
  				_picview.setOnClickListener(b ? this : null);
  			}
  			
  			if(null != _okview)
  			{
  				_okview.setOnClickListener(b ? this : null);
  			}
  			
  			if(null != _cancleview)
  			{
  				_cancleview.setOnClickListener(b ? this : null);
  			}
  		}
  		catch(Exception e)
  		{
  			
  		}
  	}
  	//--------------------------------------属性
  	public void setPixelformat(int format)
  	{
  		// Applied with setPictureFormat at the next start.
  		_pixelformat = format;
  	}
  	
  	public void setQuality(int quality)
  	{
  		// Values outside 1 to 100 are ignored and the previous quality is kept; the value takes
  		// effect at the next start.
  		if(0 < quality && 100 >= quality)
  		{
  			_quality = quality;
  		}
  	}
  	
  	public void setToFile(boolean istofile, boolean autoremove)
  	{
  		// Read when a photo is confirmed, so it can change between start and confirm.
  		_tofile = istofile;
  		_autoremove = autoremove;
  	}
  	
  	public void setPictureSize(int w, int h)
  	{
  		// Passed to CameraPreview at the next start and used only when both values are positive.
  		_pictureWidth = w;
  		_pictureHeight = h;
  	}
  	//设置水印是否可见
  	public void setWaterMarkVisibility(int visibility)
  	{
  		// 0 equals View.VISIBLE; only that value enables the watermark, both for displaying it in
  		// start and for stamping it in machiningBitmap.
  		_watermarkvisibility = visibility;
  	}
  	//设置水印边框颜色
  	public void setWaterMarkTextBorderColor(int color)
  	{
  		// This and the other text watermark settings are read by start only when no watermark
  		// bitmap is set, and only while the watermark view is still GONE, so changes after it has
  		// been shown once do not appear.
  		_watermarkBordercolor = color;
  	}
  	//设置边框可视性
  	public void setWaterMarkTextBorderVisibility(boolean left, boolean top, boolean right, boolean bottom)
  	{
  		_watermarktextBorderLeft = left;
  		_watermarktextBorderTop = top;
  		_watermarktextBorderRight = right;
  		_watermarktextBorderBottom = bottom;
  	}
  	//设置水印文字
  	public void setWaterMarkText(String text)
  	{
  		_watermarktext = text;
  	}
  	//设置水印文字颜色
  	public void setWaterMarkTextColor(int color)
  	{
  		_watermarktextcolor = color;
  	}
  	//设置水印文字大小
  	public void setWaterMarkTextFontSize(float size)
  	{
  		_watermarktextsize = size;
  	}
  	//设置水印位图
  	public void setWaterMarkBitmap(Bitmap bitmap)
  	{
  		_watermarkbitmap = bitmap;
  	}
  	//发生错误监听
  	private OnLCameraViewErrorListener _errorListener = null;
  	/**
  	 * Called from the JPEG callback or machiningBitmap on failure; nothing is reported while it is
  	 * null.
  	 */
  	public void setOnLCameraViewErrorListener(OnLCameraViewErrorListener listener)
  	{
  		_errorListener = listener;
  	}
  	
  	public static interface OnLCameraViewErrorListener
  	{
  		public void onLCameraViewError();
  	}
  	//关闭监听
  	private OnLCameraViewCloseListener _closeListener = null;
  	/**
  	 * Called when cancel is pressed outside review state, after the camera has been released.
  	 */
  	public void setOnLCameraViewCloseListener(OnLCameraViewCloseListener listener)
  	{
  		_closeListener = listener;
  	}
  	
  	public static interface OnLCameraViewCloseListener
  	{
  		public void onLCameraViewClose();
  	}
  	//完成监听
  	private OnLCameraViewFinishListener _finishListener = null;
  	/**
  	 * Receives the processed bitmap and the written path, which is null when writing is off or did
  	 * not succeed.
  	 */
  	public void setOnLCameraViewFinishListener(OnLCameraViewFinishListener listener)
  	{
  		_finishListener = listener;
  	}
  	
  	public static interface OnLCameraViewFinishListener
  	{
  		public void onLCameraViewFinish(Bitmap bitmap, String filepath);
  	}
  	//-------------------------------------
  	/**
     * 停止摄像头
     */
  	public void stop()
  	{
  		// Can be called repeatedly: with no camera it only resets the state to 0, and nulling
  		// _camera after release keeps later calls from touching the released camera.
  		try
  		{
  			_cameratype = 0;
  			
  			if(null != _camera) 
  			{
				// 停止预览，并释放摄像头资源
				_camera.stopPreview();
				_camera.release();
			}

			_camera = null;
  		}
  		catch (Exception e)
  		{
  			Log.e("test", e.getMessage());
  		}
  	}
  	/**
  	 * 启动摄像头
  	 */
  	public void start()
  	{
  		// Drops the references to the previous result without recycling them, then looks for a
  		// back-facing camera.
  		_bitmap = null;
  		_filepath = null;
  		start(Camera.CameraInfo.CAMERA_FACING_BACK);
  	}
  	/**
  	 * 启动
  	 * @param cameraId
  	 */
  	public void start(int cameraId)
  	{
      	try
      	{
      		// The argument is a facing value that getDefaultCameraId matches against
      		// CameraInfo.facing, not an index. A failed open or configuration lands in the catch
      		// and sets one tip; a missing camera feature sets another.
      		if(checkCameraHardware())
      		{
      			_cameraId = getDefaultCameraId(cameraId);
      			
      			if(0 <= _cameraId)
      			{
      				if(null != _camerapreviewview)
      				{
      					// Camera.open throws when the camera cannot be opened, which the catch
      					// below turns into a tip.
      					_camera = Camera.open(_cameraId);
      					
      					if(null != _camera)
      					{
      						Camera.Parameters params = _camera.getParameters();
				        	
				        	if(null != params)
				        	{
				        		List<String> modules = null;
				        		
				        		// Index 1 gets the flash forced off and the flash control hidden;
				        		// any other index gets the current _flashmode if supported and the
				        		// flash control shown.
				        		if(1 == _cameraId)
				        		{
				        			//判断前置摄像头是否支持关闭模式
				        			modules = params.getSupportedFlashModes();
				        			
							    	if(null != modules)
							    	{
							    		if(modules.contains(Camera.Parameters.FLASH_MODE_OFF))
								      	{
							    			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								      	}
							    	}
				        			
				        			if(null != _controlleftview)
				        			{
				        				_controlleftview.setVisibility(View.INVISIBLE);
				        			}
				        		}
				        		else
				        		{
				        			//判断后置摄像头是否支持当前闪光灯模式
				        			modules = params.getSupportedFlashModes();
				        			
							    	if(null != modules)
							    	{
							    		if(modules.contains(_flashmode))
								      	{
							    			params.setFlashMode(_flashmode);
								      	}
							    	}
				        			
				        			if(null != _controlleftview)
				        			{
				        				_controlleftview.setVisibility(View.VISIBLE);
				        			}
				        			
									// Continuous picture focus is preferred, auto focus is the
									// fallback, and otherwise the focus mode is left unchanged.
									_camera.cancelAutoFocus();
									
									modules = params.getSupportedFocusModes();
					               
									if(null != modules)
									{
										if(modules.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
						                {
											params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
						                }
										else if(modules.contains(Camera.Parameters.FOCUS_MODE_AUTO))
						                {
											params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
						                }
									}
				        		}
				        		
				            	params.setPictureFormat(_pixelformat);
				            	
				            	// Only a value accepted by setQuality is sent; the default -1
				            	// leaves the camera's own quality.
				            	if(0 < _quality)
				            	{
				            		params.set("jpeg-quality", _quality);
				            	}
				            	
				        		// API 8 and later rotate the preview display; earlier levels
				        		// instead set the rotation parameter applied to the captured
				        		// picture.
				        		if(8 <= Build.VERSION.SDK_INT)
				            	{
				            		_camera.setDisplayOrientation(_degrees);
				            	}
				            	else
				            	{
				            		params.setRotation(_degrees);
				            	}
				            	
				            	_camera.setParameters(params);
				        	}
      					
		        		// Size and camera reach the preview before startPreview; setCamera
		        		// attaches the surface holder and requests layout, and surfaceChanged
		        		// later picks the picture size.
		        		_camerapreviewview.setWidth(_pictureWidth);
				    	_camerapreviewview.setHeight(_pictureHeight);
				    	_camerapreviewview.setCamera(_camera);
				    	//直接预览摄像头
				        _camera.startPreview();
      					}
      				}
      			}
	           //设置水印
	           if(0 == _watermarkvisibility && null != _watermarkview && View.GONE == _watermarkview.getVisibility())
	           {
	               // The watermark is filled only while its view is still GONE, so it is built
	               // once per view even across restarts. A bitmap wins over text; text is rendered
	               // through a watermarkView snapshot. If neither is set the view still becomes
	               // visible, with no image.
	               if(null != _watermarkbitmap)
	               {
	                   _watermarkview.setImageBitmap(_watermarkbitmap);
	               }
	               else if(null != _watermarktext && !"".equals(_watermarktext))
	               {
	                   watermarkView view = new watermarkView(_context);
	
	                   if(null != view)
	                   {
	                       view.setText(_watermarktext);
	                       view.setTextColor(_watermarktextcolor);
	                       view.setTextSize(_watermarktextsize);
	                       view.setBorderColor(_watermarkBordercolor);
	                       view.setBorderVisibility(_watermarktextBorderLeft, _watermarktextBorderTop, _watermarktextBorderRight, _watermarktextBorderBottom);
	
	                       _watermarkview.setImageBitmap(convertViewToBitmap(view));
	                   }
	               }
	
	               _watermarkview.setVisibility(View.VISIBLE);
	           }
      		}
      		else
      		{
      			// Shown when FEATURE_CAMERA is absent; setBtnShow below still runs.
      			setTipsText("未能找到相机硬件模块");
      		}
      		
      		//按钮重绘
      		setBtnShow();
      	}
      	catch(Exception e)
      	{
      		setTipsText("打开相机失败，请重启您的手机");
      	}
      	finally
      	{

      	}
  	}
  	
  	public void setTipsText(String text)
  	{
  		if(null != _tipsview)
  		{
  			_tipsview.setText(text);
  		}
  	}
  	
  	public void setTipsVisibility(int visibility)
  	{
  		if(null != _tipsview)
  		{
  			_tipsview.setVisibility(visibility);
  		}
  	}
  	/**
  	 * 销毁
  	 */
  	public void OnDestroy()
  	{
  		// Releases the camera, detaches the click listeners and drops the button references;
  		// CameraPreview.OnDestroy is a separate method and is not called here.
  		stop();
  		regEvent(false);
  		_cancleview = null;
  		_okview = null;
  		_picview = null;
  	}

	@Override
	public void onClick(View v)
	{
		// Dispatches by reference identity against the stored controls; a view matching none of
		// them is ignored.
		try
		{
			if(null != v)
			{
				if(v == _controlleftview)
				{
					switchFlashMode();
				}
				else if(v == _controlrightview)
				{
					switchCamera();
				}
				else if(v == _picview)
				{
					takePicture();
				}
				else if(v == _cancleview)
				{
					canclePicture();
				}
				else if(v == _okview)
				{
					submitPicture();
				}
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			
		}
	}
	//1. 特殊内部类，用于建立摄像头预览图象
	public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
	{
  		private Context _context = null;
		private SurfaceHolder _holder = null;
		private Camera _camera = null;
		/**
		 * Picture size chosen in surfaceChanged; toBitmap reads it as its pixel cap.
		 */
		private Camera.Size _size = null;
		/**
		 * Supported picture sizes, read in setCamera.
		 */
		private List<Camera.Size> _listsize = null;
		/**
		 * Requested size from setPictureSize; 0 until set.
		 */
		private int _w = 0;
		private int _h = 0;
		/**
		 * Measured size of this view from onMeasure; the default target for size selection and the
		 * divisor in watermark scaling.
		 */
		private int _sw = 0;
		private int _sh = 0;
		
		public CameraPreview(Context context)
		{
			super(context);
			
			this._context = context;
			
			init();
		}
		
		private void init()
		{
			try
			{
				// Registers for surface lifecycle callbacks as soon as the holder exists.
				_holder = getHolder();
				//注册
				regEvent(true);
			}
			catch(Exception e)
			{
				
			}
		}
		
		private void regEvent(boolean b)
		{
			if(null != _holder)
			{
				_holder.addCallback(b ? this : null);
			}
		}
		
		/**
		 * The first pass keeps sizes whose width/height ratio is within 0.1 of w/h and picks the
		 * one with height nearest h; if none qualifies, a second pass ignores the ratio. Example:
		 * target 1920x1080 (1.778) with 1600x1200 (skipped), 1280x720 (off by 360) and 1920x1080
		 * (off by 0) returns 1920x1080. Ties keep the earlier size. Returns null for a null list
		 * or on an exception.
		 */
		private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
		{
			try
			{
				if(null != sizes)
				{
					final double ASPECT_TOLERANCE = 0.1;
	                double targetRatio = (double)w / h;
	                Camera.Size optimalSize = null;
	                double minDiff = Double.MAX_VALUE;

	                // With h 0 and w positive the ratio test skips every size; with both 0 the
	                // ratio is NaN and no comparison skips anything. Either way the smallest
	                // height is chosen.
	                int targetHeight = h;

	                for(Camera.Size size : sizes) 
	                {
	                    double ratio = (double) size.width / size.height;
	                    
	                    if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
	                    {
	                    	continue;
	                    }
	                    
	                    if(Math.abs(size.height - targetHeight) < minDiff) 
	                    {
	                        optimalSize = size;
	                        minDiff = Math.abs(size.height - targetHeight);
	                    }
	                }

	                if(null == optimalSize)
	                {
	                    minDiff = Double.MAX_VALUE;
	                    
	                    for(Camera.Size size : sizes)
	                    {
	                    	if(Math.abs(size.height - targetHeight) < minDiff)
	                    	{
	                            optimalSize = size;
	                            minDiff = Math.abs(size.height - targetHeight);
	                    	}
	                    }
	                }

	                return optimalSize;
				}
			}
			catch(Exception e)
			{

			}
			
			return null;
		}
		
		public Camera.Size getSize()
		{
			return _size;
		}
		
		public int getSW()
		{
			return _sw;
		}
		
		public int getSH()
		{
			return _sh;
		}
		
		public void setWidth(int w)
		{
			_w = w;
		}
		
		public void setHeight(int h)
		{
			_h = h;
		}
		
		/**
		 * Reads the supported picture sizes for later selection, points the camera at this surface
		 * and asks for a fresh layout so the measured size is current.
		 */
		public void setCamera(Camera camera)
		{
			try
			{
				_camera = camera;
				
				if(null != _camera)
				{
					Camera.Parameters params = _camera.getParameters();
					
					if(null != params)
					{
						_listsize = params.getSupportedPictureSizes();
					}
				}
				
				if(null != _holder)
				{
					_camera.setPreviewDisplay(_holder);
				}
				
				requestLayout();
			}
			catch(Exception e)
			{
				
			}
			finally
			{
				
			}
		}
		//1. 销毁
		public void OnDestroy()
		{
			// Drops references only; it neither stops nor releases the camera.
			regEvent(false);
			_holder = null;
			_camera = null;
			_size = null;
			_listsize = null;
		}
		//2. 内部使用接口
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			try
			{
				// Attaches the preview to a surface created after setCamera has already run.
				if(null != _camera && null != holder)
				{
					_camera.setPreviewDisplay(holder);
				}
			}
			catch(Exception e)
			{
				
			}
			finally
			{
				
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			try
	        {
                // Ends early when the holder's surface is gone.
                if(null != holder)
                {
                    if(holder.getSurface() == null)
                    {
                      // 预览surface不存在
                      return;
                    }
                }
	        	
	        	if(null != _camera)
	        	{
	        		Camera.Parameters parameters = _camera.getParameters();
	        		
	        		// The measured size is the default target, and a requested size from
	        		// setPictureSize replaces it when both sides are positive. The chosen size
	        		// becomes the picture size; with no size list, _size keeps its earlier value.
	        		if(null != _listsize)
	        		{
	        			_size = getOptimalPreviewSize(_listsize, _sw, _sh);
	        		}
	        		
	        		if(null != _listsize && 0 < _w && 0 < _h)
	        		{
	        			_size = getOptimalPreviewSize(_listsize, _w, _h);
	        		}
					
	        		if(null != parameters && null != _size)
	        		{
	        			parameters.setPictureSize(_size.width, _size.height);
        			
	        			_camera.setParameters(parameters);
	        		}
					
					_camera.setPreviewDisplay(holder);
	        	}
	        }
	        catch(Exception e)
	        {
	        	
	        }
	        finally
	        {
	        	
	        }
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
	    	// Stops and releases the camera when the surface goes away, and clears the outer
	    	// reference when it is the same object, so a later stop() does not release it again.
	    	// The outer _cameratype is not changed here.
	    	try
	        {
	            if(null != _camera)
	            {
	            	//停止预览
	                _camera.stopPreview();
	                //释放摄像头资源
	                _camera.release();
	                
	                if(LCameraView.this._camera == _camera)
	                {
	                    LCameraView.this._camera = null;
	                }
	                
	                _camera = null;
	            }
	        }
	        catch(Exception e)
	        {
	        	
	        }
	        finally
	        {
	        	
	        }
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			try
			{
				// resolveSize gives the spec size under EXACTLY, the smaller of suggested minimum
				// and spec size under AT_MOST, and the suggested minimum when unspecified; the
				// result is recorded in _sw and _sh.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
				final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		        
		        setMeasuredDimension(width, height);
		        
		        _sw = width;
				_sh = height;
			}
			catch(Exception e)
			{
				
			}
	    }
	}
	
	//2. 水印类
	class watermarkView extends LBorderLinearLayout
	{
		private Context _context = null;
		private float _density = 1.0f;
		private TextView _textview = null;
		
		public watermarkView(Context context)
		{
			super(context);
			
			this._context = context;
			
			init();
		}
		
		private void init()
		{
			// Sets up a transparent box with a grey border on all four sides and 5dp padding
			// around a single text line; start replaces the placeholder text, colour and size
			// through the setters.
			try
			{
				_density = FrameworkManager.getInstance().getDensity();
				
				setGravity(Gravity.CENTER);
				setBorderVisibility(true, true, true, true);
				setBorderColor(Color.rgb(0x84, 0x84, 0x84));
				setBackgroundColor(Color.TRANSPARENT);
				setStrokeWidth(0.6f);
				setPadding((int)(_density * 5f), (int)(_density * 5f), (int)(_density * 5f), (int)(_density * 5f));
				
				if(null != _context)
				{
					_textview = new TextView(_context);
					
					if(null != _textview)
					{
						_textview.setTextSize(UIManager.getInstance().FontSize18);
						_textview.setTextColor(Color.rgb(0x84, 0x84, 0x84));
						_textview.setText("水印");
						
						addView(_textview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		public void setText(String text)
		{
			if(null != _textview)
			{
				// Null and empty text both become an empty string.
				_textview.setText(null == text || "".equals(text) ? "" : text);
			}
		}
		
		public void setTextSize(float size)
		{
			if(null != _textview)
			{
				_textview.setTextSize(size);
			}
		}
		
		public void setTextColor(int color)
		{
			if(null != _textview)
			{
				_textview.setTextColor(color);
			}
		}
	}
}
