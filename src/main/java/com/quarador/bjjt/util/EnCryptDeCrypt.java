package com.quarador.bjjt.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Encrypts the login password before it is sent or saved. The same text always gives the same
 * cipher text (the server compares them), and deCrypt gives the text back (the login form refills
 * its password field from the saved value).
 */
public class EnCryptDeCrypt {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "quarador.bjjt.pw".getBytes();

	private static EnCryptDeCrypt instance;

	private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");

	public static synchronized EnCryptDeCrypt getInstance() {
		if (instance == null) {
			instance = new EnCryptDeCrypt();
		}
		return instance;
	}

	public String EnCrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Throws IllegalArgumentException for text that EnCrypt did not make. */
	public String deCrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException("not an encrypted password", e);
		}
	}
}
