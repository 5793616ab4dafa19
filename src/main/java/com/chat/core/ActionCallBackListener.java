/*
 * Callback pair for an asynchronous result: onSuccess receives the typed result and onFailure
 * receives a message text.
 */
package com.chat.core;

public interface ActionCallBackListener<T> {

	void onSuccess(T result);
	
	void onFailure(String msg);
	
}
