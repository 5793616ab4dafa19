package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

import com.quarador.android.FrameworkManager;

/**
 * LinearLayout that draws its own border over its children: each side can be shown or hidden
 * (all four shown by default), in one colour and stroke width (dp). With all four sides shown and
 * a fillet radius (dp) above 0 the border is one rounded rectangle.
 */
public class LBorderLinearLayout extends LinearLayout {

	private float _density = 1.0f;
	private Paint _paint = null;
	private boolean _isShowBorderLeft = true;
	private boolean _isShowBorderTop = true;
	private boolean _isShowBorderRight = true;
	private boolean _isShowBorderBottom = true;
	private int _borderColor = Color.parseColor("#c7c7c7");
	private float _strokeWidth = 1.0f;
	private float _filletRadius = 0;

	public LBorderLinearLayout(Context context) {
		super(context);
		_density = FrameworkManager.getInstance().getDensity();
		_strokeWidth = _density;
		_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		_paint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderVisibility(boolean left, boolean top, boolean right, boolean bottom) {
		_isShowBorderLeft = left;
		_isShowBorderTop = top;
		_isShowBorderRight = right;
		_isShowBorderBottom = bottom;
		invalidate();
	}

	public void setBorderColor(int color) {
		_borderColor = color;
		invalidate();
	}

	public void setFilletRadius(int radius) {
		_filletRadius = radius * _density;
		invalidate();
	}

	public void setStrokeWidth(float width) {
		_strokeWidth = width * _density;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (_paint == null) {
			return;
		}
		_paint.setColor(_borderColor);
		_paint.setStrokeWidth(_strokeWidth);
		// Lines are inset by half the stroke so the whole stroke falls inside the view.
		float h = _strokeWidth / 2, w = getWidth(), ht = getHeight();
		if (_filletRadius > 0 && _isShowBorderLeft && _isShowBorderTop && _isShowBorderRight && _isShowBorderBottom) {
			canvas.drawRoundRect(new RectF(h, h, w - h, ht - h), _filletRadius, _filletRadius, _paint);
			return;
		}
		if (_isShowBorderLeft) {
			canvas.drawLine(h, 0, h, ht, _paint);
		}
		if (_isShowBorderTop) {
			canvas.drawLine(0, h, w, h, _paint);
		}
		if (_isShowBorderRight) {
			canvas.drawLine(w - h, 0, w - h, ht, _paint);
		}
		if (_isShowBorderBottom) {
			canvas.drawLine(0, ht - h, w, ht - h, _paint);
		}
	}

	public void OnDestroy() {
		_paint = null;
	}
}
