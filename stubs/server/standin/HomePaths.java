package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: the home tab's path. appbase/appgetareaweather finds
 * the stored area that covers the posted point (maplat, maplon) and answers with its area, weather
 * and the menu of the posted menutype.
 */
public class HomePaths implements StandInServer.Paths
{
	@Override
	public void register(StandInServer routes)
	{
		routes.add("appbase/appgetareaweather", call -> {
			String lat = call.str("maplat");
			String lon = call.str("maplon");
			if (lat == null || lon == null)
				return Call.reply("0", "缺少坐标", null);
			JsonObject area = areaAt(call.store, Double.parseDouble(lat), Double.parseDouble(lon));
			JsonObject data = new JsonObject();
			JsonObject menu = new JsonObject();
			JsonArray entries = new JsonArray();
			if (area != null)
			{
				JsonObject a = new JsonObject();
				a.add("areaid", area.get("areaid"));
				a.add("city", area.get("city"));
				data.add("area", a);
				data.add("weahther", area.get("weather"));
				menu.addProperty("kckpareaurl", area.get("kckpareaurl").getAsString().replace("{base}", call.baseUrl));
				menu.addProperty("lcipareaurl", area.get("lcipareaurl").getAsString().replace("{base}", call.baseUrl));
				JsonElement stored = area.getAsJsonObject("menus").get(String.valueOf(call.num("menutype", 0)));
				if (stored != null)
					entries = stored.getAsJsonArray();
			}
			menu.add("data", entries);
			data.add("menu", menu);
			return Call.reply("1", area == null ? "该城市暂不支持出行业务" : "成功", data);
		});
	}

	/** The nearest stored area whose radius (km) reaches the point, or null. */
	static JsonObject areaAt(Store store, double lat, double lon)
	{
		JsonObject best = null;
		double bestKm = Double.MAX_VALUE;
		for (JsonElement e : store.table("areas"))
		{
			JsonObject area = e.getAsJsonObject();
			double km = distanceKm(lat, lon, area.get("maplat").getAsDouble(), area.get("maplon").getAsDouble());
			if (km <= area.get("radiuskm").getAsDouble() && km < bestKm)
			{
				best = area;
				bestKm = km;
			}
		}
		return best;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
