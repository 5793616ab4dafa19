/*
 * Converts Java values to JSON text and back through one shared, stateless instance. Serialize
 * walks the value recursively in toJSON and chooses by runtime type. DeSerialize parses with
 * JSONTokener, and fromJSON then dispatches by the target type and the parsed shape to toBean,
 * toObject, toArray and toValue, which call each other recursively. Every failure along that path
 * ends as a null result.
 */
package com.quarador.LEAP.Base.IO;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import android.util.Base64;

import com.quarador.LEAP.Base.Objects.EntityBean;

/**
 * LEAP's JSON form. EntityBeans are JSON objects (nested beans are objects, bean arrays are arrays;
 * a bean's name, primary keys and parent field travel under "beanname", "pks" and "parentField");
 * other Java objects are written from their getters, with their class name under "javaClass" so that
 * DeSerialize(String) can build them again; a byte[] becomes one Base64 string.
 */
public class JSONSerializer
{
	public static final String CLASS_KEY = "javaClass";

	private static final JSONSerializer instance = new JSONSerializer();

	public static JSONSerializer getInstance()
	{
		return instance;
	}

	public String Serialize(Object value)
	{
		// At top level a byte[] comes out as bare Base64, not as a quoted JSON string, which
		// matches DeSerialize with byte[].class.
		if (value instanceof byte[])
			return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
		try
		{
			Object json = toJSON(value);
			// Strings are quoted to make valid JSON, e.g. abc becomes "abc"; numbers and booleans
			// print as they are, and null prints as null.
			if (json instanceof String)
				return JSONObject.quote((String) json);
			return String.valueOf(json);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("cannot serialize " + value, e);
		}
	}

	public Object DeSerialize(String json)
	{
		return DeSerialize(json, null);
	}

	/** Reads json into classType (EntityBean, an array, a boxed value or a bean with setters); null when it can't. */
	public Object DeSerialize(String json, Class<?> classType)
	{
		if (json == null)
			return null;
		try
		{
			// Unquoted text asked for as a String is returned unchanged; quoted text goes through
			// the tokener, which removes the quotes.
			if (classType == String.class && !json.trim().startsWith("\""))
				return json;
			if (classType == byte[].class)
				return Base64.decode(json, Base64.NO_WRAP);
			return fromJSON(new JSONTokener(json).nextValue(), classType);
		}
		catch (Exception e)
		{
			// Bad JSON, a missing class and a failing setter all give null, the same result as
			// JSON null.
			return null;
		}
	}

