package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: the workflow engine behind the LEAP RPC's wmb_*
 * methods, a whole server in the real system and a plain one here (methods of LeapPaths).
 * <p>
 * data-workflow.json defines one flow per business in "wf_flows": the bean name of its record
 * (module) and of its child records (childmodule, linked by childfield), kept as LeapPaths keeps
 * beans (table "bean.NAME", where bean* reach them too), the record's fields that give the entry
 * its title and code, the default reminder type, the user who starts it, and its steps: each with
 * the actions that leave it (to another step, or finishing the flow) and the candidate owners of
 * the step (ids from "wf_users", or units from "wf_orgs", which stand for their users). An entry
 * ("wf_entries") is one record going through its flow, with the opinions and attachments kept with
 * it; each visit of a step is a row of "wf_steps", whose id is the step history id the client sends
 * (owners, read, the action taken and its note).
 * <p>
 * The client moves an entry by the actions it sends. A call that breaks a rule answers null, which
 * the client takes as failure: a step that is not the entry's current one, an unknown action, a next
 * owner who is no candidate, no next owner for an action that does not finish the flow.
 */
public class WorkflowPaths implements StandInServer.Paths
{
	@Override
	public void register(StandInServer routes)
	{
		LeapPaths.method("wmb_mobile_GetStartData", args -> {
			JsonObject flow = flow(arg(args, 0));
			if (flow == null)
				return null;
			JsonObject data = new JsonObject();
			JsonObject module = new JsonObject();
			module.add("data", LeapPaths.bean(str(flow, "module"), new JsonObject()));
			module.add("childData", new JsonArray());
			JsonObject step = step(flow, str(flow, "firststep"));
			data.add("currentStep", stepOf("", step));
			data.add("module", module);
			data.add("nextActions", actions(step));
			data.add("remindDefaultType", flow.get("remindDefaultType"));
			return data;
		});
		LeapPaths.method("wmb_StartFlow", args -> {
			JsonObject flow = flow(arg(args, 0));
			JsonElement bean = LeapPaths.json(arg(args, 1));
			if (flow == null || !bean.isJsonObject())
				return null;
			Store store = StandInServer.store();
			JsonObject record = fields(bean.getAsJsonObject());
			record.addProperty("id", store.newId());
			store.insert("bean." + str(flow, "module"), record);
			JsonObject entry = new JsonObject();
			entry.addProperty("entryid", store.newId());
			entry.addProperty("business", str(flow, "business"));
			entry.addProperty("dataid", str(record, "id"));
			entry.add("opinions", new JsonArray());
			entry.add("attachments", new JsonArray());
			store.insert("wf_entries", entry);
			JsonArray owners = new JsonArray();
			owners.add(str(flow, "starter"));
			JsonObject visit = visit(entry, str(flow, "firststep"), owners);
			record(flow, entry, visit, null, LeapPaths.json(arg(args, 2)), LeapPaths.json(arg(args, 3)), LeapPaths.json(arg(args, 4)));
			return running(entry, visit);
		});
		LeapPaths.method("wmb_GetRunningData", args -> {
			JsonObject entry = StandInServer.store().first("wf_entries", "entryid", String.valueOf(arg(args, 0)));
			if (entry == null)
				return null;
			String csid = arg(args, 1) == null ? str(entry, "csid") : arg(args, 1);
			JsonObject visit = StandInServer.store().first("wf_steps", "id", String.valueOf(csid));
			return visit == null || !str(visit, "entryid").equals(str(entry, "entryid")) ? null : running(entry, visit);
		});
		LeapPaths.method("wmb_BeanRecord", args -> {
			JsonObject entry = StandInServer.store().first("wf_entries", "entryid", String.valueOf(arg(args, 0)));
			JsonObject visit = current(arg(args, 1));
			if (entry == null || visit == null || !str(visit, "entryid").equals(str(entry, "entryid")))
				return null;
			record(flow(str(entry, "business")), entry, visit, LeapPaths.json(arg(args, 2)), LeapPaths.json(arg(args, 3)), LeapPaths.json(arg(args, 4)),
					LeapPaths.json(arg(args, 5)));
			return running(entry, visit);
		});
		LeapPaths.method("WfHasRead", args -> {
			JsonObject visit = StandInServer.store().first("wf_steps", "id", String.valueOf(arg(args, 0)));
			if (visit == null)
				return false;
			visit.addProperty("read", true);
			return true;
		});
		LeapPaths.method("wmb_GetNextOwner2", args -> {
			JsonObject visit = current(arg(args, 1));
			JsonObject action = visit == null ? null : action(visit, arg(args, 0));
			if (action == null || bool(action, "toFinish"))
				return null;
			JsonObject tree = new JsonObject();
			tree.add("nodes", tree(candidates(action)));
			JsonObject data = new JsonObject();
			data.add("organizationTree", tree);
			return data;
		});
		LeapPaths.method("wmb_DoAction", args -> {
			JsonObject visit = current(arg(args, 0));
			JsonObject action = visit == null ? null : action(visit, arg(args, 1));
			if (action == null)
				return null;
			List<String> owners = new ArrayList<String>();
			JsonElement chosen = LeapPaths.json(arg(args, 3));
			if (chosen instanceof JsonArray)
			{
				for (JsonElement bean : chosen.getAsJsonArray())
					owners.add(str(bean.getAsJsonObject(), "id"));
			}
			if (!bool(action, "toFinish") && (owners.isEmpty() || !candidates(action).containsAll(owners)))
				return null;
			JsonObject entry = StandInServer.store().first("wf_entries", "entryid", str(visit, "entryid"));
			String note = arg(args, 2);
			if (note != null && !note.isEmpty())
				entry.getAsJsonArray("opinions").add(opinion(note, visit));
			visit.addProperty("action", str(action, "actionName"));
			visit.addProperty("note", note);
			JsonElement remind = LeapPaths.json(arg(args, 4));
			if (remind instanceof JsonObject)
				StandInServer.log("workflow remind " + owners + " type " + str((JsonObject) remind, "remindType") + ": "
						+ str((JsonObject) remind, "remindContent"));
			if (bool(action, "toFinish"))
			{
				entry.addProperty("finished", true);
				return running(entry, visit);
			}
			JsonArray next = new JsonArray();
			for (String owner : owners)
				next.add(owner);
			return running(entry, visit(entry, str(action, "to"), next));
		});
		// the entry's sign-off sheet (送签单): one row per visit of a step, oldest first
		LeapPaths.method("lbcpfawensq", args -> {
			JsonArray rows = new JsonArray();
			for (JsonObject visit : StandInServer.store().where("wf_steps", "entryid", String.valueOf(arg(args, 0))))
			{
				JsonObject row = new JsonObject();
				row.addProperty("stepname", str(visit, "name"));
				row.addProperty("owners", names(visit.getAsJsonArray("owners")));
				row.addProperty("action", str(visit, "action"));
				row.addProperty("note", str(visit, "note"));
				row.addProperty("read", bool(visit, "read"));
				rows.add(row);
			}
			JsonObject set = new JsonObject();
			set.add("result", rows);
			return set;
		});
	}

