/*
 * Provides one lazily built, shared Apache HttpClient and static helpers that send form posts,
 * fetch a URL into memory or into a resumable file, and upload a bitmap or file as a request body.
 * Every helper gets the client through getHttpClient, so they all share its connection pool, its
 * gzip interceptors and its parameter object. Timeouts that post and download write into that
 * parameter object stay in force for whatever request runs next. Download and upload progress goes
 * out through a ProcessHandler via onStart, onProcess, onComplete and onError, and the file
 * download polls getCancle between reads. Failures mostly become a null or false result, but the
 * upload helpers throw RuntimeException.
 */
package com.quarador.LEAP.Base.Util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HttpClient工具类,配置了HttpClient参数,并且提供了gzip页面压缩
 */
public class CustomerHttpClient {
    /**
     * 字符集的统一编码
     */
    private static final String CHARSET = HTTP.UTF_8;

    /**
     * The shared instance; it stays null until getHttpClient builds it or setHttpClient supplies
     * one.
     */
    private static DefaultHttpClient customerHttpClient = null;
    /**
     * Milliseconds to wait for a free connection from the pool manager; it is applied only when
     * getHttpClient builds the client.
     */
    private static int timeout = 10000;
    /**
     * Connect timeout in milliseconds that the short post overloads pass on, so post(url) restores
     * 20000 after a download has set it to 10000.
     */
    private static int connectionTimeout = 20000;
    /**
     * Socket read timeout in milliseconds that the short post overloads pass on; it is twice the
     * connect timeout.
     */
    private static int soTimeout = 40000;
    private static final String TAG = "CustomerHttpClient";


    /**
     * The private constructor leaves the class usable only through its static members.
     */
    private CustomerHttpClient() {
    }
    /**
     * Replaces the shared instance without synchronization. If this runs before getHttpClient, the
     * null check there is skipped, so the supplied client gets none of the parameters or gzip
     * interceptors set up below.
     */
    public static void setHttpClient(DefaultHttpClient httpClient) {
         customerHttpClient = httpClient;
    }
    /**
     * 得到DefaultHttpClient实例
     * 
     * @return
     */
    public static synchronized HttpClient getHttpClient() {

        // The client is built once. The method is synchronized so concurrent first callers cannot
        // create two clients.
        if (null == customerHttpClient) {
            // Create and initialize HTTP parameters
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams
                    .setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, CHARSET);
            // With expect-continue on, requests that carry a body, such as the uploads and form
            // posts, first send an Expect header and wait for the server's interim reply before
            // sending the body.
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpProtocolParams
                    .setUserAgent(
                            params,
                            "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
            // 设置请求超时时间
            ConnManagerParams.setTimeout(params, timeout);
            // Connecting may take up to 20000 ms, and the read timeout below allows 40000 ms of
            // silence between packets.
            HttpConnectionParams.setConnectionTimeout(params,
                    connectionTimeout);
            HttpConnectionParams.setSoTimeout(params, soTimeout);

            SchemeRegistry schReg = new SchemeRegistry();
            // Only the http scheme on port 80 is registered with this client's connection manager.
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));

            // The thread-safe manager lets the one shared client serve requests from several
            // threads at once.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);

            customerHttpClient = new DefaultHttpClient(conMgr, params);

