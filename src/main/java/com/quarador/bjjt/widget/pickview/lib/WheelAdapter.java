package com.quarador.bjjt.widget.pickview.lib;

/**
 * WheelView使用的适配器接口
 */
public interface WheelAdapter
{

	int getItemsCount(); // 获取项目计数
	/**
	 * Returns the text for one item. The index should lie below getItemsCount().
	 */
	String getItem(int index);	// 获取项目
	int getMaximumLength(); // 获取最大长度
}
