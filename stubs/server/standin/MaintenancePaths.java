package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Part of the stand-in for the app's server: the maintenance paths (businessapp/...). Repair
 * companies live in "fixcompanies", the evaluations car owners wrote in "evaluations", complaints
 * in "complaints" and the cars' repair records in "repairrecords" (data-maint.json); a company's
 * good/middle/bad counts, good rate and average ratings are worked out from its evaluations. The
 * user's cars are the rows of the cars table (its owner's userflag, carno, identificationnum,
 * enginenumber, isapprove; see CarPaths). Calls for a user need a token of that user (see
 * AccountPaths).
 */
public class MaintenancePaths implements StandInServer.Paths
{
	static final String CARS = "cars";
	private static final String[] RATINGS = { "evaluateservice", "evaluatequality", "evaluateefficiency", "evaluateprice", "evaluateenvironment" };

	@Override
	public void register(StandInServer routes)
	{
		routes.add("businessapp/appsearchfixcompany", call -> {
			String name = call.str("companyname");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject company : call.store.where("fixcompanies", "areaid", String.valueOf(call.str("areaid"))))
			{
				if (name == null || company.get("name").getAsString().contains(name))
					found.add(withRatings(call.store, company));
			}
			if (found.isEmpty())
				return Call.reply("0", "没有查询到修配厂", null);
			return paged(call, found, "查询成功");
		});

		routes.add("businessapp/appsearchcompanyinfo", call -> {
			JsonObject company = call.store.first("fixcompanies", "lcipcompanyid", String.valueOf(call.str("lcipcompanyid")));
			if (company == null)
				return Call.reply("0", "没有查询到该企业", null);
			List<JsonObject> evaluations = newestFirst(call.store.where("evaluations", "lcipcompanyid", company.get("lcipcompanyid").getAsString()), "evaluatetime");
			JsonObject evaluate;
			if (evaluations.isEmpty())
			{
				// no evaluation: restate -5 and data as a text, as the app reads this case
				evaluate = Call.reply("-5", "该企业暂无评价", null);
				evaluate.addProperty("data", "");
			}
			else
				evaluate = paged(call, evaluations, "查询成功");
			JsonObject data = new JsonObject();
			data.add("companyinfo", withRatings(call.store, company));
			data.add("companyevaluate", evaluate);
			return Call.reply("1", "查询成功", data);
		});

