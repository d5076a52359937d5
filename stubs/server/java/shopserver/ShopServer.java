/*
 * Serves the app's API from in-memory JSON tables. handle gives every request a SHOPSESSID
 * session, which holds user id 0 until login_info stores one. Paths without api.php/Index/ go to
 * file; all others run call while holding the class lock, the same lock load takes. So db, nextId
 * and the shared msg are touched by one request at a time. call sets msg as the success text, and
 * handle copies it into retErr. call reads the body as JSON only when it starts with '{' and
 * answers by name through the table helpers and paged. It refuses by throwing No, which handle
 * turns into retInt 0.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the shop's server (the app's MyApplication.SERVER_IP), which cannot be had.
 * It answers the same interface: POST <base>api.php/Index/<name> with a JSON body, replying
 * {"retInt": 1|0, "retErr": message, "retRes": ...}, and GET <base><file_url> for pictures and the
 * update package. Its state lives in memory, loaded from stubs/server/seed.json (system property
 * "shopserver.seed"; pictures come from src/main/res/drawable*, under "shopserver.root", default
 * the working directory). The logged-in user belongs to the session cookie. The SMS gateway is a
 * stand-in too: it prints each message to stdout, and smsCode(phone) gives the last code sent.
 */
public class ShopServer {

	static final Map<String, List<JSONObject>> db = new HashMap<String, List<JSONObject>>();
	static final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	static final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	static JSONObject company, version;
	static Path root;
	static int nextId;
	static String msg;

	static class No extends Exception {
		private static final long serialVersionUID = 1L;

		No(String m) {
			super(m);
		}
	}

	interface Out {
		JSONObject map(JSONObject o) throws Exception;
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
	}