	/** The running data of entry at that visit of a step; its actions only while it is the current one. */
	private static JsonObject running(JsonObject entry, JsonObject visit) throws Exception
	{
		JsonObject flow = flow(str(entry, "business"));
		JsonObject record = StandInServer.store().first("bean." + str(flow, "module"), "id", str(entry, "dataid"));
		JsonObject data = new JsonObject();
		JsonObject e = new JsonObject();
		e.addProperty("entryId", str(entry, "entryid"));
		e.addProperty("eventName", str(record, str(flow, "titlefield")));
		e.addProperty("eventCode", str(record, str(flow, "codefield")));
		data.add("entry", e);
		data.add("currentStep", stepOf(str(visit, "id"), step(flow, str(visit, "step"))));
		JsonObject module = new JsonObject();
		module.add("data", LeapPaths.bean(str(flow, "module"), record));
		JsonArray children = new JsonArray();
		for (JsonObject child : StandInServer.store().where("bean." + str(flow, "childmodule"), str(flow, "childfield"), str(record, "id")))
			children.add(LeapPaths.bean(str(flow, "childmodule"), child));
		module.add("childData", children);
		data.add("module", module);
		data.add("opinions", entry.get("opinions"));
		data.add("attachments", entry.get("attachments"));
		boolean current = str(visit, "id").equals(str(entry, "csid")) && !bool(entry, "finished");
		data.add("nextActions", current ? actions(step(flow, str(visit, "step"))) : JsonNull.INSTANCE);
		data.add("remindDefaultType", flow.get("remindDefaultType"));
		return data;
	}

