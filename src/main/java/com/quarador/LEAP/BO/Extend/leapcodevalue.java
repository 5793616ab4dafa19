/*
 * Carries one code value as four strings (row id, code id, shown value and order), each with a
 * plain getter and setter.
 */
package com.quarador.LEAP.BO.Extend;

import java.io.Serializable;

/** One LEAP code value (getCodeValues2): its row id, code, shown value and order. */
public class leapcodevalue implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after changes that leave the
	 * fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String codeid;
	private String codevalue;
	private String orderid;

	public String getid()
	{
		return id;
	}

	public void setid(String id)
	{
		this.id = id;
	}

	public String getcodeid()
	{
		return codeid;
	}

	public void setcodeid(String codeid)
	{
		this.codeid = codeid;
	}

	public String getcodevalue()
	{
		return codevalue;
	}

	public void setcodevalue(String codevalue)
	{
		this.codevalue = codevalue;
	}

	public String getorderid()
	{
		return orderid;
	}

	public void setorderid(String orderid)
	{
		this.orderid = orderid;
	}
}
