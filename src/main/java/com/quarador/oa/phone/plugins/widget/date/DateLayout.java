package com.quarador.oa.phone.plugins.widget.date;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarador.bjjt.widget.pickview.lib.OnWheelChangedListener;
import com.quarador.bjjt.widget.pickview.lib.WheelAdapter;
import com.quarador.bjjt.widget.pickview.lib.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期(时间)选择: wheels of year, month and day, and with DateDiolog.DATE_TYPE_STATE_TIME also hour
 * and minute (the minutes are those of setMinuteData), over 取消 and 确定. The wheels start on today;
 * the day wheel has the days of the chosen month. 确定 hands the OnSelectListeners the chosen date as
 * "yyyy-MM-dd" (with " HH:mm" for the time type), 取消 hands on nothing. The look (fonts, colours,
 * item height and number, lines) is applied to the wheels by refresh().
 */
public class DateLayout extends LinearLayout implements OnWheelChangedListener, View.OnClickListener {

	private static final int FIRST_YEAR = 1950;
	private static final int LAST_YEAR = 2050;

	private final boolean _time;
	private final List<WheelView> _wheels = new ArrayList<WheelView>();
	private final WheelView _year, _month, _day, _hour, _minute;
	private List<String> _minutes = new ArrayList<String>();
	private final Button _cancel, _ok;
	private OnSelectListeners _listener = null;
	private Integer _normalFont, _selectedFont, _normalColor, _selectedColor, _unitHeight, _itemNumber, _lineWidth, _lineColor, _lineHeight;

	public DateLayout(Context context, int dateType) {
		super(context);
		_time = dateType == DateDiolog.DATE_TYPE_STATE_TIME;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout row = new LinearLayout(context);
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Calendar now = Calendar.getInstance();
		_year = wheel(row, new Numbers(FIRST_YEAR, LAST_YEAR, "%d年"), now.get(Calendar.YEAR) - FIRST_YEAR);
		_month = wheel(row, new Numbers(1, 12, "%02d月"), now.get(Calendar.MONTH));
		_day = wheel(row, new Numbers(1, now.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日"), now.get(Calendar.DAY_OF_MONTH) - 1);
		_hour = _time ? wheel(row, new Numbers(0, 23, "%02d时"), now.get(Calendar.HOUR_OF_DAY)) : null;
		_minute = _time ? wheel(row, new Minutes(), 0) : null;
		_year.addChangingListener(this);
		_month.addChangingListener(this);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		_cancel = button(buttons, "取消");
		_ok = button(buttons, "确定");
		addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private WheelView wheel(LinearLayout row, WheelAdapter adapter, int current) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(current);
		row.addView(wheel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, adapter.getMaximumLength() > 4 ? 1.5f : 1));
		_wheels.add(wheel);
		return wheel;
	}

	private Button button(LinearLayout row, String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		row.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setOnSelectListeners(OnSelectListeners listener) {
		_listener = listener;
	}

	/** The minutes to choose from, as they show and are handed back ("00", "30", ...). */
	public void setMinuteData(List<String> data) {
		_minutes = data;
		if (_minute != null) {
			_minute.setAdapter(new Minutes());
		}
	}

	/** Year, month (1-12), day, hour, minute in this order; a value a wheel lacks leaves it as it is. */
	public void setDefaultData(Integer... values) {
		int[] first = { FIRST_YEAR, 1, 1, 0 };
		for (int i = 0; values != null && i < values.length && i < _wheels.size(); i++) {
			WheelView wheel = _wheels.get(i);
			int index = values[i] == null ? -1 : i < 4 ? values[i] - first[i] : _minutes.indexOf(String.format("%02d", values[i]));
			if (index >= 0 && index < wheel.getAdapter().getItemsCount()) {
				wheel.setCurrentItem(index);
			}
		}
	}

	/** Applies the look set so far to every wheel. */
	public void refresh() {
		for (WheelView wheel : _wheels) {
			if (_normalFont != null) wheel.setNormalFont(_normalFont);
			if (_selectedFont != null) wheel.setSelectedFont(_selectedFont);
			if (_normalColor != null) wheel.setNormalColor(_normalColor);
			if (_selectedColor != null) wheel.setSelectedColor(_selectedColor);
			if (_unitHeight != null) wheel.setUnitHeight(_unitHeight);
			if (_itemNumber != null) wheel.setItemNumber(_itemNumber);
			if (_lineWidth != null) wheel.setLineWidth(_lineWidth);
			if (_lineColor != null) wheel.setLineColor(_lineColor);
			if (_lineHeight != null) wheel.setLineHeight(_lineHeight);
		}
	}

	public void setNormalFont(int value) { _normalFont = value; }

	public void setSelectedFont(int value) { _selectedFont = value; }

	public void setNormalColor(int value) { _normalColor = value; }

	public void setSelectedColor(int value) { _selectedColor = value; }

	public void setUnitHeight(int value) { _unitHeight = value; }

	public void setItemNumber(int value) { _itemNumber = value; }

	public void setLineWidth(int value) { _lineWidth = value; }

	public void setLineColor(int value) { _lineColor = value; }

	public void setLineHeight(int value) { _lineHeight = value; }

	/** A new year or month gives the day wheel the days of that month. */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		Calendar month = Calendar.getInstance();
		month.clear();
		month.set(FIRST_YEAR + _year.getCurrentItem(), _month.getCurrentItem(), 1);
		_day.setAdapter(new Numbers(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日"));
	}

	@Override
	public void onClick(View v) {
		if (_listener == null) {
			return;
		}
		if (v == _cancel) {
			_listener.setNegativeButton();
			return;
		}
		String date = String.format("%d-%02d-%02d", FIRST_YEAR + _year.getCurrentItem(), _month.getCurrentItem() + 1, _day.getCurrentItem() + 1);
		if (_time && _minutes.size() > 0) {
			date += String.format(" %02d:%s", _hour.getCurrentItem(), _minutes.get(_minute.getCurrentItem()));
		}
		_listener.setPositiveButton(date);
	}

	public interface OnSelectListeners {
		/** 确定, with the chosen date. */
		void setPositiveButton(String date);

		/** 取消. */
		void setNegativeButton();
	}

	/** The numbers from first to last, shown with their unit. */
	private static class Numbers implements WheelAdapter {
		private final int _first, _last;
		private final String _format;

		Numbers(int first, int last, String format) {
			_first = first;
			_last = last;
			_format = format;
		}

		@Override public int getItemsCount() { return _last - _first + 1; }

		@Override public String getItem(int index) { return String.format(_format, _first + index); }

		@Override public int getMaximumLength() { return getItem(getItemsCount() - 1).length(); }
	}

	/** The minutes of setMinuteData. */
	private class Minutes implements WheelAdapter {
		@Override public int getItemsCount() { return _minutes.size(); }

		@Override public String getItem(int index) { return _minutes.get(index) + "分"; }

		@Override public int getMaximumLength() { return 3; }
	}
}
