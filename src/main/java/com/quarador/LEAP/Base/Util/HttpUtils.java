/*
 * Sends HTTP requests over HttpURLConnection and hands back either a live HttpResult or the
 * decoded body text. Each post overload turns its payload into bytes, either a form map joined as
 * key=value pairs or a string encoded in a charset that defaults to UTF-8. They all funnel into
 * the four-argument innerpost, which sets default headers, retries connecting, writes the body and
 * returns an HttpResult the caller must close. send issues a request with a chosen method and
 * reads the body itself, closing the result before returning. download and post3 build on posting
 * and check for status 200 before reading.
 */
package com.quarador.LEAP.Base.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 网络类
 */
public class HttpUtils
{
	/**
	 * 使用get方式请求
	 */
	public static final String	METHOD_GET								= "GET";
	/**
	 * 使用post方式请求
	 */
	public static final String	METHOD_POST								= "POST";

	/**
	 * urlencoded方式post的Content-type
	 */
	public static final String	contentType_application_x_www_form_urlencoded	= "application/x-www-form-urlencoded; charset=";
	private static final String	language								= "zh-cn";
	private static final String	USER_AGENT_VALUE						= "Mozilla/4.0 (compatible; MSIE 6.0; Windows XP)";
	private static final String	accept									= "*/*";
	/**
	 * Number of connect attempts made by connection(), one second apart.
	 */
	private static final int	connectionCount							= 60;
	/**
	 * Default charset for encoding request bodies, for the Content-Type charset and for decoding
	 * send responses.
	 */
	private static final String	charSet									= "UTF-8";

	/**
	 * 创建一个连接
	 * 
	 * @param url
	 */
	private static HttpURLConnection getHttpURLConnection(String url) throws IOException
	{
		URL httpUrl = new URL(url);
		URLConnection rulC = httpUrl.openConnection();
		// Schemes other than HTTP give other URLConnection types and are rejected as malformed.
		if (rulC instanceof HttpURLConnection)
		{
			return (HttpURLConnection) rulC;
		}
		throw new MalformedURLException();
	}

