package standin;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Part of the stand-in for the app's server: the account paths. Users live in the table "users"
 * (userflag, username, password, ...) and the tokens that a login issues in "tokens" (token,
 * userflag); appbase/appvalidatetoken accepts a stored token of that user only.
 */
public class AccountPaths implements StandInServer.Paths
{
	@Override
	public void register(StandInServer routes)
	{
		routes.add("appbase/appvalidatetoken", call -> {
			String userflag = call.str("userflag");
			String token = call.str("token");
			JsonObject stored = token == null ? null : call.store.first("tokens", "token", token);
			if (stored == null || userflag == null || !userflag.equals(stored.get("userflag").getAsString()))
				return Call.reply("0", "令牌无效，请重新登录", null);
			return Call.reply("1", "令牌有效", null);
		});
	}

	/** Issues and stores a new token for the user (what a login does). */
	public static String issueToken(Store store, String userflag)
	{
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject row = new JsonObject();
		row.addProperty("token", token);
		row.addProperty("userflag", userflag);
		store.insert("tokens", row);
		return token;
	}
}
