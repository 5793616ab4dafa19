/*
 * ORMLite row for one login attempt: the user name, an int state, a description and the creation
 * time, keyed by a string id that the caller supplies.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 登录日志
 */
@DatabaseTable
public class LoginLog
{
	/**
	 * No generator is declared, so each new entry needs its own id before create; through
	 * LDBHelper.create a repeated id ends in a logged error and 0.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String userName;
	@DatabaseField
	private int loginState;
	@DatabaseField
	private String description;
	/**
	 * Stored as a Date column, so rows can be filtered or ordered by creation time.
	 */
	@DatabaseField
	private Date creattime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public int getLoginState() { return loginState; }
	public void setLoginState(int loginState) { this.loginState = loginState; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Date getCreattime() { return creattime; }
	public void setCreattime(Date creattime) { this.creattime = creattime; }
}
