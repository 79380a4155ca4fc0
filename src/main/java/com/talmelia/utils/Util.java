/*
 * Static helpers for an Android client: image cache paths, blocking HTTP calls that return JSON,
 * lenient JSON field readers, mapping measurement status codes to messages, and device checks.
 * postInfo adds the saved login token, then passes the form fields to the four-argument
 * postContent. postContent, getContent and deleteContent each build a fresh client with
 * getGeneralHttpParams and shut it down when done. Their error results are then judged with
 * isSuccessful. isCheckError and getCheckErrorMSG must name the same status codes, so a code with
 * its own message is also treated as a check error.
 */
package com.talmelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.ui.Displayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	
	/**
	 * Connect and read timeouts in milliseconds, so 5000 ms each; every request built through
	 * getGeneralHttpParams uses both.
	 */
	private static final int CONNECT_TIME_OUT=5*1000;
	private static final int SOCKET_TIME_OUT=5*1000;
	
	private static KLog kLog=KLog.getLog(Util.class);
	
	
	
	/**
	 * The file name is whatever follows the URL's last slash, placed inside getImageCacheDir, so
	 * two URLs ending in the same name share one cache file.
	 */
	public static File getImageCacheFile(String pSourceUrl){
		String image = getFileFromURL(pSourceUrl);
		File cacheFile = new File(Util.getImageCacheDir() + File.separator + image);
		return cacheFile;
	}
	
	/**
	 * External storage is used only while mounted; there the images folder is created on first
	 * use, otherwise the application's internal cache directory is returned.
	 */
	public static File getImageCacheDir() {
		if (hasSDCard4ReadAndWrite()) {
			String cacheDirString = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/talmelia/images/";
			File cacheDir = new File(cacheDirString);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			return cacheDir;
		}
		return KApplication.getSharedApplication().getCacheDir();
	}
	
	
	public static boolean hasSDCard4ReadAndWrite() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
		) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a new parameter set on each call, so a caller changing it does not affect other
	 * requests.
	 */
	public static HttpParams getGeneralHttpParams(){
		HttpParams params = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIME_OUT); 
		HttpConnectionParams.setSoTimeout(params,SOCKET_TIME_OUT); 
		return params;
	}
	
	public static String getFileFromURL(String URL){
		int lastIndex=URL.lastIndexOf('/');
		return URL.substring(lastIndex+1);
	}
	
	/**
	 * Decodes as UTF-8, so "a%20b+c" becomes "a b c"; null input gives null, and a decode failure
	 * is printed and also gives null.
	 */
	public static String getDecodeString(String info){
		
		String infoDecode=null;
		if(info==null){
			return null;
		}
		try {
			infoDecode=URLDecoder.decode(info,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoDecode;
	}
	
	/**
	 * 通过key获取JSON的String信息
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static String getString(JSONObject jsonObject,String key){
		// Returns null for a null object, a null key or a missing key, unlike
		// getStringValueInJSON, which gives an empty string for a missing key.
		String value=null;
		if(jsonObject!=null&&key!=null){
			try {
				if(jsonObject.has(key)){
					value=jsonObject.getString(key);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**
	 * POST提交
	 * @param url
	 * @param httpBody
	 * @param needToken 是否需要Token
	 * @return
	 */
	public static JSONObject postInfo(String url, java.util.Map<String, String> httpBody,String filePath,String fileString,boolean needToken) {
		
		// The login user is read before anything else, so a request that needs a token but has no
		// logged-in user returns null without touching the network.
		JSONObject loginUser=KApplication.getSelf().getLoginUser();
		if(loginUser==null&&needToken){
			return null;
		}
		JSONObject result = null;
		// A null url or a null body map also returns null, as does any exception thrown by
		// postContent, so callers must handle null as well as the error object.
		if(httpBody!=null&&url!=null){
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			// The token goes in first, ahead of the body fields; if it cannot be read, it is left
			// out and the request is still sent.
			if(needToken){
				try {
					parameters
					.add(new BasicNameValuePair("token", getDecodeString(loginUser.getString("token"))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			for (String key : httpBody.keySet()) {
				String value = httpBody.get(key);
				// Entries with null values are skipped rather than sent as empty fields.
				if(value!=null){
					KLog.d(key, value);
					parameters.add(new BasicNameValuePair(key,value));
				}
			}
			
			try {
				result = Util.postContent(url, parameters,filePath,fileString);
			} catch (Exception e) {
				KLog.d("error_info", e.getMessage());
			}
		}

		return result;
	}
	
	/**
	 * POST提交
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static JSONObject postContent(String url) throws Exception {
		String json_content = null;
		HttpClient httpclient = null;
		// Each call makes its own client and shuts down its connection manager in finally, so no
		// connections are shared between requests.
		HttpParams params = Util.getGeneralHttpParams();
		httpclient = new DefaultHttpClient(params);
		HttpPost request = new HttpPost(url);
		
		try {
			HttpResponse response = httpclient.execute(request);
			// Only status 200 yields a body for parsing; any other status just logs its body, and
			// a network exception is printed, so both reach the error path below.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json_content = EntityUtils
						.toString(response.getEntity(), "UTF-8");
			} else {
				kLog.d(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		JSONObject result = null;
		// A body that is not a JSON object, or no body at all, ends in the Net_Error object rather
		// than null or an exception.
		if (json_content != null) {
			try {
				result = new JSONObject(json_content);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			kLog.e("网络异常");
		}
		
		return RequestStatus.Net_Error.createJsonObject();
	}
	
	/**
	 * GET
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getContent(String url) throws Exception {
		String json_content = null;
		HttpClient httpclient = null;
		HttpParams params = Util.getGeneralHttpParams();
		httpclient = new DefaultHttpClient(params);
		HttpGet request = new HttpGet(url);
		
		try {
			HttpResponse response = httpclient.execute(request);
			// Same flow as the URL-only postContent, but with GET; unparsable bodies also log the
			// URL.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json_content = EntityUtils
						.toString(response.getEntity(), "UTF-8");
			} else {
				kLog.d(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		JSONObject result = null;
		if (json_content != null) {
			try {
				result = new JSONObject(json_content);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				kLog.e("badserver:"+url);
			}
		}
		else{
			kLog.e("网络异常");
		}
		
		return RequestStatus.Net_Error.createJsonObject();
	}
	
	/**
	 * DELETE
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public static JSONObject deleteContent(String url) throws Exception {
		// Same flow as the GET helper, using DELETE and logging the URL before sending.
		String json_content = null;
		HttpClient httpclient = null;
		HttpParams params = Util.getGeneralHttpParams();
		httpclient = new DefaultHttpClient(params);
		HttpDelete request = new HttpDelete(url);
		kLog.d(url);
		try {
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json_content = EntityUtils
						.toString(response.getEntity(), "UTF-8");
			} else {
				kLog.d(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		JSONObject result = null;
		if (json_content != null) {
			try {
				result = new JSONObject(json_content);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			kLog.e("网络异常");
		}
		
		return RequestStatus.Net_Error.createJsonObject();
	}
	
	/**
	 * JSONObject回复是否成功
	 * @param result
	 * @return
	 */
	public static boolean isSuccessful(JSONObject result){
		// True only when "errorCode" exists and equals 0; a missing key leaves -1, which returns
		// false. Any other value also returns false, whether or not it matches a RequestStatus.
		if(result!=null){
			RequestStatus[] status=RequestStatus.values();
			int errorCode=-1;
			try {
				errorCode = result.getInt("errorCode");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(errorCode<0){
				return false;
			}
			if(errorCode==0){
				return true;
			}
			for(RequestStatus s :status){
				if(s.getErrorCode()==errorCode){
					return false;
				}
			}
			
		}
		return false;
	}
	
	public static JSONObject postContent(String url,
			List<BasicNameValuePair> parameters,String filePath,String fileString) throws Exception {
		String json_content = null;
		HttpClient httpclient = null;
		HttpParams params = Util.getGeneralHttpParams();
		httpclient = new DefaultHttpClient(params);
		HttpPost request = new HttpPost(url);
		kLog.d(url);
		try {
			// Without a file the parameters go as a UTF-8 form body; with a file they become UTF-8
			// text parts and the file is added under the part name given in fileString.
			if(filePath==null){
				request.setEntity(new UrlEncodedFormEntity(parameters,
						"UTF-8"));
			}else{
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				if(parameters!=null){
					for(BasicNameValuePair parameter:parameters){
						multipartEntity.addPart(parameter.getName(),new StringBody(parameter.getValue(), Charset.forName("UTF-8")));
					}
				}
				File file=new File(filePath);
				multipartEntity.addPart(fileString, new FileBody(file));
				request.setEntity(multipartEntity); 
			}
			
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json_content = EntityUtils
						.toString(response.getEntity(), "UTF-8");
			} else {
				kLog.d(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		JSONObject result = null;
		if (json_content != null) {
			try {
				result = new JSONObject(json_content);
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			kLog.e("网络异常");
		}
		
		return RequestStatus.Net_Error.createJsonObject();
	}
	
	/**
	 * Delegates unchanged to KUtil.
	 */
	public static int[] getBloodPressEvaluation(int data_low,int data_high){
		return KUtil.getBloodPressEvaluation(data_low, data_high);
	}
	
	/**
	 * Returns null for a null object, a missing key or a value that is not an array.
	 */
	public static JSONArray getJSONArrayInJSON(JSONObject jsonObject,String key){
		JSONArray array=null;
		if(jsonObject==null){
			return null;
		}
		try {
			array=jsonObject.getJSONArray(key);
			return array;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 获取JSON中String信息,若无该key则返回空字符串
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public static String getStringValueInJSON(JSONObject jsonObject,String key){
		// A null object gives null but a missing key gives "", so callers can't treat both cases
		// the same way.
		if(jsonObject==null){
			return null;
		}
		String value=null;
		try {
			value=jsonObject.getString(key);
			return value;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 获取JSON中int信息
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	
	public static int getIntValueInJSON(JSONObject jsonObject,String key){
		
		// Any failure, including a null object, a missing key or a value that is not an int,
		// returns -1, so -1 can't be told apart from a stored -1.
		try {
			int value=jsonObject.getInt(key);
			return value;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * 检测出错时错误信息
	 * @param errorStatus
	 * @return
	 */
	public static String getCheckErrorMSG(int errorStatus){
		// Without an application context the message is empty. Each of the eight codes tested
		// below has its own string resource, and every other code gets the fallback resource at
		// the end.
		Context context=KApplication.getSharedApplication();
		if(context==null){
			return "";
		}
		if(errorStatus==225){
			return context.getResources().getString(R.string.util_sphygmomanometer_cuff_wind_error);
		}
		if(errorStatus==226){
			return context.getResources().getString(R.string.util_sphygmomanometer_cuff_wind_loose);
		}
		if(errorStatus==227){
			return context.getResources().getString(R.string.util__do_not_waggle_arm);
		}
		if(errorStatus==1){
			return context.getResources().getString(R.string.util_signaltoo_weak);
		}
		if(errorStatus==2){
			return context.getResources().getString(R.string.util_signaltoo_faile);
		}
		if(errorStatus==3){
			return context.getResources().getString(R.string.util_sphygmomanometer_not_pressure);
		}
		if(errorStatus==5){
			return context.getResources().getString(R.string.util_result_error);
		}
		if(errorStatus==228){
			return context.getResources().getString(R.string.util_Llow_battery_voltage);
		}
		return context.getResources().getString(R.string.util_set_unin_error);
	}
	
	/**
	 * 判断电话号码是否合法
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobile(String mobiles){
		// Matches exactly 11 characters: a leading 1, one character from the bracket class, then
		// nine digits; a null argument throws.
		Pattern p = Pattern.compile("^[1][3,4,5,7,8][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * 土司提示
	 * @param context
	 * @param text
	 */
	public static void ToastShow(Context context,String text){
		// Short-duration toast; this has to be called on a thread that can show UI.
		Toast.makeText(context, text,
				Toast.LENGTH_SHORT).show();
	}
	
	//判断网络是否可用
	public static boolean getNetworkIsAvailable(Context context) {
	    // Starts false, so a missing connectivity service, no active network or an exception all
	    // report no network.
	    boolean isAvailable = false;
	    try {
	        ConnectivityManager connectivity = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (connectivity != null) {
	            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
	            if (networkInfo != null) {
	                // Either the network reports itself available, or it is connected with state
	                // CONNECTED.
	                if (networkInfo.isAvailable()
	                        || (networkInfo.isConnected() && networkInfo
	                                .getState() == NetworkInfo.State.CONNECTED)) {
	                    isAvailable = true;
	                }
	            }
	            //连上移动网络时关闭移动网络提示
	            if (networkInfo != null && isAvailable && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
	                if (KApplication.getSelf().isNotifyMobileNet())
	                    KApplication.getSelf().setNotifyMobileNet(false);
	            }
	        }
	    } catch (Exception e) {
	        KLog.v("NETWORK", "获取网络状态失败!" + e.toString());
	    }
	    return isAvailable;
	}
	
	/**
	 * The same default image is shown for an empty URI, during loading and on failure, and results
	 * are cached in memory and on disk.
	 */
	public static void getImageLoader(String imageUri, ImageView imageView,int defaultImage){
		ImageLoader.getInstance().displayImage(imageUri, imageView,new DisplayImageOptions.Builder()
		.showImageForEmptyUri(defaultImage)
		.showImageOnLoading(defaultImage)
		.showImageOnFail(defaultImage)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build());
	}
	
	/**
	 * Same options as getImageLoader, with display handed to a Displayer built with 0.
	 */
	public static void getImageLoaderRound(String imageUri, ImageView imageView,int defaultImage){
		ImageLoader.getInstance().displayImage(imageUri, imageView,new DisplayImageOptions.Builder()
		.showImageForEmptyUri(defaultImage)
		.showImageOnLoading(defaultImage)
		.showImageOnFail(defaultImage)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new Displayer(0))
		.build());
	}
	
	@SuppressLint("InlinedApi")
	public static boolean isSupportBluetooth4(Context context){
		// The Bluetooth LE feature constant is only defined from API level 18, so older devices
		// return false before the package manager is asked.
		if(Build.VERSION.SDK_INT<18){
			return false;
		}
		
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	
	/**
	 * Treats the byte as unsigned: for example (byte)0xF0, which is -16, becomes 240.
	 */
	public static int bytesToInt(byte b) {
		return b & 0xFF;
	}
	
	/**
	 * Kept in line with getCheckErrorMSG: these are exactly the codes that get their own message
	 * there.
	 */
	public static boolean isCheckError(int errorCode){
		return (errorCode==225||errorCode==226||errorCode==227||errorCode==228
				||errorCode==1||errorCode==2||errorCode==3||errorCode==5);
	}
}
