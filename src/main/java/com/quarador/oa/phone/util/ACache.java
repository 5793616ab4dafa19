/*
 * Caches strings on disk with an expiry: each key maps to one file under an ACache folder in the
 * app's cache directory, holding the expiry time in epoch milliseconds, a space, then the value.
 * Reads check that time and delete the file once it has passed. One shared instance is kept per
 * cache directory, and its methods are synchronized on it.
 */
package com.quarador.oa.phone.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 文件缓存：每个键一个文件(在应用缓存目录的ACache下)，内容为"到期毫秒数 值"，
 * 过期的条目读取时删除。
 */
public class ACache {

	/**
	 * The shared instance, created on first use and replaced whenever a context's cache directory
	 * differs from the directory it was built for.
	 */
	private static ACache instance;
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// Makes the folder so that later writes have a parent. A false result, including when the
		// folder already exists, is not checked.
		dir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	/** 保存字符串，saveTime秒后过期 */
	public synchronized void put(String key, String value, int saveTime) {
		// Multiplying by 1000L makes the product a long, so large saveTime values do not overflow
		// int. For example, saveTime 60 gives an expiry 60000 ms from now. Zero or a negative
		// value gives an entry that reads as expired almost at once.
		long expires = System.currentTimeMillis() + saveTime * 1000L;
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				// Only the first space separates the time from the value, so the value may itself
				// contain spaces.
				out.write((expires + " " + value).getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write is only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	/** 读取字符串，没有或已过期时返回null */
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			// Sizes the buffer from the file length, and readFully then fills it exactly.
			byte[] bytes = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
			String text = new String(bytes, StandardCharsets.UTF_8);
			int space = text.indexOf(' ');
			// The entry counts as expired only when now is strictly past the stored time. If the
			// file has no space, indexOf returns -1 and substring throws; the catch below turns
			// that into null.
			if (System.currentTimeMillis() > Long.parseLong(text.substring(0, space))) {
				f.delete();
				return null;
			}
			return text.substring(space + 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private File file(String key) {
		// The file name is the key's hashCode, so two keys with equal hash codes use the same
		// file, and the later put replaces the earlier value.
		return new File(dir, String.valueOf(key.hashCode()));
	}
}
