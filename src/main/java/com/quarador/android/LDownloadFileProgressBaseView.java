/*
 * Abstract LinearLayout that a download manager drives: subclasses supply the task name, source
 * URL and target path, and show the status, speed and progress they are given.
 */
package com.quarador.android;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 带下载进度的控件基类：LDownloadFileProgressManager按getName()区分任务，
 * 下载url到getFilePath()，并通过setStatus/setSpeed/updateProgress回报
 * (状态 0 空闲，1 下载中，2 完成，3 失败，4 排队，5 停止，6 可重新开始，7 控件已脱离)
 */
public abstract class LDownloadFileProgressBaseView extends LinearLayout
{
	public LDownloadFileProgressBaseView(Context context)
	{
		super(context);
	}

	public abstract String getName();

	public abstract String getUrl();

	public abstract String getFilePath();

	public abstract void setStatus(int status);

	public abstract void setSpeed(String speed);

	/**
	 * progress and currentSize arrive as numbers, while totalSize arrives as text that is already
	 * formatted.
	 */
	public abstract void updateProgress(int progress, long currentSize, String totalSize);
}
