/*
 * Holds the app-wide settings in one lazily created instance and routes remote calls through a
 * LEAPServiceClient that FrameworkManager keeps under the name in _serviceName. Each call
 * registers that client with the current _serverUrl again before fetching it, so a changed URL is
 * used by the next call. setServerUrl and clean call FrameworkManager.restClient and then register
 * the client again. onDistory also drops the instance, so the next getInstance starts from empty
 * fields.
 */
package com.quarador.android;

import com.quarador.LEAP.Base.Objects.UserInfo;
import com.quarador.LEAP.Base.Service.LEAPServiceClient;

/**
 * 应用的全局设置：服务地址、LEAP应用名、版本、字体类型、当前用户，以及调用LEAP服务的客户端
 */
public class Global
{
	private static Global _instance = null;

	private String _serverUrl = null;
	private String _updateUrl = null;
	private String _leapAppName = null;
	private int _versionCode = 0;
	private String _versionName = null;
	/** 0 系统字体，1 楷体，2 宋体 */
	private int _fontType = 0;
	private UserInfo _userInfo = null;
	/**
	 * Used both as the key in FrameworkManager and as the service name given to addClient.
	 */
	private String _serviceName = "leap";

	public static Global getInstance()
	{
		if(_instance == null)
			_instance = new Global();
		return _instance;
	}

	/** 放弃当前的服务客户端与用户信息，之后的调用按当前的服务地址重新连接 */
	public void clean()
	{
		// The old client is closed before restClient so it is not left open; getClient then
		// registers one for the current _serverUrl, and the user is dropped last.
		LEAPServiceClient client = FrameworkManager.getInstance().getClient(_serviceName);
		if(client != null)
			client.close();
		FrameworkManager.getInstance().restClient();
		getClient();
		_userInfo = null;
	}

	public void onDistory()
	{
		clean();
		FrameworkManager.getInstance().restClient();
		// Clearing _instance makes the next getInstance build a new Global with default fields, so
		// the server URL and other settings must be set again.
		_instance = null;
	}

	/** 服务地址的客户端，登记在FrameworkManager中(以服务名为标记)，下载等也使用它 */
	private LEAPServiceClient getClient()
	{
		// addClient runs before every lookup, with the service name as both key and name, so the
		// lookup goes with the current _serverUrl.
		FrameworkManager.getInstance().addClient(_serviceName, _serviceName, _serverUrl);
		return FrameworkManager.getInstance().getClient(_serviceName);
	}

	/** 调用默认服务的方法，没有服务地址或调用失败时返回null */
	public Object call(String method, Class<?> type, Object... args)
	{
		LEAPServiceClient client = getClient();
		// Null when FrameworkManager holds no client under the service name; otherwise whatever
		// client.call returns for the method, result type and arguments.
		return client == null ? null : client.call(method, type, args);
	}

	/** 调用指定服务的方法 */
	public Object call(String serviceName, String method, Class<?> type, Object... args)
	{
		// Uses the same default client and only passes serviceName through to client.call.
		LEAPServiceClient client = getClient();
		return client == null ? null : client.call(serviceName, method, type, args);
	}

	public String getServerUrl() { return _serverUrl; }
	public void setServerUrl(String url) { _serverUrl = url; FrameworkManager.getInstance().restClient(); getClient(); }
	public String getUpdateUrl() { return _updateUrl; }
	public void setUpdateUrl(String url) { _updateUrl = url; }
	public String getLeapAppName() { return _leapAppName; }
	public void setLeapAppName(String name) { _leapAppName = name; }
	public int getVersionCode() { return _versionCode; }
	public void setVersionCode(int code) { _versionCode = code; }
	public void setVersionName(String name) { _versionName = name; }
	public int getFontType() { return _fontType; }
	public void setFontType(int type) { _fontType = type; }
	public void setUserInfo(UserInfo info) { _userInfo = info; }
	public String getServiceName() { return _serviceName; }
	public boolean isDebugger() { return false; }
	/** 应用设置(SharedPreferences)的文件名 */
	public String getSPName() { return "config"; }
}
