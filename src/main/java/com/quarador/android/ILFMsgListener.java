/*
 * An answer to an LF message; the first non-null answer ends LFView.LFMsgCall's dispatch.
 */
package com.quarador.android;

/**
 * 界面消息(LF)监听，由LFView.LFMsgCall回调；-10为窗体关闭前的询问，返回非"true"的值可取消关闭
 */
public interface ILFMsgListener
{
	Object onLFMsg(int msgtype, Object... params);
}