		routes.add("businessapp/appsearchrepaircarlist", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "登录已失效，请重新登录", null);
			List<JsonObject> cars = new ArrayList<JsonObject>();
			for (JsonObject car : call.store.where(CARS, "userflag", call.str("userflag")))
				cars.add(pick(car, "id", "carno", "brandtype", "cartype", "usertype", "photo"));
			if (cars.isEmpty())
				return Call.reply("0", "您还没有添加车辆", null);
			return paged(call, cars, "查询成功");
		});

		routes.add("businessapp/appsearchrecordlist", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "登录已失效，请重新登录", null);
			if (car(call, call.str("carno")) == null)
				return Call.reply("0", "没有查询到该车辆", null);
			List<JsonObject> records = new ArrayList<JsonObject>();
			for (JsonObject record : newestFirst(call.store.where("repairrecords", "carno", call.str("carno")), "settledate"))
			{
				JsonObject row = pick(record, "id", "lcipcompanyid", "areaid", "repairdate", "moneytotal", "repairnature", "year", "years");
				addCompany(call.store, record, row);
				row.addProperty("show", show(call.store, record));
				row.addProperty("valuateflag", evaluationOf(call.store, record) == null ? "0" : "1");
				records.add(row);
			}
			if (records.isEmpty())
				return Call.reply("0", "该车辆暂无维修记录", null);
			return paged(call, records, "查询成功");
		});

		routes.add("businessapp/appsearchrecord", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "登录已失效，请重新登录", null);
			JsonObject record = record(call, call.str("id"));
			if (record == null)
				return Call.reply("0", "没有查询到该维修记录", null);
			JsonObject detail = record.deepCopy();
			detail.remove("repairnames");
			addCompany(call.store, record, detail);
			detail.addProperty("userflag", call.str("userflag"));
			detail.addProperty("show", show(call.store, record));
			JsonObject evaluation = evaluationOf(call.store, record);
			detail.addProperty("valuateflag", evaluation == null ? "0" : "1");
			JsonArray timesheet = new JsonArray();
			for (JsonElement name : record.getAsJsonArray("repairnames"))
			{
				JsonObject line = new JsonObject();
				line.add("repairname", name);
				timesheet.add(line);
			}
			JsonObject owner = new JsonObject();
			for (String rating : RATINGS)
				owner.addProperty(rating, evaluation == null ? "0" : evaluation.get(rating).getAsString());
			owner.addProperty("evaluatetotledetails", evaluation == null ? "" : evaluation.get("evaluatetotledetails").getAsString());
			owner.addProperty("evaluatedetails", evaluation == null ? "" : new String[] { "", "好评", "中评", "差评" }[evaluation.get("evaluatetotle").getAsInt()]);
			JsonObject complaint = complaintOf(call.store, record);
			owner.addProperty("valuatevalue", complaint == null ? "" : complaint.get("complaininfo").getAsString());
			JsonObject item = new JsonObject();
			item.add("lciptimesheet", timesheet);
			item.add("belcipcarownerevaluate", owner);
			JsonArray items = new JsonArray();
			items.add(item);
			detail.add("serviceitems", items);
			JsonArray data = new JsonArray();
			data.add(detail);
			return Call.reply("1", "查询成功", data);
		});

		routes.add("businessapp/appevaluatestroeevaluate", call -> {
			JsonObject record = loggedIn(call) ? record(call, call.str("lciprepairrecordid")) : null;
			if (record == null)
				return Call.reply("0", "没有查询到该维修记录", null);
			if (evaluationOf(call.store, record) != null)
				return Call.reply("0", "该维修记录已评价", null);
			String totle = call.str("evaluatetotle");
			if (!"1".equals(totle) && !"2".equals(totle) && !"3".equals(totle))
				return Call.reply("0", "请选择好评、中评或差评", null);
			String details = call.str("evaluatetotledetails");
			if (details == null || details.length() < 10 || details.length() > 500)
				return Call.reply("0", "评价内容应在10-500个字之间", null);
			JsonObject row = owned(call, record);
			row.addProperty("evaluatetotle", totle);
			for (String rating : RATINGS)
				row.addProperty(rating, String.valueOf(rating(call.str(rating))));
			row.addProperty("evaluatetotledetails", details);
			row.addProperty("evaluatetime", now());
			row.addProperty("userphoto", "");
			row.addProperty("ownerphoto", "");
			call.store.insert("evaluations", row);
			return Call.reply("1", "评价成功", null);
		});

		routes.add("businessapp/appevaluatestroecomplaint", call -> {
			JsonObject record = loggedIn(call) ? record(call, call.str("lciprepairrecordid")) : null;
			if (record == null)
				return Call.reply("0", "没有查询到该维修记录", null);
			if (complaintOf(call.store, record) != null)
				return Call.reply("0", "该维修记录已投诉", null);
			String info = call.str("complaininfo");
			if (info == null || info.length() < 10 || info.length() > 500)
				return Call.reply("0", "投诉内容应在10-500个字之间", null);
			JsonObject row = owned(call, record);
			row.addProperty("complaininfo", info);
			row.addProperty("complaintime", now());
			call.store.insert("complaints", row);
			return Call.reply("1", "投诉成功", null);
		});

		routes.add("businessapp/appcarapprove", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "登录已失效，请重新登录", null);
			JsonObject car = car(call, call.str("carno"));
			if (car == null || !same(car, "identificationnum", call.str("carvin")) || !same(car, "enginenumber", call.str("enginenumber")))
				return Call.reply("0", "车辆信息不符", null);
			JsonObject last = lastRepair(call.store, call.str("carno"));
			if (last == null)
				return Call.reply("0", "该车辆暂无维修记录，无法验证", null);
			return Call.reply("1", "查询成功", choices(call.store, last));
		});

		routes.add("businessapp/appcarapproveanswer", call -> {
			if (!loggedIn(call))
				return Call.reply("0", "登录已失效，请重新登录", null);
			JsonObject car = car(call, call.str("carno"));
			JsonObject last = car == null ? null : lastRepair(call.store, call.str("carno"));
			if (last == null || !same(car, "identificationnum", call.str("carvin")) || !same(car, "enginenumber", call.str("enginenumber")))
				return Call.reply("0", "车辆信息不符", null);
			if (!companyName(call.store, last).equals(call.str("companyname")))
				return Call.reply("0", "验证失败，答案不正确", null);
			car.addProperty("isapprove", "1");
			car.addProperty("approvetime", now());
			return Call.reply("1", "验证成功", null);
		});
	}

	private static boolean loggedIn(Call call)
	{
		return AccountPaths.loggedIn(call) != null;
	}

	/** The user's car with that plate, or null. */
	private static JsonObject car(Call call, String carno)
	{
		for (JsonObject car : call.store.where(CARS, "userflag", call.str("userflag")))
		{
			if (car.get("carno").getAsString().equals(carno))
				return car;
		}
		return null;
	}

	/** The repair record of one of the user's cars, or null. */
	private static JsonObject record(Call call, String id)
	{
		JsonObject record = id == null ? null : call.store.first("repairrecords", "id", id);
		return record == null || car(call, record.get("carno").getAsString()) == null ? null : record;
	}

	/** A new evaluation or complaint row of the user about the record. */
	private static JsonObject owned(Call call, JsonObject record)
	{
		JsonObject row = new JsonObject();
		row.addProperty("id", call.store.newId());
		row.add("lcipcompanyid", record.get("lcipcompanyid"));
		row.add("lciprepairrecordid", record.get("id"));
		row.addProperty("userflag", call.str("userflag"));
		row.add("carno", record.get("carno"));
		row.addProperty("caruser", call.str("caruser"));
		row.add("showname", AccountPaths.loggedIn(call).get("showname"));
		row.add("settleno", record.get("settleno"));
		row.addProperty("companycode", call.str("companycode"));
		return row;
	}

	private static JsonObject evaluationOf(Store store, JsonObject record)
	{
		return store.first("evaluations", "lciprepairrecordid", record.get("id").getAsString());
	}

	private static JsonObject complaintOf(Store store, JsonObject record)
	{
		return store.first("complaints", "lciprepairrecordid", record.get("id").getAsString());
	}

	/** "0" once the record has both an evaluation and a complaint: nothing is left to send. */
	private static String show(Store store, JsonObject record)
	{
		return evaluationOf(store, record) != null && complaintOf(store, record) != null ? "0" : "1";
	}

	/** Adds the repairing company's name, code, phone and address to row. */
	private static void addCompany(Store store, JsonObject record, JsonObject row)
	{
		JsonObject company = store.first("fixcompanies", "lcipcompanyid", record.get("lcipcompanyid").getAsString());
		row.add("company", company.get("name"));
		row.add("companycode", company.get("companycode"));
		row.add("companyphone", company.get("linktel"));
		row.add("companyaddress", company.get("address"));
	}

	private static String companyName(Store store, JsonObject record)
	{
		return store.first("fixcompanies", "lcipcompanyid", record.get("lcipcompanyid").getAsString()).get("name").getAsString();
	}

	/** A copy of company with its counts, good rate and average ratings from its evaluations. */
	private static JsonObject withRatings(Store store, JsonObject company)
	{
		JsonObject row = company.deepCopy();
		List<JsonObject> evaluations = store.where("evaluations", "lcipcompanyid", company.get("lcipcompanyid").getAsString());
		int[] counts = new int[4];
		double[] sums = new double[RATINGS.length];
		for (JsonObject evaluation : evaluations)
		{
			counts[evaluation.get("evaluatetotle").getAsInt()]++;
			for (int i = 0; i < RATINGS.length; i++)
				sums[i] += rating(evaluation.get(RATINGS[i]).getAsString());
		}
		int n = evaluations.size();
		row.addProperty("ratenum", String.valueOf(counts[1]));
		row.addProperty("middlenum", String.valueOf(counts[2]));
		row.addProperty("badnum", String.valueOf(counts[3]));
		row.addProperty("evaluatenum", String.valueOf(n));
		row.addProperty("rate", n == 0 ? "0%" : String.format(Locale.ROOT, "%.2f%%", 100.0 * counts[1] / n));
		for (int i = 0; i < RATINGS.length; i++)
			row.addProperty(RATINGS[i], n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sums[i] / n));
		return row;
	}

	/** A rating between 0 and 5 (0 when it is not a number). */
	private static float rating(String text)
	{
		try
		{
			return Math.max(0f, Math.min(5f, Float.parseFloat(text)));
		}
		catch (RuntimeException e)
		{
			return 0f;
		}
	}

	/** The car's latest repair record, or null. */
	private static JsonObject lastRepair(Store store, String carno)
	{
		List<JsonObject> records = newestFirst(store.where("repairrecords", "carno", String.valueOf(carno)), "settledate");
		return records.isEmpty() ? null : records.get(0);
	}

	/**
	 * Four choices for the ownership quiz: the car's latest repair and three other companies of
	 * its area with other dates and amounts, in an order of the plate's own.
	 */
	private static JsonArray choices(Store store, JsonObject last)
	{
		List<JsonObject> choices = new ArrayList<JsonObject>();
		choices.add(choice(store.first("fixcompanies", "lcipcompanyid", last.get("lcipcompanyid").getAsString()),
				last.get("repairdate").getAsString(), last.get("moneytotal").getAsString()));
		Random random = new Random(last.get("carno").getAsString().hashCode());
		double money = Double.parseDouble(last.get("moneytotal").getAsString());
		List<JsonObject> others = new ArrayList<JsonObject>();
		for (JsonObject company : store.where("fixcompanies", "areaid", last.get("areaid").getAsString()))
		{
			if (!company.get("lcipcompanyid").equals(last.get("lcipcompanyid")))
				others.add(company);
		}
		Collections.shuffle(others, random);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		for (JsonObject company : others.subList(0, Math.min(3, others.size())))
		{
			Calendar day = Calendar.getInstance();
			try
			{
				day.setTime(format.parse(last.get("repairdate").getAsString()));
			}
			catch (java.text.ParseException e)
			{
				throw new IllegalStateException(e);
			}
			day.add(Calendar.DAY_OF_MONTH, -(20 + random.nextInt(200)));
			choices.add(choice(company, format.format(day.getTime()),
					String.format(Locale.ROOT, "%.2f", money * (0.3 + random.nextInt(30) / 10.0))));
		}
		Collections.shuffle(choices, random);
		JsonArray data = new JsonArray();
		for (JsonObject choice : choices)
			data.add(choice);
		return data;
	}

	private static JsonObject choice(JsonObject company, String repairdate, String totle)
	{
		JsonObject choice = new JsonObject();
		choice.addProperty("repairdate", repairdate);
		choice.addProperty("totle", totle);
		choice.add("companyname", company.get("name"));
		choice.add("address", company.get("address"));
		return choice;
	}

	private static boolean same(JsonObject row, String field, String value)
	{
		JsonElement stored = row.get(field);
		return stored != null && !stored.isJsonNull() && stored.getAsString().equals(value);
	}

	/** A copy of row with those fields (the absent ones left out). */
	private static JsonObject pick(JsonObject row, String... fields)
	{
		JsonObject copy = new JsonObject();
		for (String field : fields)
		{
			if (row.has(field))
				copy.add(field, row.get(field));
		}
		return copy;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows, final String field)
	{
		Collections.sort(rows, new Comparator<JsonObject>()
		{
			@Override
			public int compare(JsonObject a, JsonObject b)
			{
				return b.get(field).getAsString().compareTo(a.get(field).getAsString());
			}
		});
		return rows;
	}

	/** restate 1 with count (all rows) and data (the posted page, pagenum from 1, of pagesize rows). */
	private static JsonObject paged(Call call, List<JsonObject> rows, String redes)
	{
		int size = Math.max(1, call.num("pagesize", 10));
		int from = Math.max(0, (call.num("pagenum", 1) - 1) * size);
		JsonArray page = new JsonArray();
		for (int i = from; i < rows.size() && i < from + size; i++)
			page.add(rows.get(i));
		JsonObject reply = Call.reply("1", redes, page);
		reply.addProperty("count", String.valueOf(rows.size()));
		return reply;
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}
