package standin;

import com.google.gson.JsonObject;

/**
 * Stand-in for the LEAP server's login, on LeapPaths: app_login(username, password) checks the pair against the
 * stored "leapusers" (seeded by data-login.json) and, when it matches, keeps that user in the
 * calling session ("user", which app_getUserInfo answers and logout drops) and answers true;
 * otherwise false. LFLoginActivity's example plugin logs in with it.
 */
public class LoginPaths implements StandInServer.Paths
{
	@Override
	public void register(StandInServer routes)
	{
		LeapPaths.method("app_login", args -> {
			JsonObject user = args.size() < 2 ? null : StandInServer.store().first("leapusers", "username", String.valueOf(args.get(0)));
			if (user == null || !user.get("password").getAsString().equals(args.get(1)))
				return false;
			JsonObject info = user.deepCopy();
			info.remove("password");
			LeapPaths.session().add("user", info);
			return true;
		});
	}
}
