package com.quarador.LWFP.BLL.Mobile.Object;

import com.quarador.LWFP.BLL.Cache.OrganTree.OrganizationTree;
import com.quarador.LWFP.BLL.Object.opinions;
import com.quarador.LWFP.BO.Extend.lwfpattachment;

import java.io.Serializable;

/**
 * What the workflow server says of an entry at a step: the entry, the step, its record (module),
 * the opinions and attachments kept with it, the actions that leave the step, the default reminder
 * type (bits 4 mail, 2 IM, 1 SMS) and, in the answer to wmb_GetNextOwner2, the candidate owners as an
 * organisation tree.
 */
public class WMBRunningData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private WMBEntry entry;
	private WMBStep currentStep;
	private WMBModule module;
	private opinions[] opinions;
	private lwfpattachment[] attachments;
	private WMBAction[] nextActions;
	private Integer remindDefaultType;
	private OrganizationTree organizationTree;

	public WMBEntry getEntry()
	{
		return entry;
	}

	public void setEntry(WMBEntry entry)
	{
		this.entry = entry;
	}

	public WMBStep getCurrentStep()
	{
		return currentStep;
	}

	public void setCurrentStep(WMBStep currentStep)
	{
		this.currentStep = currentStep;
	}

	public WMBModule getModule()
	{
		return module;
	}

	public void setModule(WMBModule module)
	{
		this.module = module;
	}

	public opinions[] getOpinions()
	{
		return opinions;
	}

	public void setOpinions(opinions[] opinions)
	{
		this.opinions = opinions;
	}

	public lwfpattachment[] getAttachments()
	{
		return attachments;
	}

	public void setAttachments(lwfpattachment[] attachments)
	{
		this.attachments = attachments;
	}

	public WMBAction[] getNextActions()
	{
		return nextActions;
	}

	public void setNextActions(WMBAction[] nextActions)
	{
		this.nextActions = nextActions;
	}

	public Integer getRemindDefaultType()
	{
		return remindDefaultType;
	}

	public void setRemindDefaultType(Integer remindDefaultType)
	{
		this.remindDefaultType = remindDefaultType;
	}

	public OrganizationTree getOrganizationTree()
	{
		return organizationTree;
	}

	public void setOrganizationTree(OrganizationTree organizationTree)
	{
		this.organizationTree = organizationTree;
	}
}
