package com.quarador.LEAP.BLL.Cache.Extend;

import java.io.Serializable;

/** A LEAP organisation unit as the workflow's organisation tree holds it. */
public class leaporganization implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String cnname;

	public String getcnname()
	{
		return cnname;
	}

	public void setcnname(String cnname)
	{
		this.cnname = cnname;
	}
}
