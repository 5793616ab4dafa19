package com.quarador.LWFP.BLL.Cache.OrganTree;

import java.io.Serializable;

/**
 * One node of the organisation tree: its id, its parent's id and what it is (a leaporganization
 * unit or a leapusertable person).
 */
public class OrganTreeNode implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String parentID;
	private Object orgObject;

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getParentID()
	{
		return parentID;
	}

	public void setParentID(String parentID)
	{
		this.parentID = parentID;
	}

	public Object getOrgObject()
	{
		return orgObject;
	}

	public void setOrgObject(Object orgObject)
	{
		this.orgObject = orgObject;
	}
}
