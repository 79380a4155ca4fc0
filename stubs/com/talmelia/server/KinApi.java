// Stand-in for the app's backend: kinship (friends and friend requests), guardian, reminder settings,
// reminders and reminder requests, and the message box.
package com.talmelia.server;

import com.talmelia.server.KServer.Fail;
import com.talmelia.server.KServer.Obj;
import com.talmelia.server.KServer.Req;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes friend, guardian, reminder-setting, reminder and message-box requests to handlers that
 * read and change the shared in-memory store reached through r.store. One messages list holds both
 * friend requests (type 8) and reminder requests (types 1 to 5), each with result 0 while pending.
 * pending() sets a message addressed to the caller to 1 (accept) or 2 (refuse). On 1,
 * confirmFriend adds each user to the other's friend set, and confirmReminder copies the message
 * into a new reminder owned by the caller. message/all records returned ids in the delivered set,
 * so newMessageNum counts each message only the first time it is listed.
 */
class KinApi {

	static void register(KServer s) {
		s.on("friend/list", KinApi::friends);
		s.on("friend/delete", KinApi::deleteFriend);
		s.on("friend/add", KinApi::addFriend);
		s.on("friend/add-by-id", KinApi::addFriend);
		s.on("friend/invite", KinApi::invite);
		s.on("friend/requests", KinApi::friendRequests);
		s.on("friend/confirm", KinApi::confirmFriend);
		s.on("guardian/save", KinApi::saveGuardian);
		s.on("guardian/list", KinApi::guardians);
		s.on("conf/update", KinApi::updateConf);
		s.on("conf/update-switch", KinApi::updateConf);
		s.on("conf/get", KinApi::conf);
		s.on("conf/get-switch", KinApi::conf);
		s.on("reminder/save", KinApi::saveReminder);
		s.on("reminder/edit", KinApi::saveReminder);
		s.on("reminder/send", KinApi::sendReminder);
		s.on("reminder/list", KinApi::reminders);
		s.on("reminder/delete", KinApi::deleteReminder);
		s.on("reminder/messages", KinApi::reminderMessages);
		s.on("reminder/confirm", KinApi::confirmReminder);
		s.on("message/all", KinApi::allMessages);
	}

	static Obj friends(Req r) throws Fail {
		Obj u = r.user();
		List<Obj> out = new ArrayList<Obj>();
		for (int f : r.store.friendsOf(u.num("myId"))) out.add(r.store.friendView(r.store.user(f)));
		return new Obj().with("friends", out);
	}

	static Obj deleteFriend(Req r) throws Fail {
		Obj u = r.user();
		int me = u.num("myId"), f = r.intParam("id", -1);
		if (!r.store.isFriend(me, f)) throw new Fail(2);
		r.store.friendsOf(me).remove(f);
		r.store.friendsOf(f).remove(me);
		return new Obj();
	}

	/** A type-8 request to the user with receiveMobile (friend/add) or friendId (friend/add-by-id). */
	static Obj addFriend(Req r) throws Fail {
		Obj u = r.user();
		Obj to = r.path.equals("friend/add") ? r.store.userByMobile(r.param("receiveMobile").trim()) : r.store.user(r.intParam("friendId", -1));
		if (to == null) throw new Fail(124);
		int me = u.num("myId"), other = to.num("myId");
		if (other == me || r.store.isFriend(me, other)) throw new Fail(2);
		for (Obj m : r.store.messages) {
			if (m.num("type") == 8 && m.num("result") == 0 && m.num("sendUserId") == me && m.num("receiveUserId") == other)
				return new Obj();
		}
		r.store.messages.add(new Obj().with("id", r.store.id("message")).with("type", 8).with("insertTime", KServer.now())
				.with("sendUserId", me).with("receiveUserId", other).with("sendNickname", u.str("real_name"))
				.with("sendHeadImg", u.str("headimg")).with("receiveNickname", to.str("real_name"))
				.with("receiveHeadImg", to.str("headimg")).with("sendUserMobile", u.str("mobile"))
				.with("receiveUserMobile", to.str("mobile")).with("result", 0));
		return new Obj();
	}

	static Obj invite(Req r) throws Fail {
		Obj u = r.user();
		String mobile = r.param("mobile").trim();
		if (mobile.isEmpty()) throw new Fail(2);
		KServer.sms(mobile, u.str("real_name") + "邀请您一起记录血压，下载应用注册后即可互相关注。");
		return new Obj();
	}

	private static List<Obj> sentOrReceived(Req r, int me, int fromType, int toType) {
		List<Obj> out = new ArrayList<Obj>();
		for (Obj m : r.store.messages) {
			int t = m.num("type");
			if (t >= fromType && t <= toType && (m.num("sendUserId") == me || m.num("receiveUserId") == me)) out.add(m);
		}
		return out;
	}

	static Obj friendRequests(Req r) throws Fail {
		return new Obj().with("friendMessageList", sentOrReceived(r, r.user().num("myId"), 8, 8));
	}

	/** A pending message of the given types addressed to the user. */
	private static Obj pending(Req r, int me, int fromType, int toType) throws Fail {
		int id = r.intParam("id", -1), result = r.intParam("result", 0);
		if (result != 1 && result != 2) throw new Fail(2);
		for (Obj m : r.store.messages) {
			int t = m.num("type");
			if (m.num("id") == id && t >= fromType && t <= toType && m.num("receiveUserId") == me && m.num("result") == 0) {
				m.put("result", result);
				return m;
			}
		}
		throw new Fail(2);
	}

