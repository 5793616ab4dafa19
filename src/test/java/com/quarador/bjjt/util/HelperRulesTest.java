/*
 * Robolectric tests of the helpers the screens rely on. PrefUtils keeps and drops values in the
 * application's preferences, and EnCryptDeCrypt gives the same cipher text for the same input and
 * decrypts it back. A server answer goes through JSONSerializer and StringUtils.Changetojsonstring
 * into text that both org.json and Gson can read. The StringUtils checks are probed at their
 * length and format limits. The tests share only the application context.
 */
package com.quarador.bjjt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.bjjt.set.AppsearchCarListData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the screens rely on: saved settings, the password cipher and the text checks. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** LoginView saves the session, SetView's logout drops it again (null and remove both count). */
	@Test
	public void preferencesKeepAndDropValues() {
		PrefUtils.setString(context, "loginUserName", "zhangsan01");
		PrefUtils.setString(context, "myloginpic", "http://127.0.0.1/p.png");
		assertEquals("zhangsan01", PrefUtils.getString(context, "loginUserName", ""));

		// Removing a key and setting it to null both make getString return the default passed in.
		PrefUtils.removeStringData(context, "loginUserName");
		PrefUtils.setString(context, "myloginpic", null);
		assertEquals("", PrefUtils.getString(context, "loginUserName", ""));
		assertNull(PrefUtils.getString(context, "myloginpic", null));

		// TransitionActivity2 counts launches
		PrefUtils.setInt(context, "appcount", PrefUtils.getInt(context, "appcount", 0) + 1);
		PrefUtils.setInt(context, "appcount", PrefUtils.getInt(context, "appcount", 0) + 1);
		assertEquals(2, PrefUtils.getInt(context, "appcount", 0));
	}

	/** LoginView refills its field from the saved cipher text; ModifyPwdView compares cipher texts. */
	@Test
	public void encryptedPasswordDecryptsToItself() {
		// The cipher text differs from the input and is the same on each call for the same input.
		// A one-character change gives a different cipher text, and deCrypt returns the original.
		String saved = EnCryptDeCrypt.getInstance().EnCrypt("abc123456");
		assertNotEquals("abc123456", saved);
		assertEquals(saved, EnCryptDeCrypt.getInstance().EnCrypt("abc123456"));
		assertNotEquals(saved, EnCryptDeCrypt.getInstance().EnCrypt("abc123457"));
		assertEquals("abc123456", EnCryptDeCrypt.getInstance().deCrypt(saved));
	}

	/** CarControlLFView reads the car list answer with org.json and then Gson. */
	@Test
	public void serverAnswerAsJsonForOrgJsonAndGson() throws Exception {
		// The answer is read into an EntityBean and turned back into JSON text for both parsers.
		EntityBean answer = (EntityBean) JSONSerializer.getInstance().DeSerialize(
				"{\"restate\":1,\"redes\":\"ok\",\"count\":2,\"data\":[{\"id\":7,\"carno\":\"京A12345\"},"
						+ "{\"id\":8,\"carno\":\"京B54321\",\"isapprove\":\"1\"}]}", EntityBean.class);

		String json = StringUtils.Changetojsonstring(answer);

		JSONObject object = new JSONObject(json);
		// restate is the number 1 in the answer, and getString gives it as "1".
		assertEquals("1", object.getString("restate"));
		assertEquals("京B54321", object.getJSONArray("data").getJSONObject(1).getString("carno"));
		AppsearchCarListData list = new Gson().fromJson(json, AppsearchCarListData.class);
		// The numeric count 2 and id 7 come out of Gson as the strings "2" and "7".
		assertEquals("2", list.count);
		assertEquals("7", list.data.get(0).id);
		assertEquals("1", list.data.get(1).isapprove);
	}

	@Test
	public void registerChecks() {
		// Accounts: "zhang01" with 7 characters passes, 5 characters and 16 characters fail, and
		// an underscore fails. Passwords: 16 characters pass, 17 and 5 fail. Phones: 11 digits
		// starting with 1 pass, 10 digits or a leading 2 fail.
		assertTrue(StringUtils.isMathAccount("zhang01"));
		assertFalse(StringUtils.isMathAccount("zhang"));
		assertFalse(StringUtils.isMathAccount("zhangsan0123456x"));
		assertFalse(StringUtils.isMathAccount("zhang_01"));
		assertTrue(StringUtils.isPassword("1234567890abcdef"));
		assertFalse(StringUtils.isPassword("1234567890abcdefg"));
		assertFalse(StringUtils.isPassword("12345"));
		assertTrue(StringUtils.isPhone("13912345678"));
		assertFalse(StringUtils.isPhone("1391234567"));
		assertFalse(StringUtils.isPhone("23912345678"));
		// Whitespace alone counts as empty.
		assertTrue(StringUtils.isEmpty("  "));
	}

	/** PersionInfoView shows "错误的驾驶证号" when isUsercard is true. */
	@Test
	public void usercardIsTrueForAMalformedNumberOnly() {
		// The 18- and 15-character forms and the empty string all give false. A 16-digit number
		// and a number with masked digits give true.
		assertFalse(StringUtils.isUsercard("11010119900101001X"));
		assertFalse(StringUtils.isUsercard("110101900101001"));
		assertFalse(StringUtils.isUsercard(""));
		assertTrue(StringUtils.isUsercard("1101011990010100"));
		assertTrue(StringUtils.isUsercard("110101********001X"));
	}

	@Test
	public void secretWordKeepsFirstAndLastCharacter() {
		// Three characters keep the first and last with one star between. Six characters keep both
		// ends with four stars. Two characters keep only the first.
		assertEquals("张*三", StringUtils.GetSecretWord("张小三"));
		assertEquals("张*", StringUtils.GetSecretWord("张三"));
		assertEquals("a****f", StringUtils.GetSecretWord("abcdef"));
	}
}