	/** Loads the seed afresh and serves on 127.0.0.1 (port 0: a free one); returns the base URL. */
	public static String start(int port) {
		try {
			load();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", ShopServer::handle);
			server.start();
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The last SMS text sent to this phone, or null. */
	public static String smsText(String phone) {
		return sms.get(phone);
	}

	/** The verification code in the last SMS sent to this phone, or null. */
	public static String smsCode(String phone) {
		String s = sms.get(phone);
		return s == null ? null : s.split("：")[1].substring(0, 4);
	}

	static synchronized void load() throws Exception {
		root = Paths.get(System.getProperty("shopserver.root", "."));
		String seed = System.getProperty("shopserver.seed", root.resolve("stubs/server/seed.json").toString());
		JSONObject s = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
		db.clear();
		sessions.clear();
		sms.clear();
		uploads.clear();
		JSONArray names = s.names();
		for (int i = 0; i < names.length(); i++) {
			JSONArray a = s.optJSONArray(names.getString(i));
			if (a == null) {
				continue;
			}
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int j = 0; j < a.length(); j++) {
				l.add(a.getJSONObject(j));
			}
			db.put(names.getString(i), l);
		}
		company = s.getJSONObject("company");
		version = s.getJSONObject("version");
		nextId = 1000;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String c = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("SHOPSESSID=(\\w+)").matcher(c == null ? "" : c);
			String sid = m.find() ? m.group(1) : null;
			if (sid == null || !sessions.containsKey(sid)) {
				sid = UUID.randomUUID().toString().replace("-", "");
				sessions.put(sid, 0);
				ex.getResponseHeaders().add("Set-Cookie", "SHOPSESSID=" + sid + "; Path=/");
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			int i = path.indexOf("api.php/Index/");
			if (i < 0) {
				file(ex, path.replaceFirst("^/+", ""));
				return;
			}
			JSONObject r = new JSONObject();
			synchronized (ShopServer.class) {
				msg = "";
				try {
					Object res = call(path.substring(i + 14), sid, body, ex.getRequestHeaders().getFirst("Content-Type"));
					r.put("retInt", 1).put("retErr", msg).put("retRes", res == null ? new JSONObject() : res);
				} catch (No e) {
					r.put("retInt", 0).put("retErr", e.getMessage()).put("retRes", new JSONObject());
				}
			}
			send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	static Object call(String name, String sid, byte[] body, String ctype) throws Exception {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		JSONObject q = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
		long now = System.currentTimeMillis() / 1000;
		switch (name) {
		case "login_info": {
			String acc = need(q, "account", "账号和密码不能为空"), pw = need(q, "password", "账号和密码不能为空");
			JSONObject u = find("users", "account", acc);
			if (u == null || !u.optString("password").equals(pw)) {
				throw new No("账号或密码错误");
			}
			sessions.put(sid, u.getInt("id"));
			msg = "登录成功";
			return userOut(u);
		}
		case "userContents":
			return userOut(user(sid));
		case "setUserInfo":
			user(sid).put("title", need(q, "title", "昵称不能为空"));
			msg = "修改成功";
			return null;
		case "setPassword": {
			JSONObject u = user(sid);
			String pw = need(q, "password", "新密码不能为空");
			if (!u.optString("password").equals(q.optString("oldpassword"))) {
				throw new No("原密码错误");
			}
			u.put("password", pw);
			msg = "密码修改成功";
			return null;
		}
		case "setUserHeader": {
			JSONObject u = user(sid);
			String[] f = filePart(body, ctype);
			if (f == null) {
				throw new No("请选择要上传的图片");
			}
			String ext = f[0].contains(".") ? f[0].substring(f[0].lastIndexOf('.')) : ".jpg";
			String url = "upload/user" + u.getInt("id") + "_" + System.currentTimeMillis() + ext;
			uploads.put(url, f[1].getBytes(StandardCharsets.ISO_8859_1));
			u.put("file_url", url);
			msg = "头像上传成功";
			return new JSONObject().put("file_url", url);
		}
		case "verf": {
			String ph = need(q, "phone", "手机号码不能为空");
			if (!ph.matches("1\\d{10}")) {
				throw new No("手机号码格式不正确");
			}
			String message = "【快快找工作】您的验证码：" + String.format("%04d", new Random().nextInt(10000)) + "，请勿泄露给他人。";
			sms.put(ph, message);
			System.out.println("SMS to " + ph + ": " + message);
			msg = "验证码已发送";
			return null;
		}
		case "register":
		case "forgetpassword": {
			String acc = need(q, "account", "请完整填写信息"), pw = need(q, "password", "请完整填写信息");
			if (!q.optString("verf").equals(smsCode(acc))) {
				throw new No("验证码错误");
			}
			JSONObject u = find("users", "account", acc);
			if (name.equals("register")) {
				if (u != null) {
					throw new No("该手机号已注册");
				}
				t("users").add(new JSONObject().put("id", ++nextId).put("account", acc).put("password", pw).put("title", acc)
						.put("file_url", "").put("dengji", "1").put("jifen", 0).put("zhekou", 1.0).put("info", "普通会员"));
				msg = "注册成功";
			} else {
				if (u == null) {
					throw new No("该手机号未注册");
				}
				u.put("password", pw);
				msg = "密码重置成功";
			}
			sms.remove(acc);
			return null;
		}
		case "companyInfo":
			return company;
		case "vers":
			return version;
		case "fujindpList": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject s : t("stores")) {
				l.add(pick(s, "id", "title", "account").put("length",
						dist(q.optDouble("latt", 0), q.optDouble("longt", 0), s.getDouble("latt"), s.getDouble("longt"))));
			}
			l.sort(Comparator.comparingLong(s -> s.optLong("length")));
			return paged(l, q, s -> s);
		}
		case "checkDp":
		case "dianpuInfo": {
			JSONObject s = find("stores", "account", need(q, "numbers", "请输入店铺编号"));
			if (s == null) {
				throw new No("店铺编号不存在");
			}
			JSONObject r = pick(s, "id", "title", "account", "phone", "address");
			if (name.equals("checkDp")) {
				return r;
			}
			JSONArray hot = new JSONArray();
			for (JSONObject c : t("categories")) {
				List<JSONObject> g = new ArrayList<JSONObject>();
				for (JSONObject o : t("goods")) {
					if (o.optInt("fl_id") == c.getInt("id")) {
						g.add(o);
					}
				}
				g.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("sales")).reversed());
				JSONArray lists = new JSONArray();
				for (int i = 0; i < g.size() && i < 3; i++) {
					lists.put(new JSONObject().put("shangpin_id", g.get(i).getInt("id")).put("file_url", g.get(i).getString("file_url")));
				}
				hot.put(pick(c, "id", "title", "file_url").put("lists", lists));
			}
			return r.put("banner_list", new JSONArray(t("banners"))).put("dpspfenlei_list", hot)
					.put("navs_lists", new JSONArray(t("navs"))).put("gonggao_list", new JSONArray(t("notices")));
		}
		case "spflList": {
			JSONArray a = new JSONArray();
			for (JSONObject c : t("categories")) {
				a.put(pick(c, "id", "title", "file_url").put("lists", subs(c.getInt("id"))));
			}
			return a;
		}
		case "cflList":
			return subs(q.optInt("pid"));
		case "search":
		case "shoucangList": {
			final int u = name.equals("search") ? sessions.get(sid) : uid(sid);
			String kw = q.optString("keyword").trim();
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject g : t("goods")) {
				if (g.optString("title").contains(kw) && match(g, q, "fl_id") && match(g, q, "cfl_id") && match(g, q, "naid")
						&& (name.equals("search") || fav(u, g.getInt("id")))) {
					l.add(g);
				}
			}
			String o = q.optString("o");
			Comparator<JSONObject> c = o.equals("h") ? Comparator.comparingInt(g -> g.optInt("sales"))
					: o.equals("p") ? Comparator.comparingDouble(g -> g.optDouble("xianjia"))
					: o.equals("t") ? Comparator.comparingInt(g -> evaluations(g.optInt("id")).size())
					: Comparator.comparingInt(g -> g.optInt("id"));
			l.sort(q.optString("d").equals("d") ? c.reversed() : c);
			return paged(l, q, g -> goodsOut(g, u));
		}
		case "spInfo": {
			JSONObject g = goods(q.optInt("id"));
			return goodsOut(g, sessions.get(sid)).put("contents", g.optString("contents"));
		}
		case "addShoucang": {
			int u = uid(sid), id = goods(q.optInt("id")).getInt("id");
			if (!fav(u, id)) {
				t("favourites").add(new JSONObject().put("user_id", u).put("shangpin_id", id));
			}
			msg = "收藏成功";
			return null;
		}
		case "delShoucang": {
			int u = uid(sid), id = q.optInt("id");
			t("favourites").removeIf(f -> f.optInt("user_id") == u && f.optInt("shangpin_id") == id);
			msg = "已取消收藏";
			return null;
		}
		case "addGwc": {
			int u = uid(sid), id = goods(q.optInt("id")).getInt("id"), n = Math.max(1, q.optInt("num", 1));
			List<JSONObject> rows = mine(u, "cart", id);
			if (rows.isEmpty()) {
				t("cart").add(new JSONObject().put("user_id", u).put("shangpin_id", id).put("num", n));
			} else {
				rows.get(0).put("num", rows.get(0).optInt("num") + n);
			}
			msg = "已加入购物车";
			return null;
		}
		case "gwcList": {
			int u = uid(sid);
			return paged(mine(u, "cart", 0), q, r -> goodsOut(goods(r.optInt("shangpin_id")), u).put("num", r.optInt("num")));
		}
		case "delGwc":
			t("cart").removeAll(mine(uid(sid), "cart", q.optInt("id")));
			msg = "删除成功";
			return null;
		case "addressMorenInfo":
			for (JSONObject a : mine(uid(sid), "addresses", 0)) {
				if (a.optInt("moren") == 1) {
					return addressOut(a);
				}
			}
			throw new No("没有默认地址，请添加收货地址");
		case "addressList": {
			JSONArray a = new JSONArray();
			for (JSONObject o : mine(uid(sid), "addresses", 0)) {
				a.put(addressOut(o));
			}
			return a;
		}
		case "addAddress":
		case "setAddress": {
			int u = uid(sid);
			String nm = need(q, "name", "请完整填写地址信息"), ph = need(q, "phone", "请完整填写地址信息"),
					ad = need(q, "address", "请完整填写地址信息");
			if (q.optInt("province") == 0 || q.optInt("city") == 0 || q.optInt("area") == 0) {
				throw new No("请选择所在区域");
			}
			JSONObject a;
			if (name.equals("addAddress")) {
				a = new JSONObject().put("id", ++nextId).put("user_id", u).put("moren", mine(u, "addresses", 0).isEmpty() ? 1 : 0);
				t("addresses").add(a);
				msg = "地址添加成功";
			} else {
				a = address(u, q.optInt("id"));
				msg = "地址修改成功";
			}
			a.put("name", nm).put("phone", ph).put("address", ad).put("province", q.optInt("province"))
					.put("city", q.optInt("city")).put("area", q.optInt("area"));
			return addressOut(a);
		}
		case "deleteAddress": {
			int u = uid(sid);
			JSONObject a = address(u, q.optInt("id"));
			t("addresses").remove(a);
			List<JSONObject> rest = mine(u, "addresses", 0);
			if (a.optInt("moren") == 1 && !rest.isEmpty()) {
				rest.get(0).put("moren", 1);
			}
			msg = "删除成功";
			return null;
		}
		case "provinceList":
		case "cityList":
		case "areaList": {
			JSONArray a = new JSONArray();
			for (JSONObject r : t("regions")) {
				if (r.optInt("pid") == q.optInt("pid")) {
					a.put(pick(r, "id", "title"));
				}
			}
			return a;
		}
		case "createOrders": {
			JSONObject u = user(sid);
			int uid = u.getInt("id");
			JSONArray ids = q.optJSONArray("ids");
			if (ids == null || ids.length() == 0) {
				throw new No("请选择要购买的商品");
			}
			String nm = need(q, "name", "请选择收货地址"), ph = need(q, "phone", "请选择收货地址"), ad = need(q, "address", "请选择收货地址");
			JSONArray items = new JSONArray();
			double sum = 0, zk = (float) u.optDouble("zhekou", 1);
			for (int i = 0; i < ids.length(); i++) {
				JSONObject g = goods(ids.getJSONObject(i).optInt("id"));
				int n = Math.max(1, ids.getJSONObject(i).optInt("num", 1));
				items.put(pick(g, "id", "xianjia", "title", "file_url", "guige").put("num", n).put("is_ev", 0));
				// what the app shows: each unit's member price (its discount is a float) rounded as its DecimalFormat("#.00"), times the count
				sum += Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US))
						.format(zk * g.getDouble("xianjia"))) * n;
				g.put("sales", g.optInt("sales") + n);
				t("cart").removeAll(mine(uid, "cart", g.getInt("id")));
			}
			int id = ++nextId;
			JSONObject o = new JSONObject().put("id", id).put("user_id", uid).put("dianpu_id", q.optInt("dianpu_id"))
					.put("order_numbers", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id)
					.put("sum_num", String.format(Locale.US, "%.2f", sum))
					.put("name", nm).put("phone", ph).put("province", q.optInt("province")).put("city", q.optInt("city"))
					.put("area", q.optInt("area")).put("address", ad).put("contents", q.optString("contents"))
					.put("status", 1).put("create_time", now).put("shangpin", items);
			t("orders").add(o);
			msg = "下单成功";
			return o;
		}
		case "ordersList": {
			// The app asks for status 1 (its first tab: every order not yet done) or 2 (done: status 4).
			int u = uid(sid), st = q.optInt("status"), dp = q.optInt("dianpu_id");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : mine(u, "orders", 0)) {
				int s = o.optInt("status");
				if ((dp == 0 || o.optInt("dianpu_id") == dp) && !(st == 1 && s == 4) && !(st == 2 && s != 4)) {
					l.add(o);
				}
			}
			l.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("create_time")).thenComparingInt(o -> o.optInt("id")).reversed());
			return paged(l, q, o -> o);
		}
		case "unsetOrders": {
			JSONObject o = order(uid(sid), q.optInt("id"));
			if (o.optInt("status") > 1) {
				throw new No("该订单不能取消");
			}
			o.put("status", 2);
			msg = "订单已取消";
			return null;
		}
		case "delOrders": {
			JSONObject o = order(uid(sid), q.optInt("id"));
			if (o.optInt("status") != 2 && o.optInt("status") != 4) {
				throw new No("该订单不能删除");
			}
			t("orders").remove(o);
			msg = "订单已删除";
			return null;
		}
		case "pjsp": {
			JSONObject u = user(sid);
			String c = need(q, "contents", "评价内容不能为空");
			JSONObject o = order(u.getInt("id"), q.optInt("orders_id"));
			if (o.optInt("status") != 4) {
				throw new No("订单未成交，不能评价");
			}
			JSONArray a = o.getJSONArray("shangpin");
			for (int i = 0; i < a.length(); i++) {
				JSONObject item = a.getJSONObject(i);
				if (item.optInt("id") == q.optInt("id")) {
					if (item.optInt("is_ev") == 1) {
						throw new No("该商品已评价");
					}
					item.put("is_ev", 1);
					t("evaluations").add(new JSONObject().put("shangpin_id", item.optInt("id")).put("title", u.optString("title"))
							.put("contents", c).put("create_time", now));
					msg = "评价成功";
					return null;
				}
			}
			throw new No("订单中没有该商品");
		}
		case "spPjlist": {
			List<JSONObject> l = evaluations(q.optInt("id"));
			l.sort(Comparator.comparingLong((JSONObject e) -> e.optLong("create_time")).reversed());
			return paged(l, q, e -> pick(e, "title", "contents", "create_time"));
		}
		case "ly":
			t("requests").add(new JSONObject().put("phone", need(q, "phone", "请完整填写信息")).put("name", need(q, "name", "请完整填写信息"))
					.put("contents", need(q, "contents", "请完整填写信息")).put("create_time", now));
			msg = "提交成功，我们会尽快与您联系";
			return null;
		default:
			throw new No("接口不存在：" + name);
		}
	}

	static List<JSONObject> t(String table) {
		List<JSONObject> l = db.get(table);
		if (l == null) {
			db.put(table, l = new ArrayList<JSONObject>());
		}
		return l;
	}

	static JSONObject find(String table, String key, String value) {
		for (JSONObject o : t(table)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** The rows of a table that belong to user u (and, for id > 0, name that goods item). */
	static List<JSONObject> mine(int u, String table, int id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : t(table)) {
			if (o.optInt("user_id") == u && (id == 0 || o.optInt("shangpin_id") == id)) {
				l.add(o);
			}
		}
		return l;
	}

	static String need(JSONObject q, String key, String refusal) throws No {
		String s = q.optString(key).trim();
		if (s.isEmpty()) {
			throw new No(refusal);
		}
		return s;
	}

	static int uid(String sid) throws No {
		Integer u = sessions.get(sid);
		if (u == null || u == 0) {
			throw new No("请先登录");
		}
		return u;
	}

	static JSONObject user(String sid) throws No {
		JSONObject u = find("users", "id", String.valueOf(uid(sid)));
		if (u == null) {
			throw new No("请先登录");
		}
		return u;
	}

	static JSONObject goods(int id) throws No {
		JSONObject g = find("goods", "id", String.valueOf(id));
		if (g == null) {
			throw new No("商品不存在");
		}
		return g;
	}

	static JSONObject address(int u, int id) throws No {
		for (JSONObject a : mine(u, "addresses", 0)) {
			if (a.optInt("id") == id) {
				return a;
			}
		}
		throw new No("地址不存在");
	}

	static JSONObject order(int u, int id) throws No {
		for (JSONObject o : mine(u, "orders", 0)) {
			if (o.optInt("id") == id) {
				return o;
			}
		}
		throw new No("订单不存在");
	}

	static boolean fav(int u, int id) {
		return !mine(u, "favourites", id).isEmpty();
	}

	static boolean match(JSONObject g, JSONObject q, String key) {
		return q.optInt(key) == 0 || g.optInt(key) == q.optInt(key);
	}

	static List<JSONObject> evaluations(int id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : t("evaluations")) {
			if (e.optInt("shangpin_id") == id) {
				l.add(e);
			}
		}
		return l;
	}

	static JSONObject pick(JSONObject o, String... keys) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			r.put(k, o.opt(k));
		}
		return r;
	}

	static JSONArray subs(int pid) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject s : t("subcategories")) {
			if (s.optInt("pid") == pid) {
				a.put(pick(s, "id", "title", "file_url"));
			}
		}
		return a;
	}

	static JSONObject userOut(JSONObject u) throws Exception {
		return pick(u, "id", "title", "file_url", "dengji", "jifen", "zhekou", "info");
	}

	static JSONObject goodsOut(JSONObject g, int u) throws Exception {
		return pick(g, "id", "yuanjia", "xianjia", "guige", "title", "file_url").put("is_sc", fav(u, g.getInt("id")) ? 1 : 0);
	}

	static JSONObject addressOut(JSONObject a) throws Exception {
		JSONObject r = pick(a, "id", "name", "phone", "address", "province", "city", "area", "moren");
		for (String k : new String[] {"province", "city", "area"}) {
			JSONObject region = find("regions", "id", a.optString(k));
			r.put(k + "_title", region == null ? "" : region.optString("title"));
		}
		return r;
	}

	/** Page p (from 1) of pagesize rows: {counts, data}. */
	static JSONObject paged(List<JSONObject> l, JSONObject q, Out out) throws Exception {
		int size = q.optInt("pagesize") > 0 ? q.optInt("pagesize") : 10, from = (Math.max(1, q.optInt("p", 1)) - 1) * size;
		JSONArray data = new JSONArray();
		for (int i = from; i < l.size() && i < from + size; i++) {
			data.put(out.map(l.get(i)));
		}
		return new JSONObject().put("counts", l.size()).put("data", data);
	}

	/** Distance in metres between two points given in degrees. */
	static long dist(double la1, double lo1, double la2, double lo2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((la2 - la1) * r / 2), 2)
				+ Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	/** The part of a multipart/form-data body that carries a file: {file name, bytes as ISO-8859-1}. */
	static String[] filePart(byte[] body, String ctype) {
		if (ctype == null || !ctype.contains("boundary=")) {
			return null;
		}
		String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("filename=\"?([^\";\r\n]*)").matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find()) {
				return new String[] {m.group(1), part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())};
			}
		}
		return null;
	}

	/** GET of a file_url: an uploaded picture, the update package, or a picture from the app's drawables. */
	static void file(HttpExchange ex, String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] b = uploads.get(path);
		if (b == null && path.equals(version.optString("file_url"))) {
			// An empty zip archive stands in for the package.
			b = new byte[22];
			b[0] = 'P';
			b[1] = 'K';
			b[2] = 5;
			b[3] = 6;
			send(ex, 200, "application/vnd.android.package-archive", b);
			return;
		}
		File[] dirs = root.resolve("src/main/res").toFile().listFiles((d, n) -> n.startsWith("drawable"));
		for (int i = 0; b == null && dirs != null && i < dirs.length; i++) {
			for (String n : new String[] {"_" + name, name}) {
				File f = new File(dirs[i], n);
				if (b == null && !name.isEmpty() && f.isFile()) {
					b = Files.readAllBytes(f.toPath());
				}
			}
		}
		if (b == null && name.matches(".+\\.(png|jpg|jpeg)")) {
			// No such picture: a plain grey square.
			BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 64; i++) {
				im.setRGB(i % 64, i / 64, 0xcccccc);
			}
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(im, "png", o);
			b = o.toByteArray();
		}
		if (b == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
	}
}
