package com.quarador.android;

import android.view.View;

/**
 * What LFLoginActivity offers its login plugin: the self-check's list (add a task's row, update
 * the last row, add a view, stop or resume running the next task) and the login's records (a
 * login log entry, the user saved for the next start).
 */
public interface ILFLoginHandler
{
	public void setTaskRunEnable(boolean canrun);

	public void addTask(LFSystemVerificationResults result);

	public void addTaskView(View view);

	public void updateTask(LFSystemVerificationResults result);

	public void writeLoginLog(String userName, int loginState, String description);

	public void saveUserData(String userName, String passWord, int lockPassword, int autoLogin);
}
