package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the app's server: the accident cases (kckpzcslrest/...). Every call
 * carries the app's service account (username, password: a row of "kckpusers", see ChatPaths);
 * success is restate "0". The stored tables (rows are JSON objects; numbers where noted, text otherwise):
 * <ul>
 * <li>"cases", one row per case: appcaseno (the app's case number), casenumber (this server's),
 * state (number: 7 photos being taken, 1 responsibility pending, 2 insurance report pending, 3 claim
 * pending, 4 evaluation pending, 5 done, 6 given up, 8 moved to on-site handling), casetype (number:
 * 0 one car, 1 two cars, 2 three cars; from the photos first, then from the parties), casetelephone
 * (the reporter's phone), casedate, caselon, caselat, caseaddress, areaid, casecarno and inscomcode
 * (the reporter's car and insurer), accidenttype, accidentdes, fastsingleno (the agreement's number,
 * the police's on a decided dispute), dispute ("" none, "1" sent to the police),
 * resbookfile (the stored agreement page, files/agreements/APPCASENO.html), insreporttel and
 * insreportdate (set by the insurance report), statedate (time of the last state change).</li>
 * <li>"casecars", one row per party: appcaseno, casecarno, carownname, carownphone, inscomname,
 * inscomcode, driverno, dutytype ("0" full, "1" none, "2" equal; "" undecided), signimgurl, signdate.</li>
 * <li>"caseimages", one row per scene photo: appcaseno, imagetype (number 0 front, 1 rear, 2
 * collision, 3 own panorama, 4 other panorama, 5 other), imagefile (the stored file, under files/),
 * imagelon, imagelat, imageaddress, imagewide, imageheigth, imagebig, imagedate, shoottype.</li>
 * <li>"casemsgs", messages to a case's app: id, appcaseno, msgtype ("2" police decision, "3" claim
 * result), msgdata (object; for "2": fastsingleno, dutylist[]{casecarno, dutytype}), received
 * ("0"/"1"), senddate; zdsearchunreceivemsg and zdreceivermsgcallback are ChatPaths'.</li>
 * <li>"insreports", one row per insurance report: appcaseno, casecarno, inscomcode, casetelephone,
 * reportdate, reportway, insreporttel.</li>
 * <li>"smscodes" rows of kind "case" are the parties' codes (AccountPaths' layout);
 * "insreportphones": incomcode, reporttel. Signatures are stored by kckpAppUploadFile (ChatPaths).</li>
 * </ul>
 * The traffic police are a person at the other end: ChatPaths' operator/send (msgtype "2",
 * appcaseno, fastsingleno, dutylist) sends their decision on a disputed case to its app.
 */
public class CasePaths implements StandInServer.Paths
{
	static final String REST = "kckpzcslrest/";
	private static final Random random = new Random();
	private static final String[] PARTY = { "casecarno", "carownname", "carownphone", "inscomname", "inscomcode", "driverno" };

