/*
 * Keeps the application context and the server base URL with a trailing slash. It builds request
 * URLs by appending a path and then a parameter string, with no separator added between them.
 */
package com.talmelia.request;

import android.content.Context;

import com.talmelia.base.KLog;
import com.talmelia.utils.NetUtils;

public class BaseRequest {
	
	private String BASE_URL;		
	private Context mContext;
	private static KLog kLog=KLog.getLog(BaseRequest.class);
	
	public BaseRequest(Context context) {
		mContext = context.getApplicationContext();
		BASE_URL = NetUtils.getServerUrl(context)+"/";
	}
	
	public String getPostUrl(String path, String param){
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append(path);
		sb.append(param);
		kLog.i(sb.toString());
		return sb.toString();
	}
	
	public Context getContext(){
		return mContext;
	}
}
