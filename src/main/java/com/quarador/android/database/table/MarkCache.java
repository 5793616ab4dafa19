/*
 * ORMLite row marking cached input or images with a type, a creation time and the caches text.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 输入与图片缓存标记，type 1输入缓存，2图片缓存(caches为逗号分隔的文件路径)
 */
@DatabaseTable
public class MarkCache
{
	/**
	 * With generatedId the database assigns the id on create, so new rows leave it at 0 and
	 * ORMLite writes the assigned value back into the object.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int type;
	@DatabaseField
	private Date creattime;
	@DatabaseField
	private String caches;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public Date getCreattime() { return creattime; }
	public void setCreattime(Date creattime) { this.creattime = creattime; }
	public String getCaches() { return caches; }
	public void setCaches(String caches) { this.caches = caches; }
}
