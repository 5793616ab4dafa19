/*
 * Connection lifecycle callbacks; onReconnect gets the retry count and returns a boolean.
 */
package com.kyleduo.icomet;

public interface IConnCallback {

	boolean onReconnect(int count);

	void onReconnectSuccess(int count);

	void onStop();

	void onFail(String msg);

	void onDisconnect();

	void onSuccess();
}
