/*
 * Builds client-side query descriptions by chaining calls on a SearchParameters subclass. Static
 * build, build(name) or buildfn create an instance, and each instance method hands its argument to
 * an inherited setter or addParameter and returns the same object. The par2 overloads turn
 * operator text such as "or >=" into the numeric condition code that par takes, so both styles end
 * up in the same parameter list.
 */
package com.quarador.LEAP.BLL.Cache;

import com.quarador.LEAP.Base.IO.IGnoreJSONSerialize;
import com.quarador.LEAP.Base.Objects.SearchParameters;
import com.quarador.LEAP.Base.Util.StringUtils;

import java.util.List;

/**
 * <p><b>简单说明：</b></p>
 * 客户端查询构建器<br><br>
 * <p><b>重要说明：</b></p>
 * 此类中的实例方法执行完后均返回当前实例，方便链式调用
 * */
public class SearchBuilder extends SearchParameters {

	private static final long serialVersionUID = -1392206032674983311L;

	public SearchBuilder() {
		super();
	}

	public SearchBuilder(String name) {
		super(name);
	}

	/**
	 * 设置该条查询是否开启SQL查询调试
	 */
	@IGnoreJSONSerialize
	public SearchBuilder debug(Boolean queryDebug) {
		setSQLQueryDebug(queryDebug);
		return (SearchBuilder) this;
	}

	/**
	 * 设置分组的逻辑关系
	 */
	public SearchBuilder groupLogic(String group, Integer logic) {
		super.setGroupLogic(group, logic);
		return this;
	}

	/**
	 * 设置是否只统计总记录数量
	 */
	public SearchBuilder count(Boolean toCount) {
		super.setToCount(toCount);
		return this;
	}

	/**
	 * 设置是否去掉重复
	 */
	public SearchBuilder distinct(Boolean distinct) {
		super.setDistinct(distinct);
		return this;
	}

	/**
	 * 是否需要返回码和其对应名称
	 */
	public SearchBuilder getCodeValue(Boolean getCodeValue) {
		super.setGetCodeValue(getCodeValue);
		return this;
	}

	/**
	 * 以字符串设置分组逻辑: 非空且不为"or"时为1,否则为2
	 */
	public SearchBuilder groupLogic2(String group, String groupLogic) {
		// Only the exact lowercase "or" gives 2: null gives 2, "and" gives 1, and "OR" also gives
		// 1 because equals is case-sensitive.
		Integer logic = null;
		if (groupLogic != null && !groupLogic.equals("or")) {
			logic = 1;
		} else {
			logic = 2;
		}
		super.setGroupLogic(group, logic);
		return this;
	}

	/**
	 * 获取第几页
	 */
	public SearchBuilder pageNum(Integer pageNum) {
		super.setPageNum(pageNum);
		return this;
	}

	/**
	 * 指定页大小(即每页显示多少条数据)
	 */
	public SearchBuilder pageSize(Integer pageSize) {
		super.setPageSize(pageSize);
		return this;
	}

	/**
	 * 指定页数
	 */
	public SearchBuilder pageCount(Integer pageCount) {
		super.setPageCount(pageCount);
		return this;
	}

	/**
	 * 设置对应的服务名称
	 */
	public SearchBuilder name(String name) {
		super.setName(name);
		return this;
	}

	/**
	 * 添加参数与值
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            值
	 */
	public SearchBuilder par(String key, Object value) {
		// 0x0B is 11, the same condition code that par2 falls back to when its flag is empty.
		super.addParameter(key, value, 0x0B);
		return this;
	}

	/**
	 * 添加参数与值（带其他条件）
	 */
	public SearchBuilder par(String key, Object value, Integer flag) {
		super.addParameter(key, value, flag);
		return this;
	}

	/**
	 * 添加参数与值
	 * 
	 * @param key
	 *            参数名
	 * @param value
	 *            参数值
	 * @param group
	 *            分组名称
	 */
	public SearchBuilder par(String key, Object value, String group) {
		super.addParameter(key, value, 0x0B).setGroup(group);
		return this;
	}

	/**
	 * 添加参数与值（带其他条件和分组名称）
	 */
	public SearchBuilder par(String key, Object value, Integer flag, String group) {
		super.addParameter(key, value, flag).setGroup(group);
		return this;
	}

	/**
	 * 添加参数与值（使用默认条件11）
	 */
	public SearchBuilder par2(String key, Object value) {
		// Delegates with no flag and no group, which par2 turns into condition 11 and a null
		// group.
		return par2(key, value, null, null);
	}

	/**
	 * 添加参数与值（带other参数）
	 * 
	 * @param flag
	 *            有如下类型: = 1 like %v% 2 like %v 3 > 4 < 5 >= 6 <= 7 <> 8 like v% 9
	 *            not like %v 10 11 not like %v% not like v% 12 is null 13 is
	 *            not null 14 in 15 not in 16 默认值为11
	 */
	public SearchBuilder par2(String key, Object value, String flag) {
		return par2(key, value, flag, null);
	}