	private Object toJSON(Object value) throws Exception
	{
		// JSONObject.NULL is used rather than null, because JSONObject.put with a null value would
		// drop the key.
		if (value == null)
			return JSONObject.NULL;
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value instanceof Character || value instanceof Enum)
			return value.toString();
		if (value instanceof byte[])
			return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
		if (value instanceof Map)
		{
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				object.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
			// The three extra keys go in after the entries, so they replace any entry of the same
			// name; putOpt leaves out the null ones.
			if (value instanceof EntityBean)
			{
				EntityBean bean = (EntityBean) value;
				object.putOpt("beanname", bean.getbeanname());
				object.putOpt("pks", bean.getPks() == null ? null : toJSON(bean.getPks()));
				object.putOpt("parentField", bean.getParentField());
			}
			return object;
		}
		if (value.getClass().isArray())
		{
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
				array.put(toJSON(Array.get(value, i)));
			return array;
		}
		if (value instanceof Collection)
		{
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value)
				array.put(toJSON(item));
			return array;
		}
		JSONObject object = new JSONObject();
		object.put(CLASS_KEY, value.getClass().getName());
		for (Method method : value.getClass().getMethods())
		{
			String name = propertyName(method);
			if (name != null && method.getAnnotation(IGnoreJSONSerialize.class) == null)
				object.put(name, toJSON(method.invoke(value)));
		}
		return object;
	}

	private static String propertyName(Method method)
	{
		String name = method.getName();
		if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
				|| method.getDeclaringClass() == Object.class)
			return null;
		// A name starting with get gives a property of any type, and one starting with is gives a
		// property only when it returns primitive boolean. For example, getUserName gives
		// userName, isOpen gives open, and a method named just get gives none.
		int start = name.startsWith("get") ? 3 : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
		if (start == 0 || name.length() == start)
			return null;
		return Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
	}

	private Object fromJSON(Object json, Class<?> type) throws Exception
	{
		if (json == null || json == JSONObject.NULL)
			return null;
		if (json instanceof JSONObject)
		{
			JSONObject object = (JSONObject) json;
			// javaClass picks the class only when the caller named none; an object without it,
			// asked for with no target type, becomes an EntityBean.
			if ((type == null || type == Object.class) && object.has(CLASS_KEY))
				type = Class.forName(object.getString(CLASS_KEY));
			if (type == null || type == Object.class || EntityBean.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type))
				return toBean(object);
			return toObject(object, type);
		}
		if (json instanceof JSONArray)
			return toArray((JSONArray) json, type == null ? null : type.getComponentType());
		return toValue(json, type);
	}

	private EntityBean toBean(JSONObject object) throws Exception
	{
		EntityBean bean = new EntityBean();
		Iterator<String> keys = object.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			bean.set(key, fromJSON(object.get(key), null));
		}
		// The bookkeeping keys become bean properties only when they have the expected types. For
		// example, "pks":["id"] arrives as String[]{"id"}, while an empty pks array arrives as
		// EntityBean[] and stays an ordinary entry.
		if (bean.get("beanname") instanceof String)
			bean.setbeanname((String) bean.remove("beanname"));
		if (bean.get("pks") instanceof String[])
			bean.setPks((String[]) bean.remove("pks"));
		if (bean.get("parentField") instanceof String)
			bean.setParentField((String) bean.remove("parentField"));
		return bean;
	}

	private Object toArray(JSONArray array, Class<?> component) throws Exception
	{
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++)
			items.add(fromJSON(array.get(i), component));
		if (component == null)
			component = commonType(items);
		Object result = Array.newInstance(component, items.size());
		for (int i = 0; i < items.size(); i++)
			Array.set(result, i, toValue(items.get(i), component));
		return result;
	}

	private static Class<?> commonType(List<Object> items)
	{
		Class<?> type = null;
		for (Object item : items)
		{
			if (item == null)
				continue;
			if (type == null)
				type = item.getClass();
			else if (type != item.getClass())
				return Object.class;
		}
		// [1,2] gives Integer; [1,2.5] mixes Integer and Double and gives Object; an empty or
		// all-null array gives EntityBean.
		return type == null ? EntityBean.class : type;
	}

	private Object toObject(JSONObject object, Class<?> type) throws Exception
	{
		Object target = type.newInstance();
		for (Method method : type.getMethods())
		{
			if (!method.getName().startsWith("set") || method.getParameterTypes().length != 1)
				continue;
			String name = method.getName().substring(3);
			Iterator<String> keys = object.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				// Setter names match keys ignoring case, so the key "ID" fills setid, and keys
				// without a setter are ignored. If two keys differ only in case, each is applied
				// and the later one in iteration wins.
				if (key.equalsIgnoreCase(name))
					method.invoke(target, fromJSON(object.get(key), method.getParameterTypes()[0]));
			}
		}
		return target;
	}

	private Object toValue(Object value, Class<?> type) throws JSONException
	{
		// isInstance is false for primitive types, so an Integer asked for as int still goes
		// through the parsing below.
		if (value == null || type == null || type.isInstance(value) || type == Object.class)
			return value;
		String text = value.toString();
		if (type == String.class)
			return text;
		// Numbers go through double and are cut toward zero, e.g. "3.9" as int gives 3; longs
		// beyond 2^53 lose exactness on the way.
		if (type == int.class || type == Integer.class)
			return (int) Double.parseDouble(text);
		if (type == long.class || type == Long.class)
			return (long) Double.parseDouble(text);
		if (type == double.class || type == Double.class)
			return Double.parseDouble(text);
		if (type == float.class || type == Float.class)
			return Float.parseFloat(text);
		// True for "true" in any letter case, or for "1"; anything else is false.
		if (type == boolean.class || type == Boolean.class)
			return Boolean.parseBoolean(text) || "1".equals(text);
		if (type == BigDecimal.class)
			return new BigDecimal(text);
		if (type == byte[].class)
			return Base64.decode(text, Base64.NO_WRAP);
		return value;
	}
}
