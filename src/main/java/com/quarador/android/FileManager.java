/*
 * Downloads files into an app folder on external storage, opens them with an app that handles
 * their type, and tracks edits. getFile reuses or fetches the local copy and records its
 * modification time in the list given at construction. getFileChange later compares the file
 * against that time. The Handler form of openfile also watches the file and posts a message each
 * time a writer closes it.
 */
package com.quarador.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件的下载、缓存与打开。文件存放在 外部存储/appdir/locDir/fileName，
 * lastmodifyList记录文件被确认时的修改时间，用于判断文件是否被改动
 */
public class FileManager
{
	private Context _context;
	private String _appdir;
	private ArrayList<FileAttribute> _lastmodifyList;
	/**
	 * Static, so there is one watcher per path across all instances, and the map keeps each
	 * watcher referenced while it runs.
	 */
	private static HashMap<String, FileObserver> _observers = new HashMap<String, FileObserver>();

	/**
	 * The list is kept by reference, so times recorded here also show up in the caller's list.
	 */
	public FileManager(Context c, String appdir, int pdfViewPriority, ArrayList<FileAttribute> lastmodifyList)
	{
		_context = c;
		_appdir = appdir;
		_lastmodifyList = lastmodifyList;
	}

	private File localFile(String locDir, String fileName)
	{
		// For example, appdir "app", locDir "docs" and fileName "a.pdf" give <external
		// storage>/app/docs/a.pdf; a null locDir puts the file directly in the app folder.
		File dir = new File(Environment.getExternalStorageDirectory(), _appdir + "/" + (locDir == null ? "" : locDir));
		return new File(dir, fileName);
	}

	/** 取得本地文件路径；本地没有(或不检查本地)时从url下载，失败返回null */
	public String getFile(String url, String locDir, String fileName, boolean checkLocal)
	{
		File f = localFile(locDir, fileName);
		// An empty local file counts as missing and is fetched again.
		if(checkLocal && f.exists() && f.length() > 0)
			return f.getAbsolutePath();
		if(!download(url, f))
			return null;
		// Recording the time right after download makes getFileChange report false until the file
		// is written again.
		updateFileType(f.getAbsolutePath());
		return f.getAbsolutePath();
	}

	/**
	 * showDialog is ignored, and this form always checks for a local copy first.
	 */
	public String getFile(boolean showDialog, String url, String locDir, String fileName)
	{
		return getFile(url, locDir, fileName, true);
	}

	public String getFile(boolean showDialog, String url, String locDir, String fileName, boolean checkLocal)
	{
		return getFile(url, locDir, fileName, checkLocal);
	}

	public boolean openFile(String url, String locDir, String fileName)
	{
		return openFile(url, locDir, fileName, true);
	}

	public boolean openFile(String url, String locDir, String fileName, boolean checkLocal)
	{
		String path = getFile(url, locDir, fileName, checkLocal);
		return path != null && openfile(path);
	}

	/** 打开文件，并在文件被写入后向h发送消息what=FileObserverType，obj=文件路径 */
	public boolean openfile(String url, String locDir, String fileName, final Handler h, final int FileObserverType)
	{
		final String path = getFile(url, locDir, fileName, true);
		if(path == null)
			return false;
		if(h != null)
		{
			// CLOSE_WRITE fires on each close after writing, so every save posts one message
			// carrying the path.
			FileObserver fo = new FileObserver(path, FileObserver.CLOSE_WRITE) {
				@Override
				public void onEvent(int event, String p) {
					h.sendMessage(h.obtainMessage(FileObserverType, path));
				}
			};
			// a file opened again is watched for its latest opener only
			FileObserver old = _observers.put(path, fo);
			if(old != null)
				old.stopWatching();
			fo.startWatching();
		}
		return openfile(path);
	}

	/** 用系统中能打开该类型的应用打开本地文件 */
	public boolean openfile(String path)
	{
		if(path == null || !new File(path).exists())
			return false;
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), mime == null ? "*/*" : mime);
		try {
			_context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** 文件自上次确认后是否被改动 */
	public boolean getFileChange(String path)
	{
		File f = new File(path);
		for(FileAttribute fa : _lastmodifyList)
		{
			// The first entry with the same path decides; a path that was never recorded reports
			// false.
			if(fa.getPath().equals(path))
				return f.lastModified() != fa.getLastModify();
		}
		return false;
	}

	/** 记下文件当前的修改时间 */
	public void updateFileType(String path)
	{
		long lm = new File(path).lastModified();
		for(FileAttribute fa : _lastmodifyList)
		{
			if(fa.getPath().equals(path))
			{
				fa.setLastModify(lm);
				return;
			}
		}
		// A path is appended only when no entry matches, so entries added here stay unique per
		// path.
		_lastmodifyList.add(new FileAttribute(path, lm));
	}

	public void removeFile(String locDir, String fileName)
	{
		removeFile(localFile(locDir, fileName).getAbsolutePath());
	}

	public void removeFile(String fileFullPath)
	{
		File f = new File(fileFullPath);
		if(f.exists() && f.isFile())
			f.delete();
	}

	public void onDestroy()
	{
		_context = null;
		_lastmodifyList = null;
	}

	private boolean download(String url, File f)
	{
		if(url == null || "".equals(url))
			return false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			f.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 20 s to connect and 40 s per read; a timeout lands in the catch below.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(40000);
			// A non-200 reply returns before the output stream is opened, so an existing local
			// file is left as it was.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			in = conn.getInputStream();
			out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.e("FileManager", "download " + url, e);
			closeQuietly(out);
			closeQuietly(in);
			if(conn != null)
				conn.disconnect();
			// Any exception deletes the target file, including one that existed before the call,
			// so a half-written copy is not reused.
			f.delete();
			return false;
		}
	}

	private static void closeQuietly(Closeable c)
	{
		if(c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}
}
