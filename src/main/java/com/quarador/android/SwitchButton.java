/*
 * Describes a form title bar switch button: its id, text, event value, selection flags, and text
 * style and size values. Each style default is read from the FrameworkManager singleton when the
 * object is built, so later changes there do not reach buttons that already exist. Only the
 * selected flag has a setter; the other fields keep their initial values within this class.
 */
package com.quarador.android;

import android.graphics.Typeface;

/**
 * 窗体标题栏的切换按钮描述，点击时向页面发送LFMsgCall(eventValue)；样式默认值取自FrameworkManager
 */
public class SwitchButton
{
	private String _id = null;
	private String _text = null;
	private int _eventValue = 0;
	private boolean _mutilClick = false;
	/**
	 * A new button may be selected and starts unselected.
	 */
	private boolean _canSelected = true;
	private boolean _selected = false;
	/**
	 * These initializers run at construction, so FrameworkManager.getInstance() must be usable
	 * before any SwitchButton is created.
	 */
	private int _textColor = FrameworkManager.getInstance().getFormSwitchbuttontextColor();
	private int _textSelectedColor = FrameworkManager.getInstance().getFormSwitchbuttontextSelectedColor();
	private float _textSize = FrameworkManager.getInstance().getFormSwitchButtonTextFontSize();
	private Typeface _typeface = FrameworkManager.getInstance().getFormSwitchButtonTextTypeface();
	private int _hwidth = FrameworkManager.getInstance().getFormSwitchButtonHWidth();
	private int _hheight = FrameworkManager.getInstance().getFormSwitchButtonHHeight();
	private int _vwidth = FrameworkManager.getInstance().getFormSwitchButtonVWidth();
	private int _vheight = FrameworkManager.getInstance().getFormSwitchButtonVHeight();

	public String getId() { return _id; }
	public String getText() { return _text; }
	public int getTextColor() { return _textColor; }
	public int getTextSelectedColor() { return _textSelectedColor; }
	public float getTextSize() { return _textSize; }
	public Typeface getTypeface() { return _typeface; }
	public int getEventValue() { return _eventValue; }
	public boolean getMutilClick() { return _mutilClick; }
	public boolean isCanSelected() { return _canSelected; }
	public boolean isSelected() { return _selected; }
	/**
	 * The only mutator; it does not consult isCanSelected.
	 */
	public void setSelected(boolean selected) { _selected = selected; }
	public int getHWidth() { return _hwidth; }
	public int getHHeight() { return _hheight; }
	public int getVWidth() { return _vwidth; }
	public int getVHeight() { return _vheight; }
}