	/**
	 * 添加参数与值（带other参数和分组）
	 * 
	 * @param flag
	 *            有如下类型: = 1 like %v% 2 like %v 3 > 4 < 5 >= 6 <= 7 <> 8 like v% 9
	 *            not like %v 10 11 not like %v% not like v% 12 is null 13 is
	 *            not null 14 in 15 not in 16 默认值为11
	 */
	public SearchBuilder par2(String key, Object value, String flag, String group) {
		// The code is built as text, a logic digit (1 for and, 2 for or) followed by the operator
		// number, and then parsed; when StringUtils.isEmpty reports the flag empty, 11 is kept.
		int tempFlag = 11;
		if (StringUtils.isEmpty(flag)) {
			tempFlag = 11;
		} else {
			// Lowercasing first makes "OR >=" match like "or >="; the first space splits off a
			// possible logic word.
			flag = flag.trim().toLowerCase();
			int f = flag.indexOf(' ');
			String flag1 = "1";
			// Only the first word is checked, so "not like %v" or "is null" keep their whole text
			// and the default logic digit 1.
			if (f > -1) {
				// an optional leading "or"/"and" selects the logic digit
				String prefix = flag.substring(0, f);
				if (prefix.equals("or")) {
					flag1 = "2";
					flag = flag.substring(f);
				} else if (prefix.equals("and")) {
					flag = flag.substring(f);
				}
			}
			flag = flag.trim();
			flag1 = flag1 + "";
			// Each operator appends its number, which may be two digits: "or >=" gives "2"+"6" =
			// 26, and "not in" gives "1"+"16" = 116.
			if (flag.equals("=")) {
				flag1 += "1";
			} else if (flag.equals("like %v%")) {
				flag1 += "2";
			} else if (flag.equals("like %v")) {
				flag1 += "3";
			} else if (flag.equals(">")) {
				flag1 += "4";
			} else if (flag.equals("<")) {
				flag1 += "5";
			} else if (flag.equals(">=")) {
				flag1 += "6";
			} else if (flag.equals("<=")) {
				flag1 += "7";
			} else if (flag.equals("<>") || flag.equals("!=")) {
				flag1 += "8";
			} else if (flag.equals("like v%")) {
				flag1 += "9";
			} else if (flag.equals("not like %v")) {
				flag1 += "10";
			} else if (flag.equals("not like %v%")) {
				flag1 += "11";
			} else if (flag.equals("not like v%")) {
				flag1 += "12";
			} else if (flag.equals("is null")) {
				flag1 += "13";
			} else if (flag.equals("is not null")) {
				flag1 += "14";
			} else if (flag.equals("in")) {
				flag1 += "15";
			} else if (flag.equals("not in")) {
				flag1 += "16";
			} else {
				flag1 += "2";
			}
			flag1 = flag1 + "";
			// flag1 holds only digits here, so parseInt succeeds; the largest result is 216, for
			// "or not in".
			tempFlag = Integer.parseInt(flag1);
		}
		return par(key, value, tempFlag, group);
	}

	/**
	 * 添加参数与值
	 * 
	 * @param key
	 *            参数名
	 * @param values
	 *            多个值，每个值相当于调用一次par
	 */
	public SearchBuilder pars(String key, Object... values) {
		// Each value becomes its own parameter under the same key with code 11; an empty argument
		// list adds nothing.
		for (int i = 0; i < values.length; i++) {
			par(key, values[i]);
		}
		return (SearchBuilder) this;
	}

	/**
	 * 添加参数与值（带其他条件）
	 */
	public SearchBuilder pars(String key, Integer flag, Object... values) {
		for (int i = 0; i < values.length; i++) {
			par(key, values[i], flag);
		}
		return (SearchBuilder) this;
	}

	/**
	 * 添加要查询字段
	 * 
	 * @param fields
	 *            查询字段
	 */
	public SearchBuilder fields(String... fields) {
		// A null array is ignored; null elements inside it are still passed to addField.
		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				super.addField(fields[i]);
			}
			return (SearchBuilder) this;
		}
		return this;
	}

	public SearchBuilder fields(List<String> fields) {
		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				super.addField(fields.get(i));
			}
			return (SearchBuilder) this;
		}
		return this;
	}

	/**
	 * 排序sql语句
	 */
	public SearchBuilder order(String order) {
		super.setOrder(order);
		return (SearchBuilder) this;
	}

	public static SearchBuilder build() {
		// Leaves the service name null; it can be set later with name().
		return new SearchBuilder(null);
	}

	/**
	 * 构建一个查询
	 * 
	 * @param name
	 *            查询的服务名称
	 */
	public static SearchBuilder build(String name) {
		return new SearchBuilder(name);
	}

	/**
	 * 构建一个方法查询
	 */
	public static SearchBuilder buildfn(String functionName) {
		// Prefixes the name with "fn.", so buildfn("getUser") names the service "fn.getUser"; a
		// null name makes concat throw NullPointerException.
		return new SearchBuilder("fn.".concat(functionName));
	}

	/**
	 * 设置扩展sql查询
	 */
	public SearchBuilder sql(String sql) {
		super.setExtendQuery(sql);
		return this;
	}

	/**
	 * 设置扩展云应用ID
	 */
	public SearchBuilder cloudAppID(Integer cloudAppID) {
		super.setCloudAppID(cloudAppID);
		return this;
	}

}
