package com.quarador.LEAP.Base.Objects;

import java.io.Serializable;

/** A set of EntityBeans as a search returns them (beanSearch, lbcpfawensq). */
public class EntityBeanSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private EntityBean[] result;

	public EntityBean[] getResult()
	{
		return result;
	}

	public void setResult(EntityBean[] result)
	{
		this.result = result;
	}
}
