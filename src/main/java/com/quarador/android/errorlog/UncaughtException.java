/*
 * Installs itself as the process-wide default uncaught exception handler. Each crash's time,
 * thread name and stack trace are appended to a per-day log file under the external storage
 * directory, and the crash is then passed to the handler that was installed before it.
 */
package com.quarador.android.errorlog;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录未捕获的异常：写入 外部存储/rootDir/errorlog/ 下按日期命名的文件，再交给原来的处理者
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler
{
	private static UncaughtException _instance = null;
	private Thread.UncaughtExceptionHandler _defaultHandler = null;
	private String _rootDir = null;

	public static UncaughtException getInstance()
	{
		if(_instance == null)
			_instance = new UncaughtException();
		return _instance;
	}

	public void init(Context context, String rootDir)
	{
		_rootDir = rootDir;
		// This check keeps a second init from storing this object as its own previous handler,
		// which would make uncaughtException call itself without end; a repeat init only updates
		// _rootDir.
		if(Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			_defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), _rootDir + "/errorlog");
			dir.mkdirs();
			Date now = new Date();
			// One file per calendar day, opened for appending, so several crashes on the same day
			// go into the same file.
			File f = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + ".log");
			PrintWriter pw = new PrintWriter(new FileWriter(f, true));
			pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now) + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e("UncaughtException", "write log", e);
		}
		// Forwarding comes after the write and runs even if writing failed, so the previous
		// handler still gets every crash.
		if(_defaultHandler != null)
			_defaultHandler.uncaughtException(thread, ex);
	}
}
