// Stand-in for the app's backend: devices and their renewal orders, tips, ads, mall, version, forum,
// system messages, feedback and push client ids.
package com.talmelia.server;

import com.talmelia.server.KServer.Fail;
import com.talmelia.server.KServer.Obj;
import com.talmelia.server.KServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes device, renewal-order, content and forum requests to handlers over the in-memory store.
 * Devices are keyed by owner id, so each user holds at most one, and binding again replaces it
 * while keeping its id, expiry and TV link when the serial is unchanged. Orders, feedback and push
 * ids are appended to lists. Tips, ads, version, mall info and forum questions are read from the
 * seed object, and new questions and comments are written back into it through live(). Listings
 * sort by their time strings, newest first, and are cut into pages by KServer.page.
 */
class ServiceApi {

	static void register(KServer s) {
		s.on("device/types", ServiceApi::deviceTypes);
		s.on("device/info", ServiceApi::deviceInfo);
		s.on("device/bind", ServiceApi::bindDevice);
		s.on("device/unbind", ServiceApi::unbindDevice);
		s.on("device/transfer", ServiceApi::transferDevice);
		s.on("device/bind-tv", ServiceApi::bindTv);
		s.on("device/unbind-tv", ServiceApi::bindTv);
		s.on("pay/ali-prepay", ServiceApi::prepay);
		s.on("pay/wechat-prepay", ServiceApi::prepay);
		s.on("pay/select-order", ServiceApi::order);
		s.on("tips/list", ServiceApi::tips);
		s.on("tips/detail", ServiceApi::tipDetail);
		s.on("tips/daily", ServiceApi::dailyTip);
		s.on("ad/main", ServiceApi::ad);
		s.on("mall/info", r -> new Obj().with("mallInfo", Store.obj(r.store.seed, "mallInfo")));
		s.on("app/version", ServiceApi::version);
		s.on("push/client-id", ServiceApi::clientId);
		s.on("message/system", ServiceApi::systemMessages);
		s.on("feedback/add", ServiceApi::feedback);
		s.on("bbs/get-question-list", ServiceApi::questions);
		s.on("bbs/get-recommend-question-list", ServiceApi::questions);
		s.on("bbs/get-question-detail", ServiceApi::questionDetail);
		s.on("bbs/add-question", ServiceApi::addQuestion);
		s.on("bbs/add-comment", ServiceApi::addComment);
		s.on("bbs/report-comment", ServiceApi::reportComment);
	}

	// ---- devices ----

	static List<Obj> catalogue(Req r) {
		List<Obj> list = Store.list(r.store.seed, "deviceTypes");
		list.sort((a, b) -> a.num("orderNum") - b.num("orderNum"));
		return list;
	}

	static Obj deviceTypes(Req r) {
		List<Obj> out = new ArrayList<Obj>();
		for (Obj t : catalogue(r)) {
			Obj o = new Obj();
			for (String k : new String[] { "id", "name", "model", "type", "imgUrl", "note", "orderNum" }) o.put(k, t.get(k));
			out.add(o);
		}
		return new Obj().with("records", out);
	}

	static Obj deviceInfo(Req r) throws Fail {
		Obj d = r.store.devices.get(r.user().num("myId"));
		return d == null ? new Obj() : new Obj().with("deviceInfo", d);
	}

	static Obj bindDevice(Req r) throws Fail {
		Obj u = r.user();
		String serial = r.param("serialNumber").trim(), model = r.param("model");
		int type = r.intParam("type", -1);
		if (serial.isEmpty() || type < 0) throw new Fail(2);
		for (Obj d : r.store.devices.values()) {
			if (serial.equals(d.str("serialNumber")) && d.num("userId") != u.num("myId")) {
				Obj owner = r.store.user(d.num("userId"));
				throw new Fail(126, new Obj().with("nickname", owner.str("real_name")).with("userId", owner.num("myId"))
						.with("serialNumber", serial).with("model", d.str("model")));
			}
		}
		Obj kind = null;
		for (Obj t : catalogue(r)) {
			if (t.num("type") == type && (kind == null || t.str("model").equals(model))) kind = t;
		}
		if (kind == null) kind = new Obj();
		Obj old = r.store.devices.get(u.num("myId"));
		String validate = type == 2 ? LocalDate.now().plusMonths(12).toString() : "";
		if (old != null && serial.equals(old.str("serialNumber"))) validate = old.str("validateDate");
		Obj d = new Obj().with("id", old != null ? old.num("id") : r.store.id("device")).with("userId", u.num("myId"))
				.with("type", type).with("system", r.intParam("system", 0)).with("name", kind.str("name"))
				.with("model", model.isEmpty() ? kind.str("model") : model).with("imgUrl", kind.str("imgUrl"))
				.with("serialNumber", serial).with("isDefault", 1).with("guideUrl", kind.str("guideUrl"))
				.with("twoDimensionalCode", serial).with("validateDate", validate)
				.with("bindedTV", old != null ? old.str("bindedTV") : "").with("tvType", old != null ? old.num("tvType") : -1);
		r.store.devices.put(u.num("myId"), d);
		return new Obj().with("deviceInfo", d);
	}

