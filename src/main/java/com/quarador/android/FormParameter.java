/*
 * Holds the geometry and title-bar styling of one page's window. The constructor copies the
 * current window style from FrameworkManager, so later style changes there do not reach an
 * existing instance. Setters then override the position, size and title visibility. All other
 * values come from the field initialisers or the constructor and are read through the getters.
 */
package com.quarador.android;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

import java.util.ArrayList;

/**
 * 页面所在窗体的参数(位置与大小以dp计，宽高0为填满边距之间，小于0为整个窗口)，
 * 默认值取自FrameworkManager的窗体样式设置
 */
public class FormParameter
{
	private int _left, _top, _right, _bottom;
	/**
	 * Width and height default to 0, so unless they are set the window fills the space between its
	 * margins.
	 */
	private int _width = 0;
	private int _height = 0;
	private int _docLeft = 0;
	private int _docSpacing = 0;
	private boolean _showLeftBorder;
	private int _titleHeight, _titleMinHeight;
	private Typeface _titleCloseButtonTextTypeface;
	private float _titleCloseButtonTextFontSize;
	private int _closeButtonWidth, _closeButtonHeight;
	private int _titleTagWidth, _titleTagHeight;
	private int _titleTextColor;
	private float _titleTextFontSize;
	private Typeface _titleTextTypeface;
	/**
	 * The title, title tag, title text and switch buttons all show by default, on a white title
	 * bar with centred text.
	 */
	private boolean _showtitle = true;
	private boolean _showTitleTag = true;
	private boolean _showtitletext = true;
	private boolean _showSwitchButton = true;
	private int _titleBackgroundColor = Color.WHITE;
	private int _titleTextGravity = Gravity.CENTER;
	/**
	 * Null means this window has no title text of its own.
	 */
	private String _titleText = null;
	/** 0 无按钮，1 关闭，2 返回 */
	private int _buttonType = 1;
	private boolean _canMove = false;
	/**
	 * Starts empty, so getSwitchButtonCount returns 0 and getSwitchButton returns null for any
	 * index.
	 */
	private ArrayList<SwitchButton> _switchButtons = new ArrayList<SwitchButton>();
	private int _switchBoxTop = 0;
	private int _switchBoxHeight = 0;
	private boolean _debug = false;
	private int _titledoc;

	/**
	 * Reads FrameworkManager.getInstance() once; fields it does not supply keep their
	 * initialisers.
	 */
	public FormParameter()
	{
		FrameworkManager fm = FrameworkManager.getInstance();
		_left = fm.getFormLeft();
		_top = fm.getFormTop();
		_right = fm.getFormRight();
		_bottom = fm.getFormBottom();
		_showLeftBorder = fm.isShowLeftBorder();
		_titleHeight = fm.getFormTitleHeight();
		_titleMinHeight = fm.getFormTitleMinHeight();
		_titleCloseButtonTextTypeface = fm.getFormTitleCloseButtonTextTypeface();
		_titleCloseButtonTextFontSize = fm.getFormTitleCloseButtonTextFontSize();
		_closeButtonWidth = fm.getFormTitleCloseButtonWidth();
		_closeButtonHeight = fm.getFormTitleCloseButtonHeight();
		_titleTagWidth = fm.getFormTitleTagWidth();
		_titleTagHeight = fm.getFormTitleTagHeight();
		_titleTextColor = fm.getFormTitleTextColor();
		_titleTextFontSize = fm.getFormTitleTextFontSize();
		_titleTextTypeface = fm.getFormTitleTextTypeface();
		_titledoc = fm.getTitleDoc();
	}

	public void setShowtitle(boolean show) { _showtitle = show; }
	public void setWidth(int width) { _width = width; }
	public void setHeight(int height) { _height = height; }
	/**
	 * These replace the margins copied from FrameworkManager, so they only take effect when called
	 * after construction.
	 */
	public void setLeft(int left) { _left = left; }
	public void setTop(int top) { _top = top; }
	public void setRight(int right) { _right = right; }
	public void setBottom(int bottom) { _bottom = bottom; }

	public int getLeft() { return _left; }
	public int getTop() { return _top; }
	public int getRight() { return _right; }
	public int getBottom() { return _bottom; }
	public int getWidth() { return _width; }
	public int getHeight() { return _height; }
	public int getDocLeft() { return _docLeft; }
	public int getDocSpacing() { return _docSpacing; }
	public boolean isShowLeftBorder() { return _showLeftBorder; }
	public int getTitleHeight() { return _titleHeight; }
	public int getTitleMinHeight() { return _titleMinHeight; }
	public Typeface getTitleCloseButtonTextTypeface() { return _titleCloseButtonTextTypeface; }
	public float getTitleCloseButtonTextFontSize() { return _titleCloseButtonTextFontSize; }
	public int getCloseButtonWidth() { return _closeButtonWidth; }
	public int getCloseButtonHeight() { return _closeButtonHeight; }
	public int getTitleTagWidth() { return _titleTagWidth; }
	public int getTitleTagHeight() { return _titleTagHeight; }
	public int getTitleTextColor() { return _titleTextColor; }
	public float getTitleTextFontSize() { return _titleTextFontSize; }
	public Typeface getTitleTextTypeface() { return _titleTextTypeface; }
	public boolean isShowtitle() { return _showtitle; }
	public boolean isShowTitleTag() { return _showTitleTag; }
	public boolean isShowtitletext() { return _showtitletext; }
	public boolean isShowSwitchButton() { return _showSwitchButton; }
	public int getTitleBackgroundColor() { return _titleBackgroundColor; }
	public int getTitleTextGravity() { return _titleTextGravity; }
	public String getTitleText() { return _titleText; }
	public int getButtonType() { return _buttonType; }
	public boolean getCanMove() { return _canMove; }
	public int getSwitchButtonCount() { return _switchButtons.size(); }
	/**
	 * Bounds-checked: with two buttons, index 1 returns the second, while 2 or -1 returns null
	 * rather than throwing.
	 */
	public SwitchButton getSwitchButton(int index) { return index >= 0 && index < _switchButtons.size() ? _switchButtons.get(index) : null; }
	public int getSwitchBoxTop() { return _switchBoxTop; }
	public int getSwitchBoxHeight() { return _switchBoxHeight; }
	public boolean getDebug() { return _debug; }
	public int getTitledoc() { return _titledoc; }
}
