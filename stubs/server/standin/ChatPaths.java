package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Part of the stand-in for the app's server: the police chat (kckpzcslrest, with CasePaths' service
 * account check; success restate "0") and a plain stand-in for the other side, a police officer.
 * Uploads (kckpAppUploadFile: filetype 1 a JPEG, 2 a voice), the police decision
 * (operator/policedecision, zdsearchunreceivemsg) and its acknowledgement (zdreceivermsgcallback,
 * which passes the ids of chat messages on to {@link #received(Call)}) are CasePaths'.
 * <p>
 * <b>Pushing to a case.</b> The app subscribes to the push channel named by the case number
 * (appcaseno / caseNo), see {@link PushPaths}: PushPaths.push(caseno, payloadJson) from any path, or
 * GET push?cname=CASENO&amp;content=PAYLOAD. Payloads on a case's channel:
 * <ul>
 * <li>a chat message to the app: {"type":"0","id","appcaseno","data":MESSAGE} (ChatActivity shows it);</li>
 * <li>a chat message the app sent, as the police see it: {"type":"1","id","appcaseno","data":MESSAGE}
 * (the app passes it by);</li>
 * <li>a police decision: {"msgtype":"2","id","msgdata":{"fastsingleno","dutylist":[{"casecarno","dutytype"}]}}
 * ({@link #decision(JsonObject)} of a "casemsgs" row; ChatActivity and GuideResponseView show it),
 * pushed by operator/policedecision.</li>
 * </ul>
 * MESSAGE is a row of the table "chatmsgs": id, appcaseno, account, messageorigin ("2" the app, "1"
 * the police), messagetype (0 voice, 1 image, 2 text, 3 map), messagecontent, messageurl,
 * messagedate, voicelength (minutes, "%.2f"), imagewide, imageheigth, messagebig (KB), resourcetype,
 * isread (the police's messages the app has shown).
 * <p>
 * <b>The operator calls</b> (the police officer's side): a decision on a disputed case is CasePaths'
 * operator/policedecision {appcaseno, dutylist:[{casecarno, dutytype}]}; a chat message is POST
 * operator/chatmessage with a JSON object {"appcaseno", "messagetype" (default 2), "messagecontent",
 * "account" (default "police"), and for voice or image "filedata" (Base64, stored and served) or
 * "messageurl", "voicelength" (minutes, needed for voice), "imagewide", "imageheigth"}: stored as
 * unread and pushed. It answers restate "0" with data {id, subscribers: how many apps the push
 * reached}.
 */
public class ChatPaths implements StandInServer.Paths
{
	static final String APP = "2";
	static final String POLICE = "1";

	@Override
	public void register(StandInServer routes)
	{
		CasePaths.kckp(routes, "zdsubmittextmessage", call -> {
			if (call.str("appcaseno") == null || call.str("messagecontent") == null)
				return Call.reply("-1", "消息内容不能为空", null);
			JsonObject msg = message(call, "appcaseno", "account", "messageorigin", "messagecontent", "messagedate");
			msg.addProperty("messagetype", "2");
			return fromApp(call, msg);
		});
		CasePaths.kckp(routes, "zdsubmitvoicemessage", call -> {
			String type = call.str("messagetype");
			if (call.str("appcaseno") == null || call.str("messageurl") == null || !("0".equals(type) || "1".equals(type)))
				return Call.reply("-1", "消息内容有误", null);
			return fromApp(call, message(call, "appcaseno", "account", "messageorigin", "messagetype", "messageurl",
					"messagedate", "messagebig", "resourcetype", "voicelength", "imagewide", "imageheigth"));
		});
		CasePaths.kckp(routes, "zdsearchunreadmsgs", call -> {
			JsonArray unread = new JsonArray();
			for (JsonObject msg : call.store.where("chatmsgs", "appcaseno", String.valueOf(call.str("appcaseno"))))
				if (POLICE.equals(msg.get("messageorigin").getAsString()) && "0".equals(msg.get("isread").getAsString()))
					unread.add(msg);
			return Call.reply("0", "查询成功", unread.size() == 0 ? null : unread);
		});
		CasePaths.kckp(routes, "zdsetmsgisread", call -> {
			for (JsonObject msg : call.store.where("chatmsgs", "appcaseno", String.valueOf(call.str("appcaseno"))))
				if (POLICE.equals(msg.get("messageorigin").getAsString()))
					msg.addProperty("isread", "1");
			return Call.reply("0", "成功", null);
		});
		routes.add("operator/chatmessage", ChatPaths::fromPolice);
	}

	/** zdreceivermsgcallback of a chat message (msgtype "0"): the app has shown it. */
	static JsonObject received(Call call)
	{
		JsonObject msg = call.store.first("chatmsgs", "id", String.valueOf(call.str("id")));
		if (msg == null)
			return Call.reply("-1", "消息不存在", null);
		msg.addProperty("isread", "1");
		return Call.reply("0", "已接收", null);
	}

	/** The push payload of a police decision (a "casemsgs" row of msgtype "2"). */
	static JsonObject decision(JsonObject row)
	{
		JsonObject data = new JsonObject();
		data.add("msgtype", row.get("msgtype"));
		data.add("id", row.get("id"));
		data.add("msgdata", row.get("msgdata"));
		return data;
	}

	/** The operator call operator/chatmessage: a chat message from the police to a case (see above). */
	private static JsonObject fromPolice(Call call)
	{
		String caseno = call.str("appcaseno");
		String type = call.str("messagetype") == null ? "2" : call.str("messagetype");
		if (caseno == null)
			return Call.reply("-1", "缺少案件编号", null);
		if ("0".equals(type) && call.str("voicelength") == null)
			return Call.reply("-1", "语音缺少时长", null);
		JsonObject msg = message(call, "appcaseno", "messagecontent", "messageurl", "voicelength", "imagewide", "imageheigth");
		byte[] file = decode(call.str("filedata"));
		if (file != null)
		{
			String name = "chat/" + msg.get("id").getAsString() + ("1".equals(type) ? ".jpg" : ".mp3");
			call.store.putFile(name, file);
			msg.addProperty("messageurl", call.fileUrl(name));
		}
		msg.addProperty("account", call.str("account") == null ? "police" : call.str("account"));
		msg.addProperty("messageorigin", POLICE);
		msg.addProperty("messagetype", type);
		msg.addProperty("messagedate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		call.store.insert("chatmsgs", msg);
		JsonObject data = new JsonObject();
		data.add("id", msg.get("id"));
		data.addProperty("subscribers", PushPaths.push(caseno, payload("0", msg).toString()));
		return Call.reply("0", "已发送", data);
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

	/** The bytes of Base64 text, or null when there are none. */
	static byte[] decode(String base64)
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
}
