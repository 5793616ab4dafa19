package com.quarador.LEAP.BO.Authority;

import java.io.Serializable;

/** A LEAP user as the workflow's organisation tree holds it: id, name and login flag. */
public class leapusertable implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String userflag;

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

	public String getuserflag()
	{
		return userflag;
	}

	public void setuserflag(String userflag)
	{
		this.userflag = userflag;
	}
}
