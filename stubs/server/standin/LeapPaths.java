package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the LEAP RPC server (which can't be had here), in the same process as the app
 * server's stand-in: LEAP/Service/RPC/RPC.DO as the framework's LEAPServiceClient speaks it.
 * <ul>
 * <li>POST ?type=997 starts a session and answers its id as plain text; ?type=998 answers the
 * server time in ms; ?type=999 ends the session that the Cookie LEAPSID (or ?sid) names;
 * ?type=3[&amp;...] stores the multipart upload's files as leap/NAME and answers their paths
 * (files/leap/NAME, comma-separated).</li>
 * <li>POST ?sid=SID with the form fields service, callService, returnJSON, method and requestData
 * (the arguments: a JSON array of strings, JavaScript-escaped and URL-encoded) calls the method
 * of that name and answers a JSONRPCResult {javaClass, result, dataType}. A session id the server
 * doesn't know starts a new session (as after a server restart). An unknown method or a method
 * that throws answers HTTP 500, which the client turns into null.</li>
 * </ul>
 * Methods here, on the stored state seeded by data-leap.json: app_getIP (the caller's address),
 * lbcp_getAppVersion(appname) (the newest row of "leapappversions": appversion, versionname and
 * apk = [the path on this server to download it from]), getCodeValues2(codetype) (the rows of
 * "leapcodevalues" of that type by orderid, as leapcodevalue[]), app_getUserInfo and logout (the
 * session's "user"), and beanSearch(SearchParameters), beanCreate(bean[, children]),
 * beanModify(bean), beanDelete(bean) on the beans stored by bean name in the tables "bean.NAME".
 * <p>
 * How another area adds a method: in its own *Paths.register() call
 * <pre>
 *   LeapPaths.method("wmb_GetRunningData", args -&gt; { ... return value; });
 * </pre>
 * args are the requestData array's elements as sent: each argument as text (a String, number or
 * boolean as its toString, null as null) and any other object as its JSON text in the client's
 * JSONSerializer form, which {@link #json(String)} parses. The method runs under this class's
 * lock; {@link #session()} is the calling session's stored row (a login method stores the
 * logged-in user's row there under "user", which app_getUserInfo answers and logout drops).
 * The value returned becomes the result with the dataType that LEAPServiceClient reads: null
 * gives an empty result (the client gets null), a String 12, an Integer 4, a Boolean 16, a Float
 * 6, a BigDecimal 3, a Long -5; anything else is sent as JSON (dataType 1111): a Gson JsonElement
 * as it is, any other object through Gson. How the client reads JSON back:
 * <ul>
 * <li>When the caller names a class (Global.call(method, WMBRunningData.class, ...)) a JSON
 * object fills that class through its setters (keys match setter names without "set", any
 * case), and arrays of it (leapcodevalue[].class) are JSON arrays of such objects. An object in a
 * setter that takes Object, or a call without a class, is built from its "javaClass" key (the
 * full class name, e.g. "com.quarador.LEAP.BO.Authority.leapusertable"); without one it is an
 * EntityBean.</li>
 * <li>An EntityBean is a JSON object of its values; its LEAP metadata travels under the keys
 * "beanname", "pks" (array) and "parentField", so a bean for the client carries "beanname".
 * {@link #bean(String, JsonObject)} gives a stored row in that form. An EntityBeanSet is
 * {"javaClass": "com.quarador.LEAP.Base.Objects.EntityBeanSet", "result": [beans]}.</li>
 * </ul>
 */
public class LeapPaths implements StandInServer.Paths
{
	/** One RPC method: args as sent, the value to answer (see the top comment). */
	public interface Method
	{
		Object call(List<String> args) throws Exception;
	}

	public static final String RPC_PATH = "LEAP/Service/RPC/RPC.DO";
	private static final Map<String, Method> methods = new HashMap<String, Method>();
	private static final String[] META = { "beanname", "pks", "parentField" };

	/** The store and the calling session and address while a call is answered (under the lock). */
	private static Store store;
	private static JsonObject session;
	private static String caller;

	/** Registers (or replaces) the method of that name. */
	public static synchronized void method(String name, Method m)
	{
		methods.put(name, m);
	}

	/** The stored session row {sid, created[, user]} of the call being answered. */
	public static synchronized JsonObject session()
	{
		return session;
	}

	/** An argument that is JSON text, parsed (JsonNull for null). */
	public static JsonElement json(String arg)
	{
		return arg == null ? JsonNull.INSTANCE : JsonParser.parseString(arg);
	}

	/** A copy of a stored row as the EntityBean of that bean name. */
	public static JsonObject bean(String beanname, JsonObject row)
	{
		JsonObject bean = row.deepCopy();
		bean.addProperty("beanname", beanname);
		return bean;
	}

	@Override
	public void register(StandInServer routes)
	{
		method("app_getIP", args -> caller);
		method("lbcp_getAppVersion", args -> appVersion(args.isEmpty() ? null : args.get(0)));
		method("getCodeValues2", args -> codeValues(args.isEmpty() ? null : args.get(0)));
		method("app_getUserInfo", args -> session.get("user"));
		method("logout", args -> session.remove("user") != null);
		method("beanSearch", args -> search(json(args.get(0)).getAsJsonObject()));
		method("beanCreate", args -> create(json(args.get(0)).getAsJsonObject(), args.size() > 1 ? json(args.get(1)) : JsonNull.INSTANCE));
		method("beanModify", args -> modify(json(args.get(0)).getAsJsonObject()));
		method("beanDelete", args -> delete(json(args.get(0)).getAsJsonObject()));
		routes.addRaw(RPC_PATH, LeapPaths::exchange);
	}

	private static void exchange(HttpExchange ex) throws IOException
	{
		int status = 200;
		String reply;
		try
		{
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			byte[] body = StandInServer.readAll(ex.getRequestBody());
			synchronized (LeapPaths.class)
			{
				try
				{
					store = StandInServer.store();
					caller = ex.getRemoteAddress().getAddress().getHostAddress();
					reply = answer(ex, query, body);
				}
				finally
				{
					session = null;
				}
			}
		}
		catch (Exception e)
		{
			status = 500;
			reply = String.valueOf(e);
			StandInServer.log("500 " + ex.getRequestURI() + " " + e);
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String answer(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception
	{
		String type = query.get("type");
		if ("997".equals(type))
		{
			String sid = session(null).get("sid").getAsString();
			ex.getResponseHeaders().add("Set-Cookie", "LEAPSID=" + sid);
			return sid;
		}
		if ("998".equals(type))
			return String.valueOf(System.currentTimeMillis());
		if ("999".equals(type))
			return String.valueOf(close(ex.getRequestHeaders().getFirst("Cookie"), query.get("sid")));
		if ("3".equals(type))
			return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
		return call(query.get("sid"), form(new String(body, StandardCharsets.UTF_8)));
	}

	/** The stored session of sid, started when absent (a new id when sid is null). */
	private static JsonObject session(String sid)
	{
		JsonObject row = sid == null ? null : store.first("leapsessions", "sid", sid);
		if (row == null)
		{
			row = new JsonObject();
			row.addProperty("sid", sid != null ? sid : UUID.randomUUID().toString().replace("-", ""));
			row.addProperty("created", System.currentTimeMillis());
			store.insert("leapsessions", row);
		}
		return row;
	}

	private static boolean close(String cookie, String sid)
	{
		if (cookie != null && cookie.contains("LEAPSID="))
			sid = cookie.substring(cookie.indexOf("LEAPSID=") + 8).split(";")[0].trim();
		JsonObject row = sid == null ? null : store.first("leapsessions", "sid", sid);
		return row != null && store.table("leapsessions").remove(row);
	}

	private static String call(String sid, Map<String, String> form) throws Exception
	{
		session = session(sid);
		String name = form.get("method");
		Method m = methods.get(name);
		if (m == null)
			throw new IllegalArgumentException("no LEAP method " + name + " (service " + form.get("service") + ")");
		List<String> args = args(form.get("requestData"));
		JsonObject result = result(m.call(args));
		StandInServer.log("LEAP " + name + " " + args + " -> " + result);
		return result.toString();
	}

	/** The requestData array: URL-decoded, JavaScript-unescaped JSON of strings (and nulls). */
	private static List<String> args(String requestData) throws Exception
	{
		List<String> args = new ArrayList<String>();
		if (requestData == null)
			return args;
		String escaped = URLDecoder.decode(requestData, "UTF-8");
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < escaped.length(); i++)
		{
			char c = escaped.charAt(i);
			if (c == '%' && i + 5 < escaped.length() && escaped.charAt(i + 1) == 'u')
			{
				json.append((char) Integer.parseInt(escaped.substring(i + 2, i + 6), 16));
				i += 5;
			}
			else if (c == '%')
			{
				json.append((char) Integer.parseInt(escaped.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
				json.append(c);
		}
		for (JsonElement arg : JsonParser.parseString(json.toString()).getAsJsonArray())
			args.add(arg.isJsonNull() ? null : arg.getAsString());
		return args;
	}

	/** The JSONRPCResult for a method's value (see the top comment). */
	private static JsonObject result(Object value)
	{
		int type = 1111;
		String text;
		if (value == null || value instanceof JsonNull)
		{
			text = "";
			type = 12;
		}
		else if (value instanceof JsonElement)
			text = value.toString();
		else
		{
			text = value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : new Gson().toJson(value);
			Class<?>[] types = { String.class, Integer.class, Boolean.class, Float.class, BigDecimal.class, Long.class };
			int[] codes = { 12, 4, 16, 6, 3, -5 };
			for (int i = 0; i < types.length; i++)
				if (types[i] == value.getClass())
					type = codes[i];
		}
		JsonObject result = new JsonObject();
		result.addProperty("javaClass", "com.quarador.LEAP.Base.RPC.JSONRPCResult");
		result.addProperty("result", text);
		result.addProperty("dataType", type);
		return result;
	}

	private static Map<String, String> form(String text) throws Exception
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty())
			return form;
		for (String pair : text.split("&"))
		{
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return form;
	}

	/** Stores each file part of a multipart body as leap/NAME (NAME = the part's form name). */
	private static String upload(String contentType, byte[] body)
	{
		if (contentType == null || !contentType.contains("boundary="))
			throw new IllegalArgumentException("not a multipart upload");
		byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		StringBuilder paths = new StringBuilder();
		int at = indexOf(body, boundary, 0);
		while (at >= 0)
		{
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			int next = indexOf(body, boundary, at + boundary.length);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
			int n = head.indexOf("name=\"");
			if (n >= 0)
			{
				String name = "leap/" + head.substring(n + 6, head.indexOf('"', n + 6));
				store.putFile(name, Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2)));
				paths.append(paths.length() > 0 ? "," : "").append("files/").append(name);
			}
			at = next;
		}
		return paths.toString();
	}

	private static int indexOf(byte[] data, byte[] part, int from)
	{
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++)
		{
			int j = 0;
			while (j < part.length && data[i + j] == part[j])
				j++;
			if (j == part.length)
				return i;
		}
		return -1;
	}

	private static JsonObject appVersion(String appname)
	{
		JsonObject newest = null;
		for (JsonObject row : store.where("leapappversions", "leapappname", String.valueOf(appname)))
			if (newest == null || row.get("appversion").getAsInt() > newest.get("appversion").getAsInt())
				newest = row;
		if (newest == null)
			return null;
		JsonObject bean = new JsonObject();
		bean.add("appversion", newest.get("appversion"));
		bean.add("versionname", newest.get("versionname"));
		JsonArray apk = new JsonArray();
		apk.add("files/" + newest.get("apk").getAsString());
		bean.add("apk", apk);
		return bean;
	}

	private static JsonArray codeValues(String codetype)
	{
		List<JsonObject> rows = store.where("leapcodevalues", "codetype", String.valueOf(codetype));
		rows.sort(Comparator.comparingDouble(row -> row.get("orderid").getAsDouble()));
		JsonArray values = new JsonArray();
		for (JsonObject row : rows)
		{
			JsonObject value = new JsonObject();
			for (String key : new String[] { "id", "codeid", "codevalue", "orderid" })
				value.add(key, row.get(key));
			values.add(value);
		}
		return values;
	}

	private static JsonArray beans(String beanname)
	{
		if (beanname == null || beanname.isEmpty())
			throw new IllegalArgumentException("a bean without beanname");
		return store.table("bean." + beanname);
	}

	private static String text(JsonObject row, String key)
	{
		JsonElement v = row.get(key);
		return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
	}

	/** beanSearch: the stored beans of the search's name that meet its conditions, ordered and paged. */
	private static JsonObject search(JsonObject search)
	{
		String name = text(search, "name");
		JsonArray pars = search.has("parameters") ? search.getAsJsonArray("parameters") : new JsonArray();
		JsonObject logic = search.has("groupLogic") ? search.getAsJsonObject("groupLogic") : new JsonObject();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement row : beans(name))
			if (meets(row.getAsJsonObject(), pars, logic))
				found.add(row.getAsJsonObject());
		String order = text(search, "order");
		if (order != null)
			found.sort(order(order));
		int size = search.has("pageSize") && !search.get("pageSize").isJsonNull() ? search.get("pageSize").getAsInt() : 0;
		int page = search.has("pageNum") && !search.get("pageNum").isJsonNull() ? Math.max(search.get("pageNum").getAsInt(), 1) : 1;
		if (size > 0)
			found = found.subList(Math.min((page - 1) * size, found.size()), Math.min(page * size, found.size()));
		JsonArray fields = search.has("fields") ? search.getAsJsonArray("fields") : new JsonArray();
		JsonArray result = new JsonArray();
		for (JsonObject row : found)
		{
			JsonObject bean = bean(name, row);
			if (fields.size() > 0)
				for (String key : new ArrayList<String>(bean.keySet()))
					if (!fields.contains(new com.google.gson.JsonPrimitive(key)) && !"beanname".equals(key))
						bean.remove(key);
			result.add(bean);
		}
		JsonObject set = new JsonObject();
		set.addProperty("javaClass", "com.quarador.LEAP.Base.Objects.EntityBeanSet");
		set.add("result", result);
		return set;
	}

	/**
	 * The conditions in order, each code = logic digit (1 and, 2 or) + operator (1 =, 2 like %v%,
	 * 3 like %v, 4 &gt;, 5 &lt;, 6 &gt;=, 7 &lt;=, 8 &lt;&gt;, 9 like v%, 10-12 not like %v / %v% /
	 * v%, 13 is null, 14 is not null, 15 in, 16 not in; 11 by default), joined left to right;
	 * the conditions of a group are joined first, and the group joins the rest with its logic.
	 */
	private static boolean meets(JsonObject row, JsonArray pars, JsonObject logic)
	{
		Boolean top = null;
		Map<String, Boolean> groups = new LinkedHashMap<String, Boolean>();
		for (JsonElement e : pars)
		{
			JsonObject par = e.getAsJsonObject();
			String code = par.has("condition") && !par.get("condition").isJsonNull() ? par.get("condition").getAsString() : "11";
			boolean or = code.charAt(0) == '2';
			boolean ok = test(text(row, text(par, "name")), text(par, "value"), Integer.parseInt(code.substring(1)));
			String group = text(par, "group");
			Boolean before = group == null ? top : groups.get(group);
			boolean now = before == null ? ok : or ? before || ok : before && ok;
			if (group == null)
				top = now;
			else
				groups.put(group, now);
		}
		for (Map.Entry<String, Boolean> group : groups.entrySet())
		{
			boolean or = logic.has(group.getKey()) && logic.get(group.getKey()).getAsInt() == 2;
			top = top == null ? group.getValue() : or ? top || group.getValue() : top && group.getValue();
		}
		return top == null || top;
	}

	private static boolean test(String field, String value, int op)
	{
		String f = field == null ? "" : field;
		String v = value == null ? "" : value;
		switch (op)
		{
		case 1: return f.equals(v);
		case 2: return f.contains(v);
		case 3: return f.endsWith(v);
		case 4: return compare(f, v) > 0;
		case 5: return compare(f, v) < 0;
		case 6: return compare(f, v) >= 0;
		case 7: return compare(f, v) <= 0;
		case 8: return !f.equals(v);
		case 9: return f.startsWith(v);
		case 10: return !f.endsWith(v);
		case 11: return !f.contains(v);
		case 12: return !f.startsWith(v);
		case 13: return f.isEmpty();
		case 14: return !f.isEmpty();
		case 15: return Arrays.asList(v.split(",")).contains(f);
		case 16: return !Arrays.asList(v.split(",")).contains(f);
		default: throw new IllegalArgumentException("no condition " + op);
		}
	}

	/** Numbers as numbers, other text as text. */
	private static int compare(String a, String b)
	{
		try
		{
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		}
		catch (NumberFormatException e)
		{
			return a.compareTo(b);
		}
	}

	/** "field [desc], field ..." */
	private static Comparator<JsonObject> order(String order)
	{
		Comparator<JsonObject> by = null;
		for (String part : order.split(","))
		{
			String[] words = part.trim().split("\\s+");
			Comparator<JsonObject> one = (a, b) -> compare(String.valueOf(text(a, words[0])), String.valueOf(text(b, words[0])));
			if (words.length > 1 && "desc".equalsIgnoreCase(words[1]))
				one = one.reversed();
			by = by == null ? one : by.thenComparing(one);
		}
		return by;
	}

	/** The stored row that the bean's keys (pks, else id) name, or null. */
	private static JsonObject stored(JsonObject bean)
	{
		List<String> pks = new ArrayList<String>();
		if (bean.has("pks") && bean.get("pks").isJsonArray())
			for (JsonElement pk : bean.getAsJsonArray("pks"))
				pks.add(pk.getAsString());
		if (pks.isEmpty())
			pks.add("id");
		for (JsonElement e : beans(text(bean, "beanname")))
		{
			boolean same = true;
			for (String pk : pks)
				same &= text(bean, pk) != null && text(bean, pk).equals(text(e.getAsJsonObject(), pk));
			if (same)
				return e.getAsJsonObject();
		}
		return null;
	}

	/** beanCreate: stores the bean (and the children, their parentField set to its id); its id. */
	private static String create(JsonObject bean, JsonElement children)
	{
		String id = insert(bean);
		if (children.isJsonArray())
			for (JsonElement e : children.getAsJsonArray())
			{
				JsonObject child = e.getAsJsonObject();
				if (text(child, "parentField") != null)
					child.addProperty(text(child, "parentField"), id);
				insert(child);
			}
		return id;
	}

	private static String insert(JsonObject bean)
	{
		JsonArray table = beans(text(bean, "beanname"));
		String id = text(bean, "id");
		if (id == null || id.isEmpty())
			id = store.newId();
		else if (stored(bean) != null)
			throw new IllegalStateException("bean " + text(bean, "beanname") + " " + id + " exists");
		JsonObject row = data(bean);
		row.addProperty("id", id);
		table.add(row);
		return id;
	}

	/** The bean's values without its metadata. */
	private static JsonObject data(JsonObject bean)
	{
		JsonObject row = bean.deepCopy();
		for (String key : META)
			row.remove(key);
		return row;
	}

	private static boolean modify(JsonObject bean)
	{
		JsonObject row = stored(bean);
		if (row == null)
			return false;
		for (Map.Entry<String, JsonElement> value : data(bean).entrySet())
			row.add(value.getKey(), value.getValue());
		return true;
	}

	private static boolean delete(JsonObject bean)
	{
		JsonObject row = stored(bean);
		return row != null && beans(text(bean, "beanname")).remove(row);
	}
}
