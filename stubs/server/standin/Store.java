package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: its stored state. Tables are JSON arrays of rows
 * (JSON objects) and single objects under a name, first read from data.json and then from each
 * data-AREA.json beside it (an area's own file: its tables are added to those of the same name);
 * files are bytes under a name (those that the data files list under "files" are read from files/).
 */
public final class Store
{
	private final JsonObject root;
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private int lastId = 1000;

	private Store(JsonObject root)
	{
		this.root = root;
	}

	static Store load() throws IOException
	{
		Store store = new Store(read("data.json"));
		String[] names;
		try
		{
			names = new File(Store.class.getResource("data.json").toURI()).getParentFile().list();
		}
		catch (URISyntaxException e)
		{
			throw new IOException(e);
		}
		Arrays.sort(names);
		for (String name : names)
		{
			if (!name.startsWith("data-") || !name.endsWith(".json"))
				continue;
			for (Map.Entry<String, JsonElement> entry : read(name).entrySet())
			{
				if (entry.getValue().isJsonArray())
					store.table(entry.getKey()).addAll(entry.getValue().getAsJsonArray());
				else
					store.root.add(entry.getKey(), entry.getValue());
			}
		}
		for (JsonElement name : store.table("files"))
			store.files.put(name.getAsString(), resource("files/" + name.getAsString()));
		return store;
	}

	private static JsonObject read(String name) throws IOException
	{
		return JsonParser.parseString(new String(resource(name), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static byte[] resource(String name) throws IOException
	{
		InputStream in = Store.class.getResourceAsStream(name);
		if (in == null)
			throw new IOException("stand-in server: no " + name + " on the test class path");
		try
		{
			return StandInServer.readAll(in);
		}
		finally
		{
			in.close();
		}
	}

	/** The table under name (created empty when absent). */
	public JsonArray table(String name)
	{
		if (!root.has(name))
			root.add(name, new JsonArray());
		return root.getAsJsonArray(name);
	}

	/** The single object under name (created empty when absent). */
	public JsonObject object(String name)
	{
		if (!root.has(name))
			root.add(name, new JsonObject());
		return root.getAsJsonObject(name);
	}

	/** Rows of table whose field has the text value. */
	public List<JsonObject> where(String table, String field, String value)
	{
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement row : table(table))
		{
			JsonElement v = row.getAsJsonObject().get(field);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value))
				rows.add(row.getAsJsonObject());
		}
		return rows;
	}

	/** The first row of table whose field has the text value, or null. */
	public JsonObject first(String table, String field, String value)
	{
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds row to table and returns it. */
	public JsonObject insert(String table, JsonObject row)
	{
		table(table).add(row);
		return row;
	}

	/** A new id, unique while the state lives. */
	public String newId()
	{
		return String.valueOf(++lastId);
	}

	/** Stores a file; the app gets it from files/name. */
	public void putFile(String name, byte[] bytes)
	{
		files.put(name, bytes);
	}

	/** The stored file's bytes, or null. */
	public byte[] file(String name)
	{
		return files.get(name);
	}
}