	/**
	 * Keeps what the client saves at a visit: the record's fields, its child records by their update
	 * type (-1 untouched, 2 deleted, others changed, or added when no row has their id), the opinions
	 * (a new one is signed with the step and its owner) and the attachments (a new one gets an id).
	 */
	private static void record(JsonObject flow, JsonObject entry, JsonObject visit, JsonElement data, JsonElement children,
			JsonElement opinions, JsonElement attachments) throws Exception
	{
		Store store = StandInServer.store();
		JsonObject record = store.first("bean." + str(flow, "module"), "id", str(entry, "dataid"));
		if (data instanceof JsonObject)
		{
			for (Map.Entry<String, JsonElement> field : fields((JsonObject) data).entrySet())
			{
				if (!"id".equals(field.getKey()))
					record.add(field.getKey(), field.getValue());
			}
		}
		String table = "bean." + str(flow, "childmodule");
		if (children instanceof JsonArray)
		{
			for (JsonElement item : children.getAsJsonArray())
			{
				JsonObject child = item.getAsJsonObject();
				String type = str(child, "_wf_childbean_update_type");
				JsonObject stored = store.first(table, "id", String.valueOf(str(child, "id")));
				if ("-1".equals(type))
					continue;
				if ("2".equals(type))
				{
					if (stored != null)
						store.table(table).remove(stored);
				}
				else if (stored != null)
				{
					for (Map.Entry<String, JsonElement> field : fields(child).entrySet())
						stored.add(field.getKey(), field.getValue());
				}
				else
				{
					JsonObject row = fields(child);
					row.addProperty("id", store.newId());
					row.addProperty(str(flow, "childfield"), str(record, "id"));
					store.insert(table, row);
				}
			}
		}
		if (opinions instanceof JsonArray)
		{
			JsonArray kept = new JsonArray();
			for (JsonElement item : opinions.getAsJsonArray())
			{
				JsonObject opinion = item.getAsJsonObject();
				kept.add(str(opinion, "stepname") == null ? opinion(str(opinion, "content"), visit) : opinion);
			}
			entry.add("opinions", kept);
		}
		if (attachments instanceof JsonArray)
		{
			for (JsonElement item : attachments.getAsJsonArray())
			{
				if (str(item.getAsJsonObject(), "id") == null)
					item.getAsJsonObject().addProperty("id", store.newId());
			}
			entry.add("attachments", attachments);
		}
	}

	/** A new visit of step by entry, which becomes its current one. */
	private static JsonObject visit(JsonObject entry, String stepId, JsonArray owners) throws Exception
	{
		JsonObject visit = new JsonObject();
		visit.addProperty("id", StandInServer.store().newId());
		visit.addProperty("entryid", str(entry, "entryid"));
		visit.addProperty("step", stepId);
		visit.addProperty("name", str(step(flow(str(entry, "business")), stepId), "name"));
		visit.add("owners", owners);
		visit.addProperty("read", false);
		entry.addProperty("csid", str(visit, "id"));
		return StandInServer.store().insert("wf_steps", visit);
	}

	/** The visit csid when it is its entry's current one, else null. */
	private static JsonObject current(String csid) throws Exception
	{
		JsonObject visit = StandInServer.store().first("wf_steps", "id", String.valueOf(csid));
		if (visit == null)
			return null;
		JsonObject entry = StandInServer.store().first("wf_entries", "entryid", str(visit, "entryid"));
		return csid.equals(str(entry, "csid")) && !bool(entry, "finished") ? visit : null;
	}

	/** The action of that name that leaves the visit's step, or null. */
	private static JsonObject action(JsonObject visit, String name) throws Exception
	{
		JsonObject entry = StandInServer.store().first("wf_entries", "entryid", str(visit, "entryid"));
		for (JsonElement action : step(flow(str(entry, "business")), str(visit, "step")).getAsJsonArray("actions"))
		{
			if (str(action.getAsJsonObject(), "actionName").equals(name))
			{
				JsonObject found = action.getAsJsonObject().deepCopy();
				found.addProperty("business", str(entry, "business"));
				return found;
			}
		}
		return null;
	}

	/** The ids of the users who may own the step that action leads to (a unit stands for its users). */
	private static List<String> candidates(JsonObject action) throws Exception
	{
		List<String> users = new ArrayList<String>();
		JsonObject step = step(flow(str(action, "business")), str(action, "to"));
		for (JsonElement owner : step.getAsJsonArray("owners"))
		{
			for (JsonElement user : StandInServer.store().table("wf_users"))
			{
				JsonObject u = user.getAsJsonObject();
				if ((owner.getAsString().equals(str(u, "id")) || owner.getAsString().equals(str(u, "orgid"))) && !users.contains(str(u, "id")))
					users.add(str(u, "id"));
			}
		}
		return users;
	}

