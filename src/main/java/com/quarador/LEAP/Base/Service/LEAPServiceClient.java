/*
 * Makes RPC-style service calls to one server URL over HTTP. Each call first gets a session id by
 * posting type=997 to the URL and caches it. It then posts form fields to url?sid=... naming the
 * server and method and carrying the arguments as an escaped, URL-encoded JSON string array. The
 * JSON reply is deserialized, and a JSONRPCResult is turned into a string, number, boolean or
 * object according to its data type code, while every failure on that path yields null instead of
 * an exception. HTTP client setup, downloads and uploads go through static CustomerHttpClient
 * methods, so that client state is held outside this instance.
 */
package com.quarador.LEAP.Base.Service;

import android.graphics.Bitmap;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Net.Escape;
import com.quarador.LEAP.Base.RPC.JSONRPCResult;
import com.quarador.LEAP.Base.Util.CustomerHttpClient;
import com.quarador.LEAP.Base.Util.HttpUtils;
import com.quarador.LEAP.Base.Util.ProcessHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * @ 本类描述:LEAP服务调用，使用本类可调用任何授权相关的LEAP服务
 *
 */
public class LEAPServiceClient
{
    private static final String USER_AGENT_VALUE = "Mozilla/4.0 (compatible; MSIE 6.0; Windows XP)";
    private static final String emptyString = "";
    
    /**
     * Only keepAlive and close read this cookie, and both do nothing while it is null.
     */
    private String cookie = null;
    private boolean keepCookie = true;
    private String url = null;
    private boolean useGzip = true;
    private  boolean compressData = true; 
    /**
     * Decides the returnJSON form value ("true" or "false") that buildServiceParameter adds to
     * every call.
     */
    private boolean returnJSONObject = true;
  
    /**
     * Header map kept by addHeader, removeHeader and clearHeaders; keepAlive and close build their
     * own separate map instead.
     */
    private HashMap<String, String> httpHeaders = new HashMap<String, String>();
    
    /**
     * @effects 构造函数
     */
    public LEAPServiceClient(String url)
    {
        this.url = url;
    }
    
    /**
     * @effects 构造函数
     */
    public LEAPServiceClient(String url, boolean keepCookie)
    {
    	this.keepCookie = keepCookie;
        this.url = url;
    }
    
    /**
     * @effects 设置Http客户端
     */
    public void setHttpClient(DefaultHttpClient client)
    {
        // Stored through a static call on CustomerHttpClient, so the client is not tied to this
        // instance and serves every post, download and upload made through that class.
        CustomerHttpClient.setHttpClient(client);
    }
    
    /**
     * @effects 获取Http客户端
     */
    public HttpClient getHttpClient()
    {
        return CustomerHttpClient.getHttpClient();
    }

    /**
     * Server name used by the call overloads that take no serverName.
     */
    private String _serviceName = "leap";
    /**
     * @effects 设置服务名称，默认的是leap，不可随意变动，仅限用在leap服务别名被修改的情况下
     */
    public void setServiceName(String name)
    {
    	_serviceName = name;
    }
    
    /**
     * @effects 添加http头
     */
    public void addHeader(String name, String value)
    {
        this.httpHeaders.put(name, value);
    }
    
    /**
     * @effects 删除http头
     */
    public void removeHeader(String name)
    {
        this.httpHeaders.remove(name);
    }
    
    /**
     * @effects 清空http头
     */
    public void clearHeaders()
    {
        this.httpHeaders.clear();
    }
    
