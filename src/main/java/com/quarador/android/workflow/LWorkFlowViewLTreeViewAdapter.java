/*
 * Feeds an array of organisation-tree nodes to the tree widget, one row per array slot. Each row
 * is built by the inherited three-argument getView from the node's ID, its parent ID and a label.
 * The label is the unit's cnname when the node wraps an organisation, or the person's name when it
 * wraps a user record. setData supplies the array, and OnDestroy releases it. getCount and getItem
 * read the same array.
 */
package com.quarador.android.workflow;

import android.content.Context;
import android.view.ViewGroup;

import com.quarador.LEAP.BLL.Cache.Extend.leaporganization;
import com.quarador.LEAP.BO.Authority.leapusertable;
import com.quarador.LWFP.BLL.Cache.OrganTree.OrganTreeNode;
import com.quarador.android.widget.LTreeViewAdapter;

// 重新实现适配器
public class LWorkFlowViewLTreeViewAdapter extends LTreeViewAdapter
{
	/**
	 * Held by reference as given; while null the adapter reports zero rows and getItem returns
	 * null.
	 */
	private	OrganTreeNode[]	_orgTreeNodes	= null;
	
	public LWorkFlowViewLTreeViewAdapter(Context context)
	{
		super(context);
	}
	
	public void setData(OrganTreeNode[] data)
	{
		_orgTreeNodes	= data;
	}
	
	public void setTextSize(float size)
	{
		// Writes the textSize field inherited from LTreeViewAdapter; nothing here rebuilds rows
		// that already exist.
		this.textSize	= size;
	}
	
	// 开始绑定数据
	@Override
	public ViewGroup getView(int position)
	{
		ViewGroup view	= null;
		try
		{
			if(_orgTreeNodes != null)
			{
				OrganTreeNode node	= _orgTreeNodes[position];
				if(node != null)
				{
					// A node with no attached object, or one of any other type, yields a null row.
					if(node.getOrgObject() != null)
					{
						// 是单位
						if(node.getOrgObject() instanceof leaporganization)
						{
							leaporganization leaporg	= (leaporganization)node.getOrgObject();
							if(leaporg != null)
							{
								view	= getView(node.getID(),node.getParentID(),leaporg.getcnname());
							}
						}
						// 是人员
						else if(node.getOrgObject() instanceof leapusertable)
						{
							leapusertable leapuser	= (leapusertable)node.getOrgObject();
							if(leapuser != null)
							{
								view	= getView(node.getID(),node.getParentID(),leapuser.getname());
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while building the row, such as a position outside the array, gives a
			// null row instead of propagating.
			view	= null;
		}
		return view;
	}

	@Override
	public int getCount()
	{
		return _orgTreeNodes == null ? 0:_orgTreeNodes.length;
	}

	@Override
	public Object getItem(int index)
	{
		return _orgTreeNodes!=null ? _orgTreeNodes[index]:null;
	}

	@Override
	public void OnDestroy()
	{
		_orgTreeNodes	= null;
		super.OnDestroy();
	}
	
}
