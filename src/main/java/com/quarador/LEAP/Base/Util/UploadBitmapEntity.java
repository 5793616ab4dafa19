/*
 * Wraps an Android Bitmap as a multipart/form-data request body for Apache HttpClient. The
 * constructor compresses the image to PNG bytes in memory and builds the part header and closing
 * boundary, and their combined size becomes the declared content length. writeTo sends the header,
 * then the image in 1 KB chunks, then the trailer. Along the way it reports progress to the
 * optional ProcessHandler and aborts the HttpPost when the handler asks to cancel.
 */
package com.quarador.LEAP.Base.Util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;

public class UploadBitmapEntity extends AbstractHttpEntity implements Cloneable
{
	private Bitmap bitmap = null;
	private HttpPost request = null;
	private String bitmapName = null;
	private byte[] data = null;
	private byte[] end_data = null;
	private long length = 0;
	private InputStream in = null;

	private ProcessHandler _handler = null;

	public UploadBitmapEntity(Bitmap bitmap,HttpPost request,String bitmapName,ProcessHandler handler) throws IOException
	{
		this.bitmap = bitmap;
		this.request = request;
		this.bitmapName = bitmapName;
		this._handler = handler;
		init();
	}

	/**
	 * 上传对象初始化
	 * @throws IOException
	 */
	private  void init() throws IOException
	{
		// A null or empty name is replaced by a random UUID; that value plus ".png" becomes both
		// the form field name and the file name.
		if(bitmapName == null || "".equals(bitmapName))
		{
			bitmapName = UUID.randomUUID().toString();
		}
        ByteArrayOutputStream out = new ByteArrayOutputStream(); 
        bitmap.compress(Bitmap.CompressFormat.PNG, 9, out);
        byte[] datas = out.toByteArray();
        in = new ByteArrayInputStream(datas);
        out.close();
		String BOUNDARY = "---------------------------7d4a6d158c9";   // 数据分隔线
		StringBuffer sb = new StringBuffer();
		sb.append("--");
		sb.append(BOUNDARY);  
		sb.append("\r\n");  
		sb.append("Content-Disposition: form-data; name=\""+bitmapName+".png"+"\"; filename=\""+bitmapName+".png"+"\"\r\n");
		sb.append("Content-Type: application/octet-stream\r\n\r\n");  	
		data = sb.toString().getBytes();
		end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
		data = new String(sb.toString().getBytes("utf-8"),"ISO8859-1").getBytes("ISO8859-1");
		end_data = new String(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"),"ISO8859-1").getBytes("ISO8859-1");
		this.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		// The declared length is header bytes plus PNG bytes plus trailer bytes, which is exactly
		// what writeTo sends when it is not cancelled.
		length = data.length + datas.length + end_data.length;
	}
	
	/**
	 * 内容输入流
	 */
	@Override
	public InputStream getContent() throws IOException, IllegalStateException
	{
		return in;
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
			try
			{
				if(in != null)
				{
					// reset returns the byte stream to its start, since the default mark is
					// position 0, so each write sends the full image.
					in.reset();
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
							// The percentage is count divided by one hundredth of the total; for
							// example, a length of 2000 and a count of 500 gives 500 / 20 = 25.
							long percent = (long)(count / (length / 100f));
							_handler.onProcess(percent, count);
						}
					}
					int ret = 0;
					byte[] buf = new byte[1024];
					while((ret = in.read(buf, 0, buf.length))>0)
					{
						// Cancellation is checked before each chunk is written. On cancel, the
						// handler gets an error, the request is aborted, and the trailer and
						// onComplete are skipped.
						if(_handler != null && _handler.getCancle())
						{
							_handler.onError("用户取消", null);
							request.abort();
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
				// Failures go to the handler and are then rethrown to the caller.
				if(_handler != null){_handler.onError("文件上传失败", ex);}
				throw ex instanceof IOException ? (IOException) ex : new IOException(ex.toString());
			}
			finally
			{
				// Closing a ByteArrayInputStream has no effect, so a later writeTo can still reset
				// and read it.
				if(in != null){in.close();}
			}
		}
		else if(in != null)
		{
			in.close();
		}
	}
}