    /**
     * @effects 创建服务调用时的参数
     */
    private List<NameValuePair> buildServiceParameter(String serverName, String serviceName, Object... parameters)
    {
        List<NameValuePair> ret = new ArrayList<NameValuePair>();    
        // The same serverName goes under both "service" and "callService".
        ret.add(new BasicNameValuePair("service", serverName));        
        ret.add(new BasicNameValuePair("callService", serverName));
        
        if(returnJSONObject)
        {
        	ret.add(new BasicNameValuePair("returnJSON", "true"));        	
        }
        else
        {
        	ret.add(new BasicNameValuePair("returnJSON", "false"));        			
        }

        // Method names are trimmed, so " getUser " is sent as "getUser".
        ret.add(new BasicNameValuePair("method", serviceName.trim()));
        
        // With no arguments the requestData field is omitted entirely.
        if (parameters != null && parameters.length > 0)
        {
            String[] pars =new String[parameters.length];
            for(int i=0;i<parameters.length;i++)
            {
                // Null arguments stay null in pars; strings, numbers and booleans become their
                // text, and any other object becomes its JSON form, e.g. ("a", 5, obj) gives ["a",
                // "5", json of obj].
                Object value =parameters[i];
                if(value!=null)
                {
                    if(value instanceof String)
                        pars[i] =value.toString();
                    else if(value instanceof Integer)
                        pars[i] =String.valueOf(value);
                    else if(value instanceof Long)
                        pars[i] =String.valueOf(value);
                    else if(value instanceof Number)
                        pars[i] =String.valueOf(value);
                    else if(value instanceof Boolean)
                        pars[i] =String.valueOf(value);
                    else if(value instanceof BigDecimal)
                    	pars[i] =String.valueOf(value);
                    else
                    	pars[i] =JSONSerializer.getInstance().Serialize(value);
                }
            }
            
            // The whole array is serialized again, so the server receives every argument as a
            // string inside one JSON array.
            String rd =JSONSerializer.getInstance().Serialize(pars);
            
            try
            {
            	// Two encoding layers are applied, Escape.escape and then UTF-8 percent encoding,
            	// and the server must undo both in that order.
            	rd =URLEncoder.encode(Escape.escape(rd),"UTF-8");
				ret.add(new BasicNameValuePair("requestData", rd));
			} 
            catch (UnsupportedEncodingException e)
            {
				// If encoding failed, requestData would be left out and the call would go ahead
				// without arguments; UTF-8 is a charset every Java platform must support.
				e.printStackTrace();
			}
        }
        if(ret.size()<=0)
            return null;

        return ret;
    }
    
    /**
     * Session id cached after the first non-null fetch; a null reply is not cached, so the next
     * call tries again.
     */
    private String sid =null;
    /**
     * @effects 获取SID
     */
    public String getsid()
    {
        if(this.sid !=null)
            return this.sid;
        
        // The reply body of a type=997 post is taken as the session id.
        this.sid=  CustomerHttpClient.post(this.url + "?type=997");
        
        return this.sid;
    }
    
    /**
     * @effects 设置SID，一般情况下不需要自行设置SID，因为框架会自动管理SID
     */
    public void setsid(String id)
    {
        // Passing null makes the next getsid fetch a fresh id.
        this.sid= id;
    }
    
    /**
     * @effects 获取当前服务器时间
     */
    public Date getServiceTime()
    {
        // The type=998 reply is read as milliseconds since the epoch; a non-numeric body makes
        // Long.parseLong throw out of this method, since nothing here catches it.
        String ret = CustomerHttpClient.post(this.url + "?type=998");
        
        Date date=null;
        
        if (ret != null)
        {
            date = new Date();
            date.setTime(Long.parseLong(ret));
        }
        
        return date;
    }

    /**
     * @effects 下载文件，在调用本函数之前可以调用 setHttpClient(defaultHttpClient)以设置自定义的 DefaultHttpClient,
     *          如果未设置，那么系统将使用默认的 DefaultHttpClient
     * @param url:要下载的地址 返回：下载成功将返回对应文件的byte数组，失败将返回null
     */
    public byte[] download(String url)
    {
        return CustomerHttpClient.download(url);
    }
    
    /**
     * @effects 下载文件，在调用本函数之前可以调用 setHttpClient(defaultHttpClient)以设置自定义的 DefaultHttpClient,
     *          如果未设置，那么系统将使用默认的 DefaultHttpClient
     * @param url
     *            :要下载的地址
     * @param file
     *            :下载到本地的地址指定
     * @param handler
     *            :程序状态接口对象，用于提醒下载完成度
     * @return 是否下载成功
     */
    public boolean download(String url, File file, ProcessHandler handler)
    {
        return CustomerHttpClient.download(url, file, handler);
    }

    /**
     * @effects 调用服务
     */
    public String callService(int connTimeout, int soTimeout, String serverName, String serviceName, Object... parameters)
    {
        String id = getsid();
        // Without a session id nothing is posted and the call yields null.
        if (id == null)
            return null;
        // The session id travels as a query parameter, and the service fields go in the form body
        // under the caller's timeouts.
        return CustomerHttpClient.post(connTimeout, soTimeout, this.url + "?sid=" + id, buildServiceParameter(serverName, serviceName, parameters));
    }
    
    /**
     * Default timeouts for the call overloads that take none.
     */
    private int _connectionTimeout =20000;
    private int _soTimeout =40000;
    /**
     * @effects 默认调用leap服务
     */
    public Object call(String service, Class<?> classType, Object... parameters)
    {
    	// All four call overloads funnel into callServiceWithJSONResult and differ only in which
    	// timeouts and server name they supply.
    	return callServiceWithJSONResult(_connectionTimeout, _soTimeout, _serviceName, service, classType, parameters);
    }
    
