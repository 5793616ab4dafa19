/*
 * ORMLite row holding the server URL and update URL used for login, plus the creation time, keyed
 * by a string id that the caller supplies.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 登录设置(支撑平台与升级平台地址)
 */
@DatabaseTable
public class LoginSettingInfo
{
	/**
	 * Because the key comes from the caller, createOrUpdate with the same id replaces the stored
	 * URLs instead of adding a row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String serverUrl;
	@DatabaseField
	private String updateUrl;
	@DatabaseField
	private Date creattime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getServerUrl() { return serverUrl; }
	public void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }
	public String getUpdateUrl() { return updateUrl; }
	public void setUpdateUrl(String updateUrl) { this.updateUrl = updateUrl; }
	public Date getCreattime() { return creattime; }
	public void setCreattime(Date creattime) { this.creattime = creattime; }
}
