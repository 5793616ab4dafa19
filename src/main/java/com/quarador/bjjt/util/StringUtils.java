package com.quarador.bjjt.util;

import java.util.regex.Pattern;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;

/**
 * The app's text checks. isEmpty is LEAP's (null, "" and blanks count as empty).
 */
public class StringUtils extends com.quarador.LEAP.Base.Util.StringUtils {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9]{6,15}$");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/** A driving licence number is the holder's ID number: 15 digits, or 17 digits and a digit or X. */
	private static final Pattern USERCARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

	/** The bean (a server answer) as JSON text, nested beans as objects and bean arrays as arrays. */
	public static String Changetojsonstring(EntityBean bean) {
		return JSONSerializer.getInstance().Serialize(bean);
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isPhone(String text) {
		return text != null && PHONE.matcher(text).matches();
	}

	/** A user name: 6 to 15 letters and digits. */
	public static boolean isMathAccount(String text) {
		return text != null && ACCOUNT.matcher(text).matches();
	}

	/** A password: 6 to 16 letters or digits. */
	public static boolean isPassword(String text) {
		return text != null && PASSWORD.matcher(text).matches();
	}

	/**
	 * True when a driving licence number has been given and is not well formed: the personal info
	 * form shows its error on true. An empty field passes: there is nothing to check.
	 */
	public static boolean isUsercard(String text) {
		return !isEmpty(text) && !USERCARD.matcher(text).matches();
	}

	/** A name masked for display: the first and last characters stay, "张小三" gives "张*三", "张三" gives "张*". */
	public static String GetSecretWord(String text) {
		if (text == null || text.length() < 2) {
			return "*";
		}
		StringBuilder sb = new StringBuilder().append(text.charAt(0));
		for (int i = 1; i < text.length() - 1; i++) {
			sb.append('*');
		}
		return text.length() == 2 ? sb.append('*').toString() : sb.append(text.charAt(text.length() - 1)).toString();
	}
}