    /**
     * @effects 默认调用leap服务
     */
    public Object call(int connTimeout, int soTimeout, String service, Class<?> classType, Object... parameters)
    {
    	return callServiceWithJSONResult(connTimeout, soTimeout, _serviceName, service, classType, parameters);
    }
    
    /**
     * 调用leap服务以外的其他服务
     */
    public Object call(String serverName, String serviceName, Class<?> classType,Object... parameters)
    {
    	return callServiceWithJSONResult(_connectionTimeout, _soTimeout, serverName, serviceName, classType, parameters);
    }
    
    /**
     * 调用leap服务以外的其他服务
     */
    public Object call(int connTimeout, int soTimeout, String serverName, String serviceName, Class<?> classType,Object... parameters)
    {
    	return callServiceWithJSONResult(connTimeout, soTimeout, serverName, serviceName, classType, parameters);    	
    }
    
    /**
     * Any exception from the post or from deserializing the reply collapses to null.
     */
    private Object innerCallServiceWithJSONResult(int connTimeout, int soTimeout, String serverName, String serviceName, Object... parameters)
    {
        try
        {
        	String data =callService(connTimeout, soTimeout, serverName, serviceName, parameters);
        	if(data!=null)
        		return JSONSerializer.getInstance().DeSerialize(data);
        }
        catch (Exception ex)
        {
            return null;
        }
        
        return null;
    }

