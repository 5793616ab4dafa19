/*
 * Wraps a File as a multipart/form-data request body for Apache HttpClient. The constructor builds
 * the part header and the closing boundary, and fixes the content length from their sizes plus the
 * file size. writeTo sends the header, then the file read in 1 KB chunks, then the trailer,
 * reporting progress to the optional ProcessHandler. When the handler asks to cancel, it aborts
 * the HttpPost. Failures go to the handler and are rethrown as IOException.
 */
package com.quarador.LEAP.Base.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;

public class UploadFileEntity extends AbstractHttpEntity implements Cloneable
{
	private File file = null;
	private HttpPost request = null;
	private byte[] data = null;
	private byte[] end_data = null;
	private long length = 0;

	private ProcessHandler _handler = null;

	public UploadFileEntity(File file,HttpPost request,ProcessHandler handler) throws IOException
	{
		this.file = file;
		this.request = request;
		this._handler = handler;
		init();
	}

	/**
	 * 上传对象初始化
	 * @throws IOException
	 */
	private  void init() throws IOException
	{
		String BOUNDARY = "---------------------------7d4a6d158c9";   // 数据分隔线
		StringBuffer sb = new StringBuffer();
		sb.append("--");
		sb.append(BOUNDARY);
		sb.append("\r\n");  
		// The form field name is the bare file name, while the filename attribute carries the path
		// as returned by getPath.
		sb.append("Content-Disposition: form-data; name=\""+file.getName()+"\"; filename=\""+file.getPath()+"\"\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");  	
		data = sb.toString().getBytes();
		end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
		data = new String(sb.toString().getBytes("utf-8"),"ISO8859-1").getBytes("ISO8859-1");
		end_data = new String(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"),"ISO8859-1").getBytes("ISO8859-1");
		this.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		// file.length() is read only once, here, so the declared length reflects the file's size
		// at construction.
		length = data.length + file.length() + end_data.length;
	}

	/**
	 * 内容输入流
	 */
	@Override
	public InputStream getContent() throws IOException, IllegalStateException
	{
		// Each call opens a new stream on the file, which the caller must close; writeTo does not
		// use this method and opens its own stream.
		return new FileInputStream(file);
	}

	/**
	 * 获取内容的长度
	 */
	@Override
	public long getContentLength()
	{
		return length;
	}

	/**
	 * 可重复的
	 */
	@Override
	public boolean isRepeatable()
	{
		return true;
	}

	/**
	 * 是否为流
	 */
	@Override
	public boolean isStreaming()
	{
		return false;
	}

	/*
	 * 写入数据
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		if(out != null)
		{
			long count = 0;
			FileInputStream fis = null;
			try
			{
				if(file != null)
				{
					if(_handler != null)
					{
						_handler.onStart(length);
					}
					if(data != null)
					{
						out.write(data);
						if(_handler != null)
						{
							count += data.length;
							// For example, a total of 1,000,000 bytes with 250,000 written gives
							// 250000 / 10000 = 25 percent.
							long percent = (long)(count / (length / 100f));
							_handler.onProcess(percent, count);
						}
					}
					int ret = 0;
					fis = new FileInputStream(file);
					byte[] buf = new byte[1024];
					while((ret = fis.read(buf, 0, buf.length))>0)
					{
						// Cancellation is checked before each chunk is written. On cancel, the
						// stream is closed here, the request is aborted, and the trailer and
						// onComplete are skipped.
						if(_handler != null && _handler.getCancle())
						{
							_handler.onError("用户取消", null);
							request.abort();
							if(fis != null)
							{
								fis.close();
							}
							return;
						}
						out.write(buf, 0, ret);
						count += ret;
						if(ret > 0)
						{	
							if(_handler != null)
							{
								
								long percent = (long)(count / (length / 100f));
								
								_handler.onProcess(percent, count);
							}
						}
					}
					if(end_data != null)
					{
						out.write(end_data);
						if(_handler != null)
						{
							count += end_data.length;
							long percent = (long)(count / (length / 100f));
							_handler.onProcess(percent, count);
						}
					}
					out.flush();
					if(_handler != null)
					{
						_handler.onComplete();
					}
				}
			}
			catch(Exception ex)
			{
				// Errors reach the handler and are then passed on to the caller.
				if(_handler != null){_handler.onError("文件上传失败", ex);}
				throw ex instanceof IOException ? (IOException)ex : new IOException(ex);
			}
			finally
			{
				if(fis != null){fis.close();}
			}
		}
	}
}
