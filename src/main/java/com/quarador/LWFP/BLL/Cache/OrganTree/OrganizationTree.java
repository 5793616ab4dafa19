package com.quarador.LWFP.BLL.Cache.OrganTree;

import java.io.Serializable;

/** The organisation tree as a list of nodes, parents before their children. */
public class OrganizationTree implements Serializable
{
	private static final long serialVersionUID = 1L;

	private OrganTreeNode[] nodes;

	public OrganTreeNode[] getNodes()
	{
		return nodes;
	}

	public void setNodes(OrganTreeNode[] nodes)
	{
		this.nodes = nodes;
	}
}
