package com.quarador.android.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A check mark (a tick) across the view's bounds. The stroke width is in dp.
 */
public class LCheckmarkView extends View
{
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path _path = new Path();

	public LCheckmarkView(Context context)
	{
		super(context);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(Color.BLACK);
		setStrokeWidth(1f);
	}

	public void setStrokeWidth(float width)
	{
		_paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
		invalidate();
	}

	public void setColor(int color)
	{
		_paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = getWidth(), h = getHeight();
		_path.reset();
		_path.moveTo(0, h * 0.55f);
		_path.lineTo(w * 0.38f, h * 0.9f);
		_path.lineTo(w, h * 0.15f);
		canvas.drawPath(_path, _paint);
	}
}
