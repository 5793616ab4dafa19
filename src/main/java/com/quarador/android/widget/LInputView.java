/*
 * Builds a horizontal row of a title, a text box that takes the leftover width, and an end image,
 * and on request drops a list of MarkCache texts in a popup under the row. showPop closes any open
 * popup first and then makes one tappable line per item. A tap replaces the text, closes the
 * popup, then reports the old and new text to the listener. setReadOnly and onInterceptTouchEvent
 * work as a pair: the first strips focus and cursor from the text box, the second routes touches
 * away from the children. OnDestroy closes the popup and drops the listener before the base
 * cleanup.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.UIManager;
import com.quarador.android.database.table.MarkCache;

import java.util.List;

/**
 * Input row: title, text box and end image, with LBorderLinearLayout's border. showPop lists
 * texts (MarkCache.caches) in a popup under the row; choosing one sets it as the text and tells
 * the OnLInputViewPopSelectedChangeListener the old and new text. Read-only, the text box takes
 * no input and a touch anywhere on the row is the row's own click.
 */
public class LInputView extends LBorderLinearLayout {

	private Context _context = null;
	private float _density = 1.0f;
	private TextView _title = null;
	private EditText _text = null;
	private ImageView _endImage = null;
	private PopupWindow _pop = null;
	private boolean _readOnly = false;
	private OnLInputViewPopSelectedChangeListener _popSelectedListener = null;

	public LInputView(Context context) {
		super(context);
		_context = context;
		// The density scales the dp paddings used for the popup lines in showPop.
		_density = FrameworkManager.getInstance().getDensity();
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		_title = new TextView(context);
		_title.setTextColor(Color.parseColor("#363636"));
		_title.setTextSize(UIManager.getInstance().FontSize16);
		addView(_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		_text = new EditText(context);
		_text.setBackgroundColor(Color.TRANSPARENT);
		_text.setTextColor(Color.BLACK);
		_text.setTextSize(UIManager.getInstance().FontSize16);
		// Width 0 with weight 1 lets the text box take whatever width the title and end image
		// leave.
		addView(_text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		_endImage = new ImageView(context);
		addView(_endImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setTitleGravity(int gravity) {
		_title.setGravity(gravity);
	}

	public void setTitleText(String text) {
		_title.setText(text);
	}

	public void setEndImage(Drawable drawable) {
		_endImage.setImageDrawable(drawable);
	}

	public void setEndImageVisibility(int visibility) {
		_endImage.setVisibility(visibility);
	}

	public void setSingleLine() {
		_text.setSingleLine();
	}

	public void setTextSize(float size) {
		_title.setTextSize(size);
		_text.setTextSize(size);
	}

	public void setText(String text) {
		_text.setText(text);
	}

	public CharSequence getText() {
		return _text.getText();
	}

	/**
	 * Focus, touch-mode focus and the cursor all follow the one flag, so passing false makes the
	 * box editable again.
	 */
	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
		_text.setFocusable(!readOnly);
		_text.setFocusableInTouchMode(!readOnly);
		_text.setCursorVisible(!readOnly);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While read-only, returning true takes every touch from the text box and end image, so
		// the events reach this row's own handling; otherwise LinearLayout's usual rule decides.
		return _readOnly || super.onInterceptTouchEvent(ev);
	}

	public void setOnLInputViewPopSelectedChangeListener(OnLInputViewPopSelectedChangeListener listener) {
		_popSelectedListener = listener;
	}

	/** Shows the texts in a popup as wide as this row, under it. */
	public void showPop(List<MarkCache> items) {
		// Closing first means at most one popup is open and _pop always names the one on screen.
		dismiss();
		LinearLayout list = new LinearLayout(_context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		for (MarkCache item : items) {
			final TextView tv = new TextView(_context);
			tv.setText(item.getCaches());
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(UIManager.getInstance().FontSize16);
			// 10 dp at the sides and 8 dp above and below; at density 2 that is 20 and 16 pixels.
			tv.setPadding((int) (10 * _density), (int) (8 * _density), (int) (10 * _density), (int) (8 * _density));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The old text is read before setText so the listener gets the value that was
					// replaced.
					String old = getText().toString();
					String chosen = tv.getText().toString();
					setText(chosen);
					// The popup is closed, and _pop cleared, before the listener runs.
					dismiss();
					if (_popSelectedListener != null) {
						_popSelectedListener.onLInputViewPopSelectedChange(LInputView.this, old, chosen);
					}
				}
			});
			list.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// The width is the row's laid-out width, so the list lines up with the row; before layout
		// it is 0. The last argument makes the popup focusable, so it takes key presses such as
		// back.
		_pop = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside close the popup.
		_pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		_pop.setOutsideTouchable(true);
		_pop.showAsDropDown(this);
	}

	public void dismiss() {
		if (_pop != null && _pop.isShowing()) {
			_pop.dismiss();
		}
		// _pop is cleared even when the popup was already closed, for example by a touch outside
		// it.
		_pop = null;
	}

	@Override
	public void OnDestroy() {
		dismiss();
		_popSelectedListener = null;
		super.OnDestroy();
	}

	/**
	 * view is the LInputView whose text changed; oldvalue and newvalue are its text before and
	 * after the choice.
	 */
	public interface OnLInputViewPopSelectedChangeListener {
		public void onLInputViewPopSelectedChange(View view, String oldvalue, String newvalue);
	}
}
