/*
 * Holds app-wide constants nested in Constants: a user-info request URL prefix and a login action
 * code.
 */
package com.talmelia.base;

/**
 * 常量
 */
public class K {

	public static class Constants {
		// QQ互联获取用户信息, 调用方在后面拼接 access_token、oauth_consumer_key、openid
		public static final String GET_QQ_USERINFO = "https://graph.qq.com/user/get_user_info?";
		// 登录动作
		public static final int login = 1;
	}
}
