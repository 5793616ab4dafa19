package com.quarador.LEAP.Base.Objects;

import java.util.LinkedHashMap;

import com.quarador.LEAP.Base.IO.JSONSerializer;

/**
 * The LEAP data bag: named values (text, numbers, booleans, nested beans and bean arrays) with the
 * LEAP metadata of the table row it stands for (bean name, primary keys, parent field).
 */
public class EntityBean extends LinkedHashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	private String beanname;
	private String[] pks;
	private String parentField;

	public EntityBean set(String key, Object value)
	{
		put(key, value);
		return this;
	}

	public Object get(String key, Object defaultValue)
	{
		Object value = get(key);
		return value == null ? defaultValue : value;
	}

	/** The value as text (numbers from a server come back as text), or null when absent. */
	public String getString(String key)
	{
		return getString(key, null);
	}

	public String getString(String key, String defaultValue)
	{
		Object value = get(key);
		if (value == null)
			return defaultValue;
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite())
			return String.valueOf(((Double) value).longValue());
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value.toString();
		return JSONSerializer.getInstance().Serialize(value);
	}

	public Integer getInt(String key)
	{
		return getInt(key, 0);
	}

	public Integer getInt(String key, int defaultValue)
	{
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value == null || "".equals(value.toString().trim()))
			return defaultValue;
		return (int) Double.parseDouble(value.toString().trim());
	}

	public boolean getBoolean(String key)
	{
		Object value = get(key);
		if (value instanceof Boolean)
			return (Boolean) value;
		return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
	}

	/** The nested bean under key, or null. */
	public EntityBean getBean(String key)
	{
		Object value = get(key);
		if (value instanceof EntityBean)
			return (EntityBean) value;
		if (value instanceof String && ((String) value).trim().startsWith("{"))
			return (EntityBean) JSONSerializer.getInstance().DeSerialize((String) value, EntityBean.class);
		return null;
	}

	/** The nested bean array under key, or null. */
	public EntityBean[] getBeans(String key)
	{
		Object value = get(key);
		if (value instanceof EntityBean[])
			return (EntityBean[]) value;
		if (value instanceof EntityBean)
			return new EntityBean[] { (EntityBean) value };
		if (value instanceof String && ((String) value).trim().startsWith("["))
			return (EntityBean[]) JSONSerializer.getInstance().DeSerialize((String) value, EntityBean[].class);
		return null;
	}

	public String getbeanname()
	{
		return beanname;
	}

	public void setbeanname(String beanname)
	{
		this.beanname = beanname;
	}

	public String[] getPks()
	{
		return pks;
	}

	public void setPks(String[] pks)
	{
		this.pks = pks;
	}

	public String getParentField()
	{
		return parentField;
	}

	public void setParentField(String parentField)
	{
		this.parentField = parentField;
	}

	@Override
	public String toString()
	{
		return JSONSerializer.getInstance().Serialize(this);
	}
}
