/*
 * Caches strings as files and reads them back as JSONObject. The cache directory is on external
 * storage when it is mounted and falls back to the app's internal cache directory otherwise.
 * writeCache and getCacheJSON move bytes through copyStream and readStringFromInputStream, and the
 * directory getters create missing folders. Errors are printed and swallowed: a write just stops,
 * and a read returns null.
 */
package com.talmelia.utils;

import android.os.Environment;

import com.talmelia.base.KApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存文件帮助类
 * */
public class FileUtil {
	
	
	/**
	 * 将字符串写入指定缓存文件中
	 * @param str 字符串内容
	 * @param filename 缓存文件名
	 * @param cacheDir 缓存目录
	 * */
	public static void writeCache(String str, String filename,File cacheDir){
		// A null string, name or directory makes the call do nothing, with no error.
		if(str == null || filename==null || cacheDir==null){
			return;
		}
		try{
			File f = new File(cacheDir, filename);
			// FileOutputStream truncates an existing file, so each write replaces the previous
			// cached content.
			FileOutputStream fos = new FileOutputStream(f);
			// getBytes uses the platform default charset, and readStringFromInputStream decodes
			// with that same default, so the text reads back the same on one device.
			ByteArrayInputStream is = new ByteArrayInputStream(str.getBytes());
			copyStream(is, fos);
			fos.close();
			is.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从缓存文件中获取JSONOBJECT
	 * @param cacheDir 缓存目录
	 * @param filename 缓存文件名
	 * @return 返回JSONOBJECT
	 * */
	public static JSONObject getCacheJSON(File cacheDir,String filename){
		JSONObject result = null;
		File f = new File(cacheDir, filename);
		try {
			// A missing file or unparsable JSON both give null, so callers must treat null as no
			// cache.
			if(f.exists()){
				FileInputStream fis = new FileInputStream(f);
				result = new JSONObject(readStringFromInputStream(fis));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static File getTipsCacheDataDir(){
		return getComonCacheDataDir("tips");
	}
	
	public static File getComonCacheDataDir(String cacheDir){
		File result = null;
		String path;
		// Example: for "tips" the path is the external storage root + /talmelia/tips when mounted,
		// otherwise the internal cache dir + /talmelia/tips.
		if (hasSDCard4ReadAndWrite()){
			path = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/talmelia/"+cacheDir;
		} else{
			path = KApplication.getSharedApplication().getCacheDir().getAbsolutePath()+"/talmelia/"+cacheDir;
		}
		result = new File(path);
		if (!result.exists()) {
			result.mkdirs();
		}
		return result;
	}
	
	public static File getCacheDataDir(){
		if(hasSDCard4ReadAndWrite()){
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/talmelia/";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			return dir;
		}else{
			// Unlike getComonCacheDataDir, this fallback returns the cache directory itself, with
			// no talmelia subfolder.
			return KApplication.getSharedApplication().getCacheDir();
		}
	}
	
	public static String readStringFromInputStream(InputStream is) {
		String response = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			copyStream(is, baos);
			// copyStream swallows read errors, so the string holds whatever bytes arrived before a
			// failure.
			response = new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	public static boolean hasSDCard4ReadAndWrite(){
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable; a read-only mount makes this false.
		return (Environment.MEDIA_MOUNTED.equals(status));
	}

	public static void copyStream(InputStream is, OutputStream os) {
		try{
			// Copies 1024 bytes at a time until read returns -1; any exception silently ends the
			// copy, and neither stream is closed here, so the caller owns both.
			byte[] buf = new byte[1024];
			int len;
			while((len = is.read(buf, 0, buf.length))!=(-1)){
				os.write(buf, 0, len);
			}
		}catch(Exception ex){
		}
	}
}
