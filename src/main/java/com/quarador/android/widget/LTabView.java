package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.R;

/**
 * A panel with a title bar (icon, title and an optional close button) over the views added to it.
 * The close button reports its event value to the OnLTabViewClickListener.
 */
public class LTabView extends LinearLayout implements View.OnClickListener {

	private TextView _title = null;
	private TextView _close = null;
	private int _closeEventValue = 0;
	private OnLTabViewClickListener _clickListener = null;

	public LTabView(Context context) {
		super(context);
		float density = FrameworkManager.getInstance().getDensity();
		setOrientation(VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.parseColor("#F3F3F3"));
		_title = new TextView(context);
		_title.setPadding((int) (8 * density), (int) (4 * density), 0, (int) (4 * density));
		bar.addView(_title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		_close = new TextView(context);
		// the background carries the word 关闭
		_close.setBackgroundResource(R.drawable.ltabview_tab_close);
		_close.setVisibility(View.GONE);
		_close.setOnClickListener(this);
		bar.addView(_close, new LinearLayout.LayoutParams((int) (48 * density), (int) (32 * density)));
		addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * icon is a drawable id shown before the text (none when not above 0); gravity places the text.
	 */
	public void setTitle(int icon, String text, float size, int color, int gravity) {
		_title.setCompoundDrawablesWithIntrinsicBounds(icon > 0 ? icon : 0, 0, 0, 0);
		_title.setText(text);
		_title.setTextSize(size);
		_title.setTextColor(color);
		_title.setGravity(gravity | Gravity.CENTER_VERTICAL);
	}

	public void setShowCloseButton(boolean show) {
		_close.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setCloseButtonEventValue(int value) {
		_closeEventValue = value;
	}

	public void setOnLTabViewClickListener(OnLTabViewClickListener listener) {
		_clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == _close && _clickListener != null) {
			_clickListener.onLTabViewClick(this, v, _closeEventValue);
		}
	}

	public interface OnLTabViewClickListener {
		/** v is the tab view, eventview the button pressed, eventValue that button's value. */
		void onLTabViewClick(View v, View eventview, int eventValue);
	}
}
