/*
 * Implements the chat operations against two back ends. The ActionCallBackListener text send and
 * downloadFile each run their own HTTP GET on an AsyncTask and report on the UI thread. The text
 * send goes to a push server whose host and port come from an app string resource. Every other
 * operation fills an EntityBean with its request fields plus username and password, then hands it
 * to LoadDataManager.callService together with a service name and the URL stored by setUrl. For
 * that reason, setUrl must be called before any of those operations.
 */
package com.chat.core;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.chat.contants.MsgContants.MsgType;
import com.chat.utils.BitmapUtils;
import com.chat.utils.CommonUtils;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.loaddata.LoadDataManager;
import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;
import com.quarador.bjjt.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppActionImpI implements AppAction {

	/**
	 * Base URL for the LoadDataManager calls; it stays null until setUrl is called.
	 */
	private String httpUrl;
	
	public void setUrl(String url){
		this.httpUrl = url;
	}
	
	/**
	 * Serializes the fields as one JSON object, which getSendTextUrl URL-encodes into the push
	 * request's query. The origin argument is sent as messageorigin.
	 */
	@Override
	public void sendTextMsg(final String caseno, final String account, final int origin, final String content,
			final String userName, final String pwd, final ActionCallBackListener<String> listener) {
		
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("appcaseno", caseno);
		maps.put("account", account);
		maps.put("messageorigin", String.valueOf(origin));
		maps.put("messagecontent", content);
		maps.put("messagedate", CommonUtils.getTimeStr());
		maps.put("username", userName);
		maps.put("password", pwd);
		String sendStr = new JSONObject(maps).toString();
		final String url = getSendTextUrl(caseno, sendStr);
	            
		new AsyncTask<Void, Void, String>(){

			// Runs the GET on a worker thread and returns the body only for status 200; any other
			// status or an exception yields null.
			protected String doInBackground(Void... params) {
				try{
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					if(response.getStatusLine().getStatusCode()==200){
						String resultStr = EntityUtils.toString(response.getEntity());
						Log.i("pushText", resultStr);
						return resultStr;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
			
			// Runs on the UI thread. A null or empty body reports a fixed failure text, a body
			// containing ok anywhere reports success, and any other body is passed to onFailure as
			// the message.
			protected void onPostExecute(String result) {
				if(listener!=null){
					if(TextUtils.isEmpty(result)){
						listener.onFailure("发送失败");
					}else{
						if(result.indexOf("ok")>-1){
							listener.onSuccess(result);
						}else{
							listener.onFailure(result);
						}
					}
				}
			}
			
		}.execute();
	}
	
	@Override
	public void sendTextMsg(String caseno, String account, int origin,
			String content, String userName, String pwd,
			OnRequestCallListener loadDataListener) {
		
		EntityBean maps = new EntityBean();
		maps.put("appcaseno", caseno);
		maps.put("account", account);
		maps.put("messageorigin", String.valueOf(origin));
		maps.put("messagecontent", content);
		maps.put("messagedate", CommonUtils.getTimeStr());
		maps.put("username", userName);
		maps.put("password", pwd);
		
		LoadDataManager.getInstance().callService(null, httpUrl, "zdsubmittextmessage", maps, loadDataListener);
	}

	@Override
	public void uploadFile(String filePath,int fileType, String userName,
			String pwd, OnRequestCallListener loadDataListener) {
		EntityBean bean = new EntityBean();
		bean.put("username", userName);
		bean.put("password", pwd);
		
		byte[] uploadArr = null;
		// A fileType of 1, the same value as MsgType.IMG, sends the compressed bitmap bytes
		// serialized by JSONSerializer. Any other type sends the file's bytes from
		// CommonUtils.getBytesByFile.
		if(fileType == 1){
			ByteArrayOutputStream baos = BitmapUtils.compressBitmap(filePath, 480, 50);
			uploadArr = baos.toByteArray();
			bean.put("filedata", JSONSerializer.getInstance().Serialize(uploadArr));
		}else{
			bean.put("filedata", CommonUtils.getBytesByFile(new File(filePath)));
		}
		bean.put("filetype", String.valueOf(fileType));
		LoadDataManager.getInstance().callService(null, httpUrl, "kckpAppUploadFile", bean, loadDataListener);
	}

	@Override
	public void sendFileMsg(String caseno, String account, int msgType,
			int msgOrginType, String msgUrl, String bigSize, String imgWidth,
			String imgHight, String voiceLen, String userName, String pwd,
			OnRequestCallListener loadDataListener) {
		EntityBean bean = new EntityBean();
		bean.put("appcaseno", caseno);
		bean.put("account", account);
		bean.put("messagetype", msgType);
		bean.put("messagebig", bigSize);
		// Only voice and image messages get a resourcetype and extra fields; any other kind is
		// sent with just the common fields.
		switch (msgType) {
		case MsgType.RECORD:
			bean.put("resourcetype", "mp3");
			int voiceTime = Integer.parseInt(voiceLen);
			// voiceLen is whole seconds and is sent as minutes with two decimals: 90 becomes 1.50
			// and 45 becomes 0.75.
			bean.put("voicelength", String.format("%.2f", voiceTime /60.00));
			break;
		case MsgType.IMG:
			bean.put("resourcetype", "jpg");
			bean.put("imagewide", imgWidth);
			bean.put("imageheigth", imgHight);
			break;

		default:
			break;
		}
		bean.put("messageorigin", String.valueOf(msgOrginType));
		bean.put("messageurl", msgUrl);
		bean.put("messagedate", CommonUtils.getTimeStr());
		bean.put("username", userName);
		bean.put("password", pwd);
		
		// Voice and image messages both go to this same service name.
		LoadDataManager.getInstance().callService(null, httpUrl, "zdsubmitvoicemessage", bean, loadDataListener);		
	}

	@Override
	public void downloadFile(final String url, final String savePath,final ActionCallBackListener<String> listener) {
		
		new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				HttpClient client = new DefaultHttpClient();
				InputStream is = null;
				FileOutputStream fos = null;
				try{
					HttpGet get = new HttpGet(url);
					HttpResponse resp = client.execute(get);
					if(resp.getStatusLine().getStatusCode()==200){
						long tt = resp.getEntity().getContentLength();
						long downloadLen = 0;
						is = resp.getEntity().getContent();
						fos = new FileOutputStream(new File(savePath));
						// Copies the body to savePath in 1024-byte chunks while counting the
						// bytes, so the count can be checked against the declared content length.
						byte[] buffer = new byte[1024];
						int len = 0;
						while((len = is.read(buffer))!=-1){
							fos.write(buffer,0,len);
							downloadLen += len;
						}
						fos.flush();
						fos.close();
						// only a complete download counts as success; an unknown length counts once the stream ends
						if(tt < 0 || downloadLen == tt){
							return savePath;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					try{ if(fos != null) fos.close(); }catch(Exception e){ e.printStackTrace(); }
					try{ if(is != null) is.close(); }catch(Exception e){ e.printStackTrace(); }
					// Both streams are closed here even after the earlier close, and the client's
					// connections are shut down on every path.
					client.getConnectionManager().shutdown();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(listener !=null){
					// A null result, from a failed request or a short download, reports a fixed
					// failure text. In the short-download case the partial file is still left at
					// savePath.
					if(TextUtils.isEmpty(result)){
						listener.onFailure("下载失败");
					}else{
						listener.onSuccess(result);
					}
				}
			}
			
		}.execute();
	}

	@Override
	public void receiverMsgCallback(String id, int type, String userName,
			String pwd, OnRequestCallListener loadDataListener) {
		EntityBean bean = new EntityBean();
		bean.put("id", id);
		bean.put("msgtype", String.valueOf(type));
		bean.put("username", userName);
		bean.put("password", pwd);
		
		LoadDataManager.getInstance().callService(null, httpUrl, "zdreceivermsgcallback", bean, loadDataListener);
	}

	@Override
	public void searchUnreadMsg(String caseno, String userName,
			String pwd, OnRequestCallListener loadDataListener) {
		EntityBean bean = new EntityBean();
		bean.put("appcaseno", caseno);
		bean.put("username", userName);
		bean.put("password", pwd);
		
		LoadDataManager.getInstance().callService(null, httpUrl, "zdsearchunreadmsgs", bean, loadDataListener);
	}

	@Override
	public void searchUnReceiveMsg(String caseno, int msgType,
			String userName, String pwd, OnRequestCallListener loadDataListener) {
		EntityBean bean = new EntityBean();
		bean.put("appcaseno", caseno);
		bean.set("msgtype", msgType);
		bean.put("username", userName);
		bean.put("password", pwd);
		
		LoadDataManager.getInstance().callService(null, httpUrl, "zdsearchunreceivemsg", bean, loadDataListener);
	}

	@Override
	public void setMsgIsRead(String caseno, String userName, String pwd,
			OnRequestCallListener loadDataListener) {
		EntityBean bean = new EntityBean();
		bean.put("appcaseno", caseno);
		bean.put("username", userName);
		bean.put("password", pwd);
		
		LoadDataManager.getInstance().callService(null, httpUrl, "zdsetmsgisread", bean, loadDataListener);
	}

	@Override
	public void searchHistoryMsg(String caseno,String userName, String pwd,
			OnRequestCallListener loadDataListener) {
		EntityBean bean = new EntityBean();
		bean.put("appcaseno", caseno);
		// The current time is sent as msgdate.
		bean.put("msgdate", CommonUtils.getTimeStr());
		bean.put("username", userName);
		bean.put("password", pwd);
		
		LoadDataManager.getInstance().callService(null, httpUrl, "zdsearchhistorymsgs", bean, loadDataListener);
	}
	
	/**
	 * Builds an http URL from the configured host and port, with path /push and query parameters
	 * cname, encoded=1 and content. The channel name and content are each URL-encoded as UTF-8.
	 * Any exception is printed and null is returned.
	 */
	private String getSendTextUrl(String channelName,String content){
		String resultUrl = null;
		try{
			// the push server's address is a setting: the server's (R.string.serverUrl)
			Uri server = Uri.parse(BaseApplication.getContext().getString(com.czt.phone.quarador.R.string.serverUrl));
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://");
			buffer.append(server.getHost());
			buffer.append(":");
			buffer.append(server.getPort());
			buffer.append("/push?cname=");
			buffer.append(URLEncoder.encode(channelName,"UTF-8"));
			buffer.append("&encoded=1&content=");
			buffer.append(URLEncoder.encode(content,"UTF-8"));
			resultUrl = buffer.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return resultUrl;
	}
	

}
