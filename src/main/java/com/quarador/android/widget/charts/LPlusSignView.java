package com.quarador.android.widget.charts;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A plus sign across the view's bounds; setRotateDegrees turns it about the centre (45 makes a
 * cross, a close mark). The stroke width is in dp.
 */
public class LPlusSignView extends LStrokeView
{
	private float _degrees = 0;

	public LPlusSignView(Context context)
	{
		super(context);
	}

	public void setRotateDegrees(float degrees)
	{
		_degrees = degrees;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// the arms keep inside the bounds when turned
		float r = Math.min(cx, cy);
		if(0 != _degrees % 90)
		{
			r = r * 0.7071f;
		}
		canvas.save();
		canvas.rotate(_degrees, cx, cy);
		canvas.drawLine(cx - r, cy, cx + r, cy, _paint);
		canvas.drawLine(cx, cy - r, cx, cy + r, _paint);
		canvas.restore();
	}
}
