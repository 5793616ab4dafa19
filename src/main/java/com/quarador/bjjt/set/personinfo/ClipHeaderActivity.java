package com.quarador.bjjt.set.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quarador.bjjt.util.UiUtil;
import com.quarador.bjjt_lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 头像裁剪: shows the picture that the intent's data names, in a square frame, and on OK returns
 * (as the result's data) the Uri of a PNG of that centred square, side_length pixels a side.
 */
public class ClipHeaderActivity extends Activity implements View.OnClickListener {

	private Bitmap source;
	private int sideLength;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_activity);
		sideLength = getIntent().getIntExtra("side_length", 200);
		source = decode(getIntent().getData());
		if (source == null) {
			UiUtil.showToast(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The picture fills a square as wide as the screen (centerCrop), which is what OK cuts.
		int width = getResources().getDisplayMetrics().widthPixels;
		ImageView pic = (ImageView) findViewById(R.id.src_pic);
		pic.getLayoutParams().height = width;
		pic.setImageBitmap(source);
		GradientDrawable frame = new GradientDrawable();
		frame.setStroke(Math.max(2, width / 200), Color.WHITE);
		View clipView = findViewById(R.id.clipView);
		clipView.getLayoutParams().height = width;
		clipView.setBackgroundDrawable(frame);
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

	/** The picture, sampled down while its shorter side stays at least side_length. */
	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int shorter = Math.min(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (shorter / (options.inSampleSize * 2) >= sideLength) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_ok) {
			int w = source.getWidth();
			int h = source.getHeight();
			int side = Math.min(w, h);
			Bitmap square = Bitmap.createBitmap(source, (w - side) / 2, (h - side) / 2, side, side);
			Bitmap clip = Bitmap.createScaledBitmap(square, sideLength, sideLength, true);
			File file = new File(getCacheDir(), "clip_header_" + System.currentTimeMillis() + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				clip.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			} catch (Exception e) {
				e.printStackTrace();
				UiUtil.showToast(this, "图片保存失败");
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}
}