	private static Obj ownDevice(Req r) throws Fail {
		Obj d = r.store.devices.get(r.user().num("myId"));
		if (d == null || r.has("serialNumber") && !d.str("serialNumber").equals(r.param("serialNumber").trim())) throw new Fail(2);
		return d;
	}

	static Obj unbindDevice(Req r) throws Fail {
		Obj d = ownDevice(r);
		r.store.devices.remove(d.num("userId"));
		return new Obj();
	}

	static Obj transferDevice(Req r) throws Fail {
		Obj d = ownDevice(r);
		int me = d.num("userId"), to = r.intParam("targetUserId", -1);
		if (!r.store.isFriend(me, to)) throw new Fail(2);
		r.store.devices.remove(me);
		d.put("userId", to);
		r.store.devices.put(to, d);
		return new Obj();
	}

	static Obj bindTv(Req r) throws Fail {
		Obj d = r.store.devices.get(r.user().num("myId"));
		if (d == null) throw new Fail(2);
		boolean bind = r.path.equals("device/bind-tv");
		if (bind && r.param("tvMac").trim().isEmpty()) throw new Fail(2);
		d.put("bindedTV", bind ? r.param("tvMac").trim() : "");
		d.put("tvType", bind ? r.intParam("type", 0) : -1);
		return new Obj();
	}

	/** An unpaid renewal order: proId 2 = 12 months for 60 yuan, 3 = 24 months for 120 yuan. */
	static Obj prepay(Req r) throws Fail {
		Obj u = r.user();
		boolean wechat = r.path.equals("pay/wechat-prepay");
		int proId = r.intParam("proId", 0);
		int yuan = proId == 2 ? 60 : proId == 3 ? 120 : -1;
		double price;
		try {
			price = Double.parseDouble(r.param("orderPrice")) / (wechat ? 100 : 1);
		} catch (NumberFormatException e) {
			throw new Fail(2);
		}
		if (yuan < 0 || price != yuan || r.store.devices.get(u.num("myId")) == null) throw new Fail(2);
		String no = KServer.now().replaceAll("[^0-9]", "") + r.store.code(6);
		String title = "设备服务续费" + (proId == 2 ? 12 : 24) + "个月";
		r.store.orders.add(new Obj().with("outTradeNo", no).with("userId", u.num("myId")).with("proId", proId)
				.with("months", proId == 2 ? 12 : 24).with("money", yuan).with("channel", wechat ? "wechat" : "alipay")
				.with("paid", 0).with("insertTime", KServer.now()));
		if (!wechat) {
			return new Obj().with("prepayInfo", "out_trade_no=\"" + no + "\"&subject=\"" + title + "\"&body=\"" + title
					+ "\"&total_fee=\"" + yuan + ".00\"");
		}
		// The prepayid here is built from the order number, and the sign is only the hex of a Java
		// string hash, unlike WeChat Pay, where the prepay id comes from WeChat's unified order
		// call and the sign is an MD5 or HMAC-SHA256 digest of the parameters keyed with the
		// merchant's key.
		String nonce = r.store.code(16), stamp = String.valueOf(System.currentTimeMillis() / 1000);
		return new Obj().with("outTradeNo", no).with("money", yuan).with("appid", Store.obj(r.store.seed, "pay").str("wechatAppId"))
				.with("partnerid", Store.obj(r.store.seed, "pay").str("wechatPartnerId")).with("prepayid", "wx" + no)
				.with("package", "Sign=WXPay").with("noncestr", nonce).with("timestamp", stamp)
				.with("sign", Integer.toHexString((no + nonce + stamp).hashCode()).toUpperCase());
	}

