package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: the version check. kckpdecanrest/lbcp_getAppVersion
 * takes appcode (and appname) and answers with the newest stored version of that app in the table
 * "appversions": appversion (the versionCode), versionname, description and apkurl, where the app
 * downloads the stored APK. Success is restate "0", as on the other kckp services.
 */
public class UpdatePaths implements StandInServer.Paths
{
	@Override
	public void register(StandInServer routes)
	{
		routes.add("kckpdecanrest/lbcp_getAppVersion", call -> {
			String appcode = call.str("appcode");
			JsonObject newest = null;
			for (JsonObject row : call.store.where("appversions", "appcode", appcode == null ? "" : appcode))
			{
				if (newest == null || row.get("appversion").getAsInt() > newest.get("appversion").getAsInt())
					newest = row;
			}
			if (newest == null)
				return Call.reply("1", "没有该应用的版本", null);
			JsonObject data = new JsonObject();
			for (String key : new String[] { "appversion", "versionname", "description" })
			{
				JsonElement value = newest.get(key);
				if (value != null)
					data.add(key, value);
			}
			data.addProperty("apkurl", call.fileUrl(newest.get("apk").getAsString()));
			return Call.reply("0", "成功", data);
		});
	}
}
