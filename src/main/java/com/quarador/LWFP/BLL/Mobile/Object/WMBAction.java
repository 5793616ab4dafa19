package com.quarador.LWFP.BLL.Mobile.Object;

import java.io.Serializable;

/**
 * An action that leaves the current step: its name, the name shown, whether it ends the flow or
 * splits it, and the form it needs (module, null for none).
 */
public class WMBAction implements Serializable
{
	private static final long serialVersionUID = 1L;

	private WMBModule module;
	private String actionName;
	private String aliasName;
	private boolean toFinish;
	private Boolean toSplit;

	public WMBModule getModule()
	{
		return module;
	}

	public void setModule(WMBModule module)
	{
		this.module = module;
	}

	public String getActionName()
	{
		return actionName;
	}

	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	public String getAliasName()
	{
		return aliasName;
	}

	public void setAliasName(String aliasName)
	{
		this.aliasName = aliasName;
	}

	public boolean isToFinish()
	{
		return toFinish;
	}

	public void setToFinish(boolean toFinish)
	{
		this.toFinish = toFinish;
	}

	public Boolean getToSplit()
	{
		return toSplit;
	}

	public void setToSplit(Boolean toSplit)
	{
		this.toSplit = toSplit;
	}
}
