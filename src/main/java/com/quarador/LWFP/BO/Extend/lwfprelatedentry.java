package com.quarador.LWFP.BO.Extend;

import java.io.Serializable;

/** An entry related to another one (关联件): the related entry's id and title. */
public class lwfprelatedentry implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String relatedentryid;
	private String relatedentryname;

	public String getrelatedentryid()
	{
		return relatedentryid;
	}

	public void setrelatedentryid(String relatedentryid)
	{
		this.relatedentryid = relatedentryid;
	}

	public String getrelatedentryname()
	{
		return relatedentryname;
	}

	public void setrelatedentryname(String relatedentryname)
	{
		this.relatedentryname = relatedentryname;
	}
}
