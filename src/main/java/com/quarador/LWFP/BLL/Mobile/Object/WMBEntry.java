package com.quarador.LWFP.BLL.Mobile.Object;

import java.io.Serializable;

/** An entry of a workflow (one business record going through a flow): its id, title and code. */
public class WMBEntry implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String entryId;
	private String eventName;
	private String eventCode;

	public String getEntryId()
	{
		return entryId;
	}

	public void setEntryId(String entryId)
	{
		this.entryId = entryId;
	}

	public String getEventName()
	{
		return eventName;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public String getEventCode()
	{
		return eventCode;
	}

	public void setEventCode(String eventCode)
	{
		this.eventCode = eventCode;
	}
}
