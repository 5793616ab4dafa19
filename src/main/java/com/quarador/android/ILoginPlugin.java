package com.quarador.android;

import java.util.List;

/**
 * The login box that LFLoginActivity shows once its self-check is done. The activity's meta-data
 * LoginPlugin names the class, which has a constructor (Context) and may be a View (then it is
 * shown). Before the check the activity hands it the check's task list (a task that the activity
 * lacks is called on the plugin by name and may return an LFSystemVerificationResults), itself as
 * handler, and the device id with the last user saved; doLogin() runs when every task is done.
 */
public interface ILoginPlugin
{
	public void setTask(List<String> tasks);

	public void setLoginHandle(ILFLoginHandler handler);

	public void setData(String deviceNumber, String userName, String passWord, int lockPassword, int autoLogin);

	public void doLogin();

	public void OnDestroy();
}
