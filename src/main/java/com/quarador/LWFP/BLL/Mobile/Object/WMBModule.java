package com.quarador.LWFP.BLL.Mobile.Object;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.io.Serializable;

/** The business record of an entry (data; its bean name is the module's table) and its child records. */
public class WMBModule implements Serializable
{
	private static final long serialVersionUID = 1L;

	private EntityBean data;
	private EntityBean[] childData;

	public EntityBean getData()
	{
		return data;
	}

	public void setData(EntityBean data)
	{
		this.data = data;
	}

	public EntityBean[] getChildData()
	{
		return childData;
	}

	public void setChildData(EntityBean[] childData)
	{
		this.childData = childData;
	}
}
