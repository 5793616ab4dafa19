package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Part of the stand-in for the app's server: the police chat (kckpzcslrest, success restate "0") and
 * a plain stand-in for the other side, a police officer.
 * <p>
 * <b>Pushing to a case.</b> The app subscribes to the push channel named by the case number
 * (appcaseno / caseNo), see {@link PushPaths}: PushPaths.push(caseno, payloadJson) from any path, or
 * GET push?cname=CASENO&amp;content=PAYLOAD. Payloads on a case's channel:
 * <ul>
 * <li>a chat message to the app: {"type":"0","id","appcaseno","data":MESSAGE} (ChatActivity shows it);</li>
 * <li>a chat message the app sent, as the police see it: {"type":"1","id","appcaseno","data":MESSAGE}
 * (the app passes it by);</li>
 * <li>a police decision: {"msgtype":"2","id","msgdata":{"fastsingleno","dutylist":[{"casecarno","dutytype"}]}}
 * (ChatActivity and GuideResponseView show it).</li>
 * </ul>
 * MESSAGE is a row of the table "chatmsgs": id, appcaseno, account, messageorigin ("2" the app, "1"
 * the police), messagetype (0 voice, 1 image, 2 text, 3 map), messagecontent, messageurl,
 * messagedate, voicelength (minutes, "%.2f"), imagewide, imageheigth, messagebig (KB), resourcetype,
 * isread (zdsearchhistorymsgs answers a case's messages dated before msgdate). Police decisions are
 * rows of CasePaths' "casemsgs" (id, appcaseno, msgtype "2", msgdata, received, senddate).
 * <p>
 * <b>The operator call</b> (the police officer's side): POST operator/send with a JSON object
 * <ul>
 * <li>{"appcaseno", "msgtype":"2", "fastsingleno", "dutylist":[{"casecarno","dutytype"},...]}: a police
 * decision, stored (zdsearchunreceivemsg finds it until the app acknowledges it) and pushed;</li>
 * <li>{"appcaseno", "msgtype":"0", "messagetype" (default 2), "messagecontent", "account" (default
 * "police"), and for voice or image "filedata" (Base64, stored and served) or "messageurl",
 * "voicelength" (minutes, needed for voice), "imagewide", "imageheigth"}: a chat message, stored as
 * unread and pushed.</li>
 * </ul>
 * It answers restate "0" with data {id, subscribers: how many apps the push reached}. Another path's
 * handler can do the same with {@link #send(Call, JsonObject)}.
 * <p>
 * kckpAppUploadFile stores an uploaded file (filetype 1 a JPEG: a chat photo, a signature; 2 a voice)
 * under files/chat/ and answers its fileurl.
 * <p>
 * Every kckpzcslrest call needs username and password (MD5) of a row of "kckpusers" (data-chat.json):
 * {@link #kckpUser(Call)}, which CasePaths and HistoryPaths use too.
 */
public class ChatPaths implements StandInServer.Paths
{
	static final String APP = "2";
	static final String POLICE = "1";

	@Override
	public void register(StandInServer routes)
	{
		routes.add("kckpzcslrest/zdsubmittextmessage", call -> {
			if (!kckpUser(call))
				return denied();
			if (call.str("appcaseno") == null || call.str("messagecontent") == null)
				return Call.reply("1", "消息内容不能为空", null);
			JsonObject msg = message(call, "appcaseno", "account", "messageorigin", "messagecontent", "messagedate");
			msg.addProperty("messagetype", "2");
			return fromApp(call, msg);
		});
		routes.add("kckpzcslrest/kckpAppUploadFile", call -> {
			if (!kckpUser(call))
				return denied();
			String type = call.str("filetype");
			byte[] bytes = decode(call.str("filedata"));
			if (bytes == null || !("1".equals(type) || "2".equals(type)))
				return Call.reply("1", "上传文件有误", null);
			JsonObject data = new JsonObject();
			data.addProperty("fileurl", store(call, bytes, "1".equals(type) ? "jpg" : "mp3"));
			return Call.reply("0", "上传成功", data);
		});
		routes.add("kckpzcslrest/zdsubmitvoicemessage", call -> {
			if (!kckpUser(call))
				return denied();
			String type = call.str("messagetype");
			if (call.str("appcaseno") == null || call.str("messageurl") == null || !("0".equals(type) || "1".equals(type)))
				return Call.reply("1", "消息内容有误", null);
			return fromApp(call, message(call, "appcaseno", "account", "messageorigin", "messagetype", "messageurl",
					"messagedate", "messagebig", "resourcetype", "voicelength", "imagewide", "imageheigth"));
		});
		routes.add("kckpzcslrest/zdsearchunreadmsgs", call -> {
			if (!kckpUser(call))
				return denied();
			JsonArray unread = new JsonArray();
			for (JsonObject msg : call.store.where("chatmsgs", "appcaseno", String.valueOf(call.str("appcaseno"))))
				if (POLICE.equals(msg.get("messageorigin").getAsString()) && "0".equals(msg.get("isread").getAsString()))
					unread.add(msg);
			return Call.reply("0", "查询成功", unread.size() == 0 ? null : unread);
		});
		routes.add("kckpzcslrest/zdsearchhistorymsgs", call -> {
			if (!kckpUser(call))
				return denied();
			JsonArray history = new JsonArray();
			for (JsonObject msg : call.store.where("chatmsgs", "appcaseno", String.valueOf(call.str("appcaseno"))))
				if (msg.get("messagedate").getAsString().compareTo(String.valueOf(call.str("msgdate"))) < 0)
					history.add(msg);
			return Call.reply("0", "查询成功", history.size() == 0 ? null : history);
		});
		routes.add("kckpzcslrest/zdsetmsgisread", call -> {
			if (!kckpUser(call))
				return denied();
			for (JsonObject msg : call.store.where("chatmsgs", "appcaseno", String.valueOf(call.str("appcaseno"))))
				if (POLICE.equals(msg.get("messageorigin").getAsString()))
					msg.addProperty("isread", "1");
			return Call.reply("0", "成功", null);
		});
		routes.add("kckpzcslrest/zdsearchunreceivemsg", call -> {
			if (!kckpUser(call))
				return denied();
			JsonObject newest = null;
			for (JsonObject row : call.store.where("casemsgs", "appcaseno", String.valueOf(call.str("appcaseno"))))
				if ("0".equals(row.get("received").getAsString()) && row.get("msgtype").getAsString().equals(call.str("msgtype")))
					newest = row;
			return Call.reply("0", "查询成功", newest == null ? null : decision(newest));
		});
		routes.add("kckpzcslrest/zdreceivermsgcallback", call -> {
			if (!kckpUser(call))
				return denied();
			boolean decision = "2".equals(call.str("msgtype"));
			JsonObject row = call.store.first(decision ? "casemsgs" : "chatmsgs", "id", String.valueOf(call.str("id")));
			if (row == null)
				return Call.reply("1", "消息不存在", null);
			row.addProperty(decision ? "received" : "isread", "1");
			return Call.reply("0", "成功", null);
		});
		routes.add("operator/send", call -> send(call, call.params));
	}

	/** The operator call: a police decision or a chat message from the police to a case (see above). */
	public static JsonObject send(Call call, JsonObject params)
	{
		String caseno = params.has("appcaseno") ? params.get("appcaseno").getAsString() : null;
		if (caseno == null)
			return Call.reply("1", "缺少案件编号", null);
		String id = call.store.newId();
		String payload;
		if ("2".equals(text(params, "msgtype", "0")))
		{
			JsonObject msgdata = new JsonObject();
			msgdata.addProperty("fastsingleno", text(params, "fastsingleno", ""));
			msgdata.add("dutylist", params.has("dutylist") ? params.get("dutylist") : new JsonArray());
			JsonObject row = new JsonObject();
			row.addProperty("id", id);
			row.addProperty("appcaseno", caseno);
			row.addProperty("msgtype", "2");
			row.add("msgdata", msgdata);
			row.addProperty("received", "0");
			row.addProperty("senddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			call.store.insert("casemsgs", row);
			payload = decision(row).toString();
		}
		else
		{
			JsonObject msg = new JsonObject();
			for (String key : new String[] { "messagecontent", "messageurl", "voicelength", "imagewide", "imageheigth" })
				if (params.has(key))
					msg.addProperty(key, params.get(key).getAsString());
			String type = text(params, "messagetype", "2");
			if ("0".equals(type) && !params.has("voicelength"))
				return Call.reply("1", "语音缺少时长", null);
			byte[] file = decode(text(params, "filedata", null));
			if (file != null)
				msg.addProperty("messageurl", store(call, file, "1".equals(type) ? "jpg" : "mp3"));
			msg.addProperty("id", id);
			msg.addProperty("appcaseno", caseno);
			msg.addProperty("account", text(params, "account", "police"));
			msg.addProperty("messageorigin", POLICE);
			msg.addProperty("messagetype", type);
			msg.addProperty("messagedate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			msg.addProperty("isread", "0");
			call.store.insert("chatmsgs", msg);
			payload = payload("0", msg).toString();
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", id);
		data.addProperty("subscribers", PushPaths.push(caseno, payload));
		return Call.reply("0", "已发送", data);
	}

	/** Whether the call carries the user name and (MD5) password of a kckp account. */
	static boolean kckpUser(Call call)
	{
		JsonObject user = call.store.first("kckpusers", "username", String.valueOf(call.str("username")));
		return user != null && user.get("password").getAsString().equals(call.str("password"));
	}

	private static JsonObject denied()
	{
		return Call.reply("1", "用户名或密码错误", null);
	}

	private static JsonObject message(Call call, String... keys)
	{
		JsonObject msg = new JsonObject();
		msg.addProperty("id", call.store.newId());
		for (String key : keys)
			if (call.str(key) != null)
				msg.addProperty(key, call.str(key));
		msg.addProperty("isread", "0");
		return msg;
	}

	/** Stores a message the app sent and pushes it to the case's channel, where the police read it. */
	private static JsonObject fromApp(Call call, JsonObject msg)
	{
		msg.addProperty("messageorigin", APP);
		call.store.insert("chatmsgs", msg);
		PushPaths.push(msg.get("appcaseno").getAsString(), payload("1", msg).toString());
		return Call.reply("0", "发送成功", null);
	}

	private static JsonObject payload(String type, JsonObject msg)
	{
		JsonObject payload = new JsonObject();
		payload.addProperty("type", type);
		payload.add("id", msg.get("id"));
		payload.add("appcaseno", msg.get("appcaseno"));
		payload.add("data", msg);
		return payload;
	}

	private static JsonObject decision(JsonObject row)
	{
		JsonObject data = new JsonObject();
		data.add("msgtype", row.get("msgtype"));
		data.add("id", row.get("id"));
		data.add("msgdata", row.get("msgdata"));
		return data;
	}

	/** Stores an uploaded file under chat/ and returns the URL the app downloads it from. */
	private static String store(Call call, byte[] bytes, String ext)
	{
		String name = "chat/" + call.store.newId() + "." + ext;
		call.store.putFile(name, bytes);
		return call.fileUrl(name);
	}

	private static byte[] decode(String base64)
	{
		try
		{
			return base64 == null ? null : Base64.getDecoder().decode(base64);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	private static String text(JsonObject params, String key, String def)
	{
		JsonElement value = params.get(key);
		return value == null || value.isJsonNull() ? def : value.getAsString();
	}
}
