/*
 * Wraps an open HttpURLConnection so a caller can read the response status, headers and body, then
 * release the connection. The status and the body stream are fetched lazily on first request and
 * cached in fields. The byte and string readers drain that cached stream, so the body can be read
 * only once per instance. close releases the stream and disconnects, after which getStream returns
 * null.
 */
package com.quarador.LEAP.Base.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * http相应类
 */
public class HttpResult implements Closeable
{
	/**
	 * HTTP OK code, which callers compare against getStatus before reading the body.
	 */
	public static final int	STATUS_SUCESS = 200;

	private String		charSet		= "UTF-8";
	/**
	 * -1 marks "not yet fetched"; getStatus replaces it with the server's code on the first call.
	 */
	private int			status		= -1;

	private HttpURLConnection	connection;

	private InputStream	stream;

	public HttpResult(HttpURLConnection con)
	{
		this.connection = con;
	}

	public String getHeader(String name)
	{
		return connection.getHeaderField(name);
	}

	public String getCharSet()
	{
		return charSet;
	}

	public void setCharSet(String charSet)
	{
		this.charSet = charSet;
	}

	public int getStatus() throws IOException
	{
		if (this.status == -1)
		{
			// getResponseCode sends the request if needed and blocks until the response headers
			// arrive.
			this.status = connection.getResponseCode();
		}
		return this.status;
	}

	public InputStream getStream() throws IOException
	{
		if (connection == null)
		{
			return null;
		}
		if (stream == null)
		{
			// For error statuses of 400 and above, HttpURLConnection throws here instead of
			// returning a stream.
			this.stream = connection.getInputStream();
		}
		return stream;
	}

	public String getResultAsString()
	{
		return getResultAsString(charSet);
	}

	public String getResultAsString(String charSet)
	{
		byte[] datas = getResultAsByteArray();
		if(datas != null)
		{
			try
			{
				// If the charset name is unknown, the exception is printed and null is returned.
				return new String(datas,charSet);
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	public byte[] getResultAsByteArray()
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new BufferedInputStream(getStream());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			out = new BufferedOutputStream(bytes);
			byte[] buffer = new byte[1024];

			int len = 0;
			// read returns -1 only at end of stream; zero-length reads are written as nothing.
			while ((len = in.read(buffer)) >= 0)
			{
				out.write(buffer, 0, len);
			}
			// Closing and nulling here stops the finally block from closing the stream a second
			// time.
			in.close();
			in = null;

			out.flush();
			out.close();
			out = null;

			return bytes.toByteArray();
		}
		catch (Exception e)
		{
			// Any failure, including an error status thrown through getStream, ends with the null
			// returned at the bottom.
			Logger.getAnonymousLogger().log(Level.INFO, "a", e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					Logger.getAnonymousLogger().log(Level.INFO, "a", e);
				}
			}
			if (out != null)
			{
				try
				{
					out.flush();
				}
				catch (IOException e)
				{
					Logger.getAnonymousLogger().log(Level.INFO, "a", e);
				}
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					Logger.getAnonymousLogger().log(Level.INFO, "a", e);
				}
			}
		}
		return null;
	}

	public String getContentType()
	{
		return getHeader("Content-Type");
	}

	@Override
	public void close()
	{
		if (this.stream != null)
		{
			try
			{
				this.stream.close();
			}
			catch (IOException e)
			{
				Logger.getAnonymousLogger().log(Level.INFO, "a", e);
			}
		}
		// Nulling both fields makes repeated close calls, including the one from finalize, do
		// nothing.
		this.stream = null;
		if (this.connection != null)
		{
			this.connection.disconnect();
		}
		this.connection = null;
	}

	@Override
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}
}
