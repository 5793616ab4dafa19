package com.quarador.LWFP.BLL.Object;

import java.io.Serializable;

/** How the next owner is reminded of a sent entry: type bits (4 mail, 2 IM, 1 SMS) and the text. */
public class Remind implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer remindType;
	private String remindContent;

	public Integer getRemindType()
	{
		return remindType;
	}

	public void setRemindType(Integer remindType)
	{
		this.remindType = remindType;
	}

	public String getRemindContent()
	{
		return remindContent;
	}

	public void setRemindContent(String remindContent)
	{
		this.remindContent = remindContent;
	}
}
