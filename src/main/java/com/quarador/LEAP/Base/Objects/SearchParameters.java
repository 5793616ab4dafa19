/*
 * Collects the settings of one search in a single object. addParameter appends conditions in call
 * order and returns each one so its group can be set, and setGroupLogic records how each group
 * combines. addField and the setters fill in the rest. The list and map getters return the live
 * collections, so edits made through them change this search. Values passed to setters are stored
 * by reference.
 */
package com.quarador.LEAP.Base.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A LEAP search (beanSearch): the bean or function name, the conditions (each a field, a value, a
 * condition code such as 11 for "=" and an optional group), the logic of each group (1 and, 2 or),
 * the fields to return, order, paging and flags. It goes to the server through JSONSerializer.
 */
public class SearchParameters implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Starts empty and no method replaces it, so getParameters never returns null.
	 */
	private List<Parameter> parameters = new ArrayList<Parameter>();
	/**
	 * A LinkedHashMap keeps groups in the order they were first set; setting a group again keeps
	 * its position but takes the new logic value.
	 */
	private Map<String, Integer> groupLogic = new LinkedHashMap<String, Integer>();
	/**
	 * Names of the fields to return, in call order; duplicates are kept as given.
	 */
	private List<String> fields = new ArrayList<String>();
	private String order;
	private String extendQuery;
	/**
	 * Paging values and the flags below are wrapper types, so each stays null until its setter is
	 * called, which keeps an unset value apart from 0 or false.
	 */
	private Integer pageNum;
	private Integer pageSize;
	private Integer pageCount;
	private Integer cloudAppID;
	private Boolean toCount;
	private Boolean distinct;
	private Boolean getCodeValue;
	private Boolean SQLQueryDebug;

	public SearchParameters()
	{
	}

	public SearchParameters(String name)
	{
		this.name = name;
	}

	/** One condition of the search. */
	public static class Parameter implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String name;
		private Object value;
		private Integer condition;
		private String group;

		/**
		 * The group starts null. Set it on the object addParameter returns, e.g.
		 * addParameter("age", 18, 11).setGroup("g1") followed by setGroupLogic("g1", 2).
		 */
		public Parameter(String name, Object value, Integer condition)
		{
			this.name = name;
			this.value = value;
			this.condition = condition;
		}

		public String getName()
		{
			return name;
		}

		public Object getValue()
		{
			return value;
		}

		public Integer getCondition()
		{
			return condition;
		}

		public String getGroup()
		{
			return group;
		}

		public void setGroup(String group)
		{
			this.group = group;
		}
	}

	/**
	 * Nothing checks the name, value or condition code before the condition is added.
	 */
	public Parameter addParameter(String name, Object value, Integer condition)
	{
		Parameter parameter = new Parameter(name, value, condition);
		parameters.add(parameter);
		return parameter;
	}

	public List<Parameter> getParameters()
	{
		return parameters;
	}

	/**
	 * Overwrites any logic already set for the same group.
	 */
	public void setGroupLogic(String group, Integer logic)
	{
		groupLogic.put(group, logic);
	}

	public Map<String, Integer> getGroupLogic()
	{
		return groupLogic;
	}

	public void addField(String field)
	{
		fields.add(field);
	}

	public List<String> getFields()
	{
		return fields;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getOrder()
	{
		return order;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}

	public String getExtendQuery()
	{
		return extendQuery;
	}

	public void setExtendQuery(String extendQuery)
	{
		this.extendQuery = extendQuery;
	}

	public Integer getPageNum()
	{
		return pageNum;
	}

	public void setPageNum(Integer pageNum)
	{
		this.pageNum = pageNum;
	}

	public Integer getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(Integer pageSize)
	{
		this.pageSize = pageSize;
	}

	public Integer getPageCount()
	{
		return pageCount;
	}

	public void setPageCount(Integer pageCount)
	{
		this.pageCount = pageCount;
	}

	public Integer getCloudAppID()
	{
		return cloudAppID;
	}

	public void setCloudAppID(Integer cloudAppID)
	{
		this.cloudAppID = cloudAppID;
	}

	public Boolean getToCount()
	{
		return toCount;
	}

	public void setToCount(Boolean toCount)
	{
		this.toCount = toCount;
	}

	public Boolean getDistinct()
	{
		return distinct;
	}

	public void setDistinct(Boolean distinct)
	{
		this.distinct = distinct;
	}

	public Boolean getGetCodeValue()
	{
		return getCodeValue;
	}

	public void setGetCodeValue(Boolean getCodeValue)
	{
		this.getCodeValue = getCodeValue;
	}

	public Boolean getSQLQueryDebug()
	{
		return SQLQueryDebug;
	}

	public void setSQLQueryDebug(Boolean queryDebug)
	{
		this.SQLQueryDebug = queryDebug;
	}
}
