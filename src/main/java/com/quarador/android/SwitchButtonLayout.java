/*
 * LinearLayout that carries one switch button's state for the form: the selection flag, whether it
 * may be selected, its text with normal and selected colours and size, its event value,
 * multi-click flag and id, plus references to a selection view and a text view. It only stores
 * these values; nothing here draws them or handles clicks, so the code that builds the layout must
 * apply colours and selection itself.
 */
package com.quarador.android;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 窗体中一个切换按钮的布局，记录它的选中状态、文字样式和事件值
 */
public class SwitchButtonLayout extends LinearLayout
{
	/**
	 * Starts false and changes only through setXZ.
	 */
	private boolean _xz = false;
	private boolean _canSelected = true;
	/**
	 * Both colours are 0 until set.
	 */
	private int _textColor, _selectedTextColor;
	private String _text = null;
	/**
	 * 0 until setTextSize is called.
	 */
	private float _textSize = 0;
	private int _switchEvent = 0;
	private boolean _mutilClick = false;
	private String _switchBtnID = null;
	/**
	 * Set and read only through the ByTitleDoc2 accessors; both stay null until set.
	 */
	private View _selectView = null;
	private TextView _selectTextView = null;

	public SwitchButtonLayout(Context context)
	{
		super(context);
	}

	public void setXZ(boolean xz) { _xz = xz; }
	public boolean getXZ() { return _xz; }
	public void setCanSelected(boolean can) { _canSelected = can; }
	public boolean isCanSelected() { return _canSelected; }
	public void setTextColor(int color) { _textColor = color; }
	public int getTextColor() { return _textColor; }
	public void setSelectedTextColor(int color) { _selectedTextColor = color; }
	public int getSelectedTextColor() { return _selectedTextColor; }
	public void setText(String text) { _text = text; }
	public String getText() { return _text; }
	public void setTextSize(float size) { _textSize = size; }
	public float getTextSize() { return _textSize; }
	public void setSwitchEvent(int event) { _switchEvent = event; }
	public int getSwitchEvent() { return _switchEvent; }
	public void setMutilClick(boolean mutil) { _mutilClick = mutil; }
	public boolean getMutilClick() { return _mutilClick; }
	public void setSwitchBtnID(String id) { _switchBtnID = id; }
	public String getSwitchBtnID() { return _switchBtnID; }
	public void setSelectViewByTitleDoc2(View v) { _selectView = v; }
	public View getSelectViewByTitleDoc2() { return _selectView; }
	public void setSelectTextViewByTitleDoc2(TextView tv) { _selectTextView = tv; }
	public TextView getSelectTextViewByTitleDoc2() { return _selectTextView; }
}
