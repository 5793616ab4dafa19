/*
 * Encodes a string the way JavaScript's escape() does, one char at a time, and returns null for
 * null input.
 */
package com.quarador.LEAP.Base.Net;

/** JavaScript's escape(): %XX for other Latin-1 characters, %uXXXX above them; letters, digits and @*_+-./ stay. */
public class Escape
{
	private static final String HEX = "0123456789ABCDEF";
	private static final String KEEP = "@*_+-./";

	public static String escape(String src)
	{
		if (src == null)
			return null;
		// Three output chars per input char fits the %XX case, while %uXXXX needs six; the builder
		// grows as needed.
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (int i = 0; i < src.length(); i++)
		{
			char c = src.charAt(i);
			// For example "a é" becomes "a%20%E9", and U+4E2D becomes "%u4E2D".
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || KEEP.indexOf(c) >= 0)
				sb.append(c);
			else if (c < 256)
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xF));
			else
				sb.append("%u").append(HEX.charAt(c >> 12)).append(HEX.charAt((c >> 8) & 0xF))
						.append(HEX.charAt((c >> 4) & 0xF)).append(HEX.charAt(c & 0xF));
		}
		return sb.toString();
	}
}
