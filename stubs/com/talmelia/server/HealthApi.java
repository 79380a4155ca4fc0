// Stand-in for the app's backend: blood-pressure readings, their care and comments, charts, reports, steps.
package com.talmelia.server;

import com.talmelia.server.KServer.Fail;
import com.talmelia.server.KServer.Obj;
import com.talmelia.server.KServer.Req;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class HealthApi {

	static void register(KServer s) {
		s.on("health/add-record", HealthApi::addRecord);
		s.on("health/records", HealthApi::records);
		s.on("health/record-page", HealthApi::recordPage);
		s.on("health/agree", HealthApi::agree);
		s.on("health/comment", HealthApi::comment);
		s.on("health/mark", HealthApi::mark);
		s.on("health/delete-record", HealthApi::deleteRecord);
		s.on("health/search", HealthApi::search);
		s.on("report/list", HealthApi::report);
		s.on("step/list", HealthApi::steps);
		s.on("/wechat/forWeekReport.do", r -> reportPage(r, "周报告", 7 * 24, false));
		s.on("/wechat/forMonthReport.do", r -> reportPage(r, "月报告", 30 * 24, false));
		s.on("/wechat/app/24report.do", r -> reportPage(r, "24小时报告", 24, false));
		s.on("/wechat/weekReportShare.do", r -> reportPage(r, "周报告", 7 * 24, true));
		s.on("/wechat/monthReportShare.do", r -> reportPage(r, "月报告", 30 * 24, true));
	}

	/** Readings of a user, oldest first. */
	static List<Obj> readings(Req r, int uid) {
		List<Obj> out = new ArrayList<Obj>();
		for (Obj rec : r.store.records) if (rec.num("userId") == uid) out.add(rec);
		out.sort((a, b) -> a.str("time").compareTo(b.str("time")));
		return out;
	}

	static Obj view(Obj rec) {
		Obj o = new Obj();
		for (String k : new String[] { "id", "sbp", "dbp", "pulse", "time", "type", "marked", "risk", "evaluationValue",
				"measureType", "note" })
			o.put(k, rec.get(k));
		return o;
	}

	private static Obj record(Req r, boolean ownOnly) throws Fail {
		Obj u = r.user();
		int id = r.intParam("recordId", -1);
		for (Obj rec : r.store.records) {
			if (rec.num("id") != id) continue;
			int owner = rec.num("userId");
			if (ownOnly ? owner == u.num("myId") : r.store.maySee(u.num("myId"), owner)) return rec;
		}
		throw new Fail(2);
	}

	static Obj addRecord(Req r) throws Fail {
		Obj u = r.user();
		int uid = u.num("myId");
		int sbp = r.intParam("sbp", 0), dbp = r.intParam("dbp", 0), pulse = r.intParam("pulse", 0);
		String time = r.param("measureTime").trim();
		if (!isDate(time) || sbp <= 0 || dbp <= 0) throw new Fail(2);
		for (Obj rec : r.store.records) {
			if (rec.num("userId") == uid && rec.str("time").equals(time) && rec.num("sbp") == sbp
					&& rec.num("dbp") == dbp && rec.num("pulse") == pulse) return new Obj().with("id", rec.num("id"));
		}
		int risk = r.intParam("risk", 0);
		Obj rec = new Obj().with("id", r.store.id("record")).with("userId", uid).with("sbp", sbp).with("dbp", dbp)
				.with("pulse", pulse).with("time", time).with("type", 0).with("marked", 0).with("risk", risk)
				.with("evaluationValue", r.intParam("evaluationValue", 0)).with("measureType", r.param("measureType"))
				.with("note", r.param("note"));
		r.store.records.add(rec);
		if (risk >= 4) {
			String content = u.str("real_name") + "于" + time + "测得血压" + sbp + "/" + dbp + "mmHg，脉搏" + pulse + "，血压偏高，请关注。";
			for (int f : r.store.friendsOf(uid)) {
				r.store.messages.add(new Obj().with("id", r.store.id("message")).with("type", 9)
						.with("insertTime", KServer.now()).with("receiveUserId", f).with("userId", uid)
						.with("content", content).with("nickname", u.str("real_name")));
			}
			String mobile = r.param("mobile");
			if (!mobile.isEmpty() && r.store.conf(uid).num("isFriendReminder") == 1) KServer.sms(mobile, content);
		}
		return new Obj().with("id", rec.num("id"));
	}

	/** measureType 24: only 24-hour readings; 23: all; absent: all but 24-hour. */
	static Obj records(Req r) throws Fail {
		Obj u = r.user();
		String start = r.param("startDate"), end = r.param("endDate"), type = r.param("measureType");
		List<Obj> out = new ArrayList<Obj>();
		for (Obj rec : readings(r, u.num("myId"))) {
			if (!inRange(rec, start, end)) continue;
			boolean is24 = rec.str("measureType").equals("24");
			if (type.equals("24") ? !is24 : !type.equals("23") && is24) continue;
			out.add(view(rec));
		}
		return new Obj().with("records", out);
	}

	/** Date part of the reading within [start, end]; an unreadable bound is no bound. */
	static boolean inRange(Obj rec, String start, String end) {
		String d = rec.str("time").length() >= 10 ? rec.str("time").substring(0, 10) : rec.str("time");
		if (isDate(start) && d.compareTo(start.substring(0, 10)) < 0) return false;
		return !isDate(end) || d.compareTo(end.substring(0, 10)) <= 0;
	}

	static boolean isDate(String s) {
		return s != null && s.length() >= 10 && s.substring(0, 10).matches("\\d{4}-\\d{2}-\\d{2}");
	}

	/** The user named by param (the caller when it is absent), if the caller may see that user's data. */
	private static Obj seen(Req r, String param) throws Fail {
		int me = r.user().num("myId");
		Obj f = r.store.user(r.intParam(param, me));
		if (f == null || !r.store.maySee(me, f.num("myId"))) throw new Fail(2);
		return f;
	}

	static Obj recordPage(Req r) throws Fail {
		Obj f = seen(r, "friendID");
		int fid = f.num("myId");
		List<Obj> newest = readings(r, fid);
		Collections.reverse(newest);
		List<Obj> page = new ArrayList<Obj>();
		for (Obj rec : KServer.page(r, newest, 10)) {
			Obj o = view(rec);
			List<Obj> agreeList = new ArrayList<Obj>(), commentList = new ArrayList<Obj>();
			for (Obj a : r.store.agrees) if (a.num("recordId") == rec.num("id")) agreeList.add(a);
			for (Obj c : r.store.comments) if (c.num("recordId") == rec.num("id")) commentList.add(c);
			o.put("agreeList", agreeList);
			o.put("commentList", commentList);
			page.add(o);
		}
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(fid);
		return new Obj().with("userName", f.str("real_name")).with("headimg", f.str("headimg")).with("friendID", ids)
				.with("records", page);
	}

	static Obj agree(Req r) throws Fail {
		Obj u = r.user();
		Obj rec = record(r, false);
		for (Iterator<Obj> it = r.store.agrees.iterator(); it.hasNext();) {
			Obj a = it.next();
			if (a.num("recordId") == rec.num("id") && a.num("userId") == u.num("myId")) {
				it.remove();
				return new Obj().with("action", "-");
			}
		}
		r.store.agrees.add(new Obj().with("id", r.store.id("agree")).with("userId", u.num("myId"))
				.with("userName", u.str("real_name")).with("recordId", rec.num("id")));
		return new Obj().with("action", "+");
	}

	static Obj comment(Req r) throws Fail {
		Obj u = r.user();
		Obj rec = record(r, false);
		if (r.param("comment").trim().isEmpty()) throw new Fail(2);
		Obj c = new Obj().with("id", r.store.id("comment")).with("recordId", rec.num("id")).with("userId", u.num("myId"))
				.with("userName", u.str("real_name")).with("comment", r.param("comment")).with("insertTime", KServer.now());
		r.store.comments.add(c);
		return new Obj().with("id", c.num("id"));
	}

	static Obj mark(Req r) throws Fail {
		Obj rec = record(r, true);
		rec.put("marked", r.intParam("marked", 0));
		return new Obj();
	}

	static Obj deleteRecord(Req r) throws Fail {
		Obj rec = record(r, true);
		int id = rec.num("id");
		r.store.records.remove(rec);
		r.store.agrees.removeIf(a -> a.num("recordId") == id);
		r.store.comments.removeIf(c -> c.num("recordId") == id);
		return new Obj();
	}

	/** period: 0 whole day, 1 before noon, 2 afternoon (12-18 h), 3 evening (from 18 h). */
	static boolean inPeriod(Obj rec, int period) {
		if (period <= 0) return true;
		String t = rec.str("time");
		int hour = t.length() >= 13 ? KServer.toInt(t.substring(11, 13), 0) : 0;
		if (period == 1) return hour < 12;
		if (period == 2) return hour >= 12 && hour < 18;
		return hour >= 18;
	}

	private static void stats(Obj into, List<Obj> recs) {
		String[] names = { "Sbp", "Dbp", "Pp", "Pulse" };
		for (int k = 0; k < 4; k++) {
			int min = 0, max = 0, sum = 0;
			for (int i = 0; i < recs.size(); i++) {
				Obj rec = recs.get(i);
				int v = k == 0 ? rec.num("sbp") : k == 1 ? rec.num("dbp") : k == 2 ? rec.num("sbp") - rec.num("dbp") : rec.num("pulse");
				min = i == 0 ? v : Math.min(min, v);
				max = i == 0 ? v : Math.max(max, v);
				sum += v;
			}
			into.put("min" + names[k], min);
			into.put("max" + names[k], max);
			into.put("avg" + names[k], recs.isEmpty() ? 0 : Math.round((float) sum / recs.size()));
		}
	}

	static Obj search(Req r) throws Fail {
		int fid = seen(r, "friendID").num("myId");
		int cycle = r.intParam("cycle", 0), period = r.intParam("period", 0);
		List<Obj> recs = new ArrayList<Obj>();
		for (Obj rec : readings(r, fid))
			if (inRange(rec, r.param("startDate"), r.param("endDate")) && inPeriod(rec, period)) recs.add(rec);
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(fid);
		Obj reply = new Obj().with("friendID", ids);
		stats(reply, recs);
		List<Obj> out = new ArrayList<Obj>();
		if (cycle == 0) {
			// single readings newest first, as the app's chart and list read them
			for (int i = recs.size() - 1; i >= 0; i--) out.add(view(recs.get(i)));
		} else {
			Map<String, List<Obj>> buckets = new LinkedHashMap<String, List<Obj>>();
			for (Obj rec : recs) {
				String key = rec.str("time").substring(0, cycle == 1 ? 10 : 7);
				if (!buckets.containsKey(key)) buckets.put(key, new ArrayList<Obj>());
				buckets.get(key).add(rec);
			}
			int n = 0;
			for (Map.Entry<String, List<Obj>> e : buckets.entrySet()) {
				Obj b = new Obj().with("userId", fid).with("id", ++n).with("time", e.getKey()).with("cycle", cycle)
						.with("period", period);
				stats(b, e.getValue());
				out.add(b);
			}
		}
		return reply.with("records", out);
	}

	private static Obj riskCounts(Obj into, List<Obj> recs) {
		into.put("riskAll", recs.size());
		for (int i = 0; i <= 5; i++) {
			int n = 0;
			for (Obj rec : recs) if (rec.num("risk") == i) n++;
			into.put("risk" + i, n);
		}
		return into;
	}

	private static List<Obj> since(List<Obj> recs, LocalDate from) {
		List<Obj> out = new ArrayList<Obj>();
		for (Obj rec : recs) if (inRange(rec, from.toString(), "")) out.add(rec);
		return out;
	}

	static Obj report(Req r) throws Fail {
		Obj f = seen(r, "friendId");
		int fid = f.num("myId");
		LocalDate today = LocalDate.now();
		// steps
		int todayStep = 0, total = 0, days = 0;
		for (Obj s : r.store.steps) {
			if (s.num("userId") != fid || s.num("stepCount") <= 0) continue;
			if (s.str("measureDate").startsWith(today.toString())) todayStep += s.num("stepCount");
			total += s.num("stepCount");
			days++;
		}
		Obj step = new Obj().with("todayStep", todayStep).with("todayEnergy", Math.round(todayStep * 0.04f))
				.with("stepDays", days).with("avgStep", days == 0 ? 0 : total / days);
		List<Obj> all = new ArrayList<Obj>(), day24 = new ArrayList<Obj>();
		for (Obj rec : readings(r, fid)) (rec.str("measureType").equals("24") ? day24 : all).add(rec);
		LocalDate reg = today;
		try {
			reg = LocalDate.parse(f.str("registerTime").substring(0, 10));
		} catch (RuntimeException e) {
			// no registration date: count from today
		}
		long sinceReg = Math.max(0, ChronoUnit.DAYS.between(reg, today));
		LocalDate weekStart = reg.plusDays(sinceReg / 7 * 7);
		Obj week = new Obj().with("weekOrdinal", (int) (sinceReg / 7) + 1).with("nextReportDays", (int) (7 - sinceReg % 7));
		riskCounts(week, since(all, weekStart));
		long months = Math.max(0, ChronoUnit.MONTHS.between(reg, today));
		LocalDate monthStart = reg.plusMonths(months);
		Obj month = new Obj().with("monthOrdinal", (int) months + 1)
				.with("nextReportDays", (int) ChronoUnit.DAYS.between(today, reg.plusMonths(months + 1)));
		riskCounts(month, since(all, monthStart));
		TreeSet<String> days24 = new TreeSet<String>();
		for (Obj rec : day24) days24.add(rec.str("time").substring(0, Math.min(10, rec.str("time").length())));
		String last = days24.isEmpty() ? "" : days24.last();
		List<Obj> lastDay = new ArrayList<Obj>();
		for (Obj rec : day24) if (!last.isEmpty() && rec.str("time").startsWith(last)) lastDay.add(rec);
		Obj r24 = new Obj().with("date", last).with("times", days24.size());
		riskCounts(r24, lastDay);
		return new Obj().with("stepReport", step).with("weekReport", week).with("monthReport", month).with("report24", r24);
	}

	/** The web report MyBrowserActivity shows: the last hours' readings of userId (token's own or a friend's), or of uid when shared. */
	static Obj reportPage(Req r, String title, int hours, boolean byUid) {
		String html;
		try {
			Obj f = byUid ? r.store.user(r.intParam("uid", -1)) : seen(r, "userId");
			if (f == null) throw new Fail(2);
			String from = KServer.time(System.currentTimeMillis() - hours * 3600000L);
			List<Obj> recs = new ArrayList<Obj>();
			Obj top = null;
			for (Obj rec : readings(r, f.num("myId"))) {
				if (rec.str("time").compareTo(from) < 0) continue;
				recs.add(rec);
				if (top == null || rec.num("sbp") > top.num("sbp")) top = rec;
			}
			Obj s = new Obj();
			stats(s, recs);
			StringBuilder b = new StringBuilder("<h3>" + title + "</h3><p>测量" + recs.size() + "次，平均血压" + s.num("avgSbp") + "/"
					+ s.num("avgDbp") + "mmHg，平均脉搏" + s.num("avgPulse") + "</p><p>最高：" + (top == null ? "无" : line(top)) + "</p><ul>");
			for (Obj rec : recs) b.append("<li>").append(line(rec)).append("</li>");
			html = b.append("</ul>").toString();
		} catch (Fail f) {
			html = "<h3>" + title + "</h3><p>" + f.getMessage() + "</p>";
		}
		return new Obj().with("html", "<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>");
	}

	private static String line(Obj rec) {
		return rec.str("time") + " " + rec.num("sbp") + "/" + rec.num("dbp") + "mmHg 脉搏" + rec.num("pulse");
	}

	static Obj steps(Req r) throws Fail {
		Obj u = r.user();
		List<Obj> out = new ArrayList<Obj>();
		for (Obj s : r.store.steps) {
			if (s.num("userId") != u.num("myId")) continue;
			String d = s.str("measureDate");
			if (isDate(r.param("startDate")) && d.compareTo(r.param("startDate")) < 0) continue;
			if (isDate(r.param("endDate")) && d.substring(0, Math.min(10, d.length())).compareTo(r.param("endDate").substring(0, 10)) > 0) continue;
			out.add(s);
		}
		return new Obj().with("records", out);
	}
}
