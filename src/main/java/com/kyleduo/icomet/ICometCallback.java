/*
 * Receives push results: delivered messages, custom data payloads, message format errors and error
 * messages.
 */
package com.kyleduo.icomet;

import com.kyleduo.icomet.message.Message;

public interface ICometCallback {

	/**
	 * 当收到推送消息时的回调,建议此消息仅用于消息推送确认和日志输出.
	 */
	void onMsgArrived(Message info);

	/**
	 * 当收到用户自定义消息时,通过此函数回调.
	 */
	void onDataMsgArrived(String payload);

	/**
	 * 当通知消息格式错误时,调用此回调.
	 */
	void onMsgFormatError();

	void onErrorMsgArrived(Message errorMsg);
}
