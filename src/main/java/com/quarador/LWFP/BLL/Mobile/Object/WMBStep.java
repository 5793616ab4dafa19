package com.quarador.LWFP.BLL.Mobile.Object;

import java.io.Serializable;

/** The step an entry stands at: the id of this visit of the step (step history id) and the step's name. */
public class WMBStep implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
