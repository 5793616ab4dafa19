/*
 * Full-screen signature capture. A PaintView draws finger strokes into an off-screen bitmap sized
 * from the display, and the confirm button returns the result as JPEG bytes under "bitmap" in the
 * result Intent. onCreate inflates the layout, builds the PaintView, wires the clicks and sets the
 * button text. Tapping the placeholder layout reveals the drawing area, and the resign button
 * clears it. Confirm refuses until a stroke has moved past the 2-pixel margin, then scales the
 * image to 160x90, passes it through a JPEG round trip and returns RESULT_OK.
 */
package com.quarador.oa.phone.plugins.home.accidentDeal.responsibilityconfirm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.phone.quarador.R;
import com.quarador.bjjt.util.UiUtil;

import java.io.ByteArrayOutputStream;

public class SignatureActivity extends Activity implements View.OnClickListener {
	private int width, height;
	
	private TextView tv_title;
	private ImageButton btn_back;
	private PaintView mView;
	private FrameLayout frameLayout;
	private Button signature_btn1;
	private Button signature_btn2;
	private RelativeLayout signature_rl;
	/**
	 * Shared between the PaintView's touch handling and the confirm button; the resign button
	 * resets it.
	 */
	private boolean ismove = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responsibility_signature_main);

		initView();
		regEvent(true);
		initData();
	}

	private void initView() {
		signature_btn1 = (Button) findViewById(R.id.signature_btn1);
		signature_btn2 = (Button) findViewById(R.id.signature_btn2);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (ImageButton) findViewById(com.chat.main.R.id.btn_back);
		signature_rl = (RelativeLayout) findViewById(R.id.signature_rl);
		frameLayout = ((FrameLayout) findViewById(R.id.signatureview));
		 // The screen size must be stored before the PaintView is built, because its init sizes
		 // the cache bitmap from width and height.
		 DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    this.width = dm.widthPixels;
		    this.height = dm.heightPixels;
		mView = new PaintView(this);
		frameLayout.addView(mView);
	}

	private void regEvent(boolean flag) {
		if (signature_btn1 != null) {
			signature_btn1.setOnClickListener(flag ? this : null);
		}
		if (signature_btn2 != null) {
			signature_btn2.setOnClickListener(flag ? this : null);
		}
		if (tv_title != null) {
			tv_title.setOnClickListener(flag ? this : null);
		}
		if (btn_back != null) {
			btn_back.setOnClickListener(flag ? this : null);
		}
		if (signature_rl != null) {
			signature_rl.setOnClickListener(flag ? this : null);
		}
	}

	private void initData() {
		if (signature_btn1 != null) {
			signature_btn1.setText(getResources().getString(R.string.resigned));
		}
		if (signature_btn2 != null) {
			signature_btn2.setText(getResources().getString(R.string.confirm));
		}
		if (tv_title != null) {
			tv_title.setText(getResources().getString(R.string.signature));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		signature_btn1 = null;
		signature_btn2 = null;
		tv_title = null;
		btn_back = null;
		signature_rl = null;
		mView = null;
		frameLayout = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.chat.main.R.id.btn_back:
			// Finishes without setResult, so the caller receives the default RESULT_CANCELED.
			this.onDestroy();
			this.finish();
			break;
		case R.id.signature_rl:
			// Swaps the placeholder for the drawing area and gives the PaintView focus.
			signature_rl.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);
			mView.requestFocus();
			break;
		case R.id.signature_btn1:
			ismove = false;
			mView.clear();
			break;
		case R.id.signature_btn2:
			// Blocks confirmation until a move event has set ismove.
			if(!ismove){
				UiUtil.showToast(this, "请签名后再点击确定");
				return;
			}
			Bitmap bitmap = mView.getCachebBitmap();
            // Scales the cache down to exactly 160x90, whatever its size.
            Bitmap newbitmap = changeBitmapWH(bitmap); // 160*90
            // 获取到byte
           Bitmap bp  = codec(newbitmap, Bitmap.CompressFormat.JPEG, 80);
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
            byte[] bitmapBytes = baos.toByteArray(); 
            Intent intent = new Intent();
            intent.putExtra("bitmap", bitmapBytes);
			setResult(RESULT_OK, intent);
			onDestroy();
			finish();
			break;
		}
	}
	
	/**
	 * Encodes the bitmap in the given format and quality and decodes it back, so the result
	 * carries that format's compression.
	 */
	private Bitmap codec(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bitmap.compress(format, quality, baos);  
        byte[] data = baos.toByteArray();  
        return BitmapFactory.decodeByteArray(data, 0, data.length);  
    }
	
	/**
	 * Strokes in progress live in path; finger-up commits them to cachebBitmap through
	 * cacheCanvas, and onDraw layers the two.
	 */
	class PaintView extends View {
		private Paint paint;
		private Canvas cacheCanvas;
		private Bitmap cachebBitmap;
		private Path path;
		private float cur_x, cur_y;

		public Bitmap getCachebBitmap() {
			return cachebBitmap;
		}

		public PaintView(Context context) {
			super(context);
			init();
		}

		private void init() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(15f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			path = new Path();
			// The cache keeps a 16:9 shape at a whole multiple of 160x90.
			int[] chmap = changeBitmapWHBig();
			cachebBitmap = Bitmap.createBitmap(chmap[0], chmap[1],
					Bitmap.Config.ARGB_8888); // 160*90
			Log.e("test", cachebBitmap.getWidth()+":::"+cachebBitmap.getHeight());
			cacheCanvas = new Canvas(cachebBitmap);
			cacheCanvas.drawColor(Color.WHITE);
		}

		public void clear() {
			if (cacheCanvas != null) {
				paint.setColor(Color.WHITE);
				// Painting white over the whole cache, then filling it with white, erases the
				// committed strokes; the paint goes back to black for new strokes.
				cacheCanvas.drawPaint(paint);
				paint.setColor(Color.BLACK);
				cacheCanvas.drawColor(Color.WHITE);
				invalidate();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Committed strokes are drawn first, then the stroke still under the finger.
			canvas.drawBitmap(cachebBitmap, 0, 0, null);
			canvas.drawPath(path, paint);
		}

		/**
		 * The cache only ever grows. Its old content is kept at the top-left, and a view no larger
		 * than the cache returns early.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
			int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
			if (curW >= w && curH >= h) {
				return;
			}
			if (curW < w) {
				curW = w;
			}
			if (curH < h) {
				curH = h;
			}
			Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			if (cachebBitmap != null) {
				newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
			}
			cachebBitmap = newBitmap;
			cacheCanvas = newCanvas;
		}
		
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cur_x = x;
				cur_y = y;
				path.moveTo(cur_x, cur_y);
				break;
			case MotionEvent.ACTION_MOVE:
				// The previous point is the control point and the new point is the end, which
				// smooths the stroke between touch samples.
				path.quadTo(cur_x, cur_y, x, y);
				cur_x = x;
				cur_y = y;
				// Only a move ending beyond 2 pixels from the left and top edges counts as
				// signing.
				if(cur_x>2&&cur_y>2){
					ismove = true;
				}
				
				break;
			case MotionEvent.ACTION_UP:
				// Draws the finished stroke into the cache, then empties path for the next stroke.
				cacheCanvas.drawPath(path, paint);
				path.reset();
				break;
			}
			invalidate();
			return true;
		}
	}
	

	   private Bitmap changeBitmapWH(Bitmap bitmap){
	        int width = bitmap.getWidth();  
	        int height = bitmap.getHeight();  
	        int x = 1;
	        int newWidth = x*160;
	        int newHeight = x*90;

	        // For a 3360x1890 cache, both factors are 160/3360 = 90/1890 ≈ 0.0476, giving a 160x90
	        // result; other shapes get stretched to fit.
	        float scaleWidth = ((float) newWidth) / width;
	        float scaleHeight = ((float) newHeight) / height;

	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);
	        Bitmap changeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	        Log.e("test", changeBitmap.getWidth()+"???"+changeBitmap.getHeight());
	      return changeBitmap;
	   
	    }
	   
	   private int[] changeBitmapWHBig(){
	       // Integer division picks the larger multiple. For a 1080x1920 display, x is 6 and y is
	       // 21, so the size is 3360x1890.
	       int x = width/160;
	       int y = height/90;
	       int max = x>y?x:y;
	       int newWidth = max*160;
	       int newHeight = max*90;
	       return new int[]{newWidth,newHeight};
	    }
	   
}
