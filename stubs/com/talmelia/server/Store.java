// Stand-in for the app's backend: the server's in-memory data. What users create arrives only through
// the endpoints; what operators would create (tips, mall slots, device catalogue, system messages,
// version, ads, forum) is loaded from seed.json beside this file.
package com.talmelia.server;

import com.talmelia.server.KServer.Obj;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class Store {
	final String base;
	final SecureRandom random = new SecureRandom();
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	final Map<Integer, Obj> users = new LinkedHashMap<Integer, Obj>();
	final Map<String, Integer> tokens = new HashMap<String, Integer>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<Integer, Obj> logins = new HashMap<Integer, Obj>();
	final List<Obj> records = new ArrayList<Obj>();
	final List<Obj> agrees = new ArrayList<Obj>();
	final List<Obj> comments = new ArrayList<Obj>();
	final List<Obj> steps = new ArrayList<Obj>();
	final Map<Integer, Set<Integer>> friends = new HashMap<Integer, Set<Integer>>();
	final List<Obj> messages = new ArrayList<Obj>();
	final Set<Integer> delivered = new HashSet<Integer>();
	final List<Obj> reminders = new ArrayList<Obj>();
	final Map<Integer, Obj> confs = new HashMap<Integer, Obj>();
	final Map<Integer, Obj> guardians = new HashMap<Integer, Obj>();
	final Map<Integer, Obj> devices = new HashMap<Integer, Obj>();
	final List<Obj> orders = new ArrayList<Obj>();
	final List<Obj> feedback = new ArrayList<Obj>();
	final List<String> pushIds = new ArrayList<String>();
	final List<Obj> systemMessages = new ArrayList<Obj>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Obj seed;

	Store(String base) {
		this.base = base;
		seed = loadSeed();
		for (Obj m : list(seed, "systemMessages")) { // an empty insertTime means the server start
			if (m.str("insertTime").isEmpty()) m.put("insertTime", KServer.now());
			systemMessages.add(m);
		}
	}

	int id(String kind) {
		Integer n = ids.get(kind);
		n = n == null ? 1 : n + 1;
		ids.put(kind, n);
		return n;
	}

	String code(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}

	String newToken(Obj user) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) sb.append(String.format("%02x", random.nextInt(256)));
		tokens.put(sb.toString(), user.num("myId"));
		return sb.toString();
	}

	Obj userByToken(String token) {
		Integer id = tokens.get(token);
		return id == null ? null : users.get(id);
	}

	Obj userByMobile(String mobile) {
		if (mobile == null || mobile.isEmpty()) return null;
		for (Obj u : users.values()) if (mobile.equals(u.str("mobile"))) return u;
		return null;
	}

	Obj user(int id) {
		return users.get(id);
	}

	Set<Integer> friendsOf(int uid) {
		Set<Integer> s = friends.get(uid);
		if (s == null) friends.put(uid, s = new LinkedHashSet<Integer>());
		return s;
	}

	boolean isFriend(int a, int b) {
		return friendsOf(a).contains(b);
	}

	/** The user himself or one of his friends. */
	boolean maySee(int uid, int other) {
		return uid == other || isFriend(uid, other);
	}

	Obj conf(int uid) {
		Obj c = confs.get(uid);
		if (c == null) {
			c = new Obj().with("isFriendReminder", 0).with("isMeasureReminder", 0).with("isMedicineReminder", 0)
					.with("myselfSwitch", 1).with("othersSwitch", 1);
			confs.put(uid, c);
		}
		return c;
	}

	/** A user as the FRIEND object of the kinship lists. */
	Obj friendView(Obj u) {
		return new Obj().with("myId", u.num("myId")).with("real_name", u.str("real_name"))
				.with("mobile", u.str("mobile")).with("bindedMobile", u.str("bindedMobile"))
				.with("headimg", u.str("headimg")).with("nickname", u.str("real_name"))
				.with("age", u.num("age")).with("sex", u.num("sex")).with("birthday", u.str("birthday"))
				.with("userType", u.num("userType")).with("otherSwitch", conf(u.num("myId")).num("othersSwitch"));
	}

	/** Keeps an uploaded file and returns its absolute URL. */
	String upload(byte[] data, String fileName) {
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String name = "upload" + id("upload") + ext.toLowerCase();
		uploads.put(name, data);
		return base + "/files/" + name;
	}

	/** A served file: an upload, the APK, or a plain picture for the seed's art names. */
	byte[] file(String name) {
		byte[] b = uploads.get(name);
		if (b != null) return b;
		if (name.endsWith(".apk")) return new byte[4096];
		if (name.endsWith(".png") || name.endsWith(".jpg")) {
			try {
				BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
				Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
				for (int x = 0; x < 120; x++) for (int y = 0; y < 90; y++) img.setRGB(x, y, c.getRGB());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
				return out.toByteArray();
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	void addSteps(int userId, String measureDate, int stepCount) {
		steps.add(new Obj().with("id", id("step")).with("userId", userId).with("stepCount", stepCount)
				.with("measureDate", measureDate));
	}

	/** The provider's payment notice: marks the order paid and extends the device's service. */
	boolean payOrder(String outTradeNo) {
		for (Obj o : orders) {
			if (!o.str("outTradeNo").equals(outTradeNo) || o.num("paid") == 1) continue;
			o.put("paid", 1);
			Obj d = devices.get(o.num("userId"));
			if (d != null) {
				LocalDate from = LocalDate.now();
				try {
					LocalDate v = LocalDate.parse(d.str("validateDate"));
					if (v.isAfter(from)) from = v;
				} catch (RuntimeException e) {
					// no valid date yet: count from today
				}
				d.put("validateDate", from.plusMonths(o.num("months")).toString());
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	static List<Obj> list(Obj o, String key) {
		Object v = o.get(key);
		List<Obj> out = new ArrayList<Obj>();
		if (v instanceof List) for (Object e : (List<Object>) v) if (e instanceof Obj) out.add((Obj) e);
		return out;
	}

	static Obj obj(Obj o, String key) {
		Object v = o.get(key);
		return v instanceof Obj ? (Obj) v : new Obj();
	}

	private Obj loadSeed() {
		InputStream in = KServer.class.getResourceAsStream("seed.json");
		try {
			if (in == null) {
				File f = new File(System.getProperty("kserver.seed", "stubs/com/talmelia/server/seed.json"));
				if (!f.exists()) {
					System.out.println("[KServer] no seed.json found; starting without operator content");
					return new Obj();
				}
				in = new FileInputStream(f);
			}
			Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
			Object o = normalize(KServer.GSON.fromJson(r, Object.class));
			r.close();
			return o instanceof Obj ? (Obj) o : new Obj();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gson's maps become Obj, whole numbers become ints, "/files/..." becomes an absolute URL. */
	@SuppressWarnings("unchecked")
	private Object normalize(Object v) {
		if (v instanceof Map) {
			Obj o = new Obj();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) o.put(e.getKey(), normalize(e.getValue()));
			return o;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object e : (List<Object>) v) l.add(normalize(e));
			return l;
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return ((Double) v).intValue();
		if (v instanceof String && ((String) v).startsWith("/files/")) return base + v;
		return v;
	}
}
