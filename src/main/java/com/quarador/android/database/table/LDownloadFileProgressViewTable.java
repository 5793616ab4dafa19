/*
 * ORMLite row recording one download's progress: its URL, local file path, an int progress, a
 * datetime string and a long lastmodify, keyed by a string id that the caller supplies.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 下载进度
 */
@DatabaseTable
public class LDownloadFileProgressViewTable
{
	@DatabaseField(id = true)
	private String id;
	/**
	 * Stored as text, unlike the Date columns of the other tables, so its format is whatever the
	 * writer uses.
	 */
	@DatabaseField
	private String datetime;
	@DatabaseField
	private String filepath;
	@DatabaseField
	private String url;
	/**
	 * A new row starts at 0 unless set.
	 */
	@DatabaseField
	private int progress;
	@DatabaseField
	private long lastmodify;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getDatetime() { return datetime; }
	public void setDatetime(String datetime) { this.datetime = datetime; }
	public String getFilepath() { return filepath; }
	public void setFilepath(String filepath) { this.filepath = filepath; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public long getLastmodify() { return lastmodify; }
	public void setLastmodify(long lastmodify) { this.lastmodify = lastmodify; }
}
