package com.soltavia.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Small working replacement for the app's own server, which no one serves: it answers every call
 * that com.soltavia.net.SoltaviaApi and ApiClient make, in memory, on this machine (JDK
 * com.sun.net.httpserver, no Android code).
 *
 * - Accounts (app ID, phone or e-mail) with passwords and tokens; a password change issues a
 *   new token. Third-party accounts, one per provider user, made on their first sign-in.
 * - Tasks and projects per account. A push keeps an item unless the server holds a newer one (by
 *   the version the app sends, its modify_version) and stamps it with the server's own version
 *   (its time of arrival, always rising); a pull returns the items stamped above the version sent,
 *   so a device that synced since an item was made on another device still receives it.
 * - The team count, and the latest version record with its apk, served at /app.apk (the app
 *   downloads http://download.example/app.apk from this server when soltavia.server is set).
 * - A stand-in for the sign-in providers: GET oauth/authorize?provider=sina|qq|tencent|baidu|google
 *   redirects at once to that provider's callback URL, which OAuthDialog catches, with a code or
 *   token for a stand-in user of that provider; the code exchanges answer from the same records.
 *
 * Answers are JSON with "result":"TRUE", or "FALSE" and an errorcode. Nothing is kept on disk.
 *
 * Start: ReplacementServer [port [latest version_code [apk file]]] (port 8080 by default); then
 * point the app at it with the system property soltavia.server=http://127.0.0.1:port/
 */
public class ReplacementServer {

	private static final String THIRD_SITE = "LOGIN_TYPE_THIRD_STIE";

	private final HttpServer server;

	private final Map<String, Account> accountsById = new HashMap<String, Account>();
	/** Sign-in names (the account as registered, and the app ID), lower case. */
	private final Map<String, Account> accountsByName = new HashMap<String, Account>();
	/** "type:uid" of a provider user. */
	private final Map<String, Account> thirdAccounts = new HashMap<String, Account>();
	/** Provider codes and tokens handed out by the stand-in page: value {type, uid}. */
	private final Map<String, String[]> issuedCodes = new HashMap<String, String[]>();
	private final Map<String, String[]> issuedTokens = new HashMap<String, String[]>();
	private int nextId = 10001;
	private long lastVersion = 0;

	private int teamCount = 12;
	private String latestVersion = "1.0";
	private String latestVersionCode = "1";
	private String forceUpdate = "0";
	private String notice = "<p>新版本</p>";
	/**
	 * Until setLatestVersion replaces them, the version is "1.0" with code "1", and /app.apk
	 * serves these few text bytes rather than an installable package.
	 */
	private byte[] apk = "placeholder apk".getBytes();

	private static class Account {
		String id, soltaviaId = "", account = "", nickname, password, token;
		String loginType = "";
		Map<String, Item> tasks = new HashMap<String, Item>();
		Map<String, Item> projects = new HashMap<String, Item>();
	}

	private static class Item {
		String content, catId;
		long modified, version;
	}

	private ReplacementServer(int port) throws IOException {
		// Bound to the loopback address only, so, unlike a public server, it accepts connections
		// only from clients on this machine.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", "error".getBytes("UTF-8"));
				} finally {
					exchange.close();
				}
			}
		});
	}

	/** Starts a server on port (0: any free port). */
	public static ReplacementServer start(int port) throws IOException {
		ReplacementServer s = new ReplacementServer(port);
		s.server.start();
		return s;
	}

	/** The base address to give the app, ending with '/'. */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void setTeamCount(int count) {
		teamCount = count;
	}

	public synchronized void setLatestVersion(String version, String versionCode, String force, String text,
			byte[] apkBytes) {
		latestVersion = version;
		latestVersionCode = versionCode;
		forceUpdate = force;
		notice = text;
		apk = apkBytes;
	}

	public static void main(String[] args) throws IOException {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1) {
			byte[] apkBytes = args.length > 2 ? Files.readAllBytes(new File(args[2]).toPath()) : s.apk;
			s.setLatestVersion(args[1] + ".0", args[1], "0", s.notice, apkBytes);
		}
		System.out.println("soltavia.server=" + s.getAddress());
	}

	/* ---------------------------------------------------------------------------------------- */

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		if (path.equals("app.apk")) {
			byte[] bytes;
			synchronized (this) {
				bytes = apk;
			}
			send(exchange, 200, "application/vnd.android.package-archive", bytes);
			return;
		}
		if (path.equals("oauth/authorize")) {
			String location = authorize(parseForm(exchange.getRequestURI().getRawQuery()).get("provider"));
			if (location == null) {
				send(exchange, 404, "text/plain", "unknown provider".getBytes("UTF-8"));
			} else {
				exchange.getResponseHeaders().set("Location", location);
				send(exchange, 302, "text/html; charset=UTF-8", ("<a href=\"" + location + "\">授权</a>").getBytes("UTF-8"));
			}
			return;
		}
		Map<String, String> p = parseForm(readBody(exchange.getRequestBody()));
		JSONObject answer = answer(path, p);
		if (answer == null) {
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes("UTF-8"));
		}
	}

	private synchronized JSONObject answer(String path, Map<String, String> p) {
		if (path.equals("app/latest_version")) {
			JSONObject o = ok();
			o.put("version", latestVersion);
			o.put("version_code", latestVersionCode);
			o.put("force_update", forceUpdate);
			o.put("notice", notice);
			return o;
		} else if (path.equals("team/count")) {
			return ok(String.valueOf(teamCount));
		} else if (path.equals("user/login_step1")) {
			Account a = accountsByName.get(lower(p.get("account")));
			JSONObject data = new JSONObject();
			data.put("isRegister", a == null ? 0 : 1);
			data.put("nickname", a == null ? "" : a.nickname);
			return ok(data);
		} else if (path.equals("user/register")) {
			return register(p.get("account"), p.get("password"));
		} else if (path.equals("user/login")) {
			Account a = accountsByName.get(lower(p.get("account")));
			if (a == null || !a.password.equals(p.get("password"))) {
				return fail("WRONG_PASSWORD");
			}
			return ok(profile(a));
		} else if (path.equals("user/edit_password")) {
			Account a = signedIn(p);
			if (a == null) {
				return fail("TOKEN_INVALID");
			} else if (!a.password.equals(p.get("old_password"))) {
				return fail("WRONG_PASSWORD");
			} else if (empty(p.get("new_password"))) {
				return fail("PASSWORD_EMPTY");
			}
			a.password = p.get("new_password");
			a.token = newKey();
			JSONObject data = new JSONObject();
			data.put("token", a.token);
			return ok(data);
		} else if (path.equals("user/phone_code")) {
			return signedIn(p) == null ? fail("TOKEN_INVALID") : ok();
		} else if (path.equals("user/third_login")) {
			return thirdLogin(p.get("type"), p.get("uid"), p.get("open_token"));
		} else if (path.equals("user/third_bind")) {
			return thirdBind(signedIn(p), p.get("type"), p.get("uid"), p.get("open_token"));
		} else if (path.equals("oauth/sina/access_token") || path.equals("oauth/google/access_token")) {
			String[] user = issuedCodes.remove(p.get("code"));
			JSONObject o = new JSONObject();
			if (user != null) {
				o.put("access_token", newToken(user));
				o.put("uid", user[1]);
				o.put("id_token", user[1]);
			}
			return o;
		} else if (path.equals("oauth/qq/openid")) {
			String[] user = issuedTokens.get(p.get("access_token"));
			JSONObject o = new JSONObject();
			o.put("openid", user == null ? "" : user[1]);
			return o;
		} else if (path.startsWith("sync/")) {
			Account a = signedIn(p);
			if (a == null) {
				return fail("TOKEN_INVALID");
			}
			Map<String, Item> items = path.startsWith("sync/tasks/") ? a.tasks : a.projects;
			if (path.endsWith("/pull")) {
				return ok(pull(items, parseLong(p.get("version"))));
			} else if (path.endsWith("/push")) {
				push(items, JSON.parseArray(p.get("data")), items == a.projects);
				return ok();
			}
		}
		return null;
	}

	private JSONObject register(String name, String password) {
		if (empty(name) || empty(password)) {
			return fail("PARAM_EMPTY");
		} else if (accountsByName.containsKey(lower(name))) {
			return fail("ACCOUNT_EXISTS");
		}
		Account a = newAccount();
		a.account = name;
		a.password = password;
		if (name.matches("[A-Za-z][A-Za-z0-9_]{3,19}")) {
			a.soltaviaId = name;
			a.nickname = name;
		} else {
			a.soltaviaId = "st" + a.id;
			while (accountsByName.containsKey(a.soltaviaId)) {
				a.soltaviaId += "_";
			}
			a.nickname = name.contains("@") ? name.substring(0, name.indexOf('@'))
					: "用户" + name.substring(Math.max(0, name.length() - 4));
		}
		accountsByName.put(lower(name), a);
		accountsByName.put(lower(a.soltaviaId), a);
		return ok(profile(a));
	}

	/** Signs in the provider user whose token the stand-in page issued; the first time makes its account. */
	private JSONObject thirdLogin(String type, String uid, String openToken) {
		String[] user = issuedTokens.get(openToken);
		if (user == null || !user[0].equals(type) || !(user[1].equals(uid) || type.equals("baidu") && empty(uid))) {
			return fail("OPEN_TOKEN_INVALID");
		}
		Account a = thirdAccounts.get(type + ":" + user[1]);
		if (a == null) {
			a = newAccount();
			a.nickname = user[1];
			a.loginType = THIRD_SITE;
			thirdAccounts.put(type + ":" + user[1], a);
		}
		return ok(profile(a));
	}

	/** Links the provider user to the signed-in account. */
	private JSONObject thirdBind(Account a, String type, String uid, String openToken) {
		String[] user = issuedTokens.get(openToken);
		if (a == null) {
			return fail("TOKEN_INVALID");
		} else if (user == null || !user[0].equals(type)) {
			return fail("OPEN_TOKEN_INVALID");
		}
		thirdAccounts.put(type + ":" + user[1], a);
		JSONObject data = new JSONObject();
		data.put(prefix(type) + "_nickname", user[1]);
		data.put(prefix(type) + "_uid", user[1]);
		return ok(data);
	}

	/** The callback URL of a provider, as OAuthDialog expects it, for that provider's stand-in user. */
	private synchronized String authorize(String provider) {
		String type = "sina".equals(provider) ? "sina_weibo" : "tencent".equals(provider) ? "tencent_weibo" : provider;
		String[] user = new String[] { type, provider + "_user" };
		if ("sina".equals(provider)) {
			return "http://api.portal.example/?code=" + newCode(user);
		} else if ("google".equals(provider)) {
			return "https://www.vendor.example/oauth2callback?code=" + newCode(user);
		} else if ("qq".equals(provider)) {
			// The expires_in values only go into the URL. Issued tokens stay in issuedTokens for
			// the server's whole life, unlike provider tokens, which lapse after that many
			// seconds.
			return "http://api.portal.example/?#access_token=" + newToken(user) + "&expires_in=7776000";
		} else if ("tencent".equals(provider)) {
			return "http://www.portal.example/#access_token=" + newToken(user) + "&expires_in=604800&openid=" + user[1];
		} else if ("baidu".equals(provider)) {
			return "http://www.portal.example/#expires_in=2592000&access_token=" + newToken(user);
		}
		return null;
	}

	private JSONArray pull(Map<String, Item> items, long version) {
		List<Item> list = new ArrayList<Item>();
		for (Item item : items.values()) {
			if (item.version > version) {
				list.add(item);
			}
		}
		Collections.sort(list, new Comparator<Item>() {
			@Override
			public int compare(Item a, Item b) {
				return a.version < b.version ? -1 : a.version > b.version ? 1 : 0;
			}
		});
		JSONArray data = new JSONArray();
		for (Item item : list) {
			JSONObject o = new JSONObject();
			o.put("content", item.content);
			o.put("version", String.valueOf(item.version));
			if (item.catId != null) {
				o.put("cat_id", item.catId);
			}
			data.add(o);
		}
		return data;
	}

	private void push(Map<String, Item> items, JSONArray data, boolean projects) {
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.size(); i++) {
			JSONObject o = data.getJSONObject(i);
			Item item = new Item();
			item.content = o.getString("content");
			item.modified = parseLong(o.getString("version"));
			String key;
			if (projects) {
				item.catId = o.getString("cat_id");
				key = item.catId;
			} else {
				key = JSON.parseObject(item.content).getString("id");
			}
			Item old = items.get(key);
			if (key != null && (old == null || old.modified <= item.modified)) {
				lastVersion = Math.max(System.currentTimeMillis(), lastVersion + 1);
				item.version = lastVersion;
				items.put(key, item);
			}
		}
	}

	/* ---------------------------------------------------------------------------------------- */

	private Account newAccount() {
		Account a = new Account();
		a.id = String.valueOf(nextId++);
		a.token = newKey();
		accountsById.put(a.id, a);
		return a;
	}

	private Account signedIn(Map<String, String> p) {
		Account a = accountsById.get(p.get("id"));
		return a != null && a.token.equals(p.get("token")) ? a : null;
	}

	private JSONObject profile(Account a) {
		JSONObject o = new JSONObject();
		o.put("id", a.id);
		o.put("soltavia_id", a.soltaviaId);
		o.put("nickname", a.nickname);
		o.put("token", a.token);
		o.put("account", a.account);
		o.put("registered", 1);
		o.put("login_type", a.loginType);
		return o;
	}

	private static String prefix(String type) {
		return type.equals("sina_weibo") ? "sina" : type.equals("tencent_weibo") ? "tencent" : type;
	}

	private String newCode(String[] user) {
		String code = newKey();
		issuedCodes.put(code, user);
		return code;
	}

	private String newToken(String[] user) {
		String token = newKey();
		issuedTokens.put(token, user);
		return token;
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JSONObject ok() {
		JSONObject o = new JSONObject();
		o.put("result", "TRUE");
		return o;
	}

	private static JSONObject ok(Object data) {
		JSONObject o = ok();
		o.put("data", data);
		return o;
	}

	private static JSONObject fail(String errorcode) {
		JSONObject o = new JSONObject();
		o.put("result", "FALSE");
		o.put("errorcode", errorcode);
		return o;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().equals("");
	}

	private static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase();
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && !text.equals("")) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
