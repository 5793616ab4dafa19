/*
 * One callback, with no arguments or result, that LFActivity invokes for its timed task.
 */
package com.quarador.android;

/**
 * LFActivity定时任务监听，见LFActivity.setILSTaskListener
 */
public interface ILSTaskListener
{
	void OnTask();
}
