package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the app's server: the push server (its own is out of reach), on the same
 * port as the rest, where the app's com.kyleduo.icomet client subscribes (ICometManager, for ChatActivity
 * and GuideResponseView; host and port come from the app's R.string.serverUrl).
 * <ul>
 * <li>GET pushlet/stream?cname=CHANNEL&amp;seq=N&amp;token=T: HTTP 200 and an endless reply, one JSON
 * message a line: {"type":"data","cname","seq","content"} for each push to the channel while the
 * subscriber is connected (nothing is replayed: the app asks the REST paths for what it missed), and
 * {"type":"noop","cname","seq"} every {@link #heartbeatMillis} (the app reconnects after about 45 s
 * without a message). A channel is a case: one that names no case of the table "cases" is answered
 * 404.</li>
 * <li>GET push?cname=CHANNEL&amp;content=TEXT: pushes TEXT to the channel and answers {"type":"ok"}.</li>
 * <li>From the server's own paths: {@link #push(String, String)}.</li>
 * </ul>
 * Every push is written to the server's log as "push CHANNEL CONTENT".
 */
public class PushPaths implements StandInServer.Paths
{
	/** How often an idle stream gets a noop line. */
	public static long heartbeatMillis = 20000;

	private static final Map<String, List<BlockingQueue<String>>> subscribers = new HashMap<String, List<BlockingQueue<String>>>();
	private static final Map<String, Integer> seqs = new HashMap<String, Integer>();

	@Override
	public void register(StandInServer routes)
	{
		routes.addRaw("pushlet/stream", PushPaths::stream);
		routes.addRaw("push", ex -> {
			Map<String, String> query = query(ex);
			push(query.get("cname"), query.get("content"));
			JsonObject ok = new JsonObject();
			ok.addProperty("type", "ok");
			byte[] bytes = ok.toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.getResponseBody().close();
		});
	}

	/**
	 * Sends content (the payload text, JSON for the app) to the channel's connected subscribers
	 * and returns how many there were.
	 */
	public static int push(String cname, String content)
	{
		String line;
		List<BlockingQueue<String>> queues;
		synchronized (subscribers)
		{
			int seq = seqs.containsKey(cname) ? seqs.get(cname) + 1 : 1;
			seqs.put(cname, seq);
			line = message("data", cname, seq, content);
			queues = new ArrayList<BlockingQueue<String>>(subscribers.getOrDefault(cname, new ArrayList<BlockingQueue<String>>()));
		}
		for (BlockingQueue<String> queue : queues)
			queue.add(line);
		StandInServer.log("push " + cname + " " + content);
		return queues.size();
	}

	/** How many subscribers the channel has now. */
	public static int subscribers(String cname)
	{
		synchronized (subscribers)
		{
			return subscribers.getOrDefault(cname, new ArrayList<BlockingQueue<String>>()).size();
		}
	}

	private static void stream(HttpExchange ex) throws IOException
	{
		String cname = query(ex).get("cname");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		if (cname == null || StandInServer.store().first("cases", "appcaseno", cname) == null)
		{
			StandInServer.log("no channel " + cname);
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		synchronized (subscribers)
		{
			subscribers.computeIfAbsent(cname, name -> new ArrayList<BlockingQueue<String>>()).add(queue);
		}
		StandInServer.log("subscribe " + cname);
		try
		{
			out.flush();
			while (true)
			{
				String line = queue.poll(heartbeatMillis, TimeUnit.MILLISECONDS);
				if (line == null)
				{
					synchronized (subscribers)
					{
						line = message("noop", cname, seqs.getOrDefault(cname, 0), null);
					}
				}
				out.write(line.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		}
		catch (IOException | InterruptedException gone)
		{
			// the subscriber went away (or the server stops)
		}
		finally
		{
			synchronized (subscribers)
			{
				subscribers.get(cname).remove(queue);
			}
			StandInServer.log("unsubscribe " + cname);
		}
	}

	private static String message(String type, String cname, int seq, String content)
	{
		JsonObject msg = new JsonObject();
		msg.addProperty("type", type);
		msg.addProperty("cname", cname);
		msg.addProperty("seq", seq);
		if (content != null)
			msg.addProperty("content", content);
		return msg + "\n";
	}

	static Map<String, String> query(HttpExchange ex) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}
}
