package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: the traffic police's illegal-driving query web page
 * that the home menu's 违法查询 opens (weifachaxun/wfcxnew.htm, the stored page
 * files/pages/weifachaxun/wfcxnew.htm). Its form sends the plate (hphm) and the last six of the
 * engine number (fdjh) to the same address (GET); the page then answers under the form with that
 * car's stored violations (table "violations", data-violations.json: hphm, fdjh the whole engine
 * number, wfsj time, wfdz place, wfxw act, fkje fine in yuan, wfjf points), or says that there is no
 * record; an empty field is refused.
 */
public class ViolationPaths implements StandInServer.Paths
{
	@Override
	public void register(StandInServer routes)
	{
		routes.addRaw("weifachaxun/wfcxnew.htm", ViolationPaths::page);
	}

	private static void page(HttpExchange ex) throws IOException
	{
		String page = new String(StandInServer.store().file("pages/weifachaxun/wfcxnew.htm"), StandardCharsets.UTF_8);
		if (ex.getRequestURI().getRawQuery() != null)
			page = page.replace("</form>", "</form>\n" + answer(PushPaths.query(ex)));
		byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.getResponseBody().close();
	}

	private static String answer(Map<String, String> query) throws IOException
	{
		String hphm = query.getOrDefault("hphm", "").trim().toUpperCase();
		String fdjh = query.getOrDefault("fdjh", "").trim().toUpperCase();
		if (hphm.isEmpty() || fdjh.isEmpty())
			return "<p>请输入号牌号码和发动机号后六位</p>";
		StringBuilder rows = new StringBuilder();
		for (JsonObject v : StandInServer.store().where("violations", "hphm", hphm))
		{
			String engine = v.get("fdjh").getAsString();
			if (engine.substring(Math.max(0, engine.length() - 6)).equals(fdjh))
				rows.append("<tr><td>").append(v.get("wfsj").getAsString()).append("</td><td>").append(v.get("wfdz").getAsString())
						.append("</td><td>").append(v.get("wfxw").getAsString()).append("</td><td>").append(v.get("fkje").getAsString())
						.append("</td><td>").append(v.get("wfjf").getAsString()).append("</td></tr>\n");
		}
		if (rows.length() == 0)
			return "<p>没有查到该车的违法记录</p>";
		return "<table>\n<tr><th>违法时间</th><th>违法地点</th><th>违法行为</th><th>罚款(元)</th><th>记分</th></tr>\n" + rows + "</table>";
	}
}