	@Override
	public void register(StandInServer routes)
	{
		kckp(routes, "zdsearchallinscompanylist", call -> {
			JsonArray data = new JsonArray();
			Set<String> codes = new HashSet<String>();
			for (JsonElement e : call.store.table("insurers"))
			{
				JsonObject row = e.getAsJsonObject();
				if (!codes.add(row.get("incomcode").getAsString()))
					continue;
				JsonObject company = new JsonObject();
				company.add("inscomname", row.get("incomname"));
				company.add("inscomcode", row.get("incomcode"));
				data.add(company);
			}
			return Call.reply("0", "查询成功", data);
		});

		kckp(routes, "zdsubmitcaseimageinfor", call -> {
			String appcaseno = call.str("appcaseno");
			int imagetype = call.num("imagetype", -1);
			if (appcaseno == null || imagetype < 0 || imagetype > 5)
				return Call.reply("-1", "缺少案件编号或照片类型", null);
			byte[] jpeg = picture(call.str("imageurl"));
			if (jpeg == null)
				return Call.reply("-1", "照片数据无效", null);
			JsonObject kase = call.store.first("cases", "appcaseno", appcaseno);
			if (kase == null)
				kase = newCase(call, appcaseno);
			else if (kase.get("state").getAsInt() != 7)
				return Call.reply("-1", "该案件已完成拍照取证", null);
			if (imagetype != 5)
				for (JsonObject old : images(call.store, appcaseno))
					if (old.get("imagetype").getAsInt() == imagetype)
						call.store.table("caseimages").remove(old);
			String file = "cases/" + appcaseno + "/" + imagetype + "-" + call.store.newId() + ".jpg";
			call.store.putFile(file, jpeg);
			JsonObject image = new JsonObject();
			image.addProperty("appcaseno", appcaseno);
			image.addProperty("imagetype", imagetype);
			image.addProperty("imagefile", file);
			for (String key : new String[] { "imagelon", "imagelat", "imageaddress", "imagewide", "imageheigth", "imagebig", "shoottype" })
				image.addProperty(key, text(call, key));
			image.addProperty("imagedate", call.str("imagedate") == null ? now() : call.str("imagedate"));
			call.store.insert("caseimages", image);
			return Call.reply("0", "上传成功", null);
		});

		kckp(routes, "zdsubmitcaseimageisover", call -> {
			JsonObject kase = call.store.first("cases", "appcaseno", String.valueOf(call.str("appcaseno")));
			if (kase == null)
				return Call.reply("-1", "该案件没有照片", null);
			if (kase.get("state").getAsInt() != 7)
				return Call.reply("-1", "该案件已完成拍照取证", null);
			Set<Integer> taken = new HashSet<Integer>();
			for (JsonObject image : images(call.store, kase.get("appcaseno").getAsString()))
				taken.add(image.get("imagetype").getAsInt());
			// panoramas of both sides are taken of a case of several cars only
			boolean more = taken.contains(3) || taken.contains(4);
			for (int type = 0; type <= (more ? 4 : 2); type++)
				if (!taken.contains(type))
					return Call.reply("-1", "照片不全，请补拍", null);
			kase.addProperty("casetype", more ? 1 : 0);
			if (text(call, "appphone").length() > 0)
				kase.addProperty("casetelephone", call.str("appphone"));
			state(kase, 1);
			return Call.reply("0", "取证完成", null);
		});

		kckp(routes, "zdsubmitonlycaseinfo", call -> {
			JsonObject kase = pending(call);
			if (kase == null)
				return Call.reply("-1", "案件不存在或已认定责任", null);
			if (kase.get("casetype").getAsInt() != 0)
				return Call.reply("-1", "该案件不是单车事故", null);
			JsonArray cars = parties(call, 1, 1, false);
			if (cars == null)
				return Call.reply("-1", "车辆信息不完整", null);
			setParties(call, kase, cars, "casetelephoe");
			kase.addProperty("fastsingleno", text(call, "fastsingleno"));
			state(kase, 2);
			return Call.reply("0", "提交成功", null);
		});

		kckp(routes, "zdsubmitcaseinfor", call -> {
			JsonObject kase = pending(call);
			if (kase == null || "1".equals(kase.get("dispute").getAsString()))
				return Call.reply("-1", "案件不存在或已提交交警定责", null);
			if (kase.get("casetype").getAsInt() == 0)
				return Call.reply("-1", "单车事故无需交警定责", null);
			JsonArray cars = parties(call, 2, 3, false);
			if (cars == null)
				return Call.reply("-1", "车辆信息不完整", null);
			setParties(call, kase, cars, "casetelephone");
			kase.addProperty("dispute", "1");
			return Call.reply("0", "提交成功，请等待交警定责", null);
		});

		kckp(routes, "zdsubmitcanel", call -> {
			JsonObject kase = pending(call);
			String casestate = call.str("casestate");
			if (kase == null)
				return Call.reply("-1", "案件不存在或已认定责任", null);
			if (!kase.get("casetelephone").getAsString().equals(call.str("appphone")))
				return Call.reply("-1", "只有报案人可以撤销案件", null);
			if (!"0".equals(casestate) && !"1".equals(casestate))
				return Call.reply("-1", "报案状态不正确", null);
			state(kase, "1".equals(casestate) ? 6 : 8);
			JsonObject data = new JsonObject();
			data.add("appcaseno", kase.get("appcaseno"));
			data.add("state", kase.get("state"));
			return Call.reply("0", "撤销成功", data);
		});

		kckp(routes, "kckpAppSendVercode", call -> {
			String phone = call.str("phonenumber");
			if (phone == null || !phone.matches("1[3-9]\\d{9}"))
				return Call.reply("-1", "手机号不正确", null);
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++)
				code.append(random.nextInt(10));
			JsonObject row = new JsonObject();
			row.addProperty("mobilephone", phone);
			row.addProperty("kind", "case");
			row.addProperty("code", code.toString());
			row.addProperty("time", System.currentTimeMillis());
			call.store.insert("smscodes", row);
			StandInServer.log("SMS to " + phone + ": 您的验证码是" + code + "，" + AccountPaths.SMS_MINUTES + "分钟内有效");
			return Call.reply("0", "短信发送成功", null);
		});

