package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the app's server: the case history (kckpzcslrest/..., success restate
 * "0", the service account checked as in CasePaths) on CasePaths' tables (cases, casecars,
 * caseimages, casemsgs, insreports; see there), plus:
 * <ul>
 * <li>"unsatisfiedreasons": reasoncode, reasonname (why a user is not satisfied);</li>
 * <li>"caseevaluations", one row per evaluating car: appcaseno, casecarno, casetelephone,
 * personevaluate, personescord ("0" very good .. "3" bad), reasoncode, evaluatedate.</li>
 * </ul>
 * A user's cases are those where the user's phone is a party's (carownphone) or the reporter's
 * (casetelephone); each is listed with the user's own car. A case waits for its evaluation (state 4)
 * until every party has evaluated it (state 5); a car that has evaluated sees it done.
 * The insurer is a person at the other end: operator/claimresult (appcaseno, insresult) settles a
 * reported claim (state 3 to 4) and leaves the result as a message of msgtype "3" to the case's app.
 */
public class HistoryPaths implements StandInServer.Paths
{
	@Override
	public void register(StandInServer routes)
	{
		CasePaths.kckp(routes, "zdsearchallcase", call -> {
			String phone = call.str("telephone");
			if (phone == null)
				return Call.reply("-1", "缺少手机号", null);
			List<JsonObject> cases = new ArrayList<JsonObject>();
			for (JsonElement e : call.store.table("cases"))
				cases.add(e.getAsJsonObject());
			cases.sort(Comparator.comparing((JsonObject kase) -> kase.get("casedate").getAsString()).reversed());
			JsonArray data = new JsonArray();
			for (JsonObject kase : cases)
			{
				JsonObject own = ownCar(call.store, kase, phone);
				if (own == null && !phone.equals(kase.get("casetelephone").getAsString()))
					continue;
				String appcaseno = kase.get("appcaseno").getAsString();
				String carno = own == null ? kase.get("casecarno").getAsString() : own.get("casecarno").getAsString();
				JsonObject item = new JsonObject();
				item.addProperty("appcaseno", appcaseno);
				item.add("casenumber", kase.get("casenumber"));
				item.add("casetype", kase.get("casetype"));
				item.addProperty("state", evaluated(call.store, appcaseno, carno) ? 5 : kase.get("state").getAsInt());
				item.add("casedate", kase.get("casedate"));
				item.add("accidentplace", kase.get("caseaddress"));
				item.addProperty("casecarno", carno);
				item.addProperty("inscomcode", own == null ? kase.get("inscomcode").getAsString() : own.get("inscomcode").getAsString());
				JsonObject report = null;
				for (JsonObject row : call.store.where("insreports", "appcaseno", appcaseno))
					if (row.get("casecarno").getAsString().equals(carno))
						report = row;
				item.addProperty("insreporttel", report == null ? "" : report.get("insreporttel").getAsString());
				data.add(item);
			}
			return Call.reply("0", "查询成功", data);
		});

		CasePaths.kckp(routes, "zdsearchcasedetailinfo", call -> {
			JsonObject kase = call.store.first("cases", "casenumber", String.valueOf(call.str("casenumber")));
			String phone = String.valueOf(call.str("appphone"));
			if (kase == null)
				return Call.reply("-1", "案件不存在", null);
			if (ownCar(call.store, kase, phone) == null && !phone.equals(kase.get("casetelephone").getAsString()))
				return Call.reply("-1", "无权查看该案件", null);
			String appcaseno = kase.get("appcaseno").getAsString();
			JsonArray cars = new JsonArray();
			for (JsonObject row : call.store.where("casecars", "appcaseno", appcaseno))
			{
				JsonObject car = new JsonObject();
				for (String key : new String[] { "casecarno", "carownname", "carownphone", "inscomname", "inscomcode", "driverno", "signimgurl", "signdate" })
					car.add(key, row.get(key));
				String duty = row.get("dutytype").getAsString();
				if (!duty.isEmpty())
					car.addProperty("dutytype", Integer.parseInt(duty));
				cars.add(car);
			}
			JsonArray images = new JsonArray();
			for (JsonObject row : call.store.where("caseimages", "appcaseno", appcaseno))
			{
				// the upload's codes 0..5 in this server's picture kinds 1..16 (5, another photo, is 15)
				int type = row.get("imagetype").getAsInt();
				JsonObject image = new JsonObject();
				image.addProperty("imageurl", call.fileUrl(row.get("imagefile").getAsString()));
				image.addProperty("imagetype", type == 5 ? 15 : type + 1);
				images.add(image);
			}
			JsonObject data = new JsonObject();
			data.addProperty("appcaseno", appcaseno);
			data.add("casenumber", kase.get("casenumber"));
			data.add("accidenttype", kase.get("accidenttype"));
			data.add("accidentdes", kase.get("accidentdes"));
			data.add("casecarlist", cars);
			data.add("accidentimagelist", images);
			String agreement = kase.get("resbookfile").getAsString();
			data.addProperty("resbookimgurl", agreement.isEmpty() ? "" : call.fileUrl(agreement));
			data.addProperty("chaturl", chatRecord(call, appcaseno));
			return Call.reply("0", "查询成功", data);
		});

		CasePaths.kckp(routes, "zdsearchunsatisfiedreason", call -> Call.reply("0", "查询成功", call.store.table("unsatisfiedreasons")));

		CasePaths.kckp(routes, "zdsubmitcarevaluationinfo", call -> {
			JsonObject kase = call.store.first("cases", "appcaseno", String.valueOf(call.str("appcaseno")));
			if (kase == null || kase.get("state").getAsInt() != 4)
				return Call.reply("-1", "该案件不在待评价状态", null);
			String appcaseno = kase.get("appcaseno").getAsString();
			String carno = String.valueOf(call.str("casecarno"));
			JsonObject car = null;
			for (JsonObject row : call.store.where("casecars", "appcaseno", appcaseno))
				if (row.get("casecarno").getAsString().equals(carno))
					car = row;
			String phone = String.valueOf(call.str("casetelephoe"));
			if (car == null || !(phone.equals(car.get("carownphone").getAsString()) || phone.equals(kase.get("casetelephone").getAsString())))
				return Call.reply("-1", "评价车辆不是本人的案件车辆", null);
			if (evaluated(call.store, appcaseno, carno))
				return Call.reply("-1", "该车辆已评价", null);
			String score = String.valueOf(call.str("personescord"));
			if (!score.matches("[0-3]"))
				return Call.reply("-1", "请选择满意度", null);
			String reason = call.str("reasoncode");
			boolean unsatisfied = score.equals("2") || score.equals("3");
			if (unsatisfied && call.store.first("unsatisfiedreasons", "reasoncode", String.valueOf(reason)) == null)
				return Call.reply("-1", "请选择不满意的原因", null);
			JsonObject row = new JsonObject();
			row.addProperty("appcaseno", appcaseno);
			row.addProperty("casecarno", carno);
			row.addProperty("casetelephone", phone);
			row.addProperty("personevaluate", call.str("personevaluate") == null ? "" : call.str("personevaluate"));
			row.addProperty("personescord", score);
			row.addProperty("reasoncode", unsatisfied ? reason : "");
			row.addProperty("evaluatedate", CasePaths.now());
			call.store.insert("caseevaluations", row);
			boolean all = true;
			for (JsonObject party : call.store.where("casecars", "appcaseno", appcaseno))
				all &= evaluated(call.store, appcaseno, party.get("casecarno").getAsString());
			if (all)
			{
				kase.addProperty("state", 5);
				kase.addProperty("statedate", CasePaths.now());
			}
			return Call.reply("0", "评价成功，感谢您的评价", null);
		});

		routes.add("operator/claimresult", call -> {
			JsonObject kase = call.store.first("cases", "appcaseno", String.valueOf(call.str("appcaseno")));
			String result = call.str("insresult");
			if (kase == null || kase.get("state").getAsInt() != 3)
				return Call.reply("-1", "该案件不在待理赔状态", null);
			if (result == null)
				return Call.reply("-1", "缺少理赔结果", null);
			JsonObject msgdata = new JsonObject();
			msgdata.addProperty("insresult", result);
			JsonObject msg = new JsonObject();
			msg.addProperty("id", call.store.newId());
			msg.add("appcaseno", kase.get("appcaseno"));
			msg.addProperty("msgtype", "3");
			msg.add("msgdata", msgdata);
			msg.addProperty("received", "0");
			msg.addProperty("senddate", CasePaths.now());
			call.store.insert("casemsgs", msg);
			kase.addProperty("state", 4);
			kase.addProperty("statedate", CasePaths.now());
			return Call.reply("0", "理赔结果已发送", msg);
		});
	}

