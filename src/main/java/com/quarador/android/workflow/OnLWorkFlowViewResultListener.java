package com.quarador.android.workflow;

import com.quarador.LWFP.BLL.Mobile.Object.WMBRunningData;

/** The send-to form's end: type 1 sent (data is the server's answer), -1 the send failed, 0 closed unsent. */
public interface OnLWorkFlowViewResultListener
{
	void onLWorkFlowViewResult(WMBRunningData data, int type);
}
