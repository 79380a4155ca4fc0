// Stand-in for the app's backend: accounts (SMS codes, register, login, third-party accounts, profile).
package com.talmelia.server;

import com.talmelia.server.KServer.Fail;
import com.talmelia.server.KServer.Obj;
import com.talmelia.server.KServer.Req;

import java.util.Map;

class AccountApi {

	static void register(KServer s) {
		s.on("sms/code", AccountApi::smsCode);
		s.on("user/login", AccountApi::login);
		s.on("user/login-v2", AccountApi::login);
		s.on("user/third-login", AccountApi::thirdLogin);
		s.on("user/edit-third-user", AccountApi::editThirdUser);
		s.on("user/register-v3", AccountApi::register);
		s.on("user/register-v2", AccountApi::register);
		s.on("user/quick-register", AccountApi::quickRegister);
		s.on("user/reset-password", AccountApi::resetPassword);
		s.on("user/modify-password", AccountApi::modifyPassword);
		s.on("user/bind-third", AccountApi::bindThird);
		s.on("user/unbind-third", AccountApi::unbindThird);
		s.on("user/change-mobile", AccountApi::changeMobile);
		s.on("user/bind-mobile", AccountApi::changeMobile);
		s.on("user/save-info", AccountApi::saveInfo);
	}

	/** sms/code/{mobile}?type=1 register, 2 reset, 4 bind/change mobile, none guardian. */
	static Obj smsCode(Req r) throws Fail {
		String mobile = r.path.substring("sms/code/".length()).trim();
		if (!mobile.matches("\\d+")) throw new Fail(2);
		String type = r.param("type");
		boolean registered = r.store.userByMobile(mobile) != null;
		if (type.equals("1") && registered) throw new Fail(111);
		if (type.equals("2") && !registered) throw new Fail(120);
		String code = r.store.code(6);
		r.store.smsCodes.put(mobile, code);
		KServer.sms(mobile, "您的验证码是" + code + "，请勿泄露给他人。");
		return new Obj();
	}

	static Obj loginReply(Req r, Obj u, int hasRegister) {
		Obj reply = new Obj().with("token", r.store.newToken(u)).with("hasRegister", hasRegister);
		Obj info = new Obj();
		info.putAll(u);
		reply.put("regInfo", info);
		Obj g = r.store.guardians.get(u.num("myId"));
		if (g != null) reply.put("guardian", new Obj().with("guardianAccount", g.str("guardianAccount"))
				.with("guardianName", g.str("guardianName")));
		return reply;
	}

	private static void keepLogin(Req r, Obj u) {
		Obj l = new Obj();
		for (String k : new String[] { "channel", "clientId", "deviceToken", "system", "otherVersion" })
			if (r.has(k)) l.put(k, r.param(k));
		r.store.logins.put(u.num("myId"), l);
	}

	static Obj login(Req r) throws Fail {
		Obj u = r.store.userByMobile(r.param("userName").trim());
		if (u == null) throw new Fail(5);
		if (!u.str("userPwd").equals(r.param("password").toLowerCase())) throw new Fail(3);
		keepLogin(r, u);
		return loginReply(r, u, 1);
	}

	static Obj newUser(Req r, int userType) {
		int id = r.store.id("user");
		Obj u = new Obj().with("myId", id).with("userType", userType).with("openId", "").with("mobile", "")
				.with("userPwd", "").with("real_name", "").with("headimg", "").with("birthday", "").with("age", 0)
				.with("sex", 0).with("height", 0).with("weight", 0).with("bmi", 0).with("registerTime", KServer.now())
				.with("bindedMobile", "").with("bindedQQ", "").with("bindedOpenId", "").with("bindedWeChat", "")
				.with("bindedWeChatOpenId", "").with("unionId", "").with("bindedWeChatUnionId", "").with("bindedWB", "")
				.with("bindedWBOpenId", "");
		r.store.users.put(id, u);
		r.store.systemMessages.add(new Obj().with("id", r.store.id("systemMessage")).with("userId", id)
				.with("content", "欢迎注册，开始记录您的血压吧！").with("insertTime", KServer.now()));
		return u;
	}

