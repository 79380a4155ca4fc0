// Stand-in for the app's backend server: a small in-memory replacement on the JDK's HTTP server,
// listening on 127.0.0.1 only. It answers the endpoints of src/main/res/values/urls.xml in the app's
// conventions (HTTP 200 JSON, errorCode 0 = success, else errorCode + requestStatus).
package com.talmelia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KServer {

	/** One endpoint: takes the request, returns the reply object (errorCode is added when absent; "html" alone is sent as a page). */
	interface Api {
		Obj call(Req r) throws Exception;
	}

	/** A JSON object under construction. */
	static class Obj extends LinkedHashMap<String, Object> {
		Obj with(String k, Object v) {
			put(k, v);
			return this;
		}

		String str(String k) {
			Object v = get(k);
			return v == null ? "" : String.valueOf(v);
		}

		int num(String k) {
			return toInt(get(k), 0);
		}
	}

	/** An answer with errorCode ≠ 0. */
	static class Fail extends Exception {
		final int code;
		final Obj extra;

		Fail(int code) {
			this(code, null);
		}

		Fail(int code, Obj extra) {
			super(message(code));
			this.code = code;
			this.extra = extra;
		}
	}

	/** One request: path below /service/, merged parameters, uploaded files. */
	static class Req {
		String method, path;
		final Map<String, String> query = new HashMap<String, String>();
		final Map<String, String> form = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		Store store;

		/** A parameter from the query, else from the body; "" when absent. */
		String param(String k) {
			String v = query.get(k);
			if (v == null) v = form.get(k);
			return v == null ? "" : v;
		}

		boolean has(String k) {
			return query.containsKey(k) || form.containsKey(k);
		}

		int intParam(String k, int def) {
			return toInt(param(k), def);
		}

		/** A non-empty query token wins over the form one. */
		String token() {
			String t = query.get("token");
			if (t == null || t.isEmpty()) t = form.get("token");
			return t == null ? "" : t.trim();
		}

		/** The token's user, else errorCode 1. */
		Obj user() throws Fail {
			Obj u = store.userByToken(token());
			if (u == null) throw new Fail(1);
			return u;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ExecutorService pool;
	final Store store;
	private final Map<String, Api> routes = new HashMap<String, Api>();

	private KServer(int port) throws IOException {
		store = new Store("http://127.0.0.1:" + port);
		AccountApi.register(this);
		HealthApi.register(this);
		KinApi.register(this);
		ServiceApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "kserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1:port. */
	public static KServer start(int port) {
		try {
			KServer s = new KServer(port);
			s.http.start();
			System.out.println("[KServer] listening on http://127.0.0.1:" + port);
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("server could not start on port " + port, e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Marks an order paid (the payment provider's notice; only a test's own call does this). */
	public boolean payOrder(String outTradeNo) {
		synchronized (store) {
			return store.payOrder(outTradeNo);
		}
	}

	/** Adds one day's step count for a user (nothing in the app uploads steps). */
	public void addSteps(int userId, String measureDate, int stepCount) {
		synchronized (store) {
			store.addSteps(userId, measureDate, stepCount);
		}
	}

	/** Whether a push client id has been uploaded. */
	public boolean hasPushId(String cid) {
		synchronized (store) {
			return store.pushIds.contains(cid);
		}
	}

	/** Publishes a new app version (the operators' upload; only a test's own call does this). */
	public void publishVersion(int versionCode) {
		synchronized (store) {
			Store.obj(store.seed, "version").put("versionCode", versionCode);
		}
	}

	/** The last SMS code sent to a mobile, or null. */
	public String smsCode(String mobile) {
		synchronized (store) {
			return store.smsCodes.get(mobile);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
	}

	void on(String path, Api api) {
		routes.put(path, api);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/files/")) {
				byte[] body;
				synchronized (store) {
					body = store.file(path.substring(7));
				}
				send(ex, body == null ? 404 : 200, contentType(path), body == null ? new byte[0] : body);
				return;
			}
			Req r = new Req();
			r.store = store;
			r.method = ex.getRequestMethod();
			r.path = path.startsWith("/service/") ? path.substring(9) : path;
			parseParams(ex.getRequestURI().getRawQuery(), r.query);
			readBody(ex, r);
			Api api = routes.get(r.path);
			if (api == null && r.path.startsWith("sms/code/")) api = routes.get("sms/code");
			Obj reply;
			if (api == null) {
				send(ex, 404, "application/json;charset=UTF-8",
						json(new Obj().with("errorCode", 2).with("requestStatus", "接口不存在")));
				return;
			}
			try {
				synchronized (store) {
					reply = api.call(r);
				}
				if (reply.containsKey("html")) {
					send(ex, 200, "text/html;charset=UTF-8", reply.str("html").getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (!reply.containsKey("errorCode")) {
					Obj o = new Obj().with("errorCode", 0);
					o.putAll(reply);
					reply = o;
				}
			} catch (Fail f) {
				reply = new Obj().with("errorCode", f.code).with("requestStatus", f.getMessage());
				if (f.extra != null) reply.putAll(f.extra);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = new Obj().with("errorCode", 100).with("requestStatus", message(100));
			}
			send(ex, 200, "application/json;charset=UTF-8", json(reply));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static byte[] json(Obj o) {
		return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	// ---- request parsing ----

	private static void readBody(HttpExchange ex, Req r) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
		byte[] body = bo.toByteArray();
		if (body.length == 0) return;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			int b = type.indexOf("boundary=");
			if (b >= 0) {
				String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
				parseMultipart(body, boundary, r);
			}
		} else {
			parseParams(new String(body, StandardCharsets.UTF_8), r.form);
		}
	}

	/** Splits a=b&c=d, percent-decoding leniently (a bad escape stays as it is). */
	static void parseParams(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!into.containsKey(k)) into.put(k, v);
		}
	}

	static String decode(String s) {
		byte[] raw = s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length; i++) {
			byte c = raw[i];
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
				out.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
				i += 2;
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(byte c) {
		return Character.digit((char) c, 16);
	}

	/** A small multipart/form-data parser: text parts go to the form, file parts to files. */
	static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataStart = headEnd + 4;
				int dataEnd = next - 2; // the CRLF before the delimiter
				byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
				System.arraycopy(body, dataStart, data, 0, data.length);
				String name = headerParam(head, "name");
				String fileName = headerParam(head, "filename");
				if (name != null) {
					if (fileName != null) {
						r.files.put(name, data);
						r.fileNames.put(name, fileName);
					} else {
						r.form.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String head, String key) {
		for (String part : head.split("[;\r\n]")) {
			String p = part.trim();
			if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- shared helpers ----

	static int toInt(Object v, int def) {
		if (v instanceof Number) return ((Number) v).intValue();
		if (v == null) return def;
		try {
			return (int) Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The page of all that pageNo and pageSize (default defaultSize) ask for. */
	static <T> List<T> page(Req r, List<T> all, int defaultSize) {
		int pageNo = Math.max(1, r.intParam("pageNo", 1)), size = Math.max(1, r.intParam("pageSize", defaultSize));
		List<T> out = new ArrayList<T>();
		for (int i = (pageNo - 1) * size; i < all.size() && i < pageNo * size; i++) out.add(all.get(i));
		return out;
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** Prints what the SMS gateway would send. */
	static void sms(String mobile, String text) {
		System.out.println("[SMS -> " + mobile + "] " + text);
	}

	static String message(int code) {
		switch (code) {
			case 0: return "成功";
			case 1: return "登录已过期，请重新登录";
			case 2: return "参数不合法";
			case 3: return "用户名或密码错误";
			case 4: return "用户未激活";
			case 5: return "用户不存在";
			case 6: return "激活码不匹配";
			case 7: return "用户名已存在";
			case 8: return "短信发送失败";
			case 9: return "验证码错误";
			case 10: return "原密码错误";
			case 30: return "资讯栏目不存在";
			case 40: return "图片不合法";
			case 50: return "提问不能超过三个";
			case 51: return "不允许提问";
			case 70: return "版本不存在";
			case 111: return "该手机号已注册";
			case 120: return "该手机号尚未注册";
			case 124: return "对方尚未注册";
			case 126: return "该设备已被其他用户绑定";
			default: return "系统错误";
		}
	}
}
