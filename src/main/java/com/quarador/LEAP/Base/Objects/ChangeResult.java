/*
 * Holds one row as parallel arrays that share positions: field names in metaData, formatted values
 * in result and, optionally, raw values in source, along with a name, key field names and a new
 * key value. Lookups scan metaData for a name and use that position to read result and source.
 * setValue overwrites in place or grows all three arrays by one, and RemoveValue shrinks them by
 * dropping one position. toEntityBean copies the name, keys and each name/value pair into an
 * EntityBean. metaData and result must stay the same length, because positions found in metaData
 * index result directly.
 */
package com.quarador.LEAP.Base.Objects;

import com.quarador.LEAP.Base.IO.IGnoreJSONSerialize;

import java.io.Serializable;

public class ChangeResult implements Serializable
{
	private static final long serialVersionUID = 6420667707103621981L;
	
	private String[] pks;
	private String name;
	private String newPKValue;
	private String[] metaData;
	private String[] result;
	private String[] source;
	/**
	 * Matches names ignoring case, unlike getValue and setValue. A row without fields is left as
	 * it is.
	 */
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
		if (index < 0)
			return;
		//移除值
		String[] newsource = null;
		if (source != null)
		{
			// Shrinks source at the position found in metaData, so source must line up with
			// metaData; for example, length 3 with index 1 gives length 2, with j=0 copied to 0
			// and j=2 copied to 1.
			newsource = new String[source.length - 1];
			for (int j = 0 ; j < source.length ; j ++)
			{
				if (j != index)
				{
					if (j < index)
						newsource[j] = source[j];
					else
						newsource[j - 1] = source[j];
				}
			}
		}
		// A null source stays null, so rows without raw values keep having none.
		source = newsource;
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
	public String getNewPKValue()
	{
		return newPKValue;
	}
	
	public void setNewPKValue(String newPKValue)
	{
		this.newPKValue = newPKValue;
	}
	
	public String[] getPks()
	{
		return pks;
	}
	
	public void setPks(String[] pks)
	{
		this.pks = pks;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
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
	//原始数据
	public String[] getSource() {
		return source;
	}
	//原始数据
	public void setSource(String[] Source) {
		this.source = Source;
	}
	
	/**
	 * 根据字段名获取对应格式化值和源数据
	 * @param metaDataName
	 *            字段名
	 * @return 格式化值和源数据
	 */
	@IGnoreJSONSerialize
	public ResultValue getResultValue(String metaDataName)
	{
		ResultValue value = null;
		if (metaData != null)
		{
			for (int i = 0; i < metaData.length; i++)
			{
				if (metaData[i].equals(metaDataName))
				{
					// Only the first exact, case-sensitive match is used, and the raw part is null
					// when no source array was set.
					value = new ResultValue(result[i], source == null ? null : source[i]);
					break;
				}
			}
		}
		return value;
	}
	@IGnoreJSONSerialize
	public String getValue(String mdName) 
	{
		
		// A null or blank name gives null, as does a name that differs only in case.
		if (metaData == null || mdName == null || mdName.trim().length() == 0)
			return null;
		
		for (int i = 0 ; i < metaData.length ; i ++)
		{
			if (metaData[i].equals(mdName))
			{
				return result[i];
			}
		}
		return null;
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
		boolean isset = false;
		for (int i = 0 ; i < len ; i ++)
		{
			if (metaData[i].equals(mdName))
			{
				result[i] = value;
				isset = true;
				break;
			}
		}
		// An unknown name is appended at the end of all three arrays; for example, len 2 gives
		// arrays of 3 with the name at index 2. The new source slot is null, and a null source
		// becomes an array of nulls.
		if (!isset)
		{
			String[] _metaData = new String[len + 1];
			String[] _result = new String[len + 1];
			String[] _source = new String[len + 1];
			for (int i =0 ; i < len ; i ++)
			{
				_metaData[i] = metaData[i];
				_result[i] = result[i];
				_source[i] = source == null ? null : source[i];
			}
			_metaData[_metaData.length - 1] = mdName;
			_result[_result.length - 1] = value;
			metaData = _metaData;
			result = _result;
			source = _source;
		}
	}
	
	public EntityBean toEntityBean()
	{
		EntityBean bean = new EntityBean();
		bean.setbeanname(getName());
		bean.setPks(pks);
		
		// The loop is bounded by result's length, so metaData must be at least as long.
		for (int i = 0; result != null && i < result.length; i++)
		{
			String value = result[i];
			String name = metaData[i];
			bean.set(name, value);
		}
		return bean;
	}
}
