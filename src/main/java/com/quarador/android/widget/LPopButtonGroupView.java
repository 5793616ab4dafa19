/*
 * A horizontal bar whose weighted row of title buttons sits beside a fixed-width pop button that
 * opens a PopupWindow listing extra items (text, check box, radio, custom views and split lines).
 * The group is itself the click handler for the pop button, for buttons added by title and for
 * every popup item, and onClick routes all of them to one listener. A click on the pop button
 * shows the popup instead. The pop button stays hidden until the first popup item is added. The
 * PopupWindow is built lazily on the first show and reused afterwards, and OnDestroy detaches
 * listeners and drops every child reference.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.R;
import com.quarador.android.UIManager;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class LPopButtonGroupView extends LBorderLinearLayout implements View.OnClickListener {
	private Context _context = null;
	private float _density = 1.0f;
	private LinearLayout _body = null;
	private LinearLayout _popBtn = null;
	private ImageView _popBtnImage = null;
	private PopupWindow _popWin = null;
	private LBorderLinearLayout _popBody = null;
	/**
	 * Read only inside init: 0 appends the pop button after the body, any other value puts it
	 * first.
	 */
	private int _popBtnShowType = 0;
	/**
	 * Passed to PopSplitView: 0 draws the line as a stretched background, any other value draws it
	 * as an inset image.
	 */
	private int _popsplitType = 0;
	private int _popsplitColor = Color.parseColor("#8b8d8f");
	private float _textSize = UIManager.getInstance().FontSize15;
	private int _textcolor = Color.parseColor("#2a2b2b");
	private int _popBtnTextcolor = Color.parseColor("#2a2b2b");
	private OnLPopButtonGroupViewClickListener _clickListener = null;
	/**
	 * Read on every show: 0 opens the popup above the anchor with right edges aligned, 1 opens it
	 * below with right edges aligned, and any other value uses a plain drop-down.
	 */
	private int _popshowtype = 0;
	/**
	 * Either WRAP_CONTENT, meaning the measured width is used, or a pixel width set by
	 * setPopWidth.
	 */
	private int _popBodyWidth = WindowManager.LayoutParams.WRAP_CONTENT;
	/**
	 * When true, the item adders that consult it put a split line before each new popup item,
	 * except the first.
	 */
	private boolean _isPopAutoSplitLine = false;
	/**
	 * Defaults to this group in init; the popup offsets are computed against it.
	 */
	private View _anchor = null;

	public LPopButtonGroupView(Context context) {
		super(context);
		_context = context;
		init();
	}

	/**
	 * Passing true wires only the pop button, because titled buttons get their listener in
	 * addButtonView. Passing false also clears listeners on ButtonView children of the body, while
	 * popup items keep theirs.
	 */
	private void regEvent(boolean isbool) {
		if (null != _popBtn) {
			_popBtn.setOnClickListener(isbool ? this : null);
		}
		if (isbool || null == _body) {
			return;
		}
		for (int i = 0; i < _body.getChildCount(); i++) {
			if (_body.getChildAt(i) instanceof ButtonView) {
				_body.getChildAt(i).setOnClickListener(null);
			}
		}
	}

	private void init() {
		try {
			if (null == _context) {
				return;
			}
			_anchor = this;
			setBorderVisibility(false, false, false, false);
			_density = FrameworkManager.getInstance().getDensity();
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			setBackgroundResource(R.drawable.lpopbuttongroupview_bg);
			if (null == _body) {
				_body = new LinearLayout(_context);
				if (_body != null) {
					// Zero width with weight 1 lets the body take whatever the pop button leaves;
					// at density 2 the pop button is 90 px wide.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
					if(lp != null){
						lp.weight = 1;
						_body.setLayoutParams(lp);
					}
					this.addView(_body);
				}
			}
			if (null == _popBtn) {
				_popBtn = new LinearLayout(_context);
				if (_popBtn != null) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(45*_density), LinearLayout.LayoutParams.FILL_PARENT);
					if(lp != null){
						_popBtn.setLayoutParams(lp);
					}
					// Stays GONE until one of the popup adders makes it visible.
					_popBtn.setVisibility(View.GONE);
					_popBtn.setGravity(Gravity.CENTER);
					_popBtnImage = new ImageView(_context);
					if (_popBtnImage != null) {
						_popBtnImage.setImageResource(R.drawable.quarador_line);
						_popBtn.addView(_popBtnImage);
					}
					if (0 == _popBtnShowType) {
						this.addView(_popBtn);
					} else {
						this.addView(_popBtn, 0);
					}
				}
			}
			// The popup body is built here but has no parent until showPopWindow wraps it in the
			// PopupWindow.
			if (null == _popBody) {
				_popBody = new LBorderLinearLayout(_context);
				if (_popBody != null) {
					_popBody.setBorderVisibility(false, false, false, false);
					_popBody.setBackgroundColor(Color.WHITE);
					_popBody.setOrientation(LinearLayout.VERTICAL);
					_popBody.setPadding((int) (5 * _density), (int) (5 * _density), (int) (5 * _density), (int) (5 * _density));
				}
			}
			regEvent(true);
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * Adds a line only when the popup already has children and the last one is not a split line,
	 * so no line comes first and none is doubled.
	 */
	private void addPopSplitLine(){
		try {
			if (null != _popBody) {
				if (_popBody.getChildCount() > 0) {
					if (!(_popBody.getChildAt(_popBody.getChildCount() - 1) instanceof PopSplitView)) {
						View view = getPopSplitView(_popsplitType);
						if (null != view) {
							_popBody.addView(
									view,
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	/**
	 * Returns null if construction throws; addButtonView checks for it.
	 */
	private View getButton(String title, int type) {
		View ret = null;
		try {
			ret = new ButtonView(_context, title, type);
		} catch (Exception e) {
			ret = null;
		} finally {
		}
		return ret;
	}

	private View getPopSplitView(int showtype) {
		return new PopSplitView(_context, showtype);
	}

	public void setPopBtnImageResource(int res) {
		if (null != _popBtnImage) {
			_popBtnImage.setImageResource(res);
		}
	}

	/**
	 * Decodes the raw resource and scales it to w by h in dp, so w=20 at density 3 gives 60 px.
	 * The stream is closed even if decoding fails, and any failure leaves the image unchanged.
	 */
	public void setPopBtnImageResource(int res, int w, int h) {
		try {
			if (null != _popBtnImage) {
				InputStream is = _context.getResources().openRawResource(res);
				if (null != is) {
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						bitmap = Bitmap.createScaledBitmap(bitmap, (int)(w*_density), (int)(h*_density), true);
						_popBtnImage.setImageBitmap(bitmap);
					} finally {
						is.close();
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	public void setPopAutoSplitLine(boolean isAuto){
		_isPopAutoSplitLine = isAuto;
	}
	
	/**
	 * Converts dp to px. The PopupWindow takes this width only when it is first created, so call
	 * this before the first showPopWindow.
	 */
	public void setPopWidth(int w) {
		_popBodyWidth = (int) (w * _density);
	}

	public void setPopSplitType(int type) {
		_popsplitType = type;
	}

	public void setPopShowType(int showType) {
		_popshowtype = showType;
	}

	public float getTextSize() {
		return _textSize;
	}

	public int getTextColor() {
		return _textcolor;
	}

	/**
	 * Affects only text items added afterwards through addPopItemView(int, String); views already
	 * added keep their color.
	 */
	public void setTextColor(int color) {
		_textcolor = color;
	}

	/**
	 * Used for check box and radio items added afterwards.
	 */
	public void setPopBtnTextColor(int color) {
		_popBtnTextcolor = color;
	}

	public void setPopBodyBackgroundColor(int color) {
		if (null != _popBody) {
			_popBody.setBackgroundColor(color);
		}
	}

	public View getPopViewById(int id) {
		if (null == _popBody) {
			return null;
		}
		return _popBody.findViewById(id);
	}

	/**
	 * The index counts only non-split children: with children [item, split, item], index 1 returns
	 * the third child. An index out of range yields null.
	 */
	public View getPopViewAt(int index) {
		View ret = null;
		try {
			if (null != _popBody) {
				int count = 0;
				for (int i = 0; i < _popBody.getChildCount(); i++) {
					View v = _popBody.getChildAt(i);
					if (v != null && !(v instanceof PopSplitView)) {
						if (count == index) {
							ret = v;
							break;
						}
						count += 1;
					}
				}
			}
		} catch (Exception e) {
			ret = null;
		} finally {
		}
		return ret;
	}

	/**
	 * Counts items only, skipping split lines.
	 */
	public int getPopChildCount() {
		int ret = 0;
		try {
			if (null != _popBody) {
				for (int i = 0; i < _popBody.getChildCount(); i++) {
					View v = _popBody.getChildAt(i);
					if (v != null && !(v instanceof PopSplitView)) {
						ret += 1;
					}
				}
			}
		} catch (Exception e) {
			ret = 0;
		} finally {
		}
		return ret;
	}

	/**
	 * Only a ButtonView is changed. A disabled one shows gray text and onClick stops forwarding
	 * it.
	 */
	public void setButtonEnabled(int id, boolean isEnabled) {
		try {
			View v = null;
			if (null != _body) {
				v = _body.findViewById(id);
				if (null != v) {
					if (v instanceof ButtonView) {
						((ButtonView) v).setEnabled(isEnabled);
					}
				}
			}
		} catch (Exception e) {
		} finally {

		}
	}

	/**
	 * Unlike the enable and text setters, this applies to any view with the id, ButtonView or not.
	 */
	public void setButtonVisibility(int id, int visibility) {
		try {
			View v = null;
			if (null != _body) {
				v = _body.findViewById(id);
				if (null != v) {
					v.setVisibility(visibility);
				}
			}
		} catch (Exception e) {
		} finally {

		}
	}

	/**
	 * Uses findViewById, so it searches the whole body subtree, whereas updateButtonText checks
	 * only direct children.
	 */
	public void setButtonText(int id, String text) {
		try {
			View v = null;
			if (null != _body) {
				v = _body.findViewById(id);
				if (null != v) {
					if (v instanceof ButtonView) {
						((ButtonView) v).setText(text);
					}
				}
			}
		} catch (Exception e) {
		} finally {

		}
	}

	public void setPopButtonVisibility(int visibility) {
		try {
			if (null != _popBtn) {
				_popBtn.setVisibility(visibility);
			}
		} catch (Exception e) {
		} finally {

		}
	}

	public void setOnLPopButtonGroupViewClickListener(
			OnLPopButtonGroupViewClickListener listener) {
		_clickListener = listener;
	}

	/**
	 * Replaces any click listener the view already had with this group, so its clicks reach the
	 * group listener, and reveals the pop button.
	 */
	public void addPopItemView(View v) {
		if (null != v) {
			if (null != _popBody) {
				v.setOnClickListener(this);
				if(_isPopAutoSplitLine){
					addPopSplitLine();
				}
				_popBody.addView(v, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				if (null != _popBtn) {
					_popBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Text color and size are taken from the current fields at call time.
	 */
	public void addPopItemView(int id, String title) {
		try {
			if (null == _popBody) {
				return;
			}
			TextView tv = new TextView(_context);
			if (null == tv) {
				return;
			}
			tv.setId(id);
			tv.setText(title);
			tv.setTextColor(_textcolor);
			tv.setTextSize(_textSize);
			tv.setOnClickListener(this);
			if(_isPopAutoSplitLine){
				addPopSplitLine();
			}
			_popBody.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			if(null != _popBtn){
				_popBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * Instead of consulting the auto split flag, every check box except the first child draws its
	 * own top border as a separator.
	 */
	public void addPopCheckBoxView(int id, String title) {
		try {
			if (null == _popBody) {
				return;
			}
			LCheckBox check = new LCheckBox(_context);
			if (null != check) {
				check.setId(id);
				check.setText(title);
				check.setTextColor(_popBtnTextcolor);
				check.setTextSize(_textSize);
				check.setBorderColor(_popsplitColor);
				check.setTitleGravity(Gravity.CENTER_VERTICAL);
				check.setPadding(0, (int)(5 * _density), 0, (int)(4 * _density));
				if(_popBody != null && _popBody.getChildCount() > 0){
					check.setBorderVisibility(false, true, false, false);
				}else {
					check.setBorderVisibility(false, false, false, false);
				}
				check.setOnClickListener(this);
				_popBody.addView(check, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				if (null != _popBtn) {
					_popBtn.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	public void addPopRadioButtonView(int id, String title) {
		try {
			if (null == _popBody) {
				return;
			}
			LRadioBox check = new LRadioBox(_context);
			if (null != check) {
				check.setId(id);
				check.setText(title);
				check.setTextColor(_popBtnTextcolor);
				check.setTextSize(_textSize);
				check.setBorderColor(_popsplitColor);
				check.setPadding(0, (int)(5 * _density), 0, (int)(4 * _density));
				if(_popBody != null && _popBody.getChildCount() > 0){
					check.setBorderVisibility(false, true, false, false);
				}else {
					check.setBorderVisibility(false, false, false, false);
				}
				check.setOnClickListener(this);
				_popBody.addView(check, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				if (null != _popBtn) {
					_popBtn.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * Adds a line unconditionally, so unlike the auto split path it can produce a leading or
	 * doubled line.
	 */
	public void addPopSplitView() {
		try {
			if (null != _popBody) {
				View view = getPopSplitView(_popsplitType);
				if (null != view) {
					_popBody.addView(view, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * The view is added as it is, with no id, layout params or listener, so its clicks reach the
	 * group listener only if the caller wires them.
	 */
	public void addButtonView(View v) {
		try {
			if (null != _body) {
				if (null != v) {
					_body.addView(v);
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	public void updateButtonText(int id,String title){
		try {
			if(null != _body){
				View v = null;
				ButtonView btnv = null;
				for (int i = 0; i < _body.getChildCount(); i++) {
					v = _body.getChildAt(i);
					if(v != null && v instanceof ButtonView){
						btnv = (ButtonView) v;
						if(btnv != null && id == btnv.getId()){
							btnv.setText(title);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}
	
	public void removeButtonView(int id) {
		try {
			if (null != _body) {
				View v = null;
				if(null != _body){
					v = _body.findViewById(id);
					if (null != v) {
						_body.removeView(v);
					}
				}
			}
		} catch (Exception e) {
		} finally {
		}
	}

	/**
	 * A null or empty title adds nothing.
	 */
	public void addButtonView(int id, String title) {
		try {
			if (null == _body) {
				return;
			}
			if(null == title || "".equals(title)){
				return;
			}
			View view = null;
			// The first button gets the plain background, later ones the split-line background
			int type = 0;
			if (_body.getChildCount() > 0) {
				type = 1;
			}
			if(null != _popBtn){
				// Every titled button switches the pop button to the split-line background.
				_popBtn.setBackgroundResource(R.drawable.lpopbuttongroupview_spline);
			}
			view = getButton(title, type);
			if (null == view) {
				return;
			}
			// Every titled button gets weight 1 with zero width, so three buttons in a 300 px body
			// get 100 px each.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
			if(lp != null){
				lp.weight = 1;
				view.setLayoutParams(lp);
			}
			view.setId(id);
			view.setOnClickListener(this);
			_body.addView(view);
		} catch (Exception e) {
		} finally {
		}
	}
	
	public void dismiss(){
		if(null != _popWin && _popWin.isShowing()){
			_popWin.dismiss();
		}
	}
	
	public void setAnchor(View anchor){
		_anchor = anchor;
	}
	
	/**
	 * The first call measures the popup body and creates the window. Later calls reuse that
	 * window, and items added after it exists still appear because the window shows the same body.
	 */
	public void showPopWindow() {
		try {
			if (null == _popWin) {
				//测量View大小
				_popBody.measure(0,0);
				_popBody.setPadding((int)(5*_density), (int)(5*_density),(int) (5 * _density),(int) (5 * _density));
				_popWin = new PopupWindow(_popBody, _popBodyWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				if (null != _popWin) {
					// The transparent background drawable, together with outside touches, lets a
					// touch outside the popup close it.
					_popWin.setBackgroundDrawable(new ColorDrawable(0));
					_popWin.setOutsideTouchable(true);
				}
			}
			if (null != _popWin) {
				int popWidth = 0;
				// showAsDropDown offsets start at the anchor's bottom-left. With anchor = this,
				// width 400, height 100 and a popup 200 by 300, mode 0 gives x = 200 and y = -400,
				// placing the popup's bottom on the bar's top with right edges aligned.
				if (WindowManager.LayoutParams.WRAP_CONTENT == _popBodyWidth) {
					popWidth = _popWin.getContentView().getMeasuredWidth();
				} else {
					popWidth = _popBodyWidth;
				}
				int popHeight = _popWin.getContentView().getMeasuredHeight();
				if (0 == _popshowtype) {
					_popWin.showAsDropDown(_anchor, _anchor.getWidth() - popWidth, 0 - this.getHeight() - popHeight); // 对齐右边
				} else if (1 == _popshowtype) {
					_popWin.showAsDropDown(_anchor, _anchor.getWidth() - popWidth, 0);
				} else {
					_popWin.showAsDropDown(_anchor);
				}
				_popWin.update();
			}
		} catch (Exception e) {
		} finally {

		}
	}
	
	/**
	 * Afterwards the null checks make most public methods do nothing.
	 */
	@Override
	public void OnDestroy() {
		regEvent(false);
		dismiss();
		_popBtnImage = null;
		_popWin = null;
		_popBody = null;
		_clickListener = null;
		_popBtn = null;
		_body = null;
		_context = null;
	}

	/**
	 * Popup items do not close the popup; call dismiss from the listener if needed. A ButtonView
	 * is forwarded only while its own enabled flag is set, and other views are forwarded
	 * unconditionally.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (null == v) {
				return;
			}
			if (v == _popBtn) {
				showPopWindow();
				return;
			}
			if (null != _clickListener) {
				if (v instanceof ButtonView) {
					ButtonView btv = (ButtonView) v;
					if (null == btv) {
						return;
					}
					if (!btv.isEnabled()) {
						return;
					}
					_clickListener.onLPopButtonGroupViewClick(this, v);
				} else {
					_clickListener.onLPopButtonGroupViewClick(this, v);
				}
			}
		} catch (Exception e) {
		} finally {

		}
	}

	/**
	 * Receives the group and the clicked view; callers tell clicks apart by the clicked view's id.
	 */
	public interface OnLPopButtonGroupViewClickListener {
		public void onLPopButtonGroupViewClick(View view, View v);
	}

	/**
	 * Type 0 uses the plain button background, any other type the split-line one. Text size and
	 * color are fixed at 13 and the default color.
	 */
	public class ButtonView extends LinearLayout {
		private Context _context = null;
		private String _title = null;
		private float _textSize = 13;
		private int _textcolor = Color.parseColor("#2a2b2b");
		private boolean _isEnabled = true;
		private int _type = 0;
		private TextView _tv = null;

		public ButtonView(Context context, String title, int type) {
			super(context);
			_type = type;
			_context = context;
			_title = title;
			init();
		}

		private void init() {
			try {
				if (0 == _type) {
					this.setBackgroundResource(R.drawable.lpopbuttongroupview_btn_bg);
				} else {
					this.setBackgroundResource(R.drawable.lpopbuttongroupview_spline);
				}
				_tv = new TextView(_context);
				if (null != _tv) {
					_tv.setText(_title);
					_tv.setGravity(Gravity.CENTER);
					_tv.setTextSize(_textSize);
					_tv.setTextColor(_textcolor);
					LinearLayout.LayoutParams lparams = new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					this.addView(_tv, lparams);
				}
			} catch (Exception e) {
			} finally {
			}
		}

		public void setText(String title) {
			if (null != _tv) {
				_tv.setText(title);
			}
		}

		/**
		 * Keeps enabled state in its own flag and never calls super, so the View stays clickable
		 * and the filter lives in the group's onClick.
		 */
		@Override
		public boolean isEnabled() {
			return _isEnabled;
		}

		@Override
		public void setEnabled(boolean enabled) {
			_isEnabled = enabled;
			if (null != _tv) {
				if (_isEnabled) {
					_tv.setTextColor(_textcolor);
				} else {
					_tv.setTextColor(Color.parseColor("#cacaca"));
				}
			}
		}

		/**
		 * Returns the constructor title; setText does not update it.
		 */
		public String getTitle() {
			return _title;
		}
	}

	/**
	 * Type 0 stretches the line drawable as the background. Other types show it in an ImageView
	 * inset 10 dp on each side.
	 */
	class PopSplitView extends LinearLayout {
		private Context _context = null;
		private float _density = 1.0f;

		public PopSplitView(Context context, int showType) {
			super(context);
			_context = context;
			init(showType);
		}

		private void init(int showtype) {
			try {
				_density = FrameworkManager.getInstance().getDensity();
				if (showtype == 0) {
					this.setBackgroundResource(R.drawable.lpopbuttongroupview_popspline);
				} else {
					ImageView iv = new ImageView(_context);
					if (iv != null) {
						iv.setImageResource(R.drawable.lpopbuttongroupview_popspline);
						this.setPadding((int)(10*_density), 0,(int)(10*_density), 0);
						this.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			} catch (Exception e) {
			} finally {
			}
		}
	}
}
