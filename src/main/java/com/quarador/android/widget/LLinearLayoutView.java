package com.quarador.android.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose background is a filled, rounded, optionally framed box.
 */
public class LLinearLayoutView extends LinearLayout
{
	public LLinearLayoutView(Context context)
	{
		super(context);
	}

	/**
	 * Fills the background with color; the four corner radii (left-top, right-top, right-bottom,
	 * left-bottom, in pixels) each take radius when below 0; a stroke of strokeWidth pixels in
	 * strokeColor frames the box when strokeWidth is above 0.
	 */
	public void setBackgroundColor(int color, int leftTop, int rightTop, int rightBottom, int leftBottom,
			int radius, int strokeWidth, int strokeColor)
	{
		float lt = leftTop < 0 ? radius : leftTop;
		float rt = rightTop < 0 ? radius : rightTop;
		float rb = rightBottom < 0 ? radius : rightBottom;
		float lb = leftBottom < 0 ? radius : leftBottom;
		GradientDrawable box = new GradientDrawable();
		box.setColor(color);
		box.setCornerRadii(new float[] { lt, lt, rt, rt, rb, rb, lb, lb });
		if (strokeWidth > 0)
		{
			box.setStroke(strokeWidth, strokeColor);
		}
		setBackground(box);
	}
}