	/** One of the user's orders by its number. */
	static Obj order(Req r) throws Fail {
		Obj u = r.user();
		for (Obj o : r.store.orders) {
			if (o.num("userId") == u.num("myId") && o.str("outTradeNo").equals(r.param("orderNo").trim())) {
				Obj v = new Obj();
				v.putAll(o);
				v.remove("userId");
				return new Obj().with("order", v);
			}
		}
		throw new Fail(2);
	}

	// ---- content ----

	static Obj tips(Req r) {
		String category = r.param("categoryID"), refresh = r.param("refreshTime");
		List<Obj> all = new ArrayList<Obj>();
		for (Obj t : Store.list(r.store.seed, "tips")) {
			if (!category.isEmpty() && !t.str("categoryID").equals(category)) continue;
			if (!refresh.isEmpty() && t.str("tipTime").compareTo(refresh) <= 0) continue;
			all.add(t);
		}
		all.sort((a, b) -> b.str("tipTime").compareTo(a.str("tipTime")));
		List<Obj> out = new ArrayList<Obj>();
		for (Obj t : KServer.page(r, all, 9)) {
			out.add(new Obj().with("id", t.num("id")).with("title", t.str("title")).with("source", t.str("source"))
					.with("headerImage", t.str("headerImage")).with("tipTime", t.str("tipTime")).with("inMyFav", false));
		}
		return new Obj().with("posts", out);
	}

	static Obj tipDetail(Req r) throws Fail {
		for (Obj t : Store.list(r.store.seed, "tips")) {
			if (t.num("id") == r.intParam("id", -1)) {
				return new Obj().with("tip", new Obj().with("topimg", t.str("topimg")).with("content", t.str("content"))
						.with("title", t.str("title")).with("tipTime", t.str("tipTime")).with("source", t.str("source")));
			}
		}
		throw new Fail(2);
	}

	@SuppressWarnings("unchecked")
	static Obj dailyTip(Req r) {
		Object v = r.store.seed.get("dailyTips");
		List<Object> list = v instanceof List ? (List<Object>) v : new ArrayList<Object>();
		String content = list.isEmpty() ? "" : String.valueOf(list.get(LocalDate.now().getDayOfYear() % list.size()));
		return new Obj().with("tips", new Obj().with("content", content));
	}

	static Obj ad(Req r) {
		Obj ads = Store.obj(r.store.seed, "ads");
		String url = ads.containsKey(r.param("channel")) ? ads.str(r.param("channel")) : ads.str("default");
		return new Obj().with("advertisementAddress", url);
	}

	static Obj version(Req r) throws Fail {
		Obj v = Store.obj(r.store.seed, "version");
		if (v.isEmpty()) throw new Fail(70);
		return new Obj().with("versionCode", v.num("versionCode")).with("address", v.str("address"));
	}

	static Obj clientId(Req r) throws Fail {
		if (r.param("cid").trim().isEmpty()) throw new Fail(2);
		if (!r.store.pushIds.contains(r.param("cid").trim())) r.store.pushIds.add(r.param("cid").trim());
		return new Obj();
	}

	/** Held system messages (for everyone or for this user) newer than refreshTime. */
	static Obj systemMessages(Req r) throws Fail {
		int me = r.user().num("myId");
		String since = r.param("refreshTime");
		List<Obj> out = new ArrayList<Obj>();
		for (Obj m : r.store.systemMessages) {
			if (m.containsKey("userId") && m.num("userId") != me) continue;
			if (!since.isEmpty() && m.str("insertTime").compareTo(since) <= 0) continue;
			out.add(new Obj().with("id", m.num("id")).with("content", m.str("content")).with("insertTime", m.str("insertTime")));
		}
		return new Obj().with("systemMessageList", out);
	}

	static Obj feedback(Req r) throws Fail {
		Obj u = r.user();
		String advice = r.param("advice").trim();
		if (advice.isEmpty()) throw new Fail(2);
		r.store.feedback.add(new Obj().with("id", r.store.id("feedback")).with("userId", u.num("myId"))
				.with("title", r.param("title")).with("advice", advice).with("insertTime", KServer.now()));
		return new Obj();
	}

	// ---- forum ----