	/**
	 * 将输入流保存为指定的文件
	 * 
	 * @param in
	 *            输入流
	 * @param saveFile
	 *            输出文件
	 * @return 总读取长度
	 * @throws IOException
	 */
	private static long saveAs(InputStream in, File saveFile) throws IOException
	{
		OutputStream out = null;
		try
		{
			// Creates any missing parent directories before opening the file.
			saveFile.getParentFile().mkdirs();
			out = new BufferedOutputStream(new FileOutputStream(saveFile));
			if (in != null)
			{
				// Example: a 25000-byte stream read in chunks of 10240, 10240 and 4520 returns
				// 25000.
				byte[] buffer = new byte[10240];
				int total = -1;
				long ret = 0;
				while ((total = in.read(buffer)) >= 0)
				{
					out.write(buffer, 0, total);
					ret += total;
				}
				return ret;
			}
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Reached when in is null; the file has still been created, empty.
		return 0;
	}

	public static boolean download(String url, final File saveFilePath)
	{
		HttpResult http = null;
		try
		{
			// Sends a POST with an empty body; the response is read only when the status is 200.
			http = post(url);
			if (http == null)
			{
				return false;
			}
			try
			{
				int code = http.getStatus();
				if (code != HttpResult.STATUS_SUCESS)
				{
					return false;
				}
				InputStream in = null;
				try
				{
					in = new BufferedInputStream(http.getStream());
					// The byte count is ignored; any exception lands in the catch below and yields
					// false.
					saveAs(in, saveFilePath);
				}
				finally
				{
					if (in != null)
					{
						in.close();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		finally
		{
			if (http != null)
			{
				http.close();
			}
		}
		// Reached only after saveAs has returned normally.
		return true;
	}

	public static HttpResult post(String url)
	{
		return innerpost(url, null, null);
	}

	public static HttpResult post(String url, String postData)
	{
		return post(url, postData, null, null);
	}

	public static HttpResult post(String url, HashMap<String, String> postData)
	{
		return post(url, postData, (HashMap<String, String>) null);
	}

	public static HttpResult post2(String url, HashMap<String, String> httpHeaders)
	{
		return innerpost(url, null, httpHeaders);
	}

	public static String post3(String url, HashMap<String, String> httpHeaders)
	{
		String resp = null;
		HttpResult httpr = innerpost(url, null, httpHeaders);
		try
		{
			if (httpr != null)
			{
				if (httpr.getStatus() == HttpResult.STATUS_SUCESS)
				{
					// The body is returned only for status 200; any other status, or any
					// exception, gives null.
					resp = httpr.getResultAsString();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (httpr != null)
			{
				httpr.close();
			}
		}

		return resp;
	}

	public static HttpResult post(String url, byte[] postData)
	{
		return innerpost(url, postData, null);
	}

	public static HttpResult post(String url, HashMap<String, String> postData, HashMap<String, String> httpHeaders)
	{
		return post(url, postData, httpHeaders, null);
	}

	public static HttpResult post(String url, HashMap<String, String> postData, HashMap<String, String> httpHeaders,
			String charSet)
	{
		byte[] pd = null;
		if (postData != null && postData.size() > 0)
		{
			// Pairs are joined as key=value with "&" between them, in HashMap iteration order, so
			// {a=1,b=2} may give "a=1&b=2"; keys and values are appended as given.
			Iterator<Entry<String, String>> it = postData.entrySet().iterator();
			StringBuffer content = new StringBuffer();
			int t = 0;
			while (it.hasNext())
			{
				Entry<String, String> entry = it.next();
				if (t > 0)
				{
					content.append("&");
				}
				content.append(entry.getKey());
				content.append("=");
				content.append(entry.getValue());
				t++;
			}
			String toUseCharset = charSet;
			try
			{
				if (toUseCharset == null)
				{
					toUseCharset = HttpUtils.charSet;
				}
				// If the charset is unknown, pd stays null and the request is sent with an empty
				// body.
				pd = content.toString().getBytes(toUseCharset);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		// charSet is passed on, possibly null, so innerpost applies the same UTF-8 default to the
		// Content-Type header.
		return innerpost(url, pd, httpHeaders, charSet);
	}

	public static HttpResult post(String url, String postData, HashMap<String, String> httpHeaders, String charSet)
	{
		byte[] pd = null;
		if (postData != null && postData.length() > 0)
		{
			String toUseCharset = charSet;
			try
			{
				if (toUseCharset == null)
				{
					toUseCharset = HttpUtils.charSet;
				}
				pd = postData.getBytes(toUseCharset);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return innerpost(url, pd, httpHeaders, charSet);
	}

	public static HttpResult post(String url, byte[] postData, HashMap<String, String> httpHeaders)
	{
		return innerpost(url, postData, httpHeaders);
	}

	private static boolean connection(HttpURLConnection con)
	{
		int newpost = 0;
		boolean connet = false;
		// Each failed connect sleeps one second and then counts. Two failures followed by a
		// success mean three attempts and about two seconds of waiting; 60 failures give false
		// after about a minute.
		while (newpost < connectionCount)
		{
			try
			{
				/* 连接 */
				con.connect();
				connet = true;
				break;
			}
			catch (Exception e)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			newpost++;
		}
		return connet;
	}

	private static HttpResult innerpost(String url, byte[] postData, HashMap<String, String> httpHeaders)
	{
		return innerpost(url, postData, httpHeaders, null);
	}

	public static String send(String url)
	{
		return send(METHOD_GET, url, null);
	}

	public static String send(String method, String url, HashMap<String, String> httpHeaders)
	{
		HttpResult result = null;
		HttpURLConnection con = null;
		boolean isfinally = false;
		OutputStream out = null;
		try
		{
			String resp = null;
			con = getHttpURLConnection(url);
			// Redirects are not followed, so the body of a 3xx response is returned as it is.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod(method);
			// Only the caller's headers are set here; none of innerpost's default headers are
			// added.
			if (httpHeaders != null && httpHeaders.size() > 0)
			{
				Set<Entry<String, String>> es = httpHeaders.entrySet();
				for (Entry<String, String> en : es)
				{
					con.setRequestProperty(en.getKey(), en.getValue());
				}
			}

			/* 设置可输入 */
			con.setDoInput(true);
			/* 设置可输出 */
			con.setDoOutput(true);

			boolean connet = connection(con);
			if (!connet)
			{
				Logger.getAnonymousLogger().log(Level.INFO, "连接失败,地址:[".concat(con.getURL().toString()).concat("]"));
				con.disconnect();
				return null;
			}
			result = new HttpResult(con);
			// The response is decoded as UTF-8 whatever Content-Type the server sends.
			result.setCharSet(charSet);
			isfinally = true;
			try
			{
				// This is null when the body cannot be read, for example on an error status.
				resp = result.getResultAsString();
				return resp;
			}
			finally
			{
				// The connection is released before returning, so the caller gets a plain string
				// and nothing to close.
				result.close();
			}
		}
		catch (IOException e)
		{
			Logger.getAnonymousLogger().log(Level.INFO, null, e);
			if (con != null)
			{
				con.disconnect();
			}
		}
		finally
		{
			if (isfinally)
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						Logger.getAnonymousLogger().log(Level.INFO, null, e);
					}
				}
			}
		}
		return null;
	}

	private static HttpResult innerpost(String url, byte[] postData, HashMap<String, String> httpHeaders, String charSet)
	{
		HttpURLConnection con = null;
		boolean isfinally = false;
		HttpResult result = null;
		OutputStream out = null;
		String toUseCharset = charSet;
		if (toUseCharset == null)
		{
			toUseCharset = HttpUtils.charSet;
		}
		try
		{
			con = getHttpURLConnection(url);
			/* 设置通用HTTP头 */
			con.setRequestProperty("Content-Type", contentType_application_x_www_form_urlencoded + toUseCharset);
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod(HttpUtils.METHOD_POST);
			con.setRequestProperty("Accept-Language", language);// 只接受中文
			con.setRequestProperty("User-Agent", USER_AGENT_VALUE);
			con.setRequestProperty("Accept", accept);
			if (httpHeaders != null && httpHeaders.size() > 0)
			{
				Set<Entry<String, String>> es = httpHeaders.entrySet();
				for (Entry<String, String> en : es)
				{
					con.setRequestProperty(en.getKey(), en.getValue());
				}
			}
			/* 设置可输入 */
			con.setDoInput(true);
			/* 设置可输出 */
			con.setDoOutput(true);
			// Connecting is retried before the output stream is requested.
			boolean connet = connection(con);
			if (!connet)
			{
				Logger.getAnonymousLogger().log(Level.INFO, "连接失败,地址:[".concat(con.getURL().toString()).concat("]"));
				con.disconnect();
				return null;
			}
			// The body is written after connecting, and closing the stream finishes sending it. An
			// empty postData still opens and closes the stream, sending a POST with no content.
			out = new BufferedOutputStream(con.getOutputStream());
			if (postData != null && postData.length > 0)
			{
				out.write(postData, 0, postData.length);
			}

			out.flush();
			out.close();

			// The connection stays open so the caller can read the status and body; the caller
			// must close the returned HttpResult.
			result = new HttpResult(con);

			result.setCharSet(toUseCharset);
			return result;
		}
		catch (IOException e)
		{
			// On an IOException the connection is dropped and null is returned, so null from this
			// method means connecting, setup or writing failed.
			Logger.getAnonymousLogger().log(Level.INFO, null, e);
			if (result != null)
			{
				result.close();
			}
			if (con != null)
			{
				con.disconnect();
			}
		}
		finally
		{
			if (!isfinally)
			{
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
						Logger.getAnonymousLogger().log(Level.INFO, null, e);
					}
				}
			}
		}
		return null;
	}

}
