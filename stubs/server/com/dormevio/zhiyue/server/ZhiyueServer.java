// Stands in for the zhiyue server (the app's backend, which cannot be had): a small in-memory HTTP server
// (JDK com.sun.net.httpserver) doing the real work of every call of api.ZhiyueApi.
// Protocol: POST /api/<method> with a form body keyed by the client method's parameter names; headers
// X-Zhiyue-Device (anonymous user = device) and X-Zhiyue-Token (logged-in user); JSON answers shaped like the
// app's meta classes; errors are non-2xx {"code":n,"message":"..."}. Images: POST /api/uploadImage, GET /img/<id>.
// Vendor login page: GET /sns/login (the signed-in user from the X-Zhiyue-Token cookie).
// Seed data: stubs/server/seed.json.
package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

public class ZhiyueServer {
	static final ObjectMapper JSON = new ObjectMapper();

	interface Call {
		Object run(Request q) throws Exception;
	}

	/** An error answer: HTTP status and {"code","message"}. */
	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static Fail bad(String msg) {
		return new Fail(400, msg);
	}

	static Fail notFound(String msg) {
		return new Fail(404, msg);
	}

	static final class User {
		String id, name, username, password, token, regionId, resetCode;
		boolean anonymous;
		int shop;
	}

	static final class Shop {
		String id, type, ownerId, rev, title, memo, imageId = "", clipId = "", tagId = "", openTime, closeTime, lat, lng,
				name, tel, qq, email, address, ownerMemo;
		List<String> fields = new ArrayList<>(), products = new ArrayList<>(), pics = new ArrayList<>();
		final Map<String, String> params = new LinkedHashMap<>();
		long createTime, updateTime;
		int times;
		final Map<String, Long> likes = new LinkedHashMap<>(); // user id -> like time
		final Map<String, Long> members = new LinkedHashMap<>(); // user id -> join time
	}

	static final class Product {
		String id, name, desc, price, itemId = "", ownerId;
		List<String> images;
	}

	static final class Order {
		String id, itemId, buyerId, ownerId, title;
		Map<String, Object> item;
		final List<Map<String, Object>> products = new ArrayList<>();
		final Map<String, String> data = new LinkedHashMap<>();
		int status;
		long createTime, confirmTime;
	}

	static final class Coupon {
		String id, itemId, title, desc;
		long createTime, endTime;
	}

	static final class Comment {
		String id, itemId, userId, text, replyName = "";
		List<String> images;
		long createTime;
	}

	static final class Chat {
		String fromId, toId, text;
		long createTime;
	}

	/** One request: its form parameters, headers and caller. */
	final class Request {
		final Map<String, String> params;
		final String device, token;
		final byte[] body;
		User me;

		Request(Map<String, String> params, String device, String token, byte[] body) {
			this.params = params;
			this.device = device;
			this.token = token;
			this.body = body;
		}

		String param(String k) {
			String v = params.get(k);
			return v == null ? "" : v.trim();
		}

		String need(String k, String msg) {
			String v = param(k);
			if (v.isEmpty())
				throw bad(msg);
			return v;
		}

		User me() {
			if (me == null)
				me = caller(this);
			return me;
		}

		User login() {
			if (me().anonymous)
				throw new Fail(403, "请先登录");
			return me;
		}

		/** A page of the list, from the offset in "next", "size" long. */
		Map<String, Object> page(List<?> all) {
			long off;
			int size;
			try {
				off = Long.parseLong(param("next").isEmpty() ? "0" : param("next"));
			} catch (NumberFormatException e) {
				off = 0;
			}
			try {
				size = Integer.parseInt(param("size"));
			} catch (NumberFormatException e) {
				size = 20;
			}
			if (size <= 0)
				size = 20;
			int n = all.size(), from = off < 0 ? n : (int) Math.min(off, n), to = Math.min(from + size, n);
			return map("items", new ArrayList<>(all.subList(from, to)), "next", to < n ? String.valueOf(to) : "-1",
					"total", String.valueOf(n));
		}
	}

	final HttpServer http;
	final ExecutorService pool;
	final Map<String, Call> calls = new TreeMap<>();
	final JsonNode seed;
	long seq = 1000;

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>(); // token -> user id
	final Map<String, String> usernames = new HashMap<>(); // username -> user id
	final Map<String, String> bindings = new HashMap<>(); // vendor + ":" + account -> user id
	final Map<String, String> snsDevices = new HashMap<>(); // device -> user id bound on the vendor login page
	final Map<String, Shop> shops = new LinkedHashMap<>();
	final Map<String, Product> products = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Coupon> coupons = new LinkedHashMap<>();
	final Map<String, Comment> comments = new LinkedHashMap<>();
	final List<Chat> chats = new ArrayList<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, String> imageTypes = new HashMap<>();

