package com.quarador.android.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

/**
 * An angle bracket pointing left ("<", a back arrow), drawn in the view's bounds; setDegrees turns
 * it clockwise about the centre (270 points it down). The stroke width is in dp.
 */
public class LAngleView extends LStrokeView
{
	private final Path _path = new Path();
	private float _degrees = 0;

	public LAngleView(Context context)
	{
		super(context);
	}

	public void setDegrees(float degrees)
	{
		_degrees = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = getWidth(), h = getHeight();
		// a quarter turn swaps the box the bracket has to fill
		if(0 != Math.round(_degrees / 90) % 2)
		{
			float t = w; w = h; h = t;
		}
		float s = _paint.getStrokeWidth();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		_path.reset();
		_path.moveTo(cx + w / 2 - s, cy - h / 2 + s);
		_path.lineTo(cx - w / 2 + s, cy);
		_path.lineTo(cx + w / 2 - s, cy + h / 2 - s);
		canvas.save();
		canvas.rotate(_degrees, cx, cy);
		canvas.drawPath(_path, _paint);
		canvas.restore();
	}
}
