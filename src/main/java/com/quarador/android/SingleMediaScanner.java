/*
 * Connects to the media scanner on construction, scans the given file once the connection is up,
 * and disconnects when that scan completes.
 */
package com.quarador.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * 让媒体库收录一个新文件(如刚拍的照片)，扫描完成后断开
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	private MediaScannerConnection _connection;
	private File _file;

	public SingleMediaScanner(Context context, File f)
	{
		_file = f;
		_connection = new MediaScannerConnection(context, this);
		_connection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		// A null MIME type lets the scanner take the type from the file extension.
		_connection.scanFile(_file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		_connection.disconnect();
	}
}