	/** The party of the case whose phone is phone, or null. */
	private static JsonObject ownCar(Store store, JsonObject kase, String phone)
	{
		for (JsonObject car : store.where("casecars", "appcaseno", kase.get("appcaseno").getAsString()))
			if (car.get("carownphone").getAsString().equals(phone))
				return car;
		return null;
	}

	private static boolean evaluated(Store store, String appcaseno, String casecarno)
	{
		for (JsonObject row : store.where("caseevaluations", "appcaseno", appcaseno))
			if (row.get("casecarno").getAsString().equals(casecarno))
				return true;
		return false;
	}

	/** The URL of a page with the case's chat with the police (text messages), or "" when none. */
	private static String chatRecord(Call call, String appcaseno)
	{
		List<JsonObject> messages = call.store.where("chatmsgs", "appcaseno", appcaseno);
		if (messages.isEmpty())
			return "";
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>沟通记录</title></head><body><h3>沟通记录</h3>");
		for (JsonObject msg : messages)
		{
			boolean police = "1".equals(msg.get("messageorigin").getAsString());
			boolean text = "2".equals(msg.get("messagetype").getAsString());
			page.append("<p>").append(police ? "交警" : "我").append("　").append(msg.get("messagedate").getAsString()).append("<br/>")
					.append(text ? msg.get("messagecontent").getAsString() : "[语音、图片或位置]").append("</p>");
		}
		String file = "chats/" + appcaseno + ".html";
		call.store.putFile(file, page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
		return call.fileUrl(file);
	}
}
