/*
 * Does the same job for Weibo: updateAuthInfo fills the inherited user from the token map,
 * updateDetailInfo from the profile map, getBindUserUrl builds the bind request, and
 * updateApplicationLoginInfo hands the filled user to the application either as a full login or as
 * the two Weibo binding fields. The Weibo uid serves as openId, user_name and bindedWBOpenId.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.net.Uri;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.utils.NetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 微博认证
 */
public class WeiboAuth extends ThirdPartyAuth {
	
	public WeiboAuth(Activity context, int login_tag, IAuthListener authListener) {
		super(context, login_tag, authListener);
		userType = AUTH_ACCOUNT_WB;
	}

	@Override
	public void initAuthConfig() {
		super.initAuthConfig();
	}

	@Override
	public String getBindUserUrl() {
		String new_url = NetUtils.getServiceUrl(context, R.string.bind_third_account);
		// No unionId is sent for Weibo, and only the nickname is URL-encoded.
		String url = new_url+"?token="+NetUtils.getToken()+"&openId="+user.bindedWBOpenId+
				"&userType="+AUTH_ACCOUNT_WB+"&nickname="+Uri.encode(user.bindedWB);
		return url;
	}

	@Override
	public void updateAuthInfo(Map<String, String> info) {
		// The uid is read from the "unionid" key of the token map and used for openId, user_name
		// and the bound Weibo id alike.
		String uid = info.get("unionid");
		String access_secret = info.get("access_secret");
		String expires_in = info.get("expires_in");
		String access_key = info.get("access_key");
		
		user.userType = AUTH_ACCOUNT_WB+"";
		user.openId = uid;
		user.user_name = uid;//微博的userName同openId
		user.access_token = access_key;
		user.bindedWBOpenId = uid;
		
		// Multiplying by 1000L keeps the product a long; "3600" seconds becomes now plus 3,600,000
		// ms, formatted as a local timestamp, and a null or non-numeric value makes parseInt
		// throw.
		long expires_in_long = System.currentTimeMillis()+Integer.parseInt(expires_in)*1000L;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String data = f.format(new Date(expires_in_long));
		KLog.p("微博登录有效期:"+data);
		user.expires_in = data;//微博登录有效期
		
	}

	@Override
	public void updateDetailInfo(Map<String, String> info) {
		// Missing keys become the string "null" through String.valueOf; of these values only uid,
		// screen_name, gender and profile_image_url reach the user, and gender must parse as an
		// int.
		String uid = String.valueOf(info.get("uid"));//userID
		String favourites_count = String.valueOf(info.get("favourites_count"));
		String screen_name = String.valueOf(info.get("screen_name"));
		String gender = String.valueOf(info.get("gender"));
		String access_token = String.valueOf(info.get("access_token"));
		String profile_image_url = String.valueOf(info.get("profile_image_url"));//头像
		String location = String.valueOf(info.get("location"));
		String description = String.valueOf(info.get("description"));
		String verified = String.valueOf(info.get("verified"));
		String friends_count = String.valueOf(info.get("friends_count"));
		String statuses_count = String.valueOf(info.get("statuses_count"));
		String followers_count = String.valueOf(info.get("followers_count"));
		
		user.nickName = screen_name;
		user.real_name = screen_name;
		user.user_name = uid;
		user.headUrl = profile_image_url;//头像
		user.sex = Integer.parseInt(gender);
		user.bindedWBOpenId = uid;
		user.bindedWB = screen_name;
	}
	
	@Override
	public void updateApplicationLoginInfo() {
		HashMap<String,String> data = new HashMap<String,String>();
		// Both branches may run; on bind only bindedWB and bindedWBOpenId are merged into the
		// stored user info.
		if(isAuthLogin()){			
			KApplication.getSharedApplication().setLogin(user, loginInfo, userType);
			KApplication.getSharedApplication().updateUserInfo(user.toMap(),false);
		}
		if(isAuthBind()){
			data.put("bindedWB", user.bindedWB);
			data.put("bindedWBOpenId", user.bindedWBOpenId);
			KApplication.getSharedApplication().updateUserInfo(data,false);
		}

	}

}
