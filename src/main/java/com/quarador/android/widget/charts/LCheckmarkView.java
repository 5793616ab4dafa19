package com.quarador.android.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * A check mark (a tick) across the view's bounds. The stroke width is in dp.
 */
public class LCheckmarkView extends LStrokeView
{
	private final Path _path = new Path();

	public LCheckmarkView(Context context)
	{
		super(context);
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
