/*
 * Gets the message type and parameters and returns an answer, possibly null.
 */
package com.quarador.android;

/**
 * 框架消息(LS)监听，由FrameworkManager.LSMsgCall按注册顺序回调，返回Boolean.TRUE时停止传递
 */
public interface ILSMsgListener
{
	Object onLSMsg(int msgtype, Object... params);
}
