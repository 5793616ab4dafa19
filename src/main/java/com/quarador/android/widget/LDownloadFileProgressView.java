/*
 * Builds one card: a row with the file name and status, a progress bar from 0 to 100, and a row
 * with the progress text, the speed and two buttons. A status code from 0 to 7 drives the status
 * label, the start/pause button's label, and whether that button is enabled. Starting, pausing and
 * deleting go through the singleton LDownloadFileProgressManager. The view gives its url and
 * target path through the base class's getters, and shows status, speed and progress through the
 * overridden setters.
 */
package com.quarador.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.LDownloadFileProgressBaseView;
import com.quarador.android.LDownloadFileProgressManager;
import com.quarador.android.UIManager;

import java.io.File;

/**
 * 带进度的文件下载控件：把url下载到 fileDir/fileName，由LDownloadFileProgressManager排队执行
 * (同一时刻只下载一个，其余等待)，显示文件名、状态、进度、速度，按钮可开始/暂停/继续，删除按钮删除已下载的文件。
 * 下载完成或失败时通知监听(由start()或按钮开始的下载)
 */
public class LDownloadFileProgressView extends LDownloadFileProgressBaseView implements View.OnClickListener
{
	public interface OnLDownloadFileProgressViewDownloadFinishListener
	{
		void onLDownloadFileProgressViewDownloadFinish(View v, String filepath);
	}

	public interface OnLDownloadFileProgressViewDownloadErrorListener
	{
		void onLDownloadFileProgressViewDownloadError(View v, String filepath);
	}

	/**
	 * Indexed by the status code. 0 and 6 both read as not downloaded, and 7 has an empty label.
	 */
	private static final String[] STATUS_TEXT = { "未下载", "下载中", "下载完成", "下载失败", "等待中", "已暂停", "未下载", "" };

	private String _url = null;
	private String _fileDir = null;
	private String _fileName = null;
	private int _status = 0;
	/**
	 * Set by start() and cleared once a finish or error has been reported, or on delete, so each
	 * start gives at most one callback.
	 */
	private boolean _started = false;
	private TextView _nameView, _statusView, _progressView, _speedView;
	private ProgressBar _progressBar;
	private Button _button, _deleteButton;
	private OnLDownloadFileProgressViewDownloadFinishListener _finishListener = null;
	private OnLDownloadFileProgressViewDownloadErrorListener _errorListener = null;

	public LDownloadFileProgressView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		// An 8 dp padding, e.g. 16 px at density 2.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setBackgroundColor(Color.WHITE);

		LinearLayout top = new LinearLayout(context);
		_nameView = text(context, Color.parseColor("#333333"));
		_statusView = text(context, Color.parseColor("#1752a4"));
		// The name takes all spare width through weight 1, which pushes the status label to the
		// right end.
		top.addView(_nameView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		top.addView(_statusView);
		addView(top);

		_progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		_progressBar.setMax(100);
		addView(_progressBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		_progressView = text(context, Color.parseColor("#666666"));
		_speedView = text(context, Color.parseColor("#666666"));
		_button = new Button(context);
		_button.setOnClickListener(this);
		_deleteButton = new Button(context);
		_deleteButton.setText("删除");
		_deleteButton.setOnClickListener(this);
		bottom.addView(_progressView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bottom.addView(_speedView);
		bottom.addView(_button);
		bottom.addView(_deleteButton);
		addView(bottom);
		// Called last because setStatus writes to the status view and the button, which must
		// already exist.
		setStatus(0);
	}

	private static TextView text(Context context, int color)
	{
		TextView tv = new TextView(context);
		tv.setTextColor(color);
		tv.setTextSize(UIManager.getInstance().FontSize14);
		return tv;
	}

	public void setUrl(String url)
	{
		_url = url;
	}

	public void setFileDir(String dir)
	{
		_fileDir = dir;
	}

	public void setFileName(String name)
	{
		_fileName = name;
		_nameView.setText(name);
	}

	/** 开始/暂停按钮是否显示 */
	public void setButtomVisibility(int visibility)
	{
		_button.setVisibility(visibility);
	}

	public void setDeleteButtonVisibility(int visibility)
	{
		_deleteButton.setVisibility(visibility);
	}

	public void setOnLDownloadFileProgressViewDownloadFinishListener(OnLDownloadFileProgressViewDownloadFinishListener l)
	{
		_finishListener = l;
	}

	public void setOnLDownloadFileProgressViewDownloadErrorListener(OnLDownloadFileProgressViewDownloadErrorListener l)
	{
		_errorListener = l;
	}

	/** 按当前的url与文件重新取得下载任务和保存的进度 */
	public void restProgress()
	{
		LDownloadFileProgressManager.getInstance().addTask(this);
	}

	public boolean isFinish()
	{
		return _status == 2;
	}

	/** 停止下载并删除已下载的文件 */
	public void delete()
	{
		// Stops the task with code 6, which reads as not downloaded rather than paused.
		LDownloadFileProgressManager.getInstance().stopTask(this, 6);
		new File(getFilePath()).delete();
		_started = false;
		updateProgress(0, 0, "");
		setStatus(0);
	}

	/** 开始下载(正在下载其他文件时排队等待) */
	public void start()
	{
		_started = true;
		if(_fileDir != null)
			new File(_fileDir).mkdirs();
		LDownloadFileProgressManager.getInstance().startTask(this);
	}

	@Override
	public void onClick(View v)
	{
		// While downloading (1) or waiting (4), a tap pauses with code 5. Any other state except
		// finished (2) starts again, so a failed download (3), shown as retry, restarts.
		if(v == _deleteButton)
			delete();
		else if(_status == 1 || _status == 4)
			LDownloadFileProgressManager.getInstance().stopTask(this, 5);
		else if(_status != 2)
			start();
	}

	@Override
	public String getName()
	{
		// The full file path serves as the name, so two views with the same directory and file
		// share a name.
		return getFilePath();
	}

	@Override
	public String getUrl()
	{
		return _url;
	}

	@Override
	public String getFilePath()
	{
		// Null until both the directory and the file name are set.
		return _fileDir == null || _fileName == null ? null : new File(_fileDir, _fileName).getPath();
	}

	@Override
	public void setStatus(int status)
	{
		_status = status;
		// status must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException here.
		_statusView.setText(STATUS_TEXT[status]);
		_button.setText(status == 1 || status == 4 ? "暂停" : status == 5 ? "继续" : status == 3 ? "重试" : "下载");
		// The button is disabled when finished (2) and in state 7; every other state leaves it
		// tappable.
		_button.setEnabled(status != 2 && status != 7);
		// Only a download started by start() reports, and only on finished (2) or failed (3), so a
		// status set by restProgress or delete fires neither listener.
		if(_started && (status == 2 || status == 3))
		{
			_started = false;
			if(status == 2 && _finishListener != null)
				_finishListener.onLDownloadFileProgressViewDownloadFinish(this, getFilePath());
			else if(status == 3 && _errorListener != null)
				_errorListener.onLDownloadFileProgressViewDownloadError(this, getFilePath());
		}
	}

	@Override
	public void setSpeed(String speed)
	{
		_speedView.setText(speed);
	}

	@Override
	public void updateProgress(int progress, long currentSize, String totalSize)
	{
		_progressBar.setProgress(progress);
		// Builds, for example, 42 with "3.1MB" into "42%  共3.1MB". A null or empty total shows
		// only "42%".
		_progressView.setText(progress + "%" + (totalSize == null || "".equals(totalSize) ? "" : "  共" + totalSize));
	}
}
