package standin;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Part of the stand-in for the app's server: the account paths. Users live in the table "users"
 * (userflag, password as the app encrypts it, mobilephone, usertype, name, showname, usercode,
 * cardno, emails, photo: a stored file's name) and the tokens that a login issues in "tokens"
 * (token, userflag); appbase/appvalidatetoken accepts a stored token of that user only.
 * <p>
 * Codes reach the user through the server's log, as an SMS or a picture would: appcodecreater
 * stores a picture code (table "captchas": imgid, code) and serves its picture; the three SMS paths
 * take that picture code and send a code to a number (table "smscodes": mobilephone, kind, code,
 * time), valid for {@link #SMS_MINUTES} minutes and once.
 */
public class AccountPaths implements StandInServer.Paths
{
	static final int SMS_MINUTES = 10;
	/** The app's password cipher (com.quarador.bjjt.util.EnCryptDeCrypt), which this server shares. */
	private static final byte[] PASSWORD_KEY = "quarador.bjjt.pw".getBytes(StandardCharsets.UTF_8);
	private static final Random random = new Random();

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

		routes.add("appbase/appcodecreater", call -> {
			String imgid = call.store.newId();
			String code = digits(4);
			JsonObject row = new JsonObject();
			row.addProperty("imgid", imgid);
			row.addProperty("code", code);
			call.store.insert("captchas", row);
			call.store.putFile("captcha/" + imgid + ".png", picture(code));
			StandInServer.log("captcha " + imgid + ": " + code);
			JsonObject data = new JsonObject();
			data.addProperty("img", call.fileUrl("captcha/" + imgid + ".png"));
			data.addProperty("imgid", imgid);
			return Call.reply("1", "成功", data);
		});

		// register: the number must be free; forgetpwd: it must be a user's; modifyphone: it is the new number
		routes.add("appbase/appgetvalidcode", call -> sendCode(call, "register"));
		routes.add("appbase/appgetforgetpwdcode", call -> sendCode(call, "forgetpwd"));
		routes.add("appbase/appgetmodfiyphonecode", call -> sendCode(call, "modifyphone"));

		routes.add("appbase/appregistered", call -> {
			try
			{
				String userflag = call.str("userflag");
				String phone = call.str("mobilephone");
				if (userflag == null || !userflag.matches("[A-Za-z0-9]{6,15}"))
					return Call.reply("-2", "用户名不符合要求", null);
				if (call.store.first("users", "userflag", userflag) != null)
					return Call.reply("-9", "用户名已经被注册使用", null);
				if (phone == null || call.store.first("users", "mobilephone", phone) != null)
					return Call.reply("-10", "该手机号已注册", null);
				int code = checkCode(call.store, phone, "register", call.str("code"));
				if (code != 1)
					return Call.reply(String.valueOf(code), code == -8 ? "验证码过期" : "验证码不正确", null);
				if (decrypt(call.str("password")) == null)
					return Call.reply("-12", "密码解析失败", null);
				JsonObject user = new JsonObject();
				user.addProperty("userflag", userflag);
				user.addProperty("password", call.str("password"));
				user.addProperty("mobilephone", phone);
				user.addProperty("usertype", call.str("usertype"));
				for (String key : new String[] { "name", "showname", "usercode", "cardno", "emails", "photo" })
					user.addProperty(key, "");
				call.store.insert("users", user);
				return Call.reply("1", "注册成功", null);
			}
			catch (RuntimeException e)
			{
				StandInServer.log("appregistered " + e);
				return Call.reply("-99", "服务器异常", null);
			}
		});

		routes.add("appbase/applogin", call -> {
			JsonObject user = call.store.first("users", "userflag", String.valueOf(call.str("userflag")));
			if (user == null || !user.get("password").getAsString().equals(call.str("password")))
				return Call.reply("0", "用户名或密码错误", null);
			JsonObject info = new JsonObject();
			for (String key : new String[] { "userflag", "mobilephone", "usercode", "name", "showname", "password" })
				info.add(key, user.get(key));
			info.addProperty("photo", photoUrl(call, user));
			JsonObject data = new JsonObject();
			data.addProperty("token", issueToken(call.store, user.get("userflag").getAsString()));
			data.add("userinfo", info);
			return Call.reply("1", "登录成功", data);
		});

		routes.add("appbase/appforgetpwd", call -> {
			String phone = call.str("mobilephone");
			String userflag = call.str("userflag");
			JsonObject user = phone == null ? null : call.store.first("users", "mobilephone", phone);
			if (user == null || (userflag != null && !userflag.equals(user.get("userflag").getAsString())))
				return Call.reply("0", "用户名与手机号不匹配", null);
			int code = checkCode(call.store, phone, "forgetpwd", call.str("code"));
			if (code != 1)
				return Call.reply("0", code == -8 ? "验证码过期" : "验证码不正确", null);
			String password = digits(6);
			user.addProperty("password", encrypt(password));
			StandInServer.log("SMS to " + phone + ": 您的新密码是" + password + "，请登录后修改");
			return Call.reply("1", "新密码已发送到您的手机", null);
		});

		routes.add("appbase/appusermodifypwd", call -> {
			JsonObject user = loggedIn(call);
			if (user == null)
				return Call.reply("0", "令牌无效，请重新登录", null);
			if (!user.get("password").getAsString().equals(call.str("passwordold")))
				return Call.reply("0", "原密码不正确", null);
			if (decrypt(call.str("passwordnew")) == null)
				return Call.reply("0", "密码解析失败", null);
			user.addProperty("password", call.str("passwordnew"));
			return Call.reply("1", "密码修改成功", null);
		});

		routes.add("appbase/appmodifyphone", call -> {
			JsonObject user = loggedIn(call);
			if (user == null)
				return Call.reply("0", "令牌无效，请重新登录", null);
			String phone = call.str("mobilephone");
			if (!user.get("mobilephone").getAsString().equals(call.str("mobilephoneold")))
				return Call.reply("0", "原手机号不正确", null);
			if (!user.get("password").getAsString().equals(call.str("password")))
				return Call.reply("0", "密码不正确", null);
			JsonObject holder = phone == null ? null : call.store.first("users", "mobilephone", phone);
			if (holder != null)
				return Call.reply("0", "该手机号已被使用", null);
			int code = checkCode(call.store, phone, "modifyphone", call.str("code"));
			if (code != 1)
				return Call.reply("0", code == -8 ? "验证码过期" : "验证码不正确", null);
			user.addProperty("mobilephone", phone);
			return Call.reply("1", "手机号修改成功", null);
		});

		routes.add("appbase/appusermodifyinfo", call -> {
			JsonObject user = loggedIn(call);
			if (user == null)
				return Call.reply("0", "令牌无效，请重新登录", null);
			for (String key : new String[] { "name", "showname", "usercode", "cardno", "emails" })
				user.addProperty(key, call.str(key) == null ? "" : call.str(key));
			String photo = call.str("photo");
			if (photo != null)
			{
				String name = "photo/" + user.get("userflag").getAsString() + "-" + call.store.newId() + ".png";
				call.store.putFile(name, Base64.getDecoder().decode(photo));
				user.addProperty("photo", name);
			}
			JsonObject data = new JsonObject();
			data.addProperty("photourl", photoUrl(call, user));
			return Call.reply("1", "修改成功", data);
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

	/** The user whose token the call carries (userflag and token), or null. */
	static JsonObject loggedIn(Call call)
	{
		String userflag = call.str("userflag");
		String token = call.str("token");
		JsonObject stored = token == null ? null : call.store.first("tokens", "token", token);
		if (stored == null || userflag == null || !userflag.equals(stored.get("userflag").getAsString()))
			return null;
		return call.store.first("users", "userflag", userflag);
	}

	private static String photoUrl(Call call, JsonObject user)
	{
		String photo = user.get("photo").getAsString();
		return photo.isEmpty() ? "" : call.fileUrl(photo);
	}

	/** Checks the picture code, then logs an SMS with a new code of this kind to mobilenumber. */
	private static JsonObject sendCode(Call call, String kind)
	{
		String phone = call.str("mobilenumber");
		JsonObject captcha = call.str("imgid") == null ? null : call.store.first("captchas", "imgid", call.str("imgid"));
		if (captcha == null || !captcha.get("code").getAsString().equals(call.str("imgcode")))
			return Call.reply("0", "图形验证码不正确", null);
		call.store.table("captchas").remove(captcha);
		if (phone == null || !phone.matches("1[3-9]\\d{9}"))
			return Call.reply("0", "手机号不正确", null);
		boolean registered = call.store.first("users", "mobilephone", phone) != null;
		if (!kind.equals("forgetpwd") && registered)
			return Call.reply("0", "该手机号已注册", null);
		if (kind.equals("forgetpwd") && !registered)
			return Call.reply("0", "该手机号未注册", null);
		String code = digits(6);
		JsonObject row = new JsonObject();
		row.addProperty("mobilephone", phone);
		row.addProperty("kind", kind);
		row.addProperty("code", code);
		row.addProperty("time", System.currentTimeMillis());
		call.store.insert("smscodes", row);
		StandInServer.log("SMS to " + phone + ": 您的验证码是" + code + "，" + SMS_MINUTES + "分钟内有效");
		return Call.reply("1", "验证码已发送", null);
	}

	/** 1 and the code is used up, -7 when no such code was sent to phone, -8 when it has expired. */
	private static int checkCode(Store store, String phone, String kind, String code)
	{
		for (JsonObject row : store.where("smscodes", "mobilephone", String.valueOf(phone)))
		{
			if (!row.get("kind").getAsString().equals(kind) || !row.get("code").getAsString().equals(code))
				continue;
			store.table("smscodes").remove(row);
			return System.currentTimeMillis() - row.get("time").getAsLong() > SMS_MINUTES * 60000L ? -8 : 1;
		}
		return -7;
	}

	private static String digits(int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	static String encrypt(String text) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** The password in clear, or null when the app's cipher did not make the text. */
	static String decrypt(String text)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** Segments a to g (bits 0 to 6) of the digits 0 to 9. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** A PNG that shows the code in seven-segment digits. */
	private static byte[] picture(String code) throws IOException
	{
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEEEEEE));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x1A237E));
		for (int i = 0; i < code.length(); i++)
		{
			int s = SEGMENTS[code.charAt(i) - '0'], x = 12 + i * 22, y = 6, w = 14, h = 14, t = 3;
			if ((s & 1) != 0) g.fillRect(x, y, w, t);
			if ((s & 2) != 0) g.fillRect(x + w - t, y, t, h);
			if ((s & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
			if ((s & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
			if ((s & 16) != 0) g.fillRect(x, y + h, t, h);
			if ((s & 32) != 0) g.fillRect(x, y, t, h);
			if ((s & 64) != 0) g.fillRect(x, y + h - 1, w, t);
		}
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}
}
