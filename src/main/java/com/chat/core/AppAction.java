/*
 * Declares the chat client's server operations: sending text and file messages, uploading and
 * downloading files, and querying or marking messages for a case number. Most of them take the
 * user's name and password. Results come back through a callback rather than a return value.
 */
package com.chat.core;

import com.quarador.android.loaddata.LoadDataManager.OnRequestCallListener;

public interface AppAction {

	/**
	 * Text can be sent through two overloads, one reporting through ActionCallBackListener and the
	 * other through OnRequestCallListener.
	 */
	void sendTextMsg(String caseno,String account,int type,String content,String userName,String pwd,ActionCallBackListener<String> listener);
	
	
	void sendTextMsg(String caseno,String account,int type,String content,String userName,String pwd,OnRequestCallListener loadDataListener);
	
	void uploadFile(String filePath,int filetype,String userName,String pwd,OnRequestCallListener loadDataListener);
	
	void sendFileMsg(String caseno,String account,int msgType,int msgOrginType,String msgUrl,String bigSize, 
			String imgWidth,String imgHight,String voiceLen,String userName,String pwd,OnRequestCallListener loadDataListener);
	
	void downloadFile(String serviceUrl,String savePath,ActionCallBackListener<String> listener);
	void receiverMsgCallback(String id,int type,String userName,String pwd,OnRequestCallListener loadDataListener);
	void searchUnreadMsg(String caseno,String userName,String pwd,OnRequestCallListener loadDataListener);
	void searchUnReceiveMsg(String caseno,int msgType,String userName,String pwd,OnRequestCallListener loadDataListener);
	void setMsgIsRead(String caseno,String userName,String pwd,OnRequestCallListener loadDataListener);
	void searchHistoryMsg(String caseno,String userName,String pwd,OnRequestCallListener loadDataListener);
}
