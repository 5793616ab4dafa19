/*
 * Lazily created singleton holding font sizes as public mutable floats, so a change made through
 * getInstance() is seen by every later reader.
 */
package com.quarador.android;

/**
 * 框架控件使用的字体大小(sp)
 */
public class UIManager
{
	private static UIManager _instance = null;

	public float FontSize10 = 10;
	public float FontSize14 = 14;
	public float FontSize15 = 15;
	public float FontSize16 = 16;
	public float FontSize17 = 17;
	public float FontSize18 = 18;

	public static UIManager getInstance()
	{
		if(_instance == null)
			_instance = new UIManager();
		return _instance;
	}
}
