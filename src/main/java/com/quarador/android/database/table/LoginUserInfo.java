/*
 * ORMLite row for a saved login user: name, password, the int flags lockPassword and autoLogin,
 * and creation time, keyed by a string id that the caller supplies.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 登录用户
 */
@DatabaseTable
public class LoginUserInfo
{
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String passWord;
	/**
	 * Kept as ints to match the lockPassword and autoLogin parameters of
	 * ILFLoginHandler.saveUserData and ILoginPlugin.setData; both default to 0.
	 */
	@DatabaseField
	private int lockPassword;
	@DatabaseField
	private int autoLogin;
	@DatabaseField
	private Date creattime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassWord() { return passWord; }
	public void setPassWord(String passWord) { this.passWord = passWord; }
	public int getLockPassword() { return lockPassword; }
	public void setLockPassword(int lockPassword) { this.lockPassword = lockPassword; }
	public int getAutoLogin() { return autoLogin; }
	public void setAutoLogin(int autoLogin) { this.autoLogin = autoLogin; }
	public Date getCreattime() { return creattime; }
	public void setCreattime(Date creattime) { this.creattime = creattime; }
}
