package com.galmeza;

/**
 * Optional connection lifecycle listener, set through GalmeZaConf.iConnCallback.
 */
public interface IConnCallback {

	boolean onReconnect(int count);

	void onReconnectSuccess(int count);

	void onStop();

	void onFail(String msg);

	void onDisconnect();

	void onSuccess();
}
