package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

/**
 * Part of the stand-in for the app's server: one call to a path, with the JSON object the app
 * posted, and the reply builders. Success is restate "1" on appbase/businessapp and "0" on the
 * kckp* services.
 */
public final class Call
{
	public final String path;
	/** The posted JSON object ({} when the body is not one, e.g. a multipart upload). */
	public final JsonObject params;
	/** The raw body, for uploads. */
	public final byte[] body;
	public final Headers headers;
	/** http://host:port/ as the app addressed this server. */
	public final String baseUrl;
	public final Store store;

	Call(String path, JsonObject params, byte[] body, Headers headers, String baseUrl, Store store)
	{
		this.path = path;
		this.params = params;
		this.body = body;
		this.headers = headers;
		this.baseUrl = baseUrl;
		this.store = store;
	}

	/** The posted value as text (numbers too), or null when absent, null or empty. */
	public String str(String key)
	{
		JsonElement value = params.get(key);
		if (value == null || value.isJsonNull())
			return null;
		String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
		return text.isEmpty() ? null : text;
	}

	/** The posted value as an int, or def when absent or not a number. */
	public int num(String key, int def)
	{
		try
		{
			String text = str(key);
			return text == null ? def : (int) Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/** A reply {restate, redes, data}; data may be null (left out). */
	public static JsonObject reply(String restate, String redes, JsonElement data)
	{
		JsonObject reply = new JsonObject();
		reply.addProperty("restate", restate);
		reply.addProperty("redes", redes);
		if (data != null)
			reply.add("data", data);
		return reply;
	}

	/** The URL the app downloads a stored file from. */
	public String fileUrl(String name)
	{
		return baseUrl + "files/" + name;
	}
}