	private static Obj question(Obj q, int me) {
		List<Obj> comments = Store.list(q, "comments");
		String mine = "";
		for (Obj c : comments) if (c.num("userId") == me) mine = c.str("comment");
		Obj o = new Obj();
		for (String k : new String[] { "id", "userId", "agreeCount", "isRecommend", "isHot", "headerImage", "questionTitle",
				"questionContent", "attachAdress", "real_name", "insertTime" })
			o.put(k, q.containsKey(k) ? q.get(k) : "");
		return o.with("commentCount", comments.size()).with("comment", mine);
	}

	static Obj questions(Req r) {
		Obj u = r.store.userByToken(r.token());
		int me = u == null ? -1 : u.num("myId");
		boolean recommend = r.path.endsWith("recommend-question-list");
		List<Obj> all = new ArrayList<Obj>();
		for (Obj q : Store.list(r.store.seed, "bbsQuestions")) if (!recommend || q.num("isRecommend") == 1) all.add(q);
		all.sort((a, b) -> b.str("insertTime").compareTo(a.str("insertTime")));
		List<Obj> out = new ArrayList<Obj>();
		for (Obj q : KServer.page(r, all, 9)) out.add(question(q, me));
		return new Obj().with("bbsList", out);
	}

	static Obj questionDetail(Req r) throws Fail {
		Obj u = r.store.userByToken(r.token());
		Obj q = findQuestion(r);
		Obj o = question(q, u == null ? -1 : u.num("myId"));
		o.remove("comment");
		List<Obj> page = new ArrayList<Obj>();
		for (Obj c : KServer.page(r, Store.list(q, "comments"), 10)) {
			Obj v = new Obj();
			for (String k : new String[] { "id", "comment", "userId", "agreeCount", "reportCount", "headerImage", "insertTime", "real_name" })
				v.put(k, c.containsKey(k) ? c.get(k) : "");
			page.add(v);
		}
		return new Obj().with("bbsQuestion", o.with("commentList", page));
	}

	/** The stored list itself (Store.list hands out a copy), made when missing. */
	@SuppressWarnings("unchecked")
	private static List<Object> live(Obj o, String key) {
		if (!(o.get(key) instanceof List)) o.put(key, new ArrayList<Object>());
		return (List<Object>) o.get(key);
	}

	private static Obj findQuestion(Req r) throws Fail {
		for (Obj q : Store.list(r.store.seed, "bbsQuestions")) if (q.num("id") == r.intParam("questionId", -1)) return q;
		throw new Fail(2);
	}

	static Obj addQuestion(Req r) throws Fail {
		Obj u = r.user();
		String title = r.param("questionTitle").trim(), content = r.param("questionContent").trim();
		if (title.isEmpty() || content.isEmpty()) throw new Fail(2);
		int id = 0;
		for (Obj q : Store.list(r.store.seed, "bbsQuestions")) id = Math.max(id, q.num("id"));
		live(r.store.seed, "bbsQuestions").add(new Obj().with("id", id + 1).with("userId", u.num("myId")).with("real_name", u.str("real_name"))
				.with("headerImage", u.str("headimg")).with("questionTitle", title).with("questionContent", content)
				.with("agreeCount", 0).with("isRecommend", 0).with("isHot", 0).with("attachAdress", "")
				.with("insertTime", KServer.now()).with("comments", new ArrayList<Object>()));
		return new Obj().with("questionId", id + 1);
	}

	static Obj addComment(Req r) throws Fail {
		Obj u = r.user();
		String comment = r.param("comment").trim();
		if (comment.isEmpty()) throw new Fail(2);
		Obj q = findQuestion(r);
		int id = 0;
		for (Obj c : Store.list(q, "comments")) id = Math.max(id, c.num("id"));
		live(q, "comments").add(new Obj().with("id", id + 1).with("comment", comment).with("userId", u.num("myId")).with("agreeCount", 0)
				.with("reportCount", 0).with("headerImage", u.str("headimg")).with("real_name", u.str("real_name"))
				.with("insertTime", KServer.now()));
		return new Obj();
	}

	static Obj reportComment(Req r) throws Fail {
		r.user();
		for (Obj c : Store.list(findQuestion(r), "comments")) {
			if (c.num("id") == r.intParam("commentId", -1)) {
				c.put("reportCount", c.num("reportCount") + 1);
				return new Obj();
			}
		}
		throw new Fail(2);
	}
}