	static Obj confirmFriend(Req r) throws Fail {
		int me = r.user().num("myId");
		Obj m = pending(r, me, 8, 8);
		if (m.num("result") != 1) return new Obj();
		int other = m.num("sendUserId");
		r.store.friendsOf(me).add(other);
		r.store.friendsOf(other).add(me);
		return new Obj().with("friend", r.store.friendView(r.store.user(other)));
	}

	static Obj saveGuardian(Req r) throws Fail {
		Obj u = r.user();
		String mobile = r.param("guardianAccount").trim();
		AccountApi.checkCode(r, mobile, r.param("validateCode"));
		Obj g = r.store.guardians.get(u.num("myId"));
		if (g == null) {
			g = new Obj().with("id", r.store.id("guardian")).with("userId", u.num("myId"));
			r.store.guardians.put(u.num("myId"), g);
		}
		g.put("guardianName", r.param("guardianName"));
		g.put("guardianAccount", mobile);
		r.store.smsCodes.remove(mobile);
		return new Obj().with("id", g.num("id"));
	}

	static Obj guardians(Req r) throws Fail {
		List<Obj> out = new ArrayList<Obj>();
		Obj g = r.store.guardians.get(r.user().num("myId"));
		if (g != null) out.add(g);
		return new Obj().with("records", out);
	}

	static Obj updateConf(Req r) throws Fail {
		Obj c = r.store.conf(r.user().num("myId"));
		for (String k : new String[] { "isFriendReminder", "isMeasureReminder", "isMedicineReminder", "myselfSwitch", "othersSwitch" }) {
			if (!r.has(k)) continue;
			int v = r.intParam(k, -1);
			if (v != 0 && v != 1) throw new Fail(2);
			c.put(k, v);
		}
		return new Obj();
	}

	static Obj conf(Req r) throws Fail {
		return new Obj().with("reminderConf", r.store.conf(r.user().num("myId")));
	}

	private static int reminderType(Req r) throws Fail {
		int type = r.intParam("type", 0);
		if (type < 1 || type > 5) throw new Fail(2);
		return type;
	}

	/** reminder/save creates one; reminder/edit updates the user's own. */
	static Obj saveReminder(Req r) throws Fail {
		Obj u = r.user();
		int type = reminderType(r);
		Obj rem = null;
		if (r.path.equals("reminder/edit")) {
			for (Obj x : r.store.reminders) if (x.num("id") == r.intParam("id", -1) && x.num("userId") == u.num("myId")) rem = x;
			if (rem == null) throw new Fail(2);
		} else {
			rem = new Obj().with("id", r.store.id("reminder")).with("userId", u.num("myId"));
			r.store.reminders.add(rem);
		}
		rem.put("type", type);
		rem.put("reminderDate", r.param("reminderDate"));
		rem.put("reminderTime", r.param("reminderTime"));
		rem.put("reminderDesc", r.param("reminderDesc"));
		return new Obj().with("id", rem.num("id"));
	}

	static Obj sendReminder(Req r) throws Fail {
		Obj u = r.user();
		int type = reminderType(r);
		Obj to = r.store.user(r.intParam("receiveUserId", -1));
		if (to == null || !r.store.isFriend(u.num("myId"), to.num("myId")) || r.store.conf(to.num("myId")).num("othersSwitch") != 1)
			throw new Fail(2);
		Obj m = new Obj().with("id", r.store.id("message")).with("type", type).with("insertTime", KServer.now())
				.with("sendUserId", u.num("myId")).with("receiveUserId", to.num("myId")).with("sendNickname", u.str("real_name"))
				.with("receiveNickname", to.str("real_name")).with("reminderDate", r.param("reminderDate"))
				.with("reminderTime", r.param("reminderTime")).with("reminderDesc", r.param("reminderDesc")).with("result", 0);
		r.store.messages.add(m);
		return new Obj().with("id", m.num("id"));
	}

	static Obj reminders(Req r) throws Fail {
		int me = r.user().num("myId");
		List<Obj> out = new ArrayList<Obj>();
		for (Obj x : r.store.reminders) if (x.num("userId") == me) out.add(x);
		return new Obj().with("reminderList", out);
	}

	static Obj deleteReminder(Req r) throws Fail {
		int me = r.user().num("myId"), id = r.intParam("id", -1);
		if (!r.store.reminders.removeIf(x -> x.num("id") == id && x.num("userId") == me)) throw new Fail(2);
		return new Obj();
	}

	static Obj reminderMessages(Req r) throws Fail {
		return new Obj().with("reminderMessageList", sentOrReceived(r, r.user().num("myId"), 1, 5));
	}

	static Obj confirmReminder(Req r) throws Fail {
		int me = r.user().num("myId");
		Obj m = pending(r, me, 1, 5);
		if (m.num("result") != 1) return new Obj();
		Obj rem = new Obj().with("id", r.store.id("reminder")).with("userId", me).with("type", m.num("type"))
				.with("reminderDate", m.str("reminderDate")).with("reminderTime", m.str("reminderTime"))
				.with("reminderDesc", m.str("reminderDesc"));
		r.store.reminders.add(rem);
		return new Obj().with("reminderAll", rem);
	}

	/** Messages to the user, newest first; newMessageNum counts those not delivered before. */
	static Obj allMessages(Req r) throws Fail {
		int me = r.user().num("myId");
		List<Obj> out = new ArrayList<Obj>();
		int fresh = 0;
		for (int i = r.store.messages.size() - 1; i >= 0; i--) {
			Obj m = r.store.messages.get(i);
			if (m.num("receiveUserId") != me) continue;
			out.add(m);
			if (r.store.delivered.add(m.num("id"))) fresh++;
		}
		return new Obj().with("newMessageNum", fresh).with("messageList", out);
	}
}
