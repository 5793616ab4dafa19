/*
 * Stateless text helper; null input gives null instead of an exception.
 */
package com.quarador.android;

/**
 * 字符串处理
 */
public class StringManager
{
	/** 去除字符串中的所有空白字符 */
	public String trimAll(String txt)
	{
		if(txt == null)
			return null;
		return txt.replaceAll("\\s", "");
	}
}
