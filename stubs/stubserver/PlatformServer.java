/* Stand-in for the platform's servers: the config url's sign-in and user-centre server (/m/mapp/*, /m/mclient/index,
 * the images init names) and the pay hosts' gpcreate and gp/callback actions, which reach it when the JVM's http proxy
 * setting points here. A small JDK HttpServer on this machine; accounts and orders live in memory, everything else
 * comes from /platform-server/ on the classpath (data.properties, logo and button images, pay.html, usercenter.html). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * handle reads the query and the form body into one map, with the body overriding query keys of
 * the same name, logs the request, and passes the path to route under the server's lock; an empty
 * or "/" path is routed by the action parameter instead. route returns a Map, String or byte
 * array, which handle sends as JSON, HTML or PNG; null becomes a 404 and any exception a 500, each
 * with a ret/msg body. Accounts are indexed by name and by token, and createOrder records an order
 * id that deliver removes once.
 */
public class PlatformServer {
	public static final int PORT = 18089;
	/** Every request as "METHOD uri [body]", oldest first (for tests). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** What solmeraLoginLog recorded: username, role_id, server_id. */
	public final List<Map<String, String>> roleLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static final String[] SIGNED = { "uid", "sid", "openuid", "productid", "imei", "agentid", "appExtra1", "appExtra2", "app_callback_url" };
	/** The data file's values; a test may change one (e.g. a switch) and put it back. */
	public final Properties data = new Properties();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> byToken = new HashMap<>();
	private final Map<String, String> orders = new HashMap<>(); // f_id -> product, until delivered
	private long nextId = 10001;
	private long nextOrder = 1;
	private HttpServer server;
	private String base;

	private static class Account {
		long id;
		String name, password, token, fbid = "";
		int unread;
	}

	public static void main(String[] args) throws IOException {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("platform server on " + s.base + " (Ctrl-C stops it)");
	}

