/*
 * Tests LEAPServiceClient against an in-process JDK HttpServer on a free loopback port, which is
 * started before each test and stopped after it. The RPC handler gives out session ids for
 * type=997 queries and decodes form posts on sid= queries into the calls list. It answers three
 * method names with serialized JSONRPCResult replies and everything else with a bare 500. A second
 * context serves the files map. The handlers record queries, calls and download errors, so each
 * test can check both what the client returns and what went over the wire.
 */
package com.quarador.LEAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.LEAP.Base.Objects.EntityBeanSet;
import com.quarador.LEAP.Base.Objects.SearchParameters;
import com.quarador.LEAP.Base.RPC.JSONRPCResult;
import com.quarador.LEAP.Base.Service.LEAPServiceClient;
import com.quarador.LEAP.Base.Util.ProcessHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** The LEAP RPC client against a small RPC.DO server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LEAPServiceClientTest {

	private HttpServer server;
	private String url;
	/**
	 * Counts the session ids given out. The Nth id is SID-N, so seeing SID-2 would mean the client
	 * asked for a second session.
	 */
	private int sidRequests;
	/** How many session requests to refuse first. */
	private int sidRefusals;
	/**
	 * The raw query string of every RPC.DO request in arrival order, refused ones included.
	 */
	private final List<String> queries = new ArrayList<String>();
	/**
	 * The decoded form fields of each sid= request, in order.
	 */
	private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
	/** Files served under /files/: a missing one is answered 404, an empty one 204 No Content. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The errors a download reports, as "tag" or "tag: exception". */
	private final List<String> errors = new ArrayList<String>();
	/**
	 * Only records errors. getCancle returns false, so this handler never asks for a download to
	 * be cancelled.
	 */
	private final ProcessHandler handler = new ProcessHandler() {
		public void onStart(long total) {
		}

		public void onProcess(long percent, long count) {
		}

		public void onError(String tag, Exception ex) {
			errors.add(ex == null ? tag : tag + ": " + ex);
		}

		public void onComplete() {
		}

		public boolean getCancle() {
			return false;
		}
	};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startServer() throws Exception {
		// Port 0 binds any free port; the url is built afterwards from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/LEAP/Service/RPC/RPC.DO", this::serve);
		server.createContext("/files/", this::serveFile);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/LEAP/Service/RPC/RPC.DO";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String file(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
	}

	/**
	 * Synchronized on the test instance like serve, so the two handlers never touch the shared
	 * lists and map at the same time.
	 */
	private synchronized void serveFile(HttpExchange exchange) throws IOException {
		byte[] body = files.get(exchange.getRequestURI().getPath());
		// For example, /files/missing.jpg has no entry and gets 404, a zero-length entry gets 204,
		// and any other entry gets 200.
		int status = body == null ? 404 : body.length == 0 ? 204 : 200;
		// A length of -1 means no body, which suits 204 and 404; a 200 declares the exact byte
		// count.
		exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
		if (status == 200)
			exchange.getResponseBody().write(body);
		exchange.close();
	}

	private synchronized void serve(HttpExchange exchange) throws java.io.IOException {
		String query = exchange.getRequestURI().getRawQuery();
		queries.add(query);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply = null;
		// A refusal uses up one of sidRefusals and leaves reply null, so the request falls through
		// to the 500 below.
		if ("type=997".equals(query) && sidRefusals > 0) {
			sidRefusals--;
		} else if ("type=997".equals(query)) {
			sidRequests++;
			reply = "SID-" + sidRequests;
		} else if (query.startsWith("sid=SID-")) {
			Map<String, String> form = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
			calls.add(form);
			JSONRPCResult result = new JSONRPCResult();
			if ("beanSearch".equals(form.get("method"))) {
				EntityBeanSet set = new EntityBeanSet();
				set.setResult(new EntityBean[] { new EntityBean().set("id", "1").set("carno", "京A12345"),
						new EntityBean().set("id", "2").set("carno", "京B67890") });
				result.setResult(JSONSerializer.getInstance().Serialize(set));
				result.setDataType(1111);
			} else if ("count".equals(form.get("method"))) {
				result.setResult("42");
				result.setDataType(4);
			} else if ("empty".equals(form.get("method"))) {
				result.setResult("");
				result.setDataType(12);
			}
			// An unrecognised method leaves the result null, so no reply is built and the client
			// gets a 500.
			if (result.getResult() != null)
				reply = JSONSerializer.getInstance().Serialize(result);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		// The reply is gzipped only when the request offers gzip, and Content-Encoding is set so
		// the client knows to unzip it.
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
				gz.write(bytes);
			}
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * Undoes only the URL-encoding layer; the value still contains the client's %-escapes.
	 */
	private static String escaped(Map<String, String> form) throws Exception {
		return URLDecoder.decode(form.get("requestData"), "UTF-8");
	}

	/** The arguments as the server reads requestData: URL-decoded, unescaped (JavaScript unescape), a JSON array. */
	private static JSONArray requestData(Map<String, String> form) throws Exception {
		String escaped = escaped(form);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < escaped.length(); i++) {
			char c = escaped.charAt(i);
			// %uXXXX reads four hex digits and skips five characters past the %. A plain %XX reads
			// two and skips two, so %20 becomes a space and %26 an ampersand.
			if (c == '%' && escaped.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(escaped.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '%') {
				sb.append((char) Integer.parseInt(escaped.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return new JSONArray(sb.toString());
	}

	@Test
	public void getsASessionIdAndCallsAServiceInLeapsForm() throws Exception {
		LEAPServiceClient client = new LEAPServiceClient(url);
		SearchParameters search = new SearchParameters();
		search.setName("car");
		search.addParameter("ownerid", "张三 & co", Integer.valueOf(11));
		search.setPageSize(1000);

		// The first call has to fetch a session first, so two requests go out: type=997, then the
		// call itself with sid=SID-1.
		EntityBeanSet set = (EntityBeanSet) client.call("beanSearch", EntityBeanSet.class, search);

		assertEquals("type=997", queries.get(0));
		assertEquals("sid=SID-1", queries.get(1));
		Map<String, String> form = calls.get(0);
		assertEquals("leap", form.get("service"));
		assertEquals("leap", form.get("callService"));
		assertEquals("true", form.get("returnJSON"));
		assertEquals("beanSearch", form.get("method"));
		// Inside the URL-encoded form value, non-ASCII characters travel as %u sequences and the
		// space and ampersand as %20 and %26.
		assertTrue(escaped(form).contains("%u5F20%u4E09%20%26%20co"));
		JSONArray args = requestData(form);
		assertEquals(1, args.length());
		JSONObject sent = new JSONObject(args.getString(0));
		assertEquals(SearchParameters.class.getName(), sent.getString("javaClass"));
		assertEquals("car", sent.getString("name"));
		assertEquals(1000, sent.getInt("pageSize"));
		JSONObject par = sent.getJSONArray("parameters").getJSONObject(0);
		assertEquals("ownerid", par.getString("name"));
		assertEquals("张三 & co", par.getString("value"));
		assertEquals(11, par.getInt("condition"));

		assertEquals(2, set.getResult().length);
		assertEquals("京B67890", set.getResult()[1].getString("carno"));

		// the session id is kept: a second call asks for none, and plain values come back typed
		assertEquals(42, client.call("count", Integer.class, 5, "x", null, true));
		assertEquals(1, sidRequests);
		assertEquals("sid=SID-1", queries.get(2));
		JSONArray values = requestData(calls.get(1));
		// The number and the boolean arrive as JSON strings, while null stays a JSON null.
		assertEquals("[\"5\",\"x\",null,\"true\"]", values.toString());
	}

	@Test
	public void aCallWhoseSessionRequestFailsIsNotSentAndTheNextOneGetsASession() {
		// The first type=997 gets a 500, so the first call returns null and no sid= request goes
		// out. The next call asks again and receives SID-1.
		sidRefusals = 1;
		LEAPServiceClient client = new LEAPServiceClient(url);
		assertNull(client.call("count", Integer.class));
		assertEquals(Arrays.asList("type=997"), queries);
		assertEquals(42, client.call("count", Integer.class));
		assertEquals(Arrays.asList("type=997", "type=997", "sid=SID-1"), queries);
	}

	@Test
	public void failedOrEmptyCallsGiveNull() {
		LEAPServiceClient client = new LEAPServiceClient(url);
		assertNull(client.call("missing", String.class));
		assertNull(client.call("empty", String.class));
		assertNull(client.call("", String.class));
		// All three calls return null, but only two of them reached the server as decoded sid=
		// calls.
		assertEquals(2, calls.size());
	}

	/** The pool keeps 2 connections to a server: a failed reply that held on to its own would leave later requests waiting, then failing. */
	@Test
	public void failedDownloadsAndUploadsFreeTheirConnection() throws Exception {
		// Three 404s are one more than the pool's 2 connections, so the count call after them only
		// gets through if every failed download gave its connection back.
		LEAPServiceClient client = new LEAPServiceClient(url);
		for (int i = 0; i < 3; i++)
			assertNull(client.download(file("missing.jpg")));
		assertEquals(42, client.call("count", Integer.class));
		// the server refuses uploads (type=3)
		File photo = tmp.newFile("photo.jpg");
		// Each refused upload throws a RuntimeException with this message, and three of them again
		// outnumber the pool.
		for (int i = 0; i < 3; i++)
			assertEquals("请求失败", assertThrows(RuntimeException.class, () -> client.uploadFile(photo, "id=5", false)).getMessage());
		assertEquals(42, client.call("count", Integer.class));
	}

	@Test
	public void aReplyWithNoContentIsAFailedDownloadNotAnError() throws Exception {
		// An empty array makes serveFile answer 204.
		files.put("/files/none.apk", new byte[0]);
		LEAPServiceClient client = new LEAPServiceClient(url);
		File saved = new File(tmp.getRoot(), "none.apk");
		// a 204 No Content reply is a failed request like any other, not an error in the client
		assertFalse(client.download(file("none.apk"), saved, handler));
		assertEquals(Arrays.asList("请求失败"), errors);
		// The failed download leaves no file at the target path.
		assertFalse(saved.exists());
	}

	@Test
	public void aWholeDownloadReplacesALongerOldFile() throws Exception {
		files.put("/files/app.apk", "new version".getBytes(StandardCharsets.UTF_8));
		File apk = tmp.newFile("app.apk");
		// over 2 KB the client asks for the rest from 1 KB before the end; this server sends the whole file
		Files.write(apk.toPath(), new byte[3 * 1024]);
		assertTrue(new LEAPServiceClient(url).download(file("app.apk"), apk, handler));
		assertEquals(11, apk.length());
		assertEquals("new version", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertTrue(errors.isEmpty());
	}
}
