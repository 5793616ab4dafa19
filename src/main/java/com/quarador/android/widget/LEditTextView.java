/*
 * Builds a horizontal labelled input row from four children: a title TextView, a left ImageView, a
 * weighted inner LinearLayout holding an EditText, and a right ImageView. The constructors create
 * these in init. setShowType restyles the same children: type 0 uses a thin image divider and
 * draws border lines in onDraw from the four border flags, while type 1 frames the body with left,
 * middle and right drawables and draws no lines. Most setters check the child for null and pass
 * the value on to it. getValue and setValue act only while _enabled is true, and EditText focus
 * changes reach the registered listener through onFocusChange.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.Global;
import com.quarador.android.R;
import com.quarador.android.UIManager;

public class LEditTextView extends LinearLayout implements ILBorderView,
		ILView, View.OnFocusChangeListener {

	/**
	 * Used only to build the children in init, which returns before creating any child if it is
	 * null.
	 */
	private Context _context = null;
	private TextView _title_tv = null;
	private ImageView _body_left_iv = null;
	private EditText _body_tv = null;
	private LinearLayout _body_ll = null;
	private ImageView _body_right_iv = null;
	/**
	 * Parsed into _paint by init; field initializers run before the constructor body calls init,
	 * so the colour is already set when it is read.
	 */
	private String _borderColor = "#bfbfbf";
	private boolean _isShowBorderLeft = true;
	private boolean _isShowBorderTop = true;
	private boolean _isShowBorderRight = true;
	private boolean _isShowBorderBottom = true;
	/**
	 * Pixels, not dp; init sets 129 dp scaled by density, so at density 2 this is 258 px.
	 */
	private int _titleWidth = 0;
	/**
	 * 0 selects the line-bordered style and 1 the image-framed style; setShowType makes no view
	 * changes for any other value.
	 */
	private int _showType = 0;
	/**
	 * Mirrors setEnabled and gates getValue and setValue.
	 */
	private boolean _enabled = true;
	/**
	 * Pixels per dp, read in init; it stays 1 until init has run.
	 */
	private float _density = 1;

	private OnLEditTextViewFocusChangeListener _fcListener = null;

	private Paint _paint = null;

	public LEditTextView(Context context) {
		super(context);
		this._context = context;
		init();
	}

	public LEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
		init();
	}

	public LEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._context = context;
		init();
	}

	@Override
	public void OnDestroy() {
		// After this, setters that null-check do nothing and getValue returns null.
		regEvent(false);
		_paint = null;
		_fcListener = null;
		_body_ll = null;
		_body_right_iv = null;
		_body_left_iv = null;
		_body_tv = null;
		_title_tv = null;
		_borderColor = null;
		_context = null;
	}

	public void setOnLEditTextViewFocusChangeListener(
			OnLEditTextViewFocusChangeListener listener) {
		// This view registers itself as the EditText's focus listener only while a listener is
		// set, and it clears that registration on null; onFocusChange then passes each event on.
		_fcListener = listener;
		if (_fcListener != null) {
			if (_body_tv != null) {
				_body_tv.setOnFocusChangeListener(this);
			}
		} else {
			if (_body_tv != null) {
				_body_tv.setOnFocusChangeListener(null);
			}
		}
	}

	public void setHint(String txt) {
		if (_body_tv != null) {
			_body_tv.setHint(txt);
		}
	}

	public void setShowType(int type) {
		// Restyles the existing children in place rather than re-adding them. For type 0 the left
		// image becomes a 1 dp wide divider (2 px at density 2), the middle background is cleared
		// and the right image is hidden. For type 1 the left image takes its natural width and the
		// right image is shown.
		try {
			_showType = type;
			if (_showType == 0) {
				if (_title_tv != null) {
					_title_tv
							.setBackgroundResource(R.drawable.ltextview_background);
					_title_tv.setGravity(Gravity.CENTER);
				}
				if (_body_left_iv != null) {
					_body_left_iv
							.setImageResource(R.drawable.ltextview_border);
					_body_left_iv.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (1 * _density),
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
				if (_body_ll != null) {
					_body_ll.setBackgroundResource(0);
				}
				if (_body_right_iv != null) {
					_body_right_iv.setVisibility(View.GONE);
				}
			} else if (1 == _showType) {
				if (_title_tv != null) {
					_title_tv.setBackgroundResource(0);
					_title_tv.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.RIGHT);
				}
				if (_body_left_iv != null) {
					_body_left_iv
							.setImageResource(R.drawable.ledittext_left_type0);
					_body_left_iv.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}
				if (_body_ll != null) {
					_body_ll.setBackgroundResource(R.drawable.ledittext_middle_type0);
				}
				if (_body_right_iv != null) {
					_body_right_iv.setVisibility(View.VISIBLE);
					_body_right_iv
							.setImageResource(R.drawable.ledittext_right_type0);
				}
			}

		} catch (Exception e) {
			if (Global.getInstance().isDebugger()) {
				Log.e("quaradorError", this.getClass().getName());
			}
		}
	}

	@Override
	public String getValue() {
		// Returns null when disabled or after OnDestroy, so callers must handle null even when the
		// field shows text.
		if (_enabled) {
			if (_body_tv != null) {
				return _body_tv.getText().toString();
			}
		}
		return null;
	}

	@Override
	public void setValue(String txt) {
		// Ignored while disabled, leaving the current text in place.
		if (_enabled) {
			if (_body_tv != null) {
				_body_tv.setText(txt);
			}
		}
	}

	public void setInputType(int type) {
		if (_body_tv != null) {
			_body_tv.setInputType(type);
		}
	}

	public void setSingleLine(boolean isSingleLine) {
		if (_body_tv != null) {
			_body_tv.setSingleLine(isSingleLine);
		}
	}

	public void setBodyTextSize(float size) {
		if (_body_tv != null) {
			_body_tv.setTextSize(size);
		}
	}

	public void setBodyTextColor(int color) {
		if (_body_tv != null) {
			_body_tv.setTextColor(color);
		}
	}

	public void setTitle(String title) {
		if (_title_tv != null) {
			_title_tv.setText(title);
		}
	}

	public void setTitleGravity(int gravity) {
		if (_title_tv != null) {
			_title_tv.setGravity(gravity);
		}
	}

	public void setTitleTextSize(float size) {
		if (_title_tv != null) {
			_title_tv.setTextSize(size);
		}
	}

	public void setTitleTextColor(int color) {
		if (_title_tv != null) {
			_title_tv.setTextColor(color);
		}
	}

	public void setBodyGravity(int gravity) {
		if (_body_tv != null) {
			_body_tv.setGravity(gravity);
		}
	}

	public void setTitleVisible(int visibility) {
		// The title and the left image are hidden together, since the left image is the divider or
		// frame that follows the title.
		if (_title_tv != null) {
			_title_tv.setVisibility(visibility);
		}
		if (_body_left_iv != null) {
			_body_left_iv.setVisibility(visibility);
		}
	}

	public void setBorderVisible(int visibility) {
		// All four line flags become true only for VISIBLE; INVISIBLE and GONE both turn them off.
		_isShowBorderLeft = (visibility == View.VISIBLE);
		_isShowBorderTop = (visibility == View.VISIBLE);
		_isShowBorderRight = (visibility == View.VISIBLE);
		_isShowBorderBottom = (visibility == View.VISIBLE);

		// In type 0 the right image stays GONE whatever is passed; in type 1 the middle background
		// is removed unless VISIBLE.
		if (_showType == 0) {
			_body_left_iv.setVisibility(visibility);
			_body_right_iv.setVisibility(View.GONE);
		} else {
			_body_left_iv.setVisibility(visibility);
			_body_right_iv.setVisibility(visibility);

			int background = 0;
			if (visibility == View.VISIBLE) {
				background = R.drawable.ledittext_middle_type0;
			}
			_body_ll.setBackgroundResource(background);
		}
	}

	public void setTypeface(Typeface tf) {
		// The same typeface goes to both the title and the body.
		if (_title_tv != null) {
			_title_tv.setTypeface(tf);
		}
		if (_body_tv != null) {
			_body_tv.setTypeface(tf);
		}
	}

	/**
	 * The width is taken in dp and scaled, so 100 at density 1.5 gives 150 pixels. The margins
	 * here are density-scaled, as in init.
	 */
	public void setTitleWidth(int width) {
		try {
			_titleWidth = (int) (width * _density);
			if (_title_tv == null) {
				return;
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					_titleWidth, LinearLayout.LayoutParams.MATCH_PARENT);

			if (lp != null) {
				// onDraw runs before the children are drawn, so the 1 dp left, top and bottom
				// margins keep the title's background off the border lines.
				lp.setMargins((int) (1 * _density), (int) (1 * _density),
						0, (int) (1 * _density));
			}

			_title_tv.setLayoutParams(lp);
		} catch (Exception e) {
			if (Global.getInstance().isDebugger()) {
				Log.e("quaradorError", this.getClass().getName());
			}
		}
	}

	public void setTitleBackgroundColor(int color) {
		if (_title_tv != null) {
			_title_tv.setBackgroundColor(color);
		}
	}

	public void setBodyBackgroundColor(int color) {
		if (_body_tv != null) {
			_body_tv.setBackgroundColor(color);
		}
	}

	private void init() {
		try {
			// The paint and density are set before the context check, so onDraw can still draw
			// lines if no child was built.
			_paint = new Paint();
			if (_paint != null) {
				_paint.setAntiAlias(true);
				_paint.setColor(Color.parseColor(_borderColor));
			}

			_density = FrameworkManager.getInstance().getDensity();
			_titleWidth = (int) (129 * _density);

			if (_context == null) {
				return;
			}

			// LinearLayout skips onDraw by default, so without this call the border lines would
			// never be painted.
			this.setWillNotDraw(false);
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_VERTICAL);

			// Children are added in order title, left image, body, right image, and this order
			// fixes their left-to-right position.
			_title_tv = new TextView(_context);

			if (_title_tv != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						_titleWidth, LinearLayout.LayoutParams.MATCH_PARENT);

				if (lp != null) {
					lp.setMargins((int) (1 * _density), (int) (1 * _density),
							0, (int) (1 * _density));
				}

				if (_showType == 0) {
					_title_tv.setBackgroundResource(R.drawable.ltextview_background);
					_title_tv.setGravity(Gravity.CENTER);
				} else if (1 == _showType) {
					_title_tv.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.RIGHT);
				}

				// Default text, shown until setTitle replaces it.
				_title_tv.setText("标题");
				_title_tv.setTextColor(Color.parseColor("#000000"));
				_title_tv.setTextSize(UIManager.getInstance().FontSize17);
				_title_tv.setTextIsSelectable(true);
				this.addView(_title_tv, lp);
			}

			_body_left_iv = new ImageView(_context);

			if (_body_left_iv != null) {
				_body_left_iv.setScaleType(ImageView.ScaleType.FIT_XY);
				if (_showType == 0) {
					_body_left_iv
							.setImageResource(R.drawable.ltextview_border);
					this.addView(_body_left_iv, new LinearLayout.LayoutParams(
							(int) (1 * _density),
							LinearLayout.LayoutParams.MATCH_PARENT));
				} else if (1 == _showType) {
					_body_left_iv
							.setImageResource(R.drawable.ledittext_left_type0);
					this.addView(_body_left_iv, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
				}

			}

			_body_ll = new LinearLayout(_context);
			if (_body_ll != null) {
				// A width of 0 with weight 1 makes the body container take all the width left
				// after the title and both images.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.MATCH_PARENT);
				if (lp != null) {
					lp.weight = 1;
				}
				_body_ll.setOrientation(LinearLayout.HORIZONTAL);
				_body_ll.setGravity(Gravity.CENTER_VERTICAL);

				if (1 == _showType) {
					_body_ll
							.setBackgroundResource(R.drawable.ledittext_middle_type0);
				}

				this.addView(_body_ll, lp);

				_body_tv = new EditText(_context);
				if (_body_tv != null) {
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					if (lp1 != null) {
						lp1.gravity = Gravity.CENTER_VERTICAL;
					}
					// Removing the EditText's own background lets the container background or the
					// border lines show through.
					_body_tv.setBackgroundDrawable(null);
					_body_tv.setGravity(Gravity.CENTER_VERTICAL);
					// Default body text, shown until setValue replaces it.
					_body_tv.setText("内容");
					_body_tv.setTextColor(Color.parseColor("#000000"));
					_body_tv.setTextSize(UIManager.getInstance().FontSize17);
					_body_ll.addView(_body_tv, lp1);

				}
			}

			_body_right_iv = new ImageView(_context);
			if (_body_right_iv != null) {
				_body_right_iv.setScaleType(ImageView.ScaleType.FIT_XY);
				if (_showType == 0) {
					// With GONE the right image takes no space in the row.
					_body_right_iv.setVisibility(View.GONE);
				} else if (1 == _showType) {
					_body_right_iv
							.setImageResource(R.drawable.ledittext_right_type0);
				}

				this.addView(_body_right_iv, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			}

		} catch (Exception e) {
			if (Global.getInstance().isDebugger()) {
				Log.e("quaradorError", this.getClass().getName());
			}
		}
	}

	private void regEvent(boolean isReg) {
	}

	public void setReadOnly(boolean readonly) {
		if (_body_tv != null) {
			// setTextIsSelectable also changes focusability itself, so the explicit focus calls
			// below must come after it to have the final say.
			_body_tv.setTextIsSelectable(readonly);
			// Read-only takes no focus, in touch mode either, so it takes no typing.
			if (readonly) {
				_body_tv.setCursorVisible(false);
				_body_tv.setFocusable(false);
				_body_tv.setFocusableInTouchMode(false);
			} else {
				_body_tv.setCursorVisible(true);
				_body_tv.setFocusable(true);
				_body_tv.setFocusableInTouchMode(true);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Does not call the superclass, so only the EditText is disabled; the flag also makes
		// getValue return null.
		_enabled = enabled;
		if (_body_tv != null) {
			_body_tv.setEnabled(enabled);
		}
	}

	@Override
	public void setShowBorderLeft(boolean isshow) {
		// These four border setters only store flags and request no redraw, so a change appears at
		// the next draw.
		_isShowBorderLeft = isshow;
	}

	@Override
	public void setShowBorderTop(boolean isshow) {
		_isShowBorderTop = isshow;
	}

	@Override
	public void setShowBorderRight(boolean isshow) {
		_isShowBorderRight = isshow;
	}

	@Override
	public void setShowBorderBottom(boolean isshow) {
		_isShowBorderBottom = isshow;
	}

	/**
	 * Draws lines only in type 0. The right and bottom lines are pulled in by 1 dp so they stay
	 * inside the view: at width 300 and density 2 the right line is drawn at x = 298. Any
	 * exception during drawing is swallowed.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			if (_showType == 0) {
				if (_paint != null) {
					if (_isShowBorderLeft) {
						canvas.drawLine(0, 0, 0, getHeight(), _paint);
					}
					if (_isShowBorderTop) {
						canvas.drawLine(0, 0, getWidth(), 0, _paint);
					}
					if (_isShowBorderRight) {
						canvas.drawLine(getWidth() - (int) (1 * _density), 0,
								getWidth() - (int) (1 * _density), getHeight(),
								_paint);
					}
					if (_isShowBorderBottom) {
						canvas.drawLine(0, getHeight() - (int) (1 * _density),
								getWidth() - (int) (1 * _density), getHeight()
										- (int) (1 * _density), _paint);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void setMD(String md) {

	}

	@Override
	public String getMD() {

		// Always null; setMD stores nothing.
		return null;
	}

	@Override
	public int getType() {
		// A constant 1, whatever the show type.
		return 1;
	}

	@Override
	public void onFocusChange(View v, boolean isFocus) {
		// Passes on the EditText as the source view along with its new focus state.
		if (_fcListener != null) {
			_fcListener.onLEditTextViewFocusChange(v, isFocus);
		}
	}
}