	/** The organisation tree of those users: their units and the units above, parents first, then the users. */
	private static JsonArray tree(List<String> users) throws Exception
	{
		Store store = StandInServer.store();
		List<String> orgs = new ArrayList<String>();
		for (String id : users)
		{
			for (String org = str(store.first("wf_users", "id", id), "orgid"); org != null && !orgs.contains(org);
					org = str(store.first("wf_orgs", "id", org), "parentid"))
				orgs.add(org);
		}
		JsonArray nodes = new JsonArray();
		for (JsonElement row : store.table("wf_orgs"))
		{
			JsonObject org = row.getAsJsonObject();
			if (orgs.contains(str(org, "id")))
			{
				JsonObject unit = new JsonObject();
				unit.addProperty("javaClass", "com.quarador.LEAP.BLL.Cache.Extend.leaporganization");
				unit.addProperty("cnname", str(org, "cnname"));
				nodes.add(node(str(org, "id"), str(org, "parentid"), unit));
			}
		}
		for (String id : users)
		{
			JsonObject row = store.first("wf_users", "id", id);
			JsonObject user = new JsonObject();
			user.addProperty("javaClass", "com.quarador.LEAP.BO.Authority.leapusertable");
			user.addProperty("id", id);
			user.addProperty("name", str(row, "name"));
			user.addProperty("userflag", str(row, "userflag"));
			nodes.add(node(id, str(row, "orgid"), user));
		}
		return nodes;
	}

	private static JsonObject node(String id, String parentId, JsonObject object)
	{
		JsonObject node = new JsonObject();
		node.addProperty("id", id);
		node.addProperty("parentID", parentId);
		node.add("orgObject", object);
		return node;
	}

	/** An opinion written at the visit, signed with its step and its first owner. */
	private static JsonObject opinion(String content, JsonObject visit) throws Exception
	{
		JsonObject opinion = new JsonObject();
		opinion.addProperty("content", content);
		opinion.addProperty("username", names(visit.getAsJsonArray("owners")));
		opinion.addProperty("stepname", str(visit, "name"));
		return opinion;
	}

	private static String names(JsonArray ids) throws Exception
	{
		StringBuilder names = new StringBuilder();
		for (JsonElement id : ids)
		{
			JsonObject user = StandInServer.store().first("wf_users", "id", id.getAsString());
			names.append(names.length() > 0 ? "," : "").append(user == null ? id.getAsString() : str(user, "name"));
		}
		return names.toString();
	}

	private static JsonArray actions(JsonObject step)
	{
		JsonArray actions = new JsonArray();
		for (JsonElement action : step.getAsJsonArray("actions"))
		{
			JsonObject a = new JsonObject();
			a.add("actionName", action.getAsJsonObject().get("actionName"));
			a.add("aliasName", action.getAsJsonObject().get("aliasName"));
			a.addProperty("toFinish", bool(action.getAsJsonObject(), "toFinish"));
			actions.add(a);
		}
		return actions;
	}

	private static JsonObject stepOf(String csid, JsonObject step)
	{
		JsonObject s = new JsonObject();
		s.addProperty("id", csid);
		s.addProperty("name", str(step, "name"));
		return s;
	}

	private static JsonObject flow(String business) throws Exception
	{
		return StandInServer.store().first("wf_flows", "business", String.valueOf(business));
	}

	private static JsonObject step(JsonObject flow, String id)
	{
		for (JsonElement step : flow.getAsJsonArray("steps"))
		{
			if (str(step.getAsJsonObject(), "id").equals(id))
				return step.getAsJsonObject();
		}
		return null;
	}

	/** A bean's fields as a stored row keeps them (without the client's bookkeeping). */
	private static JsonObject fields(JsonObject bean)
	{
		JsonObject row = bean.deepCopy();
		for (String key : new String[] { "beanname", "pks", "parentField", "itemUUID", "_wf_childbean_update_type", "codevaluename" })
			row.remove(key);
		return row;
	}

	private static String arg(List<String> args, int i)
	{
		return args.size() > i ? args.get(i) : null;
	}

	private static String str(JsonObject object, String key)
	{
		JsonElement value = object == null || key == null ? null : object.get(key);
		return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	private static boolean bool(JsonObject object, String key)
	{
		JsonElement value = object.get(key);
		return value != null && !value.isJsonNull() && value.getAsBoolean();
	}
}
