package com.quarador.bjjt.widget.pickview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: the texts of its WheelAdapter in a column, the current one in the middle between two lines.
 * A vertical drag turns it: each item that passes the middle becomes the current one and is told to
 * the OnWheelChangedListeners (old and new index); at the drag's end the wheel settles on the current
 * item. Sizes are in dp, fonts in sp.
 */
public class WheelView extends View {

	private WheelAdapter _adapter = null;
	private int _currentItem = 0;
	private int _itemNumber = 5;
	private float _unitHeight = 40;
	private float _normalFont = 16;
	private float _selectedFont = 20;
	private int _normalColor = Color.GRAY;
	private int _selectedColor = Color.BLACK;
	private float _lineWidth = 0;
	private float _lineHeight = 1;
	private int _lineColor = Color.parseColor("#FF1A7FD6");
	private float _offset = 0;
	private float _lastY = 0;
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		_paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The adapter's items replace the old ones; the current item stays if the new ones have it. */
	public void setAdapter(WheelAdapter adapter) {
		_adapter = adapter;
		if (_currentItem >= count()) {
			setCurrentItem(count() - 1);
		}
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return _adapter;
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	/** An index outside the items is taken as the nearest item. */
	public void setCurrentItem(int index) {
		index = Math.max(0, Math.min(index, count() - 1));
		if (index != _currentItem) {
			int old = _currentItem;
			_currentItem = index;
			for (OnWheelChangedListener l : _changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		_changingListeners.add(listener);
	}

	public void setNormalFont(int sp) {
		_normalFont = sp;
		invalidate();
	}

	public void setSelectedFont(int sp) {
		_selectedFont = sp;
		invalidate();
	}

	public void setNormalColor(int color) {
		_normalColor = color;
		invalidate();
	}

	public void setSelectedColor(int color) {
		_selectedColor = color;
		invalidate();
	}

	/** The height of one item. */
	public void setUnitHeight(int dp) {
		_unitHeight = dp;
		requestLayout();
	}

	/** How many items show at once. */
	public void setItemNumber(int number) {
		_itemNumber = number;
		requestLayout();
	}

	/** The length of the two lines around the current item, 0 for the wheel's width. */
	public void setLineWidth(int dp) {
		_lineWidth = dp;
		invalidate();
	}

	public void setLineHeight(int dp) {
		_lineHeight = dp;
		invalidate();
	}

	public void setLineColor(int color) {
		_lineColor = color;
		invalidate();
	}

	private int count() {
		return _adapter == null ? 0 : _adapter.getItemsCount();
	}

	private float px(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (px(_unitHeight) * _itemNumber));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float unit = px(_unitHeight), middle = getHeight() / 2f, scaled = getResources().getDisplayMetrics().scaledDensity;
		for (int i = -_itemNumber / 2 - 1; i <= _itemNumber / 2 + 1; i++) {
			int index = _currentItem + i;
			if (index < 0 || index >= count()) {
				continue;
			}
			_paint.setColor(i == 0 ? _selectedColor : _normalColor);
			_paint.setTextSize((i == 0 ? _selectedFont : _normalFont) * scaled);
			float y = middle + i * unit + _offset - (_paint.ascent() + _paint.descent()) / 2;
			canvas.drawText(_adapter.getItem(index), getWidth() / 2f, y, _paint);
		}
		float length = _lineWidth > 0 ? px(_lineWidth) : getWidth();
		_paint.setColor(_lineColor);
		for (float y : new float[] { middle - unit / 2, middle + unit / 2 - px(_lineHeight) }) {
			canvas.drawRect((getWidth() - length) / 2, y, (getWidth() + length) / 2, y + px(_lineHeight), _paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float unit = px(_unitHeight);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			_offset += event.getY() - _lastY;
			_lastY = event.getY();
			// Dragging down brings the items above into the middle, dragging up those below.
			while (_offset > unit / 2 && _currentItem > 0) {
				_offset -= unit;
				setCurrentItem(_currentItem - 1);
			}
			while (_offset < -unit / 2 && _currentItem < count() - 1) {
				_offset += unit;
				setCurrentItem(_currentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_offset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
