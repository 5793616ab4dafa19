/*
 * Answers the app's car calls from the Store, each handler first checking the token through
 * loggedIn: a page of the user's cars with their total count, deleting one by id, insurers of an
 * area, code values of a type, and adding a car once plate, identification number, engine number,
 * type and insurer pass in that order. A new car starts with every CAR_FIELDS entry as "". Pages
 * count from 1, so pagenum 2 with pagesize 10 gives cars 10 to 19.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Part of the stand-in for the app's server: the car management paths. Each user's cars live in
 * the table "cars" (userflag and the 22 fields of a car-list row), the insurers in "insurers"
 * (areaid, incomname, incomcode) and the code lists in "codevalues" (codetype, codename, codevalue;
 * the car types are codetype "appcartype"). Every path needs the user's token (see AccountPaths).
 */
public class CarPaths implements StandInServer.Paths
{
	/** The text fields of a car-list row (AppsearchCarListData.AppsearchCarListChildData). */
	static final String[] CAR_FIELDS = { "id", "transportnum", "brandtype", "areaid", "enginenumber", "certificatedate",
			"registerdate", "approvetime", "usertypepre", "usertype", "isapprove", "remarks", "incomcode", "incomname",
			"identificationnum", "state", "photo", "carno", "lcipusertableid", "redes", "restate", "cartype" };

	@Override
	public void register(StandInServer routes)
	{
		routes.add("appbase/appsearchcarlist", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "令牌无效，请重新登录", null);
			List<JsonObject> cars = call.store.where("cars", "userflag", call.str("userflag"));
			int pagesize = Math.max(1, call.num("pagesize", 10));
			int from = (Math.max(1, call.num("pagenum", 1)) - 1) * pagesize;
			JsonArray page = new JsonArray();
			for (int i = from; i < cars.size() && i < from + pagesize; i++)
				page.add(cars.get(i));
			JsonObject reply = Call.reply("1", "查询成功", page);
			reply.addProperty("count", String.valueOf(cars.size()));
			return reply;
		});
		routes.add("appbase/appdeletecar", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "令牌无效，请重新登录", null);
			for (JsonObject car : call.store.where("cars", "userflag", call.str("userflag")))
			{
				if (car.get("id").getAsString().equals(call.str("id")))
				{
					call.store.table("cars").remove(car);
					return Call.reply("1", "删除成功", null);
				}
			}
			return Call.reply("0", "车辆不存在", null);
		});
		routes.add("appbase/appsearchincompanylist", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "令牌无效，请重新登录", null);
			JsonArray data = new JsonArray();
			for (JsonObject row : call.store.where("insurers", "areaid", String.valueOf(call.str("areaid"))))
				data.add(pick(row, "incomname", "incomcode"));
			return Call.reply("1", "查询成功", data);
		});
		routes.add("appbase/appgetcodevalue", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "令牌无效，请重新登录", null);
			JsonArray data = new JsonArray();
			for (JsonObject row : call.store.where("codevalues", "codetype", String.valueOf(call.str("codetype"))))
				data.add(pick(row, "codename", "codevalue"));
			return Call.reply("1", "查询成功", data);
		});
		routes.add("appbase/appaddacccar", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "令牌无效，请重新登录", null);
			String carno = call.str("carno");
			if (carno == null || !carno.matches("(?i)[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}"))
				return Call.reply("0", "请选择省份并填写正确的车牌号码", null);
			if (call.str("identificationnum") == null)
				return Call.reply("0", "请填写车辆识别代号", null);
			if (call.str("enginenumber") == null)
				return Call.reply("0", "请填写发动机号", null);
			JsonObject type = null;
			for (JsonObject row : call.store.where("codevalues", "codetype", "appcartype"))
				if (row.get("codename").getAsString().equals(call.str("cartype")))
					type = row;
			if (type == null)
				return Call.reply("0", "请选择车辆类型", null);
			if (call.str("incomcode") == null)
				return Call.reply("0", "请选择保险公司", null);
			JsonObject car = new JsonObject();
			for (String field : CAR_FIELDS)
				car.addProperty(field, "");
			car.addProperty("id", call.store.newId());
			car.addProperty("userflag", call.str("userflag"));
			car.addProperty("lcipusertableid", call.str("userflag"));
			car.addProperty("carno", carno.toUpperCase());
			car.addProperty("identificationnum", call.str("identificationnum"));
			car.addProperty("enginenumber", call.str("enginenumber"));
			car.addProperty("cartype", type.get("codevalue").getAsString());
			car.addProperty("incomname", String.valueOf(call.str("incomname")));
			car.addProperty("incomcode", call.str("incomcode"));
			car.addProperty("isapprove", "0");
			car.addProperty("state", "1");
			call.store.insert("cars", car);
			return Call.reply("1", "添加成功", null);
		});
	}

	/** True when the posted token is one the posted user was given. */
	static boolean loggedIn(Call call)
	{
		String token = call.str("token");
		JsonObject stored = token == null ? null : call.store.first("tokens", "token", token);
		return stored != null && stored.get("userflag").getAsString().equals(call.str("userflag"));
	}

	private static JsonObject pick(JsonObject row, String... keys)
	{
		JsonObject picked = new JsonObject();
		for (String key : keys)
		{
			JsonElement value = row.get(key);
			if (value != null)
				picked.add(key, value);
		}
		return picked;
	}
}