	/** Starts a server with fresh accounts on 127.0.0.1:port (0 picks a free port). */
	public static PlatformServer start(int port) throws IOException {
		PlatformServer s = new PlatformServer();
		try (Reader r = new InputStreamReader(resource("data.properties"), UTF_8)) {
			s.data.load(r);
		}
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.base = "http://127.0.0.1:" + s.port();
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			URI uri = ex.getRequestURI();
			requests.add(ex.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
			Map<String, String> p = new HashMap<>();
			parse(uri.getRawQuery(), p);
			parse(body, p);
			String path = uri.getPath() == null || uri.getPath().length() <= 1 ? "action:" + p.get("action") : uri.getPath();
			synchronized (this) {
				reply = route(path, p);
			}
			if (reply == null) {
				status = 404;
				reply = fail(404, "not found: " + path);
			}
		} catch (Exception e) {
			status = 500;
			reply = fail(500, String.valueOf(e));
		}
		byte[] out = reply instanceof byte[] ? (byte[]) reply : (reply instanceof String ? (String) reply : json(reply)).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png"
				: reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** A JSON reply as a Map, an HTML page as a String, an image as bytes, or null when nothing lives at path. */
	private Object route(String path, Map<String, String> p) throws IOException {
		Account user = byToken.get(p.get("token"));
		switch (path) {
		case "/m/mapp/init":
			if (!data.getProperty("app_secret").equals(p.get("secret"))) {
				return fail(1, "invalid app secret");
			}
			return ok(map("is_custom", num("is_custom"), "is_ucenter", num("is_ucenter"), "is_official", num("is_official"),
					"gid", num("gid"), "remote_logo", base + "/" + data.getProperty("remote_logo"),
					"uc_button", base + "/" + data.getProperty("uc_button"), "env_secret", data.getProperty("env_secret")));
		case "/m/mapp/register":
			return register(p);
		case "/m/mapp/login":
			return login(p);
		case "action:gpcreate":
			return createOrder(p);
		case "action:gp/callback":
			return deliver(p);
		}
		if (path.equals("/" + data.getProperty("remote_logo")) || path.equals("/" + data.getProperty("uc_button"))) {
			return resource(path.substring(1)).readAllBytes();
		}
		if (!path.startsWith("/m/")) {
			return null;
		}
		if (user == null) {
			return fail(1, "login expired, please log in again");
		}
		switch (path) {
		case "/m/mapp/payChannel":
			List<Object> channels = new ArrayList<>();
			for (String c : list("channels")) {
				Map<String, Object> ch = map("title", data.getProperty("channel." + c + ".title"), "pic", data.getProperty("channel." + c + ".pic"));
				if (data.getProperty("channel." + c + ".payurl") != null) {
					ch.put("payurl", base + data.getProperty("channel." + c + ".payurl") + "?token=" + user.token);
				} else {
					ch.put("taocan", products(list("channel." + c + ".products")));
				}
				channels.add(ch);
			}
			return ok(channels);
		case "/m/mapp/payProduct":
			return ok(products(list("products")));
		case "/m/mapp/payweb":
			return page("pay.html", "${user}", user.name);
		case "/m/mapp/ucMsg":
			return ok(map("num", user.unread));
		case "/m/mapp/solmeraLoginLog":
			Map<String, String> log = new LinkedHashMap<>();
			log.put("username", user.name);
			log.put("role_id", p.getOrDefault("role_id", ""));
			log.put("server_id", p.getOrDefault("server_id", ""));
			roleLogs.add(log);
			return ok("logged");
		case "/m/mclient/index":
			String page = page("usercenter.html", "${user}", user.name, "${sid}", p.getOrDefault("sid", ""), "${msgs}", String.valueOf(user.unread));
			user.unread = 0; // the page shows the messages, so they are read
			return page;
		}
		return null;
	}

	private Object register(Map<String, String> p) {
		String name = p.getOrDefault("account", "").trim(), password = p.getOrDefault("password", "");
		if (!secretOk(p)) {
			return fail(1, "invalid app secret");
		}
		if (!name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()) {
			return fail(2, "an email and a password are needed");
		}
		if (accounts.containsKey(name)) {
			return fail(3, "this email is already registered");
		}
		return userInfo(create(name, password));
	}

	private Object login(Map<String, String> p) {
		String name = p.getOrDefault("account", "").trim();
		if (p.containsKey("token")) {
			Account a = byToken.get(p.get("token"));
			return a != null && a.name.equals(name) ? userInfo(a) : fail(4, "login expired, please enter your password");
		}
		if (!secretOk(p)) {
			return fail(1, "invalid app secret");
		}
		Account a;
		if ("1".equals(p.get("is_fb_business"))) {
			// account is [{"id":..,"appid":..},...]: the same person under each app; the first known id wins
			Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?(\\w+)").matcher(name);
			List<String> ids = new ArrayList<>();
			while (m.find()) {
				ids.add(m.group(1));
			}
			if (ids.isEmpty()) {
				return fail(5, "no facebook id");
			}
			a = null;
			for (String id : ids) {
				a = a != null ? a : accounts.get(id + "@facebook");
			}
			if (a == null) {
				a = create(ids.get(0) + "@facebook", null);
				a.fbid = ids.get(0);
			}
			for (String id : ids) {
				accounts.putIfAbsent(id + "@facebook", a);
			}
		} else if (name.matches("[^@]+@(tourist|google)")) {
			a = accounts.containsKey(name) ? accounts.get(name) : create(name, null);
		} else {
			a = accounts.get(name);
			if (a == null || a.password == null) {
				return fail(6, "account not found");
			}
			if (!a.password.equals(p.get("password"))) {
				return fail(7, "wrong password");
			}
		}
		return userInfo(a);
	}

	private Object createOrder(Map<String, String> p) throws IOException {
		List<String> values = new ArrayList<>();
		for (String k : SIGNED) {
			values.add(p.getOrDefault(k, ""));
		}
		Collections.sort(values);
		String sign = md5(data.getProperty("pay_sign_key") + String.join("", values));
		if (!sign.equals(p.get("sign"))) {
			return fail(1, "sign error");
		}
		String product = p.get("productid");
		if (data.getProperty("product." + product) == null) {
			return fail(2, "unknown product " + product);
		}
		String uid = p.getOrDefault("uid", "");
		if (accounts.values().stream().noneMatch(a -> uid.equals(String.valueOf(a.id)))) {
			return fail(3, "unknown user " + uid);
		}
		String fid = String.format("GP%08d", nextOrder++);
		orders.put(fid, product);
		return map("ret", 0, "msg", "ok", "f_id", fid);
	}

	private Object deliver(Map<String, String> p) {
		String product = orders.get(p.get("order_id"));
		if (product == null) {
			return fail(1, "unknown or delivered order");
		}
		Matcher m = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]*)\"").matcher(p.getOrDefault("inapp_purchase_data", ""));
		if (!m.find() || !m.group(1).equals(product)) {
			return fail(2, "purchase does not match the order");
		}
		orders.remove(p.get("order_id"));
		String[] info = data.getProperty("product." + product).split("\\|");
		return map("ret", 0, "msg", "delivered", "extra_data", map("amount", Integer.parseInt(info[1]), "num", Integer.parseInt(info[2])));
	}

	private boolean secretOk(Map<String, String> p) {
		String s = p.get("secret");
		return data.getProperty("app_secret").equals(s) || data.getProperty("env_secret").equals(s);
	}

	private Account create(String name, String password) {
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		a.password = password;
		a.token = UUID.randomUUID().toString().replace("-", "");
		a.unread = num("unread");
		accounts.put(name, a);
		byToken.put(a.token, a);
		return a;
	}

	private Map<String, Object> userInfo(Account a) {
		return ok(map("username", a.name, "kingnetid", a.id, "token", a.token, "is_custom", num("is_custom"),
				"is_ucenter", num("is_ucenter"), "current_fbid", a.fbid, "msgnum", String.valueOf(a.unread)));
	}

	private List<Object> products(List<String> ids) {
		List<Object> out = new ArrayList<>();
		for (String id : ids) {
			String[] info = data.getProperty("product." + id).split("\\|");
			out.add(map("id", id, "title", info[0], "amount", Integer.parseInt(info[1]), "num", Integer.parseInt(info[2])));
		}
		return out;
	}

	private List<String> list(String key) {
		String v = data.getProperty(key, "").trim();
		return v.isEmpty() ? new ArrayList<String>() : List.of(v.split("\\s*,\\s*"));
	}

	private int num(String key) {
		return Integer.parseInt(data.getProperty(key).trim());
	}

	private static String page(String name, String... replacements) throws IOException {
		String html = new String(resource(name).readAllBytes(), UTF_8);
		for (int i = 0; i < replacements.length; i += 2) {
			html = html.replace(replacements[i], replacements[i + 1].replace("&", "&amp;").replace("<", "&lt;"));
		}
		return html;
	}

	private static InputStream resource(String name) throws IOException {
		InputStream in = PlatformServer.class.getResourceAsStream("/platform-server/" + name);
		if (in == null) {
			throw new IOException("platform-server/" + name + " is not on the classpath");
		}
		return in;
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object msg) {
		return map("ret", 0, "msg", msg);
	}

	private static Map<String, Object> fail(int ret, String msg) {
		return map("ret", ret, "msg", msg);
	}

	private static String json(Object o) {
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
			return j.toString();
		}
		if (o instanceof List) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			((List<?>) o).forEach(v -> j.add(json(v)));
			return j.toString();
		}
		if (o instanceof Number) {
			return o.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}
}
