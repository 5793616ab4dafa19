package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.quarador.android.FrameworkManager;

/**
 * A circle (filled, or a ring with STROKE of a width in dp) as large as the view fits, drawn behind
 * the views put in it.
 */
public class LRoundView extends LinearLayout {

	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LRoundView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public void setColor(int color) {
		_paint.setColor(color);
		invalidate();
	}

	public void setPaintStyle(Paint.Style style) {
		_paint.setStyle(style);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		_paint.setStrokeWidth(width * FrameworkManager.getInstance().getDensity());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = (Math.min(getWidth(), getHeight()) - _paint.getStrokeWidth()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, _paint);
		super.onDraw(canvas);
	}
}
