package com.quarador.android.workflow;

import android.content.Context;

import com.quarador.LWFP.BLL.Mobile.Object.WMBRunningData;

/**
 * The send-to form for a phone: LWorkFlowView as a list (type 2): the actions one under another, the
 * candidate owners without their units; its listeners hear what LWorkFlowView's would.
 */
public class LWorkFlowPhoneView extends LWorkFlowView
{
	public LWorkFlowPhoneView(Context context)
	{
		super(context);
		setType(2);
	}

	public void setOnLWorkFlowPhoneViewResultListener(final OnLWorkFlowPhoneViewResultListener listener)
	{
		setOnLWorkFlowViewResultListener(listener == null ? null : new OnLWorkFlowViewResultListener()
		{
			@Override
			public void onLWorkFlowViewResult(WMBRunningData data, int type)
			{
				listener.onLWorkFlowPhoneViewResult(data, type);
			}
		});
	}

	public void setOnLWorkFlowPhoneViewNoteSaveBackgroundThreadLinstener(
			final OnLWorkFlowPhoneViewNoteSaveBackgroundThreadLinstener listener)
	{
		setOnLWorkFlowViewNoteSaveBackgroundThreadLinstener(listener == null ? null
				: new OnLWorkFlowViewNoteSaveBackgroundThreadLinstener()
				{
					@Override
					public boolean onLWorkFlowViewNoteSave(String noteText)
					{
						return listener.onLWorkFlowPhoneViewNoteSave(noteText);
					}
				});
	}

	public interface OnLWorkFlowPhoneViewResultListener
	{
		void onLWorkFlowPhoneViewResult(WMBRunningData data, int type);
	}

	public interface OnLWorkFlowPhoneViewNoteSaveBackgroundThreadLinstener
	{
		boolean onLWorkFlowPhoneViewNoteSave(String noteText);
	}
}
