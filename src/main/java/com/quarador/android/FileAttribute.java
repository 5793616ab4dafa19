/*
 * Pairs a file path with the modification time last recorded for it; FileManager compares and
 * refreshes that time to spot edits.
 */
package com.quarador.android;

/**
 * 记录一个本地文件最后一次确认时的修改时间，用于判断文件是否被改动
 */
public class FileAttribute
{
	private String _path;
	private long _lastModify;

	public FileAttribute(String path, long lastModify)
	{
		_path = path;
		_lastModify = lastModify;
	}

	public String getPath() { return _path; }
	public long getLastModify() { return _lastModify; }
	public void setLastModify(long lastModify) { _lastModify = lastModify; }
}
