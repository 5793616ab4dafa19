/*
 * Static helpers for the chat app, covering external-storage checks and path building,
 * soft-keyboard control, clock strings, a connectivity check, and reading or writing whole files.
 * The path builders under chatdemo stamp names with the current millisecond and return null when
 * storage is not mounted. They do not create folders, whereas getDir builds its folder and creates
 * it. No state is kept between calls.
 */
package com.chat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quarador.LEAP.Base.IO.JSONSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
	
	/** 
	 * 判断是否安装目录可见,即SD卡是否准备好 
	 */  
	public static boolean isSDExits(){  
	    // True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as absent.
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
	}
	
	/**
	 * 隐藏软盘
	 * 
	 * @param context
	 * @param editText
	 */
	public static void hideSoftKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard to hide is found through the edit box's window token.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftKeyborad(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
	
	/**
	 * 得到缓存文件路径  路径跟时间相关
	 * @return 路径
	 */
	public static String getCacheFilePath(String type){
		if (!isSDExits()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory());
		buf.append("/");
		buf.append("chatdemo");
		buf.append("/");
		buf.append("cache");
		buf.append("/");
		// Example: at millisecond 1234 with type ".mp3" the path ends in /chatdemo/cache/1234.mp3,
		// and a null or empty type adds no suffix; two calls in the same millisecond give the same
		// path.
		long l = System.currentTimeMillis();
		buf.append(l);
		if(!TextUtils.isEmpty(type))
			buf.append(type);
		return buf.toString();
	}
	
	/**
	 * 得到数据文件路径  路径跟时间相关
	 * @return 路径
	 */
	public static String getDataFilePath(String type){
		if (!isSDExits()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(Environment.getExternalStorageDirectory());
		buf.append("/");
		buf.append("chatdemo");
		buf.append("/");
		// Same layout as getCacheFilePath, but under the data folder.
		buf.append("data");
		buf.append("/");
		long l = System.currentTimeMillis();
		buf.append(l);
		if(!TextUtils.isEmpty(type))
			buf.append(type);
		return buf.toString();
	}
	
	
	public static String getBytesByFile(File file) {
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		// Reads the whole file into memory in 4 KB chunks and hands the bytes to the
		// JSONSerializer singleton; any read or serialize failure yields null after both streams
		// are closed.
		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream(1024 * 4);
			byte[] buffer = new byte[1024 * 4];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			JSONSerializer json= JSONSerializer.getInstance();
			
			String str64= json.Serialize(bos.toByteArray());
			return str64;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static String getCurTimeStr(){
		// Hour and minute in 24-hour form for the default locale and time zone, e.g. 09:05.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Date curDate = new Date();
		String str = sdf.format(curDate);
		return str;
	}
	
	public static String getTimeStr(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String str = sdf.format(curDate);
		return str;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true as soon as any network reports CONNECTED; with no service or no network
		// list the result is false.
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (NetworkInfo networkInfo : info) {
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 是否为空字符串
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str){
		// Besides null and blank text, the literal word null in any letter case counts as empty,
		// so " NULL " returns true.
		return str == null || "".equalsIgnoreCase(str.trim()) || "null".equalsIgnoreCase(str.trim());
	}
	
	/**
	 * 获取目录
	 * 
	 * @param name
	 *            目录名称
	 * @param context
	 * @return
	 */
	public static String getDir(String name, Context context) {
		StringBuilder sb = new StringBuilder();
		// Uses the app folder on external storage, and falls back to the internal cache dir when
		// no card is mounted.
		if (isSDExits()) {
			sb.append(getExternalStoragePath(context));
		} else {
			sb.append(getCachePath(context));
		}
		sb.append(name).append(File.separator);
		String path = sb.toString();
			// Returns null if the folder cannot be created; e.g. name "img" yields
			// .../Android/data/<package>/img/ when a card is mounted.
			return createDirs(path) ? path : null;
	}

	/**
	 * 获取SDCard路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getExternalStoragePath(Context context) {
		return new StringBuilder(Environment.getExternalStorageDirectory()
				.getAbsolutePath()).append(File.separator).append("Android")
				.append(File.separator).append("data").append(File.separator)
				.append(context.getPackageName()).append(File.separator)
				.toString();
	}

	/**
	 * 获取缓存路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getCachePath(Context context) {
		File f = context.getCacheDir();
		return null == f ? null : new StringBuilder(f.getAbsolutePath()).append(
				File.separator).toString();
	}

	/**
	 * 创建文件夹
	 **/
	public static boolean createDirs(String dirPath){
		File dir = new File(dirPath);
		// An existing directory counts as success; mkdirs also builds missing parents and returns
		// false on failure, including when a plain file already holds the path.
		if(dir.exists()&&dir.isDirectory())
			return true;
		else{
			//建立目录
			return dir.mkdirs();
		}
	}
	public static String dateformaterfilename(){
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
		// Local time with Chinese unit characters between the fields plus a .jpg suffix, so two
		// calls in the same second give the same name.
		String time=sdf.format(date)+".jpg" ;
		return time;
	}
	
	
	public static boolean writeFile(byte[] content,String path, boolean isappend) {
		boolean res = false;
		File f = new File(path);
		RandomAccessFile raf = null;
		try {
			// Overwrite mode deletes and recreates the file so it starts empty; append mode leaves
			// it as is.
			if (f.exists()) {
				if (isappend == true) {
					
				} else {
					f.delete();
					f.createNewFile();
				}
			} else
				f.createNewFile();
			
			if(f.canWrite()) {
				raf = new RandomAccessFile(f, "rw");
				// Seeking to the current length appends in both modes, which on a freshly
				// recreated file means writing from the start.
				raf.seek(raf.length());
				raf.write(content);
				res = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(raf!=null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// True only if the file was writable and the write finished; any error is printed and
		// gives false.
		return res;
	}

}
