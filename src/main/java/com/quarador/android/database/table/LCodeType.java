/*
 * ORMLite table of code types: a string id as primary key and a name.
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 代码类型
 */
@DatabaseTable
public class LCodeType
{
	/**
	 * The id is set by the caller, not generated.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
