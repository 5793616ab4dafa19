package com.quarador.LWFP.BO.Extend;

import java.io.Serializable;

/** An attachment kept with a workflow entry: its id and file name. */
public class lwfpattachment implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getid()
	{
		return id;
	}

	public void setid(String id)
	{
		this.id = id;
	}

	public String getname()
	{
		return name;
	}

	public void setname(String name)
	{
		this.name = name;
	}
}