		kckp(routes, "kckpAppValCode", call -> {
			JsonObject user = call.params.has("userbean") ? call.params.getAsJsonObject("userbean") : new JsonObject();
			String phone = user.has("phonenumber") ? user.get("phonenumber").getAsString() : "";
			String code = user.has("validatecode") ? user.get("validatecode").getAsString() : "";
			for (JsonObject row : call.store.where("smscodes", "mobilephone", phone))
			{
				if (!"case".equals(row.get("kind").getAsString()) || !row.get("code").getAsString().equals(code))
					continue;
				call.store.table("smscodes").remove(row);
				if (System.currentTimeMillis() - row.get("time").getAsLong() > AccountPaths.SMS_MINUTES * 60000L)
					return Call.reply("-1", "验证码已过期", null);
				return Call.reply("0", "验证成功", null);
			}
			return Call.reply("-1", "验证码不正确", null);
		});

		kckp(routes, "zdsubmitcasefastsingle", call -> {
			JsonObject kase = pending(call);
			if (kase == null || kase.get("dispute").getAsString().length() > 0)
				return Call.reply("-1", "案件不存在或已认定责任", null);
			if (kase.get("casetype").getAsInt() == 0)
				return Call.reply("-1", "单车事故无需认定责任", null);
			JsonArray cars = parties(call, 2, 3, true);
			if (cars == null)
				return Call.reply("-1", "车辆、责任或签名信息不完整", null);
			setParties(call, kase, cars, "casetelephoe");
			kase.addProperty("fastsingleno", text(call, "fastsingleno"));
			return agreed(call, kase);
		});

		kckp(routes, "zdsubmitcasefastsingleconfirm", call -> {
			JsonObject kase = pending(call);
			JsonObject decision = null;
			for (JsonObject msg : call.store.where("casemsgs", "appcaseno", String.valueOf(call.str("appcaseno"))))
				if ("2".equals(msg.get("msgtype").getAsString()))
					decision = msg.getAsJsonObject("msgdata");
			if (kase == null || decision == null)
				return Call.reply("-1", "该案件没有交警定责结果", null);
			JsonArray cars = parties(call, 2, 3, true);
			if (cars == null)
				return Call.reply("-1", "车辆、责任或签名信息不完整", null);
			JsonArray duties = decision.getAsJsonArray("dutylist");
			if (duties.size() != cars.size())
				return Call.reply("-1", "与交警定责结果不符", null);
			for (JsonElement duty : duties)
			{
				JsonObject car = party(cars, duty.getAsJsonObject().get("casecarno").getAsString());
				if (car == null || !car.get("dutytype").getAsString().equals(duty.getAsJsonObject().get("dutytype").getAsString()))
					return Call.reply("-1", "与交警定责结果不符", null);
			}
			replaceParties(call.store, kase.get("appcaseno").getAsString(), cars);
			kase.add("fastsingleno", decision.get("fastsingleno"));
			return agreed(call, kase);
		});