	ZhiyueServer(int port) throws IOException {
		seed = JSON.readTree(new File("stubs/server/seed.json"));
		routes();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4);
		http.setExecutor(pool);
	}

	/** Starts the stand-in on 127.0.0.1:port; the seed is read from stubs/server/seed.json (working directory). */
	public static ZhiyueServer start(int port) {
		try {
			ZhiyueServer s = new ZhiyueServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the zhiyue server stand-in on port " + port + ": " + e, e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last password reset code made for the user (the stand-in sends no SMS). */
	public synchronized String resetCode(String username) {
		String id = usernames.get(username);
		return id == null ? null : users.get(id).resetCode;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("zhiyue server stand-in: http://localhost:" + port);
	}

	// ---------------------------------------------------------------- transport

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype == null || ctype.startsWith("application/x-www-form-urlencoded"))
				p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			Request q = new Request(p, ex.getRequestHeaders().getFirst("X-Zhiyue-Device"), path.startsWith("/sns/")
					? cookie(ex, "X-Zhiyue-Token") : ex.getRequestHeaders().getFirst("X-Zhiyue-Token"), body);
			if (path.startsWith("/api/")) {
				Call c = calls.get(path.substring(5));
				if (c == null)
					throw notFound("没有这个接口: " + path.substring(5));
				Object r;
				synchronized (this) {
					r = c.run(q);
				}
				send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(r));
			} else if (path.startsWith("/img/")) {
				byte[] img;
				String type;
				synchronized (this) {
					img = images.get(path.substring(5));
					type = imageTypes.get(path.substring(5));
				}
				if (img == null)
					throw notFound("图片不存在");
				send(ex, 200, type, img);
			} else if (path.equals("/sns/login")) {
				html(ex, snsLoginPage(q));
			} else if (path.equals("/sns/finish") && "POST".equals(ex.getRequestMethod())) {
				String result;
				synchronized (this) {
					result = snsFinish(q);
				}
				String host = ex.getRequestHeaders().getFirst("Host");
				ex.getResponseHeaders().set("Location", (host == null ? "" : "http://" + host) + "/sns/done?result=" + result);
				send(ex, 302, "text/plain", new byte[0]);
			} else if (path.equals("/sns/done")) {
				String r = q.param("result");
				html(ex, page("ok".equals(r) ? "登录成功" : "dup".equals(r) ? "该账号已绑定其他用户" : "登录未完成", ""));
			} else {
				throw notFound("找不到: " + path);
			}
		} catch (com.fasterxml.jackson.core.JsonProcessingException e) {
			send(ex, 400, "application/json; charset=UTF-8", JSON.writeValueAsBytes(map("code", 400, "message",
					"数据格式有误")));
		} catch (Fail f) {
			send(ex, f.status, "application/json; charset=UTF-8",
					JSON.writeValueAsBytes(map("code", f.status, "message", f.getMessage())));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=UTF-8",
					JSON.writeValueAsBytes(map("code", 500, "message", "服务器错误: " + e)));
		} finally {
			ex.close();
		}
	}

	/** A cookie the browser sent (the app's session on the vendor login pages). */
	static String cookie(HttpExchange ex, String name) {
		for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";"))
			if (c.trim().startsWith(name + "="))
				return c.trim().substring(name.length() + 1);
		return null;
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
	}

	static void html(HttpExchange ex, String page) throws IOException {
		send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty()) {
					int i = kv.indexOf('=');
					m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
							i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String message) {
		return map("code", 0, "message", message);
	}

	static List<String> split(String s) {
		List<String> l = new ArrayList<>();
		for (String x : s.split(";"))
			if (!x.trim().isEmpty())
				l.add(x.trim());
		return l;
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	long lastTime;

	/** The time in ms, strictly increasing so that "newest first" has no ties. */
	long now() {
		return lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
	}

	String newId(String prefix) {
		return prefix + (++seq);
	}

	static <T> List<Object> render(Collection<T> all, Predicate<T> keep, Comparator<T> order, Function<T, ?> how) {
		List<T> l = new ArrayList<>();
		for (T t : all)
			if (keep.test(t))
				l.add(t);
		if (order != null)
			l.sort(order);
		List<Object> r = new ArrayList<>();
		for (T t : l)
			r.add(how.apply(t));
		return r;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- users

	User caller(Request q) {
		if (!blank(q.token)) {
			String id = tokens.get(q.token);
			if (id == null)
				throw new Fail(401, "登录已失效，请重新登录");
			return users.get(id);
		}
		if (blank(q.device))
			throw bad("缺少设备号");
		String bound = snsDevices.get(q.device);
		if (bound != null)
			return users.get(bound);
		return users.computeIfAbsent(q.device, d -> {
			User u = new User();
			u.id = d;
			u.name = "游客";
			u.anonymous = true;
			return u;
		});
	}

	User user(String id) {
		User u = users.get(id);
		if (u == null)
			throw notFound("用户不存在");
		return u;
	}

	User newUser(String name) {
		User u = new User();
		u.id = newId("u");
		u.name = name;
		users.put(u.id, u);
		return u;
	}

	/** The user bound to the vendor account; created (named name) when there is none. */
	User bound(String vendor, String account, String name) {
		if (vendor(vendor) == null)
			throw bad("不支持的第三方账号: " + vendor);
		String id = bindings.get(vendor + ":" + account);
		if (id != null)
			return users.get(id);
		User u = newUser(blank(name) ? vendor(vendor).path("name").asText() + "用户" : name);
		bindings.put(vendor + ":" + account, u.id);
		return u;
	}

	/** userBind: a logged-in caller gets an unbound account added; else the account's user (found or created). */
	User bind(Request q, String vendor, String account, String name) {
		if (!q.me().anonymous && vendor(vendor) != null && !bindings.containsKey(vendor + ":" + account))
			bindings.put(vendor + ":" + account, q.me().id);
		return bound(vendor, account, name);
	}

	JsonNode vendor(String id) {
		for (JsonNode v : seed.path("vendors"))
			if (v.path("id").asText().equals(id))
				return v;
		return null;
	}

	Map<String, Object> withToken(User u) {
		if (u.token == null) {
			u.token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(u.token, u.id);
		}
		return userJson(u);
	}

	static void checkPassword(String password) {
		if (password.length() < 6)
			throw bad("密码至少6位");
	}

	// ---------------------------------------------------------------- answers shaped like the metas

	Map<String, Object> vo(User u) {
		return map("userId", u.id, "name", u.name);
	}

	Map<String, Object> userJson(User u) {
		return map("id", u.id, "name", u.name, "anonymous", u.anonymous, "shop", u.shop, "token",
				u.anonymous ? null : u.token, "region", u.regionId == null ? null : region(u.regionId));
	}

	JsonNode region(String id) {
		for (JsonNode r : seed.path("regions"))
			if (r.path("id").asText().equals(id))
				return r;
		throw notFound("生活圈不存在");
	}

	List<Object> images(List<String> ids) {
		List<Object> l = new ArrayList<>();
		for (String id : ids)
			l.add(map("imageId", id));
		return l;
	}

	List<Object> fieldsOf(String type, List<String> names) {
		List<Object> l = new ArrayList<>();
		for (JsonNode f : seed.path("orderDefaults").path(type))
			if (names.contains(f.path("name").asText()) || f.path("fix").asInt() != 0)
				l.add(f);
		return l;
	}

	JsonNode clip(String clipId) {
		for (JsonNode c : seed.path("clips"))
			if (c.path("id").asText().equals(clipId))
				return c;
		return null;
	}

	JsonNode tag(JsonNode clip, String tagId) {
		if (clip != null)
			for (JsonNode t : clip.path("tags"))
				if (t.path("id").asText().equals(tagId))
					return t;
		return null;
	}

	Map<String, Object> product(Product p) {
		return map("id", p.id, "imageId", p.images.isEmpty() ? "" : p.images.get(0), "name", p.name, "desc", p.desc,
				"price", p.price, "itemId", p.itemId, "images", images(p.images));
	}

	Map<String, Object> item(Shop s) {
		JsonNode c = clip(s.clipId), t = tag(c, s.tagId);
		List<Object> ps = new ArrayList<>();
		for (String pid : s.products)
			ps.add(product(products.get(pid)));
		Map<String, String> params = new LinkedHashMap<>(s.params);
		params.put("coupon", String.valueOf(couponsOf(s.id).size()));
		Map<String, Object> m = map("itemId", s.id, "status", 0, "type", s.type, "createTime", s.createTime,
				"updateTime", s.updateTime, "rev", s.rev, "title", s.title, "memo", s.memo, "data", "", "times",
				s.times, "imageId", s.imageId);
		m.put("owner", map("name", s.name, "memo", s.ownerMemo, "tel", s.tel, "qq", s.qq, "email", s.email, "address",
				s.address, "user", vo(user(s.ownerId))));
		m.put("fields", fieldsOf(s.type, s.fields));
		m.put("products", ps);
		m.put("clip", map("id", s.clipId, "name", c == null ? "" : c.path("name").asText()));
		m.put("tags", t == null ? List.of() : List.of(t));
		m.put("lng", s.lng);
		m.put("lat", s.lat);
		m.put("openTime", s.openTime);
		m.put("closeTime", s.closeTime);
		m.put("params", params);
		m.put("pics", images(s.pics));
		m.put("cuttURL", "");
		m.put("stat", map("commentNum", commentsOf(s.id).size()));
		return m;
	}

	Map<String, Object> order(Order o) {
		return map("orderId", o.id, "item", o.item, "buyer", vo(user(o.buyerId)), "title", o.title, "itemId", o.itemId,
				"partnerId", o.ownerId, "products", o.products, "status", o.status, "createTime", o.createTime,
				"confirmTime", o.confirmTime, "data", o.data);
	}

	Map<String, Object> coupon(Coupon c) {
		return map("shopName", shops.get(c.itemId).title, "title", c.title, "desc", c.desc, "endTime", c.endTime);
	}

	Map<String, Object> comment(Comment c) {
		return map("id", c.id, "user", vo(user(c.userId)), "text", c.text, "replyName", c.replyName, "images",
				images(c.images), "createTime", c.createTime);
	}

	Map<String, Object> chat(Chat c) {
		return map("from", vo(user(c.fromId)), "text", c.text, "createTime", c.createTime);
	}

	// ---------------------------------------------------------------- shops and what hangs on them

	Shop shop(String id) {
		Shop s = shops.get(id);
		if (s == null)
			throw notFound("商铺不存在");
		return s;
	}

	/** The shop named by the "itemId" parameter. */
	Shop shop(Request q) {
		return shop(q.need("itemId", "缺少商铺号"));
	}

	Shop myShop(Request q) {
		Shop s = shop(q);
		if (!s.ownerId.equals(q.me().id))
			throw new Fail(403, "无权操作");
		return s;
	}

	List<Object> shopList(Predicate<Shop> keep, Comparator<Shop> order) {
		return render(shops.values(), keep, order == null ? (a, b) -> Long.compare(b.createTime, a.createTime) : order,
				this::item);
	}

	List<Coupon> couponsOf(String itemId) {
		List<Coupon> l = new ArrayList<>();
		for (Coupon c : coupons.values())
			if (c.itemId.equals(itemId))
				l.add(c);
		return l;
	}

	List<Comment> commentsOf(String itemId) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments.values())
			if (c.itemId.equals(itemId))
				l.add(c);
		return l;
	}

	static void checkProduct(String name, String price) {
		if (blank(name))
			throw bad("请填写商品名称");
		try {
			if (Double.parseDouble(price) < 0)
				throw bad("商品价格有误");
		} catch (NumberFormatException e) {
			throw bad("商品价格有误");
		}
	}

	Product newProduct(User owner, String imageIds, String name, String desc, String price) {
		checkProduct(name, price);
		Product p = new Product();
		p.id = newId("p");
		p.ownerId = owner.id;
		p.name = name.trim();
		p.desc = desc == null ? "" : desc.trim();
		p.price = price.trim();
		p.images = split(imageIds == null ? "" : imageIds);
		products.put(p.id, p);
		return p;
	}

	/** Sets the shop from the create/update form; on update blank cover, clip, tag and products are kept. */
	void fillShop(Request q, Shop s, boolean create) {
		s.title = q.need("title", "请填写商铺名称");
		s.memo = q.param("desc");
		s.name = q.param("name");
		s.tel = q.param("tel");
		s.qq = q.param("qq");
		s.email = q.param("email");
		s.address = q.param("address");
		s.ownerMemo = q.param("memo");
		s.fields = split(q.param("fields"));
		if (create || !q.param("imageId").isEmpty())
			s.imageId = q.param("imageId");
		if (create || !q.param("products").isEmpty()) {
			List<String> ps = split(q.param("products"));
			for (String pid : ps) {
				Product p = products.get(pid);
				if (p == null)
					throw bad("商品不存在: " + pid);
				if (!p.ownerId.equals(s.ownerId) || !(p.itemId.isEmpty() || p.itemId.equals(s.id)))
					throw new Fail(403, "不能使用别人的商品");
			}
			for (String old : s.products)
				products.get(old).itemId = "";
			for (String pid : ps)
				products.get(pid).itemId = s.id;
			s.products = ps;
		}
		if ("2".equals(s.type) && s.products.isEmpty())
			throw bad("请至少添加一个商品");
		if (create || !q.param("clipId").isEmpty())
			s.clipId = q.param("clipId");
		if (create || !q.param("tagId").isEmpty())
			s.tagId = q.param("tagId");
		if (tag(clip(s.clipId), s.tagId) == null)
			s.tagId = "";
		s.openTime = q.param("openTime");
		s.closeTime = q.param("closeTime");
		s.params.put("msg", "0".equals(q.param("msg")) ? "0" : "1");
		s.pics = split(q.param("pics"));
		s.lat = q.param("lat");
		s.lng = q.param("lng");
		s.rev = newId("r");
		s.updateTime = now();
	}

	Map<String, Object> orderStatus(Shop s, User me) {
		return map("itemId", s.id, "like", s.likes.containsKey(me.id) ? 1 : 0, "likes", s.likes.size(), "comments",
				commentsOf(s.id).size(), "times", s.times);
	}

	Map<String, Object> memberStatus(Shop s, User me) {
		return map("itemId", s.id, "member", s.members.containsKey(me.id) ? 1 : 0, "enabled",
				"1".equals(s.params.get("member")) ? 1 : 0, "count", s.members.size(), "intro",
				s.params.getOrDefault("memberIntro", ""));
	}

	Map<String, String> flags(Request q, Function<Shop, Boolean> flag) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String id : split(q.param("ids")))
			m.put(id, shops.containsKey(id) && flag.apply(shops.get(id)) ? "1" : "0");
		return m;
	}

	static long parseTime(String s) {
		if (blank(s))
			return 0;
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(s.trim()).getTime() + 24L * 3600 * 1000 - 1;
			} catch (ParseException e2) {
				throw bad("截止日期格式有误");
			}
		}
	}

	// ---------------------------------------------------------------- the calls

	void routes() {
		// users
		calls.put("getMe", q -> {
			User u = q.me();
			boolean sns = !blank(q.device) && snsDevices.remove(q.device) != null;
			return sns && blank(q.token) ? withToken(u) : userJson(u);
		});
		calls.put("login", q -> {
			User u = users.get(usernames.getOrDefault(q.param("username"), ""));
			if (u == null || !u.password.equals(q.params.getOrDefault("password", "")))
				throw bad("用户名或密码错误");
			return withToken(u);
		});
		calls.put("register", q -> {
			String username = q.need("username", "请填写用户名"), password = q.params.getOrDefault("password", "");
			checkPassword(password);
			if (usernames.containsKey(username))
				throw bad("用户名已存在");
			User u = newUser(blank(q.param("name")) ? username : q.param("name"));
			u.username = username;
			u.password = password;
			usernames.put(username, u.id);
			return withToken(u);
		});
		calls.put("forgetPassword", q -> {
			String id = usernames.get(q.need("username", "请填写用户名"));
			if (id == null)
				throw bad("用户不存在");
			User u = users.get(id);
			u.resetCode = String.format("%06d", new Random().nextInt(1000000));
			System.out.println("zhiyue server stand-in: reset code for " + u.username + ": " + u.resetCode);
			return ok("验证码已发送");
		});
		calls.put("resetPassword", q -> {
			String id = usernames.get(q.need("username", "请填写用户名"));
			if (id == null)
				throw bad("用户不存在");
			User u = users.get(id);
			if (u.resetCode == null || !u.resetCode.equals(q.param("code")))
				throw bad("验证码错误");
			String password = q.params.getOrDefault("password", "");
			checkPassword(password);
			u.password = password;
			u.resetCode = null;
			return withToken(u);
		});
		calls.put("userBind", q -> {
			String name = "";
			if (!blank(q.param("userInfo"))) {
				JsonNode info = JSON.readTree(q.param("userInfo"));
				name = info.path("nickname").asText(info.path("name").asText(""));
			}
			return withToken(bind(q, q.need("vendor", "缺少第三方账号类型"), q.need("openId", "缺少第三方账号"), name));
		});
		calls.put("userBindWeixin", q -> {
			JsonNode key = vendor("weixin").path("key");
			String secret = key.path("secret").asText();
			byte[] d = Base64.getDecoder().decode(secret), k = key.path("token").asText().getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < d.length; i++)
				d[i] ^= k[i % k.length];
			if (!q.param("appId").equals(key.path("token").asText())
					|| !q.param("secret").equals(new String(d, StandardCharsets.UTF_8)))
				throw bad("微信应用号或密钥不对");
			String code = q.need("code", "缺少微信授权码");
			return withToken(bind(q, "weixin", code, "微信用户" + code.replaceFirst("^wx_", "")));
		});
		calls.put("getVendors", q -> map("items", seed.path("vendors")));
		calls.put("getAppClips", q -> map("items", seed.path("clips")));

		// shop types
		calls.put("getOrderTypes", q -> map("total", String.valueOf(seed.path("orderTypes").size()), "next", "-1",
				"items", seed.path("orderTypes")));
		calls.put("getOrderDefaults", q -> map("fields", seed.path("orderDefaults").path(q.param("type")).isArray()
				? seed.path("orderDefaults").path(q.param("type")) : List.of()));

		// shops
		calls.put("getOrderItems", q -> {
			String me = q.me().id, type = q.param("type");
			return q.page(shopList(s -> s.ownerId.equals(me) && s.type.equals(type), null));
		});
		calls.put("getShops", q -> {
			String clipId = q.param("clipId"), tagId = q.param("tagId");
			return q.page(shopList(s -> (clipId.isEmpty() || s.clipId.equals(clipId))
					&& (tagId.isEmpty() || s.tagId.equals(tagId)), null));
		});
		calls.put("getUserShops", q -> {
			String userId = q.need("userId", "缺少用户号");
			return q.page(shopList(s -> s.ownerId.equals(userId), null));
		});
		calls.put("getOrderItem", q -> item(shop(q)));
		calls.put("orderSimpleCreate", q -> {
			User me = q.me();
			Shop s = new Shop();
			s.type = q.param("type");
			if (!seed.path("orderDefaults").has(s.type))
				throw bad("不支持的商铺类型");
			s.id = newId("s");
			s.ownerId = me.id;
			s.params.put("member", "0");
			s.params.put("member_enabled", "1");
			s.params.put("coupon_disabled", "0");
			fillShop(q, s, true);
			s.createTime = s.updateTime;
			s.updateTime = 0;
			shops.put(s.id, s);
			me.shop = 1;
			return item(s);
		});
		calls.put("orderSimpleUpdate", q -> {
			Shop s = myShop(q);
			if (!q.param("type").isEmpty() && !q.param("type").equals(s.type))
				throw bad("不能修改商铺类型");
			fillShop(q, s, false);
			return item(s);
		});
		calls.put("removeOrderItem", q -> {
			Shop s = myShop(q);
			shops.remove(s.id);
			coupons.values().removeIf(c -> c.itemId.equals(s.id));
			comments.values().removeIf(c -> c.itemId.equals(s.id));
			for (String pid : s.products)
				products.get(pid).itemId = "";
			return ok("删除成功");
		});
		calls.put("orderLike", q -> {
			shop(q).likes.putIfAbsent(q.me().id, now());
			return ok("已收藏");
		});
		calls.put("orderUnlike", q -> {
			shop(q).likes.remove(q.me().id);
			return ok("已取消收藏");
		});
		calls.put("getLikedShops", q -> {
			String me = q.me().id;
			return q.page(shopList(s -> s.likes.containsKey(me),
					(a, b) -> Long.compare(b.likes.get(me), a.likes.get(me))));
		});
		calls.put("commitShopTel", q -> {
			Shop s = shop(q);
			return ok(String.valueOf(++s.times));
		});
		calls.put("getOrderStatus", q -> orderStatus(shop(q), q.me()));
		calls.put("getOrderStatuses", q -> flags(q, s -> s.likes.containsKey(q.me().id)));

		// products
		calls.put("createOrderProduct", q -> product(newProduct(q.me(), q.param("imageId"), q.param("name"), q.param("desc"),
				q.param("price"))));
		calls.put("createOrderProducts", q -> {
			JsonNode list = JSON.readTree(q.need("products", "缺少商品"));
			for (JsonNode n : list)
				checkProduct(n.path("name").asText(), n.path("price").asText());
			List<Object> l = new ArrayList<>();
			for (JsonNode n : list)
				l.add(product(newProduct(q.me(), n.path("imageId").asText(), n.path("name").asText(),
						n.path("desc").asText(), n.path("price").asText())));
			return l;
		});

		// images
		calls.put("uploadImage", q -> {
			if (q.body.length == 0)
				throw bad("图片为空");
			String id = newId("img"), type = "image/jpeg";
			byte[] b = q.body;
			if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
				type = "image/png";
			else if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
				type = "image/gif";
			images.put(id, b);
			imageTypes.put(id, type);
			return ok(id);
		});

		// orders
		calls.put("getOrderOrders", q -> {
			String me = q.me().id;
			boolean received = "0".equals(q.param("type"));
			return q.page(render(orders.values(), o -> received ? o.ownerId.equals(me) : o.buyerId.equals(me),
					(a, b) -> Long.compare(b.createTime, a.createTime), this::order));
		});
		calls.put("getOrderOrder", q -> {
			Order o = orders.get(q.need("orderId", "缺少订单号"));
			if (o == null)
				throw notFound("订单不存在");
			if (!o.buyerId.equals(q.me().id) && !o.ownerId.equals(q.me().id))
				throw new Fail(403, "无权查看该订单");
			return order(o);
		});
		calls.put("orderPlace", q -> {
			User me = q.me();
			Shop s = shop(q);
			if (s.ownerId.equals(me.id))
				throw bad("不能给自己下单");
			if (!q.param("rev").isEmpty() && !q.param("rev").equals(s.rev))
				throw new Fail(409, "商铺信息已更新，请刷新后重新下单");
			Order o = new Order();
			if (!q.param("data").isEmpty())
				JSON.readTree(q.param("data")).fields().forEachRemaining(e -> {
					if (!blank(e.getValue().asText()))
						o.data.put(e.getKey(), e.getValue().asText().trim());
				});
			for (Object f : fieldsOf(s.type, s.fields)) {
				JsonNode field = (JsonNode) f;
				if (field.path("optional").asInt() == 0 && !o.data.containsKey(field.path("name").asText()))
					throw bad("请填写" + field.path("title").asText());
			}
			List<String> pids = split(q.param("pids")), nums = split(q.param("amounts"));
			if (pids.size() != nums.size())
				throw bad("商品和数量不符");
			for (int i = 0; i < pids.size(); i++) {
				if (!s.products.contains(pids.get(i)))
					throw bad("该商铺没有这个商品");
				int n;
				try {
					n = Integer.parseInt(nums.get(i));
				} catch (NumberFormatException e) {
					n = 0;
				}
				if (n <= 0)
					throw bad("商品数量有误");
				o.products.add(map("id", pids.get(i), "num", n));
			}
			if ("2".equals(s.type) && o.products.isEmpty())
				throw bad("请选择商品");
			o.id = newId("o");
			o.itemId = s.id;
			o.buyerId = me.id;
			o.ownerId = s.ownerId;
			o.title = s.title;
			o.item = item(s);
			o.createTime = now();
			orders.put(o.id, o);
			return order(o);
		});
		calls.put("orderConfirm", q -> {
			Order o = orders.get(q.need("orderId", "缺少订单号"));
			if (o == null)
				throw notFound("订单不存在");
			if (!o.ownerId.equals(q.me().id))
				throw new Fail(403, "无权操作");
			if (o.status == 0) {
				o.status = 1;
				o.confirmTime = now();
			}
			return order(o);
		});

		// membership
		calls.put("orderOpenMember", q -> {
			Shop s = myShop(q);
			String intro = q.need("intro", "请填写会员介绍");
			if (!"1".equals(s.params.get("member_enabled")))
				throw new Fail(403, "该商铺不能开通会员");
			s.params.put("member", "1");
			s.params.put("memberIntro", intro);
			s.rev = newId("r");
			s.updateTime = now();
			return item(s);
		});
		calls.put("orderJoinMember", q -> {
			Shop s = shop(q);
			if (!"1".equals(s.params.get("member")))
				throw bad("该商家未开通会员");
			if (s.ownerId.equals(q.me().id))
				throw bad("不能加入自己商铺的会员");
			s.members.putIfAbsent(q.me().id, now());
			return ok("已成为会员");
		});
		calls.put("orderRemoveMember", q -> {
			shop(q).members.remove(q.me().id);
			return ok("已退出会员");
		});
		calls.put("getMyMemberCards", q -> {
			String me = q.me().id;
			return q.page(shopList(s -> s.members.containsKey(me),
					(a, b) -> Long.compare(b.members.get(me), a.members.get(me))));
		});
		calls.put("getShopMembers", q -> {
			Shop s = myShop(q);
			List<Object> l = new ArrayList<>();
			s.members.forEach((id, t) -> l.add(0, map("user", vo(user(id)), "joinTime", t)));
			return q.page(l);
		});
		calls.put("memberGroupNotice", q -> {
			Shop s = myShop(q);
			String text = q.need("text", "请填写通知内容");
			for (String id : s.members.keySet())
				newChat(s.ownerId, id, text);
			return ok(String.valueOf(s.members.size()));
		});
		calls.put("getMemberStatus", q -> memberStatus(shop(q), q.me()));
		calls.put("getMemberStatuses", q -> flags(q, s -> s.members.containsKey(q.me().id)));

		// coupons
		Comparator<Coupon> newest = (a, b) -> Long.compare(b.createTime, a.createTime);
		calls.put("getShopCoupons", q -> {
			String itemId = shop(q).id;
			return q.page(render(coupons.values(), c -> c.itemId.equals(itemId), newest, this::coupon));
		});
		calls.put("getClipCoupons", q -> {
			String clipId = q.param("clipId");
			return q.page(render(coupons.values(),
					c -> clipId.isEmpty() || shops.get(c.itemId).clipId.equals(clipId), newest, this::coupon));
		});
		calls.put("createCoupon", q -> {
			Shop s = myShop(q);
			if ("1".equals(s.params.get("coupon_disabled")))
				throw new Fail(403, "该商铺不能发优惠券");
			Coupon c = new Coupon();
			c.title = q.need("title", "请填写优惠券标题");
			c.desc = q.param("desc");
			c.endTime = parseTime(q.param("endTime"));
			c.id = newId("c");
			c.itemId = s.id;
			c.createTime = now();
			coupons.put(c.id, c);
			return coupon(c);
		});

		// comments
		calls.put("getShopComments", q -> {
			String itemId = shop(q).id;
			return q.page(render(comments.values(), c -> c.itemId.equals(itemId),
					(a, b) -> Long.compare(b.createTime, a.createTime), this::comment));
		});
		calls.put("postShopComment", q -> {
			User me = q.login();
			Shop s = shop(q);
			Comment c = new Comment();
			c.text = q.param("text");
			c.images = split(q.param("imageIds"));
			if (c.text.isEmpty() && c.images.isEmpty())
				throw bad("请填写评论内容");
			if (!q.param("replyId").isEmpty()) {
				Comment r = comments.get(q.param("replyId"));
				if (r == null || !r.itemId.equals(s.id))
					throw notFound("被回复的评论不存在");
				c.replyName = user(r.userId).name;
			}
			c.id = newId("m");
			c.itemId = s.id;
			c.userId = me.id;
			c.createTime = now();
			comments.put(c.id, c);
			return ok(c.id);
		});
		calls.put("deleteShopComment", q -> {
			Comment c = comments.get(q.need("commentId", "缺少评论号"));
			if (c == null)
				throw notFound("评论不存在");
			if (!c.userId.equals(q.me().id) && !shop(c.itemId).ownerId.equals(q.me().id))
				throw new Fail(403, "无权删除该评论");
			comments.remove(c.id);
			return ok("删除成功");
		});

		// chat
		calls.put("getChatMessages", q -> {
			String me = q.me().id, other = q.need("userId", "缺少用户号");
			return q.page(render(chats, c -> c.fromId.equals(me) && c.toId.equals(other)
					|| c.fromId.equals(other) && c.toId.equals(me), (a, b) -> Long.compare(b.createTime, a.createTime),
					this::chat));
		});
		calls.put("sendChatMessage", q -> {
			User me = q.login();
			User to = user(q.need("userId", "缺少用户号"));
			if (to.id.equals(me.id))
				throw bad("不能给自己发私信");
			return chat(newChat(me.id, to.id, q.need("text", "请填写私信内容")));
		});

		// regions
		calls.put("getPortalRegions", q -> {
			List<Object> l = new ArrayList<>();
			seed.path("regions").forEach(l::add);
			return q.page(l);
		});
		calls.put("searchPortalRegions", q -> {
			String k = q.param("keyword");
			List<Object> l = new ArrayList<>();
			if (!k.isEmpty())
				for (JsonNode r : seed.path("regions"))
					if (r.path("name").asText().contains(k))
						l.add(r);
			return map("next", "-1", "items", l);
		});
		calls.put("portalSetRegion", q -> {
			JsonNode r = region(q.need("regionId", "缺少生活圈号"));
			q.me().regionId = r.path("id").asText();
			return r;
		});

		// articles
		calls.put("getArticle", q -> {
			for (JsonNode a : seed.path("articles"))
				if (a.path("id").asText().equals(q.param("articleId")))
					return map("id", a.path("id").asText(), "title", a.path("title").asText(), "content",
							a.path("content").asText());
			Shop s = shops.get(q.param("articleId"));
			if (s != null)
				return map("id", s.id, "title", s.title, "content", s.memo);
			throw notFound("文章不存在");
		});
	}

	Chat newChat(String from, String to, String text) {
		Chat c = new Chat();
		c.fromId = from;
		c.toId = to;
		c.text = text;
		c.createTime = now();
		chats.add(c);
		return c;
	}

	// ---------------------------------------------------------------- vendor login pages (stand-in for the OAuth pages)

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
				+ "</h3>" + body + "</body></html>";
	}

	String snsLoginPage(Request q) {
		JsonNode v = vendor(q.param("tag"));
		if (v == null)
			return page("不支持的第三方账号", "");
		return page(v.path("name").asText() + "登录", "<form method=\"post\" action=\"/sns/finish\">"
				+ "<input type=\"hidden\" name=\"tag\" value=\"" + esc(q.param("tag")) + "\">"
				+ "<input type=\"hidden\" name=\"appId\" value=\"" + esc(q.param("appId")) + "\">"
				+ "<input type=\"hidden\" name=\"deviceId\" value=\"" + esc(q.param("deviceId")) + "\">"
				+ "<p>账号 <input name=\"account\"></p><p>昵称 <input name=\"nickname\"></p>"
				+ "<p><button type=\"submit\">授权并登录</button></p></form>");
	}

	/** Binds the vendor account: to the token's user, else the device logs in as the account's user. */
	String snsFinish(Request q) {
		String tag = q.param("tag"), account = q.param("account");
		if (vendor(tag) == null || account.isEmpty() || q.param("deviceId").isEmpty())
			return "cancel";
		String key = tag + ":" + account, boundId = bindings.get(key);
		User me = blank(q.token) ? null : users.get(tokens.get(q.token));
		if (me != null && !me.anonymous) {
			if (boundId != null && !boundId.equals(me.id))
				return "dup";
			bindings.put(key, me.id);
			return "ok";
		}
		snsDevices.put(q.param("deviceId"), bound(tag, account, q.param("nickname")).id);
		return "ok";
	}
}
