/*
 * Holds one row as parallel name and value arrays (metaData and result), plus a name, key field
 * names and a parent field. getValue, setValue and RemoveValue match names ignoring case, and
 * setValue stores new names in lowercase. addParameter appends without checking for duplicates.
 * toEntityBean copies everything, including parentField, into an EntityBean.
 */
package com.quarador.LEAP.Base.Objects;

import com.quarador.LEAP.Base.IO.IGnoreJSONSerialize;

import java.io.Serializable;

public class DataResult implements Serializable
{
	private static final long serialVersionUID = -3761342905882726519L;
	
	private String[] pks;
	private String name;
	private String[] metaData;
	private String[] result;
	private String parentField;
	
	/**
	 * Always appends and keeps the name's case, even when the name already exists; getValue then
	 * returns the first matching entry. When metaData is null, both arrays start fresh with one
	 * element each.
	 */
	public void addParameter(String md , String value)
	{
		if (metaData != null)
		{
			String[] temp = new String[metaData.length + 1];
			for (int i = 0 ; i < metaData.length ; i ++)
			{
				temp[i] = metaData[i];
			}
			temp[metaData.length] = md;
			metaData = temp;
			
			// result is grown from its own length, so the two arrays stay aligned only if they had
			// equal lengths before.
			temp = new String[result.length + 1];
			for (int i = 0 ; i < result.length ; i ++)
			{
				temp[i] = result[i];
			}
			temp[result.length] = value;
			result = temp;
		}
		else
		{
			metaData = new String[] {md};
			result = new String[] {value};
		}
	}

	public String[] getPks()
	{
		return pks;
	}
	
	public void setPks(String[] pks)
	{
		this.pks = pks;
	}

	public String[] getMetaData()
	{
		return metaData;
	}

	public void setMetaData(String[] metaData)
	{
		this.metaData = metaData;
	}

	public String[] getResult()
	{
		return result;
	}

	public void setResult(String[] result)
	{
		this.result = result;
	}
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	@IGnoreJSONSerialize
	public String getValue(String mdName) 
	{
		if (metaData == null || mdName == null || mdName.trim().length() == 0)
			return null;
		
		// The lookup name is lowercased once, so each comparison only lowercases the stored name.
		mdName = mdName.toLowerCase();
		
		for (int i = 0 ; i < metaData.length ; i ++)
		{
			if (metaData[i].toLowerCase().equals(mdName))
			{
				return result[i];
			}
		}
		return null;
	}
	public void RemoveValue(String mdName) 
	{
		if (metaData == null || mdName == null || mdName.trim().length() == 0)
			return;
		int index = -1;
		String s = mdName.toLowerCase();
		for (int i = 0 ; i < metaData.length ; i ++)
		{
			if (metaData[i].toLowerCase().equals(s))
			{
				index = i;
				break;
			}
		}
		// When no name matches, both arrays are left unchanged.
		if (index < 0)
			return;
		//移除字段名
		String[] newmetadata = new String[metaData.length - 1];
		for (int j = 0 ; j < metaData.length ; j ++)
		{
			if (j != index)
			{
				if (j < index)
					newmetadata[j] = metaData[j];
				else
					newmetadata[j - 1] = metaData[j];
			}
		}
		//移除格式化值
		String[] newresult = new String[result.length - 1];
		for (int j = 0 ; j < result.length ; j ++)
		{
			if (j != index)
			{
				if (j < index)
					newresult[j] = result[j];
				else
					newresult[j - 1] = result[j];
			}
		}
		metaData = newmetadata;
		result = newresult;
	}
	@IGnoreJSONSerialize
	public void setValue(String mdName , String value) 
	{
		if (mdName == null || mdName.trim().length() == 0)
			return;
		int len = 0;
		if (metaData != null)
		{
			len = metaData.length;
		}
		
		String s = mdName.toLowerCase();
		
		boolean isset = false;
		for (int i = 0 ; i < len ; i ++)
		{
			if (metaData[i].toLowerCase().equals(s))
			{
				result[i] = value;
				isset = true;
				break;
			}
		}
		if (!isset)
		{
			String[] _metaData = new String[len + 1];
			String[] _result = new String[len + 1];
			for (int i =0 ; i < len ; i ++)
			{
				_metaData[i] = metaData[i];
				_result[i] = result[i];
			}
			// New names are stored lowercased, so setValue("Code", v) adds "code", while
			// addParameter keeps the original case.
			_metaData[_metaData.length - 1] = s;
			_result[_result.length - 1] = value;
			metaData = _metaData;
			result = _result;
		}
	}
	public String getParentField()
	{
		return parentField;
	}
	
	public void setParentField(String parentField)
	{
		this.parentField = parentField;
	}
	
	public EntityBean toEntityBean()
	{
		EntityBean bean = new EntityBean();
		bean.setbeanname(getName());
		bean.setPks(pks);
		bean.setParentField(parentField);
		
		// The loop is bounded by result's length and reads metaData at the same index.
		for (int i = 0; result != null && i < result.length; i++)
		{
			String value = result[i];
			String name = metaData[i];
			bean.set(name, value);
		}
		return bean;
	}
}
