/*
 * ORMLite row for one code value, keyed by a string id that the caller supplies and tied to its
 * code type through codeTypeId. Every column is a string, including orderid, so ordering on it in
 * SQL compares text: "10" sorts before "9".
 */
package com.quarador.android.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 代码值
 */
@DatabaseTable
public class LCodeValue
{
	@DatabaseField(id = true)
	private String id;
	/**
	 * Holds the id of an LCodeType row; no foreign key is declared, so the database does not check
	 * that the type exists.
	 */
	@DatabaseField
	private String codeTypeId;
	@DatabaseField
	private String codeValue;
	@DatabaseField
	private String orderid;
	@DatabaseField
	private String leapCodeValueId;
	@DatabaseField
	private String codeId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCodeTypeId() { return codeTypeId; }
	public void setCodeTypeId(String codeTypeId) { this.codeTypeId = codeTypeId; }
	public String getCodeValue() { return codeValue; }
	public void setCodeValue(String codeValue) { this.codeValue = codeValue; }
	public String getOrderid() { return orderid; }
	public void setOrderid(String orderid) { this.orderid = orderid; }
	public String getLeapCodeValueId() { return leapCodeValueId; }
	public void setLeapCodeValueId(String leapCodeValueId) { this.leapCodeValueId = leapCodeValueId; }
	public String getCodeId() { return codeId; }
	public void setCodeId(String codeId) { this.codeId = codeId; }
}
