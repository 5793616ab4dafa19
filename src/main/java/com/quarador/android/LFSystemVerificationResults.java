/*
 * Plain data holder with paired getters and setters, carrying display text, an int button image,
 * an end-text width, click settings and a flag for continuing to a next task.
 */
package com.quarador.android;

public class LFSystemVerificationResults
{
	private String _title = null;
	private String _text = null;
	private int _buttonImage = 0;
	/**
	 * Defaults to true, while _clickEnable defaults to false.
	 */
	private boolean _doNextTask = true;
	private String _endText = null;
	/**
	 * Defaults to 100 when never set.
	 */
	private int _endTextWidth = 100;
	private boolean _clickEnable = false;
	private String _clickFunctionName = null;
	
	public int getEndTextWidth()
	{
		return _endTextWidth;
	}

	public void setEndTextWidth(int endTextWidth)
	{
		this._endTextWidth = endTextWidth;
	}

	public String getClickFunctionName()
	{
		return _clickFunctionName;
	}

	public void setClickFunctionName(String functionName)
	{
		this._clickFunctionName = functionName;
	}

	public String getEndText()
	{
		return _endText;
	}


	public void setEndText(String endText)
	{
		_endText = endText;
	}


	public boolean getClickEnable()
	{
		return _clickEnable;
	}


	public void setClickEnable(boolean clickEnable)
	{
		_clickEnable = clickEnable;
	}


	public String getTitle()
	{
		return _title;
	}


	public void setTitle(String title)
	{
		_title = title;
	}


	public String getText()
	{
		return _text;
	}


	public void setText(String text)
	{
		_text = text;
	}


	public int getButtonImage()
	{
		return _buttonImage;
	}


	public void setButtonImage(int buttonimage)
	{
		_buttonImage = buttonimage;
	}


	public boolean getDoNextTask()
	{
		return _doNextTask;
	}


	public void setDoNextTask(boolean donext)
	{
		_doNextTask = donext;
	}
}
