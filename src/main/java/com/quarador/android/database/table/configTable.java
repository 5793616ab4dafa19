/*
 * ORMLite row holding one configuration as text in config, with an int type and a creation time,
 * keyed by a string id that the caller supplies.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 应用配置，type 1为框架配置，config为JSON
 */
@DatabaseTable
public class configTable
{
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private int type;
	@DatabaseField
	private Date creattime;
	/**
	 * A plain string column; reading its JSON is left to whoever loads the row.
	 */
	@DatabaseField
	private String config;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public Date getCreattime() { return creattime; }
	public void setCreattime(Date creattime) { this.creattime = creattime; }
	public String getConfig() { return config; }
	public void setConfig(String config) { this.config = config; }
}