	static Obj thirdLogin(Req r) throws Fail {
		String openId = r.param("openid"), unionId = r.param("unionId");
		int type = r.intParam("userType", 0);
		String[] b = bindingOrNull(type);
		if (openId.isEmpty() || b == null) throw new Fail(2);
		Obj found = null;
		for (Obj u : r.store.users.values()) {
			if (openId.equals(u.str(b[2])) || b[3] != null && !unionId.isEmpty() && unionId.equals(u.str(b[3]))) {
				found = u;
				break;
			}
		}
		if (found == null) {
			for (Obj u : r.store.users.values())
				if (u.num("userType") == type && openId.equals(u.str("openId"))) found = u;
		}
		if (found == null) {
			found = newUser(r, type);
			found.put("openId", openId);
			if (b[3] != null) found.put("unionId", unionId);
		}
		keepLogin(r, found);
		// 0 until the platform profile has been posted to edit-third-user
		return loginReply(r, found, found.str("real_name").isEmpty() ? 0 : 1);
	}

	@SuppressWarnings("unchecked")
	static Obj editThirdUser(Req r) throws Fail {
		Obj u = r.user();
		Map<String, Object> info;
		try {
			info = KServer.GSON.fromJson(r.param("userInfo"), Map.class);
		} catch (RuntimeException e) {
			throw new Fail(2);
		}
		if (info == null) throw new Fail(2);
		String nick = first(info, "nickname", "screen_name");
		String head = first(info, "figureurl_qq_1", "headimgurl", "profile_image_url", "iconurl");
		String sex = first(info, "gender", "sex");
		if (!nick.isEmpty()) u.put("real_name", nick);
		if (!head.isEmpty()) u.put("headimg", head);
		if (!sex.isEmpty()) u.put("sex", sex.equals("男") || sex.equals("m") || sex.startsWith("1") ? 1 : 0);
		String[] b = bindingOrNull(r.has("userType") ? r.intParam("userType", 0) : u.num("userType"));
		if (b != null) u.put(b[1], nick);
		return new Obj();
	}