            // 自动进行gzip页面压缩
            customerHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(HttpRequest request, HttpContext context)
                        throws HttpException, IOException {
                    // An Accept-Encoding header that a caller already set is left untouched;
                    // otherwise the request asks for gzip.
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                }
            });

            customerHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {
                public void process(HttpResponse response,
                        HttpContext context) throws HttpException,
                        IOException {
                    HttpEntity entity = response.getEntity();
                    // A reply without a body (204, say) has no entity to decode.
                    Header ceheader = entity == null ? null : entity.getContentEncoding();
                    if (ceheader != null) {
                        // Content-Encoding may list several codecs. The entity is wrapped in
                        // GzipDecompressingEntity as soon as any codec named gzip, in any letter
                        // case, is found, and the return makes sure it is wrapped only once.
                        HeaderElement[] codecs = ceheader.getElements();
                        for (int i = 0; i < codecs.length; i++) {
                            if (codecs[i].getName().equalsIgnoreCase(
                                    "gzip")) {
                                response.setEntity(new GzipDecompressingEntity(
                                        response.getEntity()));
                                return;
                            }
                        }
                    }
                }
            });
        }
        return customerHttpClient;
    }

    public static String post(String url) {
        // A null parameter list means the post is sent with no body entity.
        return post(connectionTimeout,soTimeout,url,null);
    }

    public static String post(String url, List<NameValuePair> params) {
        return post(connectionTimeout,soTimeout,url,params);
    }

   public static byte[] download(String url) {
       
       // Stays null on an empty url, a status other than 200, a missing entity or any exception,
       // since the catch skips the assignment below.
       byte[] result = null;
  
        InputStream netStream = null;
        HttpClient client = null;
        HttpResponse response = null;
        ByteArrayOutputStream outStream = null;
        try {
            if(null != url && !"".equals(url)) {
                client = CustomerHttpClient.getHttpClient();
                if(null != client) {
                    // These 10000 ms values go into the shared client's parameters and remain for
                    // later requests until another helper overwrites them.
                    client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                    client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                    
                    HttpGet get = new HttpGet(URI.create(url));
                    if(null != get) {
                        // Asks the server to close the connection after this reply.
                        get.addHeader("Connection", "close");
                        response = client.execute(get);
                        if(null != response) {
                            StatusLine status = response.getStatusLine();
                            // Only a status of exactly 200 is read; any other reply is aborted.
                            if(null != status && 200 == status.getStatusCode()) {
                                outStream = new ByteArrayOutputStream();
                                if(null != outStream) {

                                    HttpEntity entity = response.getEntity();
                                    if(null != entity) {
                                            netStream = entity.getContent();
                                            if(null != netStream) {
                                                int len = 0;
                                                // The 10 KB buffer is copied into memory chunk by
                                                // chunk until read returns -1.
                                                byte[] bb = new byte[1024 * 10];
                                                while(true) {
                                                    len = netStream.read(bb);
                                                    if(len == -1) {
                                                        break;
                                                    }
                                                    outStream.write(bb, 0, len);
                                                }
                                            }
                                    }
                                }
                            } else {
                                // Abort so a failed reply does not keep its connection.
                                get.abort();
                            }
                        }
                    }
                }
            }
            // Reached only when the read loop finished without an exception, so a partly read body
            // is never returned.
            if(null != outStream) {
                result = outStream.toByteArray();
            }
        }catch(Exception ex) {
        }finally {
            try {
                if(null != netStream) {
                    netStream.close();
                }
                if(null != outStream) {
                    outStream.close();
                }
            }catch(Exception ex) {
            }
        }
        // Callers get null for any failure; exceptions are swallowed above.
        return result;
    }
   
   /**
    * Downloads url into file, resuming when the file already holds more than 2 KB. It returns true
    * only when the bytes written plus the resume offset reach the expected length. The handler may
    * be null.
    */
   public static boolean download(String url,File file,final ProcessHandler handler) {
       boolean bOK = false;
  
        InputStream netStream = null;
        HttpClient client = null;
        HttpResponse response = null;
        OutputStream outStream = null;
        try {
            if(null != url && !"".equals(url)) {
                if(null != file) {
                    client = CustomerHttpClient.getHttpClient();
                    if(null != client) {
                        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                    
                        long iStartPos = 0;
                        long total = 0;
                        HttpGet get = new HttpGet(URI.create(url));
                        // 已有部分文件时从末尾前1KB处续传
                        if(file.length()>2*1024){
                            // Example: a 5000-byte file gives iStartPos 3976 and the header
                            // "bytes=3976-", so the last 1024 kept bytes are fetched again and
                            // overwritten. A file of 2048 bytes or less sends no range and is
                            // fetched whole.
                            iStartPos = file.length()-1*1024;
                            get.addHeader("RANGE", "bytes="+(iStartPos)+"-");                    	
                        }                       
                        
                        get.addHeader("Connection","close");
                        response = client.execute(get);
                        if (null != response) {
                            // If the request is already aborted when execute returns, this reports
                            // cancellation and returns false without touching the file.
                            if(get.isAborted()){
                            	if(null != handler){
                            		handler.onError("下载已取消", null);
                            	}
                            	return bOK;
                            }
                            int status = response.getStatusLine().getStatusCode();
                            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_PARTIAL_CONTENT) {
                            	if(status == HttpStatus.SC_OK){
                            		// A 200 reply means the server ignored the range and sent the
                            		// whole file, so writing restarts at offset 0.
                            		iStartPos = 0;
                            	}else if(status == HttpStatus.SC_PARTIAL_CONTENT){
		                            Header Content_Range = response.getFirstHeader("Content-Range");
		                            if(null != Content_Range){
		                                String rang = Content_Range.getValue();
		                                //bytes 60600-155478/155479
		                                if(StringUtils.isNotEmpty(rang)){
		                                   // Traced with the sample header above: substring(6)
		                                   // drops "bytes " and leaves "60600-155478/155479", and
		                                   // splitting on "-" yields 60600. The server's offset
		                                   // replaces the requested one; without a Content-Range
		                                   // header the requested offset is kept.
		                                   rang = rang.substring(6);
		                                   if(-1<rang.indexOf("-")){
		                                       iStartPos = Long.parseLong(rang.split("-")[0]);
		                                   }else{
		                                       // A remainder with no dash is parsed whole. A
		                                       // non-numeric value throws NumberFormatException,
		                                       // which the outer catch reports through onError.
		                                       iStartPos = Long.parseLong(rang);
		                                   }
		                                }
		                            }
                            	}
                                
								HttpEntity entity = response.getEntity();
								if (null != entity) {
									// 获取长度
									long max = entity.getContentLength();
									// A resumed reply carries the rest only: the whole file is that and what is kept.
									if(iStartPos > 0 && max >= 0) {
										// Example: an offset of 60600 and a body length of 94879
										// give max 155479, the full size stated in the sample
										// Content-Range.
										max += iStartPos;
									}
									if(null != handler) {
										// max is the whole file's length and may be -1 when
										// the server does not send one.
										handler.onStart(max);
									}
									// Opened read-write, which creates the file if it does not
									// exist yet.
									RandomAccessFile raf = new RandomAccessFile(file, "rw");
					                // Cut the file at the resume offset (0 for a whole reply) before
					                // seeking, so stale bytes past it are dropped and the new data
					                // continues from there.
					                raf.setLength(iStartPos);
					                if(iStartPos>0){
					                    raf.seek(iStartPos);
					                }
									// The FileOutputStream shares the RandomAccessFile's
									// descriptor, so its writes land at the position set by seek.
									// The overridden close also closes raf, so the finally block
									// releases both with one call.
									outStream = new FileOutputStream(raf.getFD()){
										@Override
										public void close() throws IOException {
											super.close();
											raf.close();
										}
									};
									
									if (null != outStream) {
										netStream = entity.getContent();
										if (null != netStream) {
											int len = 0;
											byte[] bb = new byte[1024 * 10];
											while (true) {
												len = netStream.read(bb);
												if (len == -1) {
													break;
												}
												
												// Cancellation is checked before each non-empty
												// chunk is written, so the chunk that triggers it is
												// never written. Returning here still runs the
												// finally block, which closes both streams.
												if(len > 0) {
													if (null != handler && handler.getCancle()) {
														handler.onError("用户取消下载", null);
														get.abort();
														return false;
													}
												}
												outStream.write(bb, 0, len);
												total += len;
												if (len > 0) {
													if (null != handler) {
														// Example: max 200000 and 50000 bytes in the file,
														// offset included, give 50000 / 2000.0 = 25. When
														// max is -1 the divisor is -0.01, so the percentage
														// comes out negative. iN is the absolute byte
														// position in the file.
														long process = (long) ((total+iStartPos) / (max / 100.0f));
														long iN = total+iStartPos;
														handler.onProcess(process,iN);
													}
												}
											}
											
											//一旦调用abort就会走到这里
											if (get.isAborted()) {
												if(null != handler){
													handler.onError("下载已取消", null);
												}
											}else if(total+iStartPos >= max){
												if (null != handler) {	
													handler.onComplete();
												}
												bOK = true;
											}else{
												if(null != handler){
													handler.onError("下载已取消", null);
												}
											}
										}
									}
								}
							} else {
								// Any status other than 200 or 206 aborts the request so its
								// connection is released, then reports failure; bOK stays false.
								get.abort();
								if (null != handler) {
									handler.onError("请求失败", null);
								}
							}
                        }
                       
                    }
                }
            }
            
        }catch(Exception ex) {
            // Any exception, including a read error or a parse error, ends the download with
            // false, and the exception is passed to the handler.
            bOK = false;
            if(null != handler) {
                handler.onError("错误", ex);
            }
        }finally {
            try {
                if(null != netStream) {
                    netStream.close();
                }
                if(null != outStream) {
                    outStream.close();
                }
            }catch(Exception ex) {
            }
        }
        return bOK;
    }
    
    /**
     * Posts the bitmap as an UploadBitmapEntity with no progress handler and returns the response
     * body as UTF-8 text on status 200.
     */
    public static String upload(String url,Bitmap bitmap,String bitmapName) { 
        String result = null;
        try {
            HttpPost httppost = new HttpPost(url);
            
            UploadBitmapEntity multiPartEntity = new UploadBitmapEntity(bitmap, httppost,bitmapName,null);
            httppost.setEntity(multiPartEntity);

            HttpClient httpClient = CustomerHttpClient.getHttpClient();
            
            HttpResponse response = httpClient.execute(httppost);

            // A status other than 200 aborts and throws RuntimeException. Only IOException types
            // are caught below, so this reaches the caller.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httppost.abort();
                throw new RuntimeException("请求失败");
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(entity, CHARSET);
            }
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException and ClientProtocolException are both IOException
            // subclasses, so they must come before the IOException catch. These two are only
            // logged, and the method returns null.
            Log.w(TAG, e.getMessage());
        } catch (ClientProtocolException e) {
            Log.w(TAG, e.getMessage());
        } catch (IOException e) {
            // Other IO errors, such as connect or read timeouts, are rethrown unchecked with the
            // original as cause.
            throw new RuntimeException("连接失败", e);
        }
        return result;
    }
    
    /**
     * Works like the upload above, but passes the handler to UploadBitmapEntity, which decides how
     * it is used.
     */
    public static String upload(String url,Bitmap bitmap,String bitmapName,ProcessHandler handler) { 
        
        String result = null;
        try {
            HttpPost httppost = new HttpPost(url);
            
            UploadBitmapEntity multiPartEntity = new UploadBitmapEntity(bitmap, httppost,bitmapName,handler);
            httppost.setEntity(multiPartEntity);

            HttpClient httpClient = CustomerHttpClient.getHttpClient();
            
            HttpResponse response = httpClient.execute(httppost);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httppost.abort();
                throw new RuntimeException("请求失败");
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(entity, CHARSET);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, e.getMessage());
        } catch (ClientProtocolException e) {
            Log.w(TAG, e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException("连接失败", e);
        }
        return result; 
       

    }
    
    /**
     * Sends the file through UploadFileEntity with the given handler, with the same status check
     * and exception handling as the bitmap uploads.
     */
    public static String upload(String url,File file,final ProcessHandler handler) { 
        String result = null;
        try {
            HttpPost httppost = new HttpPost(url);
            
            UploadFileEntity multiPartEntity = new UploadFileEntity(file, httppost,handler);
            httppost.setEntity(multiPartEntity);

            HttpClient httpClient = CustomerHttpClient.getHttpClient();
            
            HttpResponse response = httpClient.execute(httppost);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                httppost.abort();
                throw new RuntimeException("请求失败");
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                result = EntityUtils.toString(entity, CHARSET);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, e.getMessage());
        } catch (ClientProtocolException e) {
            Log.w(TAG, e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException("连接失败", e);
        }
        return result; 
    }

    /**
     * Sends a url-encoded form post after writing the given timeouts into the shared parameters.
     * It returns the body as a UTF-8 string on status 200. It returns null for an empty url,
     * another status, a missing body or any exception, which is only logged.
     */
    public static String post(int connTimeout,int soTimeout,String url, List<NameValuePair> buildServiceParameter) {
        try {
            if (null != url && !"".equals(url)) {
                HttpClient client = CustomerHttpClient.getHttpClient();
                if (null != client) {
                    HttpParams params = client.getParams();
                    if (null != params) {
                        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
                        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
                    }
                    HttpPost httppost = new HttpPost(url);
                    if (null != httppost) {
                        if (null != buildServiceParameter) {
                            // The pairs are copied into a new list before encoding, so the
                            // caller's list is only read. They are encoded as UTF-8, so a pair
                            // name with value a b becomes "name=a+b" in the body.
                            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                            if (null != formparams) {
                                for (int i = 0; i < buildServiceParameter.size(); i++) {
                                    formparams.add(buildServiceParameter.get(i));
                                }
                                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, CHARSET);
                                if (null != entity) {
                                    httppost.setEntity(entity);
                                }
                            }
                        }
                        HttpResponse response = client.execute(httppost);
                        if (null != response) {
                            if (200 == response.getStatusLine().getStatusCode()) {
                                HttpEntity resEntity = response.getEntity();
                                if (null != resEntity) {
                                    return EntityUtils.toString(resEntity, CHARSET);
                                }
                            } else {
                                if (null != httppost) {
                                    // Aborting releases the connection, because the body of the
                                    // failed reply is never read.
                                    httppost.abort();
                                    Log.e("netcore", "请求失败");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("netcore",ex.getMessage());
        }
        return null;
    }


}
