package com.quarador.LEAP.Base.Util;

/** Progress of an upload or download: start (total bytes), progress (percent, bytes), error, completion, cancel request. */
public interface ProcessHandler
{
	void onStart(long total);

	void onProcess(long percent, long count);

	void onError(String tag, Exception ex);

	void onComplete();

	boolean getCancle();
}