    /**
     * Returns null for an empty server or method name, a null reply, a reply that is not a
     * JSONRPCResult, an empty result string, or any exception.
     */
    public Object callServiceWithJSONResult(int connTimeout, int soTimeout, String serverName, String serviceName, Class<?> classType,Object... params)
    {
        try
        {
            if (serverName ==null || "".equals(serverName) || serviceName ==null || "".equals(serviceName))
                return null;
            
            Object ret = innerCallServiceWithJSONResult(connTimeout, soTimeout, serverName, serviceName,params);
            
            if(ret ==null)
                return null;
            
            if(ret instanceof JSONRPCResult)
            {
                JSONRPCResult result = (JSONRPCResult) ret;
                if (result ==null)
                    return null;
            
                String retString = result.getResult();
                
                if (retString ==null || retString.equals(""))
                    return null;

                // The data type code picks the return type: 12 gives the raw string, 4 an Integer,
                // 16 a Boolean, 6 a Float, 3 a BigDecimal and -5 a Long; with code 4, "42" gives
                // 42, while "4x" throws and the catch below turns it into null.
                if(result.getDataType()==12)
                    return retString;
                else if(result.getDataType()==4)
                    return Integer.parseInt(retString);
                else if(result.getDataType()==16)
                {
                    // Lowercasing uses the default locale, so "TRUE" gives true; any other text
                    // goes to Boolean.parseBoolean, which gives false for values such as "yes".
                    if(retString.toLowerCase(Locale.getDefault()).equals("true"))
                        return true;
                    else
                    	return Boolean.parseBoolean(retString);
                }
                else if(result.getDataType()==6)
                    return Float.valueOf(retString);
                else if(result.getDataType()==3)
                    return new BigDecimal(retString);
                else if(result.getDataType()==-5)
                    return Long.parseLong(retString);
                
                // Any other code deserializes the result string, into classType when one is given
                // and generically otherwise.
                if(classType!=null)
                    return JSONSerializer.getInstance().DeSerialize(retString,classType);
                else
                    return JSONSerializer.getInstance().DeSerialize(retString);
            }
            
            else 
                return null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    /**
     * @effects 上传文件,强制覆盖
     * @param surl :上传地址 file :要上传的文件 handler:进度接口对象，用于提醒上传的进度
     * @return 服务器返回的内容
     */
    public String uploadFileByOverWrite(String surl, File file, ProcessHandler handler)
    {
    	// The upload address is used exactly as given, unlike uploadFile and uploadBitmap, which
    	// build theirs from this.url.
    	return CustomerHttpClient.upload(surl, file, handler);
    }
    
    /**
     * @effects 上传文件
     * @param surl :上传地址 file :要上传的文件
     * @return 服务器返回的内容
     */
    public String uploadFileByOverWrite(String surl, File file)
    {
    	return CustomerHttpClient.upload(surl, file, null);
    }

    /**
     * @effects 上传Bitmap对象
     * @param map :要上传的Bitmap name :名称 parameter :附加的url参数 handler:进度接口对象，用于提醒上传的进度
     * @return 服务器返回的内容
     */
    public String uploadBitmap(Bitmap map, String name, String parameter, boolean keepCookie, ProcessHandler handler)
    {
        // Upload address is url?type=3 plus the raw extra query, e.g. base with "a=1" becomes
        // base?type=3&a=1, so the caller must encode parameter itself.
        String _url =this.url+"?type=3";
        
        if(parameter !=null && !"".equals(parameter))
            _url +="&"+parameter;
        
        // The handler is passed on for progress reporting.
        return CustomerHttpClient.upload(_url, map, name, handler);
    }

    /**
     * @effects 上传Bitmap对象
     * @param map :要上传的Bitmap name :名称 parameter :附加的url参数
     * @return 服务器返回的内容
     */
    public String uploadBitmap(Bitmap map, String name, String parameter, boolean keepCookie)
    {
        String _url =this.url+"?type=3";
        
        if(parameter !=null && !"".equals(parameter))
            _url +="&"+parameter;
        
        // Same address rules as above, but no progress handler is passed.
        return CustomerHttpClient.upload(_url, map, name);
    }

    /**
     * @effects 上传文件
     * @param file :要上传的文件 parameter :附加的url参数 handler:进度接口对象，用于提醒上传的进度
     * @return 服务器返回的内容
     */
    public String uploadFile(File file, String parameter, boolean keepCookie, ProcessHandler handler)
    {
    	String _url =this.url+"?type=3";
        
    	if(parameter !=null && !"".equals(parameter))
    		_url +="&"+parameter;
        
        // Same address rule as uploadBitmap, with the handler passed for progress.
        return CustomerHttpClient.upload(_url, file, handler);
    }

    /**
     * @effects 上传文件
     * @param file :要上传的文件 parameter :附加的url参数
     * @return 服务器返回的内容
     */
    public String uploadFile(File file, String parameter, boolean keepCookie)
    {
    	String _url =this.url+"?type=3";
        
    	if(parameter !=null && !"".equals(parameter))
    		_url +="&"+parameter;
        
        // A null handler is passed, so no progress is reported.
        return CustomerHttpClient.upload(_url, file, null);
    }

    public boolean isKeepCookie()
    {
        return keepCookie;
    }

    public void setKeepCookie(boolean keepCookie)
    {
        this.keepCookie = keepCookie;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        // Later calls use the new URL, but a cached sid fetched from the old URL is kept until
        // setsid replaces it.
        this.url = url;
    }

    /**
     * @effects 是否开启GZIP压缩，默认开启
     */
    public boolean isUseGzip()
    {
        return useGzip;
    }

    /**
     * @effects 设置是否开启GZIP压缩，默认开启
     */
    public void setUseGzip(boolean useGzip)
    {
        this.useGzip = useGzip;
    }

    /**
     * @effects 服务是否直接返回JSON数据流，默认返回
     */
	public boolean isReturnJSONObject()
	{
		return returnJSONObject;
	}

    /**
     * @effects 设置服务是否直接返回JSON数据流，默认返回
     */
	public void setReturnJSONObject(boolean returnJSONObject)
	{
		// Takes effect on the next buildServiceParameter call, through the returnJSON field.
		this.returnJSONObject = returnJSONObject;
	}

    /**
     * @effects 是否对客户端发送数据时将数据压缩，默认开启
     */
	public boolean isCompressData()
	{
		return compressData;
	}

    /**
     * @effects 设置是否对客户端发送数据时将数据压缩
     */
	public void setCompressData(boolean compressData)
	{
		this.compressData = compressData;
	}	
    
    /**
     * @effects 保持cookie
     */
    public void keepAlive()
    {
        // Posts type=997, the same request getsid uses, carrying only the Cookie header; the reply
        // is ignored and sid is not updated.
        if (this.keepCookie && this.cookie != null)
        {
            HashMap<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("Cookie", this.cookie);
            HttpUtils.post3(this.url + "?type=997", httpHeaders);
        }
    }
    
    /**
     * @effects 断开cookie
     */
    public void close()
    {
        if (this.keepCookie && this.cookie != null)
        {
            HashMap<String, String> httpHeaders = new HashMap<String, String>();
            httpHeaders.put("Cookie", this.cookie);
            // Posts type=999 with the Cookie header; the cached sid and cookie are left unchanged
            // afterwards.
            HttpUtils.post3(this.url + "?type=999", httpHeaders);
        }
    }
}
