/*
 * Lays out a title, then any views added later, then the _end container holding the end image. The
 * addView override keeps _end last by putting appended children just before it. The click listener
 * sits on _end rather than the image, so the whole end area takes the tap, including any width
 * given by setEndWidth. Sizes passed to setEndImage and setEndWidth are multiplied by the
 * framework density.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkManager;
import com.quarador.android.UIManager;

/**
 * Bordered row of a title, the views a subclass adds, and an end button (an image) that stays
 * last: views added later go in before it. A click on the end button goes to the
 * OnLTitleViewGroupButtonClickListener. Sizes are in dp.
 */
public class LTitleViewGroup extends LBorderLinearLayout
{
	private float _density = 1.0f;
	private TextView _title = null;
	private LinearLayout _end = null;
	private ImageView _endImage = null;
	private OnLTitleViewGroupButtonClickListener _buttonClickListener = null;

	public LTitleViewGroup(Context context)
	{
		super(context);
		_density = FrameworkManager.getInstance().getDensity();
		setGravity(Gravity.CENTER_VERTICAL);
		_title = new TextView(context);
		_title.setTextColor(Color.parseColor("#363636"));
		_title.setTextSize(UIManager.getInstance().FontSize16);
		addView(_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_end = new LinearLayout(context);
		_endImage = new ImageView(context);
		_endImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_end.addView(_endImage);
		_end.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(_buttonClickListener != null)
				{
					// v is the _end container, not the image inside it.
					_buttonClickListener.onLTitleViewGroupButtonClick(v);
				}
			}
		});
		addView(_end, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// _end is still null while the constructor adds _title and _end, so both are appended.
		// After that, an index of -1, which a plain addView(child) passes, is replaced by _end's
		// position. For example, children [title, end] plus addView(x) become [title, x, end]. An
		// explicit index of 0 or more is kept.
		if(_end != null && index < 0)
		{
			index = indexOfChild(_end);
		}
		super.addView(child, index, params);
	}

	public void setTitleVisibility(int visibility)
	{
		_title.setVisibility(visibility);
	}

	public void setEndImage(int resource, float size)
	{
		_endImage.setImageResource(resource);
		// The image is made square; 24 at density 2 gives 48 by 48 pixels.
		_endImage.setLayoutParams(new LinearLayout.LayoutParams((int)(size * _density), (int)(size * _density)));
	}

	public void setEndImageVisibility(int visibility)
	{
		_end.setVisibility(visibility);
	}

	public void setEndGravity(int gravity)
	{
		_end.setGravity(gravity);
	}

	public void setEndWidth(int width)
	{
		// The constructor has already given _end layout params, so they can be edited in place;
		// requestLayout applies the new width.
		_end.getLayoutParams().width = (int)(width * _density);
		_end.requestLayout();
	}

	public void setOnLTitleViewGroupButtonClickListener(OnLTitleViewGroupButtonClickListener listener)
	{
		_buttonClickListener = listener;
	}

	public interface OnLTitleViewGroupButtonClickListener
	{
		public void onLTitleViewGroupButtonClick(View v);
	}
}
