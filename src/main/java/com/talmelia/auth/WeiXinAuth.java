/*
 * Maps WeChat authorization results onto the inherited user record, builds the account-binding
 * request URL and hands the result to the application. updateAuthInfo reads the token map and
 * updateDetailInfo the profile map; both write the same user fields, with openId doubling as
 * user_name and as the bound WeChat id. updateApplicationLoginInfo then reads user as those
 * methods left it, storing the whole user on login or only the three WeChat binding fields on
 * bind.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.net.Uri;

import com.talmelia.R;
import com.talmelia.base.KApplication;
import com.talmelia.base.KLog;
import com.talmelia.utils.NetUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信认证
 */
public class WeiXinAuth extends ThirdPartyAuth {
	
	public WeiXinAuth(Activity context, int login_tag,
			IAuthListener authListener) {
		super(context, login_tag, authListener);
		// userType and platform select WeChat in the shared ThirdPartyAuth flow; AUTH_ACCOUNT_WX
		// is also written into user.userType and into the bind URL.
		userType = AUTH_ACCOUNT_WX;
		platform =(SHARE_MEDIA.WEIXIN);
	}

	@Override
	public void initAuthConfig() {
		super.initAuthConfig();
	}

	@Override
	public void updateAuthInfo(Map<String, String> info) {
		String scope = info.get("scope");
		String unionid = info.get("unionid");
		String expires_in = info.get("expires_in");
		String openid = info.get("openid");
		String refresh_token = info.get("refresh_token");
		String access_token = info.get("access_token");
		user.userType = AUTH_ACCOUNT_WX+"";
		user.openId = openid;
		user.user_name = openid;//微信的userName同openId
		user.access_token = access_token;
		user.bindedWeChatOpenId = openid;
		user.bindedWeChatUnionId = unionid;
		// expires_in is seconds from now: "7200" adds 7,200,000 ms, so the stored expiry is the
		// local time two hours ahead; a null or non-numeric value makes parseInt throw.
		long expires_in_long = System.currentTimeMillis()+Integer.parseInt(expires_in)*1000;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String data = f.format(new Date(expires_in_long));
		KLog.p("微信登录有效期:"+data);
		user.expires_in = data;//微信登录有效期
		
	}

	@Override
	public String getBindUserUrl() {
		String new_url = NetUtils.getServiceUrl(context, R.string.bind_third_account);
		// Only the nickname passes through Uri.encode; the token, openId and unionId are appended
		// as they are.
		String url = new_url+"?token="+NetUtils.getToken()+"&openId="+user.bindedWeChatOpenId+
				"&userType="+AUTH_ACCOUNT_WX+"&nickname="+Uri.encode(user.bindedWeChat)+
				"&unionId="+user.bindedWeChatUnionId;
		return url;
	}

	@Override
	public void updateDetailInfo(Map<String, String> info) {
		// String.valueOf turns a missing key into the text "null", so absent profile fields are
		// stored as that string rather than null; sex must still parse as an int or parseInt
		// throws.
		String openid = String.valueOf(info.get("openid"));
		String nickname = String.valueOf(info.get("nickname"));
		String sex = String.valueOf(info.get("sex"));
		String province = String.valueOf(info.get("province"));
		String city = String.valueOf(info.get("city"));
		String country = String.valueOf(info.get("country"));
		String headimgurl = String.valueOf(info.get("headimgurl"));
		String unionid = String.valueOf(info.get("unionid"));

		user.openId = openid;
		user.nickName = nickname;
		user.real_name = nickname;
		user.user_name = openid;
		user.headUrl = headimgurl;//头像
		user.bindedWeChatOpenId = openid;
		user.bindedWeChat = nickname;
		user.sex = Integer.parseInt(sex);
		user.bindedWeChatUnionId = unionid;
	}
	
	@Override
	public void updateApplicationLoginInfo() {

		HashMap<String,String> data = new HashMap<String,String>();

		// Login and bind are checked independently, so both branches run when both hold; login
		// replaces the stored user, while bind merges only the binding fields.
		if(isAuthLogin()){
			KLog.p("更新用户登录信息:"+user);
			KApplication.getSharedApplication().setLogin(user, loginInfo, userType);
			KApplication.getSharedApplication().updateUserInfo(user.toMap(),false);
		}
		if(isAuthBind()){
			KLog.p("保存绑定信息:"+user);
			data.put("bindedWeChat", user.bindedWeChat);
			data.put("bindedWeChatOpenId", user.bindedWeChatOpenId);
			data.put("bindedWeChatUnionId", user.bindedWeChatUnionId);
			KApplication.getSharedApplication().updateUserInfo(data,false);
		}

	}

}
