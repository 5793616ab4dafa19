package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (which can't be had here): one HTTP server on 127.0.0.1 that
 * answers the app's LoadDataManager calls (POST of a JSON object to base + path, JSON object back)
 * from its stored state, and serves the files it stores under files/ (GET or POST, with their
 * Content-Length; a .html file as a web page); a stored file pages/P is also served as a web page at
 * path P.
 * <p>
 * Paths are added by the area classes of this package whose names end in "Paths" and which
 * implement {@link Paths}: each is found and asked to register its paths when the server starts.
 */
public final class StandInServer
{
	public static final int DEFAULT_PORT = 18080;

	/** One area's paths: register them with routes.add(path, handler). */
	public interface Paths
	{
		void register(StandInServer routes);
	}

	/** Answers one call; the JSON object it returns is the reply. */
	public interface Handler
	{
		JsonObject handle(Call call) throws Exception;
	}

	private static StandInServer running = null;
	/** Guards the state: one call at a time works on it. */
	private static final Object state = new Object();
	private static Store store = null;
	private static final List<String> log = new ArrayList<String>();

	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	/** Paths that answer the exchange themselves (the push stream). */
	private final Map<String, HttpHandler> rawHandlers = new LinkedHashMap<String, HttpHandler>();
	private HttpServer http;

	/**
	 * Starts the server on 127.0.0.1:port on the stored state (read from the data files on first use;
	 * reset() reads them again); a running one is kept. One left running by another class loader
	 * (another Robolectric sandbox) is stopped first.
	 */
	public static synchronized StandInServer start(int port) throws IOException
	{
		if (running != null)
		{
			return running;
		}
		Object other = System.getProperties().remove(StandInServer.class.getName());
		if (other instanceof Runnable)
		{
			((Runnable) other).run();
		}
		store();
		StandInServer server = new StandInServer();
		server.registerAll();
		server.http = bind(port);
		server.http.createContext("/", server::exchange);
		// one thread per exchange, so that a push stream, which stays open, holds up no other call
		server.http.setExecutor(Executors.newCachedThreadPool(run -> {
			Thread thread = new Thread(run, "stand-in server");
			thread.setDaemon(true);
			return thread;
		}));
		server.http.start();
		running = server;
		System.getProperties().put(StandInServer.class.getName(), (Runnable) StandInServer::stop);
		log("listening on " + url());
		return server;
	}

	/** Binds the port, waiting up to a minute while another run (another worktree's tests) holds it. */
	private static HttpServer bind(int port) throws IOException
	{
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
				return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			}
			catch (BindException e)
			{
				if (System.currentTimeMillis() > end)
					throw e;
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException stop)
				{
					throw e;
				}
			}
		}
	}

	public static synchronized void stop()
	{
		if (running != null)
		{
			running.http.stop(0);
			running = null;
			System.getProperties().remove(StandInServer.class.getName());
		}
	}

	/** Puts the state back to the data files (files too) and empties the log. */
	public static void reset() throws IOException
	{
		synchronized (state)
		{
			store = Store.load();
		}
		synchronized (log)
		{
			log.clear();
		}
	}

	/** The stored state (tables, objects and files), for paths and for tests. */
	public static Store store() throws IOException
	{
		synchronized (state)
		{
			if (store == null)
			{
				store = Store.load();
			}
			return store;
		}
	}

	/** http://127.0.0.1:port/ of the running server. */
	public static synchronized String url()
	{
		return "http://127.0.0.1:" + running.http.getAddress().getPort() + "/";
	}

	/** Writes a line to the server's log (stdout); SMS and captcha codes go here. */
	public static void log(String line)
	{
		synchronized (log)
		{
			log.add(line);
		}
		System.out.println("[stand-in server] " + line);
	}

	public static List<String> logLines()
	{
		synchronized (log)
		{
			return new ArrayList<String>(log);
		}
	}

	/** Registers handler for path (slashes at either end don't matter). */
	public void add(String path, Handler handler)
	{
		handlers.put(trim(path), handler);
	}

	/** Registers a handler that answers the exchange itself (e.g. a reply that streams). */
	public void addRaw(String path, HttpHandler handler)
	{
		rawHandlers.put(trim(path), handler);
	}

	public static void main(String[] args) throws Exception
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	private void registerAll() throws IOException
	{
		try
		{
			URL here = StandInServer.class.getResource("StandInServer.class");
			String[] names = new File(here.toURI()).getParentFile().list();
			Arrays.sort(names);
			for (String name : names)
			{
				if (!name.endsWith("Paths.class") || name.contains("$"))
					continue;
				Class<?> type = Class.forName("standin." + name.substring(0, name.length() - 6));
				if (Paths.class.isAssignableFrom(type))
					((Paths) type.getDeclaredConstructor().newInstance()).register(this);
			}
		}
		catch (Exception e)
		{
			throw new IOException("cannot register the paths", e);
		}
	}

	private static String trim(String path)
	{
		while (path.startsWith("/"))
			path = path.substring(1);
		while (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	private void exchange(HttpExchange ex) throws IOException
	{
		try
		{
			String path = trim(ex.getRequestURI().getPath());
			if (rawHandlers.containsKey(path))
			{
				rawHandlers.get(path).handle(ex);
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("files/"))
			{
				byte[] file = store().file(path.substring(6));
				if (file == null)
					send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", file);
				return;
			}
			Handler handler = handlers.get(path);
			byte[] page = handler == null ? store().file("pages/" + path) : null;
			if (page != null)
			{
				send(ex, 200, "text/html; charset=utf-8", page);
				return;
			}
			if (handler == null)
			{
				log("404 " + path);
				send(ex, 404, "text/plain", ("no path " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String text = new String(body, StandardCharsets.UTF_8).trim();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			JsonObject params = new JsonObject();
			if (text.startsWith("{") && (type == null || !type.startsWith("multipart/")))
				params = JsonParser.parseString(text).getAsJsonObject();
			String host = ex.getRequestHeaders().getFirst("Host");
			Call call = new Call(path, params, body, ex.getRequestHeaders(), "http://" + host + "/", store());
			JsonElement reply;
			synchronized (state)
			{
				reply = handler.handle(call);
			}
			log(path + " " + text + " -> " + reply);
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			log("500 " + ex.getRequestURI() + " " + e);
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}
}
