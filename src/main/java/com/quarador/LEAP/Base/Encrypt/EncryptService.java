/*
 * Turns text into an MD5 hex digest through one shared, stateless instance.
 */
package com.quarador.LEAP.Base.Encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** LEAP's digests. */
public class EncryptService
{
	private static final EncryptService instance = new EncryptService();

	public static EncryptService getInstance()
	{
		return instance;
	}

	/** The MD5 digest of the UTF-8 text as 32 lower-case hex digits. */
	public String MD5Encrypt(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			// Each of the 16 digest bytes gives two hex digits; b & 0xFF maps a negative byte into
			// 0..255, e.g. -1 becomes 255 and prints as "ff".
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