	private static String first(Map<String, Object> m, String... keys) {
		for (String k : keys) {
			Object v = m.get(k);
			if (v != null && !String.valueOf(v).isEmpty()) {
				return v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).intValue())
						: String.valueOf(v);
			}
		}
		return "";
	}

	static void checkCode(Req r, String mobile, String code) throws Fail {
		String sent = r.store.smsCodes.get(mobile);
		if (sent == null || !sent.equals(code.trim())) throw new Fail(9);
	}

	/** A new user with the trimmed mobile: errorCode 2 without one, 9 on a wrong validatecode (if checked), 7 when taken. */
	private static Obj mobileUser(Req r, boolean withCode, String pwd) throws Fail {
		String mobile = r.param("mobile").trim();
		if (mobile.isEmpty()) throw new Fail(2);
		if (withCode) checkCode(r, mobile, r.param("validatecode"));
		if (r.store.userByMobile(mobile) != null) throw new Fail(7);
		Obj u = newUser(r, 10);
		u.put("mobile", mobile);
		u.put("bindedMobile", mobile);
		u.put("userPwd", pwd);
		return u;
	}

	static Obj register(Req r) throws Fail {
		Obj u = mobileUser(r, true, r.param("password").toLowerCase());
		u.put("real_name", r.param("nickName"));
		if (r.files.containsKey("headimg")) u.put("headimg", r.store.upload(r.files.get("headimg"), r.fileNames.get("headimg")));
		keepLogin(r, u);
		r.store.smsCodes.remove(u.str("mobile"));
		return new Obj();
	}

	static Obj quickRegister(Req r) throws Fail {
		Obj u = mobileUser(r, false, r.store.code(6));
		String mobile = u.str("mobile"), pwd = u.str("userPwd");
		keepLogin(r, u);
		KServer.sms(mobile, "您已注册成功，登录密码为" + pwd + "。");
		return new Obj().with("regInfo", new Obj().with("mobile", mobile).with("userPwd", pwd).with("myId", u.num("myId")));
	}

	static Obj resetPassword(Req r) throws Fail {
		String mobile = r.param("mobile").trim();
		checkCode(r, mobile, r.param("validateCode"));
		Obj u = r.store.userByMobile(mobile);
		if (u == null) throw new Fail(5);
		u.put("userPwd", r.param("password").toLowerCase());
		r.store.smsCodes.remove(mobile);
		return new Obj();
	}

	static Obj modifyPassword(Req r) throws Fail {
		Obj u = r.user();
		if (!u.str("userPwd").equals(r.param("oldpassword").toLowerCase())) throw new Fail(10);
		u.put("userPwd", r.param("newpassword").toLowerCase());
		return new Obj();
	}

	private static final String[][] BINDINGS = {
			{ "40", "bindedQQ", "bindedOpenId", null },
			{ "25", "bindedWeChat", "bindedWeChatOpenId", "bindedWeChatUnionId" },
			{ "60", "bindedWB", "bindedWBOpenId", null } };

	private static String[] bindingOrNull(int type) {
		for (String[] b : BINDINGS) if (b[0].equals(String.valueOf(type))) return b;
		return null;
	}

	private static String[] binding(int type) throws Fail {
		String[] b = bindingOrNull(type);
		if (b == null) throw new Fail(2);
		return b;
	}

	private static void clearBinding(Obj u, String[] b) {
		u.put(b[1], "");
		u.put(b[2], "");
		if (b[3] != null) u.put(b[3], "");
	}

	static Obj bindThird(Req r) throws Fail {
		Obj u = r.user();
		String openId = r.param("openId");
		if (openId.isEmpty()) throw new Fail(2);
		String[] b = binding(r.intParam("userType", 0));
		for (Obj other : r.store.users.values()) { // the openId moves to this account
			if (other != u && openId.equals(other.str(b[2]))) clearBinding(other, b);
		}
		u.put(b[1], r.param("nickname"));
		u.put(b[2], openId);
		if (b[3] != null) {
			u.put(b[3], r.param("unionId"));
			u.put("unionId", r.param("unionId"));
		}
		return new Obj();
	}

	static Obj unbindThird(Req r) throws Fail {
		Obj u = r.user();
		int type = r.intParam("userType", 0);
		if (type == u.num("userType")) throw new Fail(2);
		clearBinding(u, binding(type));
		return new Obj();
	}

	static Obj changeMobile(Req r) throws Fail {
		Obj u = r.user();
		String mobile = r.param("mobile").trim();
		if (mobile.isEmpty()) throw new Fail(2);
		checkCode(r, mobile, r.param("validateCode"));
		Obj owner = r.store.userByMobile(mobile);
		if (owner != null && owner != u) throw new Fail(7);
		u.put("mobile", mobile);
		u.put("bindedMobile", mobile);
		r.store.smsCodes.remove(mobile);
		return new Obj();
	}

	static Obj saveInfo(Req r) throws Fail {
		Obj u = r.user();
		for (String k : new String[] { "real_name", "birthday" }) if (r.has(k)) u.put(k, r.param(k));
		for (String k : new String[] { "age", "sex", "height", "weight" }) if (r.has(k)) u.put(k, r.intParam(k, 0));
		if (r.has("bmi")) {
			try {
				u.put("bmi", Double.parseDouble(r.param("bmi")));
			} catch (NumberFormatException e) {
				throw new Fail(2);
			}
		}
		if (r.files.containsKey("headimg")) u.put("headimg", r.store.upload(r.files.get("headimg"), r.fileNames.get("headimg")));
		return new Obj().with("headimg", u.str("headimg"));
	}
}