		kckp(routes, "zdsubmitcaseinforinscompany", call -> {
			JsonObject kase = call.store.first("cases", "appcaseno", String.valueOf(call.str("appcaseno")));
			if (kase == null || kase.get("state").getAsInt() != 2)
				return Call.reply("-1", "该案件不能保险报案", null);
			JsonObject car = party(call.store.where("casecars", "appcaseno", kase.get("appcaseno").getAsString()), String.valueOf(call.str("casecarno")));
			if (car == null)
				return Call.reply("-1", "报案车辆不是本案车辆", null);
			if ("1".equals(car.get("dutytype").getAsString()))
				return Call.reply("-1", "无责方不能保险报案", null);
			String inscomcode = call.str("inscomcode") == null ? car.get("inscomcode").getAsString() : call.str("inscomcode");
			JsonObject phone = call.store.first("insreportphones", "incomcode", inscomcode);
			if (phone == null)
				return Call.reply("-1", "保险公司不存在", null);
			JsonObject report = new JsonObject();
			report.addProperty("appcaseno", kase.get("appcaseno").getAsString());
			report.addProperty("casecarno", car.get("casecarno").getAsString());
			report.addProperty("inscomcode", inscomcode);
			report.addProperty("casetelephone", text(call, "casetelephone"));
			report.addProperty("reportdate", call.str("casedate") == null ? now() : call.str("casedate"));
			report.addProperty("reportway", text(call, "reportway"));
			report.add("insreporttel", phone.get("reporttel"));
			call.store.insert("insreports", report);
			kase.add("insreporttel", phone.get("reporttel"));
			kase.add("insreportdate", report.get("reportdate"));
			state(kase, 3);
			return Call.reply("0", "报案成功", null);
		});
	}

	/** Registers a kckpzcslrest path whose calls must carry the service account. */
	static void kckp(StandInServer routes, String path, StandInServer.Handler handler)
	{
		routes.add(REST + path, call -> ChatPaths.kckpUser(call) ? handler.handle(call) : Call.reply("-1", "服务账号或密码错误", null));
	}

	private static JsonObject newCase(Call call, String appcaseno)
	{
		JsonObject kase = new JsonObject();
		kase.addProperty("appcaseno", appcaseno);
		kase.addProperty("casenumber", "KC" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + call.store.newId());
		kase.addProperty("state", 7);
		kase.addProperty("casetype", 0);
		kase.addProperty("casetelephone", text(call, "casetelephoe"));
		kase.addProperty("casedate", call.str("imagedate") == null ? now() : call.str("imagedate"));
		kase.addProperty("caselon", text(call, "imagelon"));
		kase.addProperty("caselat", text(call, "imagelat"));
		kase.addProperty("caseaddress", text(call, "imageaddress"));
		kase.addProperty("areaid", text(call, "areaid"));
		for (String key : new String[] { "casecarno", "inscomcode", "accidenttype", "accidentdes", "fastsingleno", "dispute", "resbookfile", "insreporttel", "insreportdate" })
			kase.addProperty(key, "");
		kase.addProperty("statedate", now());
		return call.store.insert("cases", kase);
	}

	/** The posted case while its responsibility is pending, or null. */
	private static JsonObject pending(Call call)
	{
		JsonObject kase = call.store.first("cases", "appcaseno", String.valueOf(call.str("appcaseno")));
		return kase == null || kase.get("state").getAsInt() != 1 ? null : kase;
	}

	/**
	 * The posted casecarlist as party rows when it has min..max cars with every field (and, when
	 * signed, a duty, a signature this server stored and its time), else null.
	 */
	private static JsonArray parties(Call call, int min, int max, boolean signed)
	{
		JsonElement list = call.params.get("casecarlist");
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() < min || list.getAsJsonArray().size() > max)
			return null;
		JsonArray cars = new JsonArray();
		Set<String> plates = new HashSet<String>();
		for (JsonElement e : list.getAsJsonArray())
		{
			JsonObject posted = e.getAsJsonObject();
			JsonObject car = new JsonObject();
			for (String key : PARTY)
			{
				JsonElement value = posted.get(key);
				if (value == null || value.isJsonNull() || value.getAsString().trim().isEmpty())
					return null;
				car.addProperty(key, value.getAsString());
			}
			if (!plates.add(car.get("casecarno").getAsString()))
				return null;
			JsonElement duty = posted.get("dutytype");
			car.addProperty("dutytype", isDuty(duty) ? duty.getAsString() : "");
			car.addProperty("signimgurl", string(posted.get("signimgurl")));
			car.addProperty("signdate", string(posted.get("signdate")));
			if (signed && (!isDuty(duty) || !storedSign(call, car.get("signimgurl").getAsString()) || car.get("signdate").getAsString().isEmpty()))
				return null;
			cars.add(car);
		}
		return cars;
	}

	/** Stores the parties of the case and the reporter's car, phone and accident. */
	private static void setParties(Call call, JsonObject kase, JsonArray cars, String phoneKey)
	{
		replaceParties(call.store, kase.get("appcaseno").getAsString(), cars);
		JsonObject own = cars.get(0).getAsJsonObject();
		kase.addProperty("casecarno", own.get("casecarno").getAsString());
		kase.addProperty("inscomcode", own.get("inscomcode").getAsString());
		kase.addProperty("casetelephone", call.str(phoneKey) == null ? own.get("carownphone").getAsString() : call.str(phoneKey));
		kase.addProperty("casetype", cars.size() - 1);
		kase.addProperty("accidenttype", text(call, "accidenttype"));
		kase.addProperty("accidentdes", text(call, "accidentdes"));
	}

	private static void replaceParties(Store store, String appcaseno, JsonArray cars)
	{
		store.table("casecars").asList().removeAll(store.where("casecars", "appcaseno", appcaseno));
		for (JsonElement e : cars)
		{
			e.getAsJsonObject().addProperty("appcaseno", appcaseno);
			store.insert("casecars", e.getAsJsonObject());
		}
	}

	/** Writes the agreement page of the agreed case, moves it on and answers with the page's URL. */
	private static JsonObject agreed(Call call, JsonObject kase)
	{
		String appcaseno = kase.get("appcaseno").getAsString();
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>道路交通事故快速处理协议书</title></head><body>");
		page.append("<h3>道路交通事故快速处理协议书</h3><p>编号：").append(kase.get("fastsingleno").getAsString())
				.append("</p><p>时间：").append(kase.get("casedate").getAsString()).append("　地点：").append(kase.get("caseaddress").getAsString())
				.append("</p><p>").append(kase.get("accidentdes").getAsString()).append("</p><table border=\"1\">");
		for (JsonObject car : call.store.where("casecars", "appcaseno", appcaseno))
		{
			page.append("<tr><td>").append(car.get("carownname").getAsString()).append("</td><td>").append(car.get("casecarno").getAsString())
					.append("</td><td>").append(car.get("inscomname").getAsString()).append("</td><td>")
					.append(new String[] { "全责", "无责", "同责" }[Integer.parseInt(car.get("dutytype").getAsString())])
					.append("</td><td><img src=\"").append(car.get("signimgurl").getAsString()).append("\"/></td></tr>");
		}
		page.append("</table></body></html>");
		String file = "agreements/" + appcaseno + ".html";
		call.store.putFile(file, page.toString().getBytes(StandardCharsets.UTF_8));
		kase.addProperty("resbookfile", file);
		state(kase, 2);
		JsonObject data = new JsonObject();
		data.addProperty("url", call.fileUrl(file));
		return Call.reply("0", "提交成功", data);
	}

	private static List<JsonObject> images(Store store, String appcaseno)
	{
		return store.where("caseimages", "appcaseno", appcaseno);
	}

	private static JsonObject party(Iterable<?> cars, String casecarno)
	{
		for (Object car : cars)
			if (((JsonObject) car).get("casecarno").getAsString().equals(casecarno))
				return (JsonObject) car;
		return null;
	}

	private static boolean isDuty(JsonElement duty)
	{
		return duty != null && !duty.isJsonNull() && duty.getAsString().matches("[012]");
	}

	/** True when url names a picture that this server stored (kckpAppUploadFile, see ChatPaths). */
	private static boolean storedSign(Call call, String url)
	{
		int at = url.indexOf("/files/");
		return at >= 0 && call.store.file(url.substring(at + 7)) != null;
	}

	/** The JPEG in the Base64 text, or null when it is none. */
	private static byte[] picture(String base64)
	{
		try
		{
			byte[] bytes = Base64.getDecoder().decode(base64);
			return ImageIO.read(new ByteArrayInputStream(bytes)) == null ? null : bytes;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static void state(JsonObject kase, int state)
	{
		kase.addProperty("state", state);
		kase.addProperty("statedate", now());
	}

	private static String text(Call call, String key)
	{
		return call.str(key) == null ? "" : call.str(key);
	}

	private static String string(JsonElement value)
	{
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
