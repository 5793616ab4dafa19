/*
 * Callback through which a WheelView reports its old and new value.
 */
package com.quarador.bjjt.widget.pickview.lib;

/**
 * 滚轮改变监听器 (WheelView)
 */
public interface OnWheelChangedListener
{
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
