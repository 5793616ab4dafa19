package com.quarador.android.widget.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The charts views' common part: one stroke paint, black, whose width is set in dp.
 */
public abstract class LStrokeView extends View
{
	protected final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LStrokeView(Context context)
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
}
