package com.quarador.bjjt.widget.pickview.lib;

/**
 * 滚轮启动监听器
 */
public interface OnWheelScrollListener {
	/**
	 * 滚轮滑动启动
	 * @param wheel 启动的滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * 滚轮结束
	 * @param wheel 已结束的滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
