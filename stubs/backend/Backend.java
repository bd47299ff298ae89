/*
 * Stand-in for the service's backend, which can't be had here: a small HTTP server that answers
 * every call the app makes, keeping users, tokens, addresses, accounts, bag requests, scans,
 * orders, withdrawals and feedback in memory, seeded from seed.json beside this file. Three operator
 * calls stand for the staff side: /operator/audit audits a scanned bag, /operator/price prices an
 * open order, /operator/withdraw settles a withdrawal in progress as done (1) or failed (2), the
 * withdrawal named by the withdrawid that the withdraw history carries.
 * Run on its own with: java -cp <classpath> backend.Backend [port]
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {
	static final String OK = "000000";
	private static final int PAGE_SIZE = 20;

	private final HttpServer server;
	private JSONObject seed;
	private final Map<Integer, JSONObject> estates = new HashMap<Integer, JSONObject>();
	private final List<User> users = new ArrayList<User>();
	private final List<Address> addresses = new ArrayList<Address>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final List<Bag> bags = new ArrayList<Bag>();
	private final List<BagRequest> bagRequests = new ArrayList<BagRequest>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	private final List<String> feedbacks = new ArrayList<String>();
	private int nextId;

	/** Refused calls: the message travels to the app's toast. */
	static class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class User {
		int id;
		String phone, password, token, withdrawPassword;
		String realname, age, gender, email, degree;
		String latestAccount;
	}

	static class Address {
		int id, userId, estateId;
		String area, buildingnum, roomnum, name, phone;
	}

	static class Account {
		int userId, type;
		String destaccnumber, relatephone, accountuser, bankname, subbranch, province, city;
		long modifydate;
	}

	static class Bag {
		String bagId;
		int userId, type, valid;
		long scantime, auditedtime, value;
		boolean audited;
		String bulk, picturelink;
	}

	static class BagRequest {
		int userId, addressId;
		boolean organic, inorganic;
		long time;
	}

	static class Order {
		int id, userId, classid, status;
		String ordertime;
		long createtime, price, assesstime, audittime;
		boolean priced;
	}

	static class Withdrawal {
		int id, userId, status;
		String destaccnumber;
		long amount, createtime, modifytime;
	}

	public Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		reset();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Forgets every user and record and reloads the seed. */
	public synchronized void reset() {
		seed = JSON.parseObject(new String(read("seed.json"), StandardCharsets.UTF_8));
		estates.clear();
		for (Object estate : seed.getJSONArray("estates")) {
			estates.put(((JSONObject) estate).getIntValue("id"), (JSONObject) estate);
		}
		users.clear();
		addresses.clear();
		accounts.clear();
		bags.clear();
		bagRequests.clear();
		orders.clear();
		withdrawals.clear();
		feedbacks.clear();
		nextId = 1;
	}

	public static void main(String[] args) throws IOException {
		Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		backend.start();
		System.out.println("Stand-in backend listening on 127.0.0.1:" + backend.server.getAddress().getPort());
	}

	private byte[] read(String name) {
		try (InputStream in = Backend.class.getResourceAsStream(name)) {
			return in == null ? null : readAll(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		if (path.startsWith("/html/") || path.startsWith("/img/")) {
			body = path.contains("..") ? null : read(path.substring(1));
			type = path.endsWith(".html") ? "text/html;charset=UTF-8" : "image/png";
			if (body == null) {
				status = 404;
				body = new byte[0];
			}
		} else {
			JSONObject answer = new JSONObject(true);
			try {
				Object result = call(exchange.getRequestMethod(), path, readBody(exchange),
						"http://" + exchange.getRequestHeaders().getFirst("Host"));
				answer.put("code", OK);
				answer.put("message", "ok");
				answer.put("result", result);
			} catch (Refused refused) {
				answer.put("code", refused.code);
				answer.put("message", refused.getMessage());
			} catch (RuntimeException e) {
				answer.put("code", "999999");
				answer.put("message", "请求有误");
			}
			body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject readBody(HttpExchange exchange) throws IOException {
		String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
	}

	/** Dispatches "METHOD /a/b/params..." to the call it names. */
	synchronized Object call(String method, String path, JSONObject body, String base) throws Refused {
		String[] parts = path.substring(1).split("/");
		String name = parts.length >= 2 ? parts[0] + "/" + parts[1] : path;
		String[] p = Arrays.copyOfRange(parts, Math.min(2, parts.length), parts.length);
		switch (method + " " + name) {
		case "GET user/register":
			return register(p[0], p[1]);
		case "GET user/login":
			return login(p[0], p[1]);
		case "GET user/resetpwd":
			userByPhone(p[0]).password = p[1];
			return null;
		case "GET user/modifypwd": {
			User user = auth(p[0], p[1]);
			if (!user.password.equals(p[2])) {
				throw new Refused("100003", "原密码错误");
			}
			user.password = p[3];
			return null;
		}
		case "GET user/getuserinfo":
			return userInfo(auth(p[0], p[1]));
		case "POST user/modifyuserinfo":
			modifyUserInfo(auth(p[0], p[1]), body);
			return null;
		case "GET user/logout":
			user(Integer.parseInt(p[0])).token = null;
			return null;
		case "GET user/getaddrs":
			return addressesOf(auth(p[0], p[1]));
		case "POST user/addaddr":
			return addAddress(auth(p[0], p[1]), body);
		case "POST user/modifyaddrs":
			modifyAddress(auth(p[0], p[1]), body);
			return null;
		case "GET user/getaddrslist":
			return estateList(null, "");
		case "POST user/getaddrslist":
			auth(p[0], p[1]);
			return estateList(body.getString("addrcode"), body.getString("name"));
		case "GET system/checkversion":
			return checkVersion(p[3], base);
		case "POST system/feedback":
			feedback(auth(p[0], p[1]), body);
			return null;
		case "GET app/querydistrict":
			auth(p[0], p[1]);
			return String.join(",", seed.getJSONArray("districts").toJavaList(String.class));
		case "GET app/querybalance":
			return balanceOf(auth(p[0], p[1]));
		case "GET app/scan":
			scan(auth(p[0], p[1]), p[2]);
			return new JSONObject();
		case "GET app/querypending":
			return bags(auth(p[0], p[1]), false, Integer.parseInt(p[2]));
		case "GET app/queryscanhistory":
			return bags(auth(p[0], p[1]), true, Integer.parseInt(p[2]));
		case "GET app/lastbagRequest":
			return lastBagRequest(auth(p[0], p[1]));
		case "GET app/bagRequest":
			bagRequest(auth(p[0], p[1]), Integer.parseInt(p[2]), Boolean.parseBoolean(p[3]), Boolean.parseBoolean(p[4]));
			return null;
		case "POST app/appointment":
			appointment(auth(p[0], p[1]), body);
			return null;
		case "GET app/queryapptmt":
			return openOrders(auth(p[0], p[1]), Integer.parseInt(p[2]));
		case "GET app/queryapptmtprice":
			return price(order(auth(p[0], p[1]), p[2]));
		case "POST app/modifyapptmt":
			openOrder(auth(p[0], p[1]), body.getString("orderid")).ordertime = body.getString("ordertime");
			return null;
		case "GET app/affirmdeal":
			affirmDeal(openOrder(auth(p[0], p[1]), p[2]));
			return null;
		case "GET app/canceldeal": {
			Order order = openOrder(auth(p[0], p[1]), p[2]);
			order.status = 2;
			order.audittime = System.currentTimeMillis();
			return null;
		}
		case "GET app/querybigbalance":
			return finishedOrders(auth(p[0], p[1]), Integer.parseInt(p[2]));
		case "GET account/getlatestaccount":
			return latestAccount(auth(p[0], p[1]));
		case "GET account/queryaccount":
			return accountsOf(auth(p[0], p[1]));
		case "POST account/addaccount":
			addAccount(auth(p[0], p[1]), body);
			return null;
		case "GET account/deleteaccount":
			deleteAccount(auth(p[0], p[2]), p[1]);
			return null;
		case "GET account/setwithdrawpwd":
			auth(p[0], p[1]).withdrawPassword = p[2];
			return null;
		case "GET account/modifywdpwd": {
			User user = auth(p[0], p[1]);
			if (user.withdrawPassword == null || !user.withdrawPassword.equals(p[2])) {
				throw new Refused("100003", "原提现密码错误");
			}
			user.withdrawPassword = p[3];
			return null;
		}
		case "GET account/withdraw":
			withdraw(auth(p[0], p[4]), p[1], Long.parseLong(p[2]), p[3]);
			return null;
		case "GET account/querybalancehistory":
			return withdrawalsOf(auth(p[0], p[1]), Integer.parseInt(p[2]));
		case "GET operator/audit":
			audit(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), Long.parseLong(p[3]), p[4], base);
			return null;
		case "GET operator/price": {
			Order order = orderById(Integer.parseInt(p[0]));
			order.priced = true;
			order.price = Long.parseLong(p[1]);
			order.assesstime = Long.parseLong(p[2]);
			return null;
		}
		case "GET operator/withdraw":
			settle(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
			return null;
		default:
			throw new Refused("404000", "接口不存在");
		}
	}

	// ----------------------------- users -----------------------------

	private User user(int id) throws Refused {
		for (User user : users) {
			if (user.id == id) {
				return user;
			}
		}
		throw new Refused("100002", "用户不存在");
	}

	private User userByPhone(String phone) throws Refused {
		for (User user : users) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		throw new Refused("100002", "该手机号未注册");
	}

	/** The user whose id and token match; a logged-out or stale token is refused. */
	private User auth(String userId, String token) throws Refused {
		User user = user(Integer.parseInt(userId));
		if (user.token == null || !user.token.equals(token)) {
			throw new Refused("100001", "登录已过期，请重新登录");
		}
		return user;
	}

	private Object register(String phone, String password) throws Refused {
		for (User user : users) {
			if (user.phone.equals(phone)) {
				throw new Refused("100004", "该手机号已注册");
			}
		}
		User user = new User();
		user.id = nextId++;
		user.phone = phone;
		user.password = password;
		users.add(user);
		return null;
	}

	private Object login(String phone, String password) throws Refused {
		User user;
		try {
			user = userByPhone(phone);
		} catch (Refused e) {
			throw new Refused("100005", "手机号或密码错误");
		}
		if (!user.password.equals(password)) {
			throw new Refused("100005", "手机号或密码错误");
		}
		user.token = UUID.randomUUID().toString().replace("-", "");
		JSONObject result = new JSONObject(true);
		result.put("userid", user.id);
		result.put("token", user.token);
		return result;
	}

	private Object userInfo(User user) {
		JSONObject info = new JSONObject(true);
		info.put("realname", user.realname);
		info.put("age", user.age);
		info.put("gender", user.gender);
		info.put("email", user.email);
		info.put("degree", user.degree);
		info.put("withdrawpwd", user.withdrawPassword == null ? 0 : 1);
		return info;
	}

	private void modifyUserInfo(User user, JSONObject body) {
		if (body.containsKey("realname")) user.realname = body.getString("realname");
		if (body.containsKey("age")) user.age = body.getString("age");
		if (body.containsKey("gender")) user.gender = body.getString("gender");
		if (body.containsKey("degree")) user.degree = body.getString("degree");
		if (body.containsKey("email")) user.email = body.getString("email");
	}

	private void feedback(User user, JSONObject body) throws Refused {
		String content = body.getString("content");
		if (content == null || content.trim().isEmpty()) {
			throw new Refused("100006", "反馈内容不能为空");
		}
		feedbacks.add(user.id + ": " + content);
	}

	private Object checkVersion(String version, String base) {
		JSONObject current = seed.getJSONObject("version");
		JSONObject result = new JSONObject(true);
		boolean hasNew = compareVersions(current.getString("version"), version) > 0;
		result.put("hasNew", hasNew ? 1 : 0);
		result.put("mustUpdate", hasNew && compareVersions(current.getString("minVersion"), version) > 0 ? 1 : 0);
		result.put("version", current.getString("version"));
		result.put("size", current.getString("size"));
		result.put("content", current.getString("content"));
		result.put("downloadUrl", base + current.getString("downloadPath"));
		return result;
	}

	/** Compares dotted version names part by part, as numbers. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	// ----------------------------- addresses -----------------------------

	private JSONObject estate(int id) throws Refused {
		JSONObject estate = estates.get(id);
		if (estate == null) {
			throw new Refused("200001", "小区不存在");
		}
		return estate;
	}

	private JSONObject addressJson(Address address) throws Refused {
		JSONObject estate = estate(address.estateId);
		JSONObject estateObj = new JSONObject(true);
		estateObj.put("id", String.valueOf(address.estateId));
		estateObj.put("name", estate.getString("name"));
		estateObj.put("addrCode", estate.getString("addrCode"));
		estateObj.put("addresstemplate", estate.getString("addresstemplate"));
		JSONObject userObj = new JSONObject(true);
		userObj.put("addresssid", address.id);
		userObj.put("name", address.name);
		userObj.put("phone", address.phone);
		userObj.put("userid", String.valueOf(address.userId));
		JSONObject json = new JSONObject(true);
		json.put("addressid", address.id);
		json.put("estateid", String.valueOf(address.estateId));
		json.put("area", address.area);
		json.put("buildingnum", address.buildingnum);
		json.put("roomnum", address.roomnum);
		json.put("addressEstateObj", estateObj);
		json.put("userAddressObj", userObj);
		return json;
	}

	private JSONArray addressesOf(User user) throws Refused {
		JSONArray list = new JSONArray();
		for (Address address : addresses) {
			if (address.userId == user.id) {
				list.add(addressJson(address));
			}
		}
		return list;
	}

	private Address address(User user, int id) throws Refused {
		for (Address address : addresses) {
			if (address.id == id && address.userId == user.id) {
				return address;
			}
		}
		throw new Refused("200002", "地址不存在");
	}

	private void fillAddress(Address address, JSONObject body) throws Refused {
		address.estateId = estate(body.getIntValue("estateid")).getIntValue("id");
		address.area = body.getString("area");
		address.buildingnum = body.getString("buildingnum");
		address.roomnum = body.getString("roomnum");
		JSONObject userObj = body.getJSONObject("userAddressObj");
		address.name = userObj.getString("name");
		address.phone = userObj.getString("phone");
	}

	private Object addAddress(User user, JSONObject body) throws Refused {
		Address address = new Address();
		fillAddress(address, body);
		address.id = nextId++;
		address.userId = user.id;
		addresses.add(address);
		return addressesOf(user);
	}

	private void modifyAddress(User user, JSONObject body) throws Refused {
		fillAddress(address(user, body.getIntValue("addressid")), body);
	}

	private Object estateList(String addrCode, String name) {
		JSONArray list = new JSONArray();
		for (JSONObject estate : estates.values()) {
			if ((addrCode == null || addrCode.equals(estate.getString("addrCode")))
					&& estate.getString("name").contains(name == null ? "" : name)) {
				JSONObject item = new JSONObject(true);
				item.put("id", estate.getIntValue("id"));
				item.put("name", estate.getString("name"));
				item.put("addresstemplate", estate.getString("addresstemplate"));
				list.add(item);
			}
		}
		return list;
	}

	// ----------------------------- bags -----------------------------

	private void scan(User user, String bagId) throws Refused {
		for (Bag bag : bags) {
			if (bag.bagId.equals(bagId)) {
				throw new Refused("300001", "该袋子已扫描过");
			}
		}
		Bag bag = new Bag();
		bag.bagId = bagId;
		bag.userId = user.id;
		bag.scantime = System.currentTimeMillis();
		bags.add(bag);
	}

	private void audit(String bagId, int type, int valid, long value, String bulk, String base) throws Refused {
		for (Bag bag : bags) {
			if (bag.bagId.equals(bagId) && !bag.audited) {
				bag.audited = true;
				bag.auditedtime = System.currentTimeMillis();
				bag.type = type;
				bag.valid = valid;
				bag.value = valid == 0 ? value : 0;
				bag.bulk = bulk;
				bag.picturelink = base + "/img/audit1.png;" + base + "/img/audit2.png";
				return;
			}
		}
		throw new Refused("300002", "没有待审核的袋子");
	}

	private static <T> List<T> page(List<T> list, int page) {
		int from = Math.min(page * PAGE_SIZE, list.size());
		return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
	}

	private Object bags(User user, boolean audited, int page) {
		List<Bag> mine = new ArrayList<Bag>();
		for (Bag bag : bags) {
			if (bag.userId == user.id && bag.audited == audited) {
				mine.add(0, bag);
			}
		}
		JSONArray list = new JSONArray();
		for (Bag bag : page(mine, page)) {
			JSONObject item = new JSONObject(true);
			item.put("bagid", bag.bagId);
			item.put("scantime", bag.scantime);
			if (audited) {
				item.put("auditedtime", bag.auditedtime);
				item.put("startaudittime", bag.auditedtime);
				item.put("type", bag.type);
				item.put("valid", bag.valid);
				item.put("value", bag.value);
				item.put("bulk", bag.bulk);
				item.put("picturelink", bag.picturelink);
			}
			list.add(item);
		}
		return list;
	}

	private Object lastBagRequest(User user) throws Refused {
		JSONObject rules = seed.getJSONObject("bags");
		JSONObject result = new JSONObject(true);
		result.putAll(rules);
		boolean hasAddress = false;
		for (Address address : addresses) {
			hasAddress |= address.userId == user.id;
		}
		result.put("hasaddaddress", hasAddress ? 1 : 0);
		BagRequest last = null, organic = null, inorganic = null;
		for (BagRequest request : bagRequests) {
			if (request.userId == user.id) {
				last = request;
				organic = request.organic ? request : organic;
				inorganic = request.inorganic ? request : inorganic;
			}
		}
		if (last != null) {
			result.put("lastbagreqaddrs", addressJson(address(user, last.addressId)));
			JSONObject request = new JSONObject(true);
			request.put("addressid", last.addressId);
			request.put("time1", organic == null ? 0 : organic.time);
			request.put("time2", inorganic == null ? 0 : inorganic.time);
			request.put("bagrequested1", organic == null ? 0 : rules.getIntValue("bag1mount"));
			request.put("bagrequested2", inorganic == null ? 0 : rules.getIntValue("bag2mount"));
			request.put("bagused1", usedSince(user, 0, organic));
			request.put("bagused2", usedSince(user, 1, inorganic));
			result.put("lastbagrequest", request);
		}
		return result;
	}

	/** Bags of the type scanned since the request that handed them out. */
	private int usedSince(User user, int type, BagRequest request) {
		int used = 0;
		for (Bag bag : bags) {
			if (request != null && bag.userId == user.id && bag.audited && bag.type == type && bag.scantime >= request.time) {
				used++;
			}
		}
		return used;
	}

	private void bagRequest(User user, int addressId, boolean organic, boolean inorganic) throws Refused {
		address(user, addressId);
		if (!organic && !inorganic) {
			throw new Refused("300003", "请选择要领取的布袋");
		}
		BagRequest request = new BagRequest();
		request.userId = user.id;
		request.addressId = addressId;
		request.organic = organic;
		request.inorganic = inorganic;
		request.time = System.currentTimeMillis();
		bagRequests.add(request);
	}

	// ----------------------------- orders -----------------------------

	private void appointment(User user, JSONObject body) throws Refused {
		int classid = body.getIntValue("classid");
		if (classid < 1 || classid > 4 || body.getString("ordertime") == null) {
			throw new Refused("400001", "预约信息不完整");
		}
		Order order = new Order();
		order.id = nextId++;
		order.userId = user.id;
		order.classid = classid;
		order.ordertime = body.getString("ordertime");
		order.createtime = System.currentTimeMillis();
		orders.add(order);
	}

	private Order orderById(int id) throws Refused {
		for (Order order : orders) {
			if (order.id == id) {
				return order;
			}
		}
		throw new Refused("400002", "订单不存在");
	}

	private Order order(User user, String id) throws Refused {
		Order order = orderById(Integer.parseInt(id));
		if (order.userId != user.id) {
			throw new Refused("400002", "订单不存在");
		}
		return order;
	}

	private Order openOrder(User user, String id) throws Refused {
		Order order = order(user, id);
		if (order.status != 0) {
			throw new Refused("400003", "订单已结束");
		}
		return order;
	}

	private Object price(Order order) {
		JSONObject result = new JSONObject(true);
		result.put("hasValue", order.priced ? 1 : 0);
		result.put("price", order.price);
		result.put("assesstime", order.assesstime);
		return result;
	}

	private void affirmDeal(Order order) throws Refused {
		if (!order.priced) {
			throw new Refused("400004", "订单尚未估价");
		}
		order.status = 1;
		order.audittime = System.currentTimeMillis();
	}

	private Object openOrders(User user, int page) throws Refused {
		List<Order> open = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.userId == user.id && order.status == 0) {
				open.add(0, order);
			}
		}
		JSONArray list = new JSONArray();
		for (Order order : page(open, page)) {
			JSONObject item = new JSONObject(true);
			item.put("orderid", order.id);
			item.put("classid", order.classid);
			item.put("ordertime", order.ordertime);
			item.put("createtime", order.createtime);
			list.add(item);
		}
		JSONArray mine = addressesOf(user);
		JSONObject result = new JSONObject(true);
		result.put("useraddress", mine.isEmpty() ? null : mine.get(0));
		result.put("orderlist", list);
		return result;
	}

	private Object finishedOrders(User user, int page) {
		List<Order> done = new ArrayList<Order>();
		for (Order order : orders) {
			if (order.userId == user.id && order.status != 0) {
				done.add(0, order);
			}
		}
		JSONArray list = new JSONArray();
		for (Order order : page(done, page)) {
			JSONObject item = new JSONObject(true);
			item.put("classid", order.classid);
			item.put("status", order.status);
			item.put("value", order.status == 1 ? order.price : 0);
			item.put("createtime", order.createtime);
			item.put("audittime", order.audittime);
			list.add(item);
		}
		return list;
	}

	// ----------------------------- money -----------------------------

	/** Income from audited bags and completed orders, since the given time. */
	private long incomeSince(User user, long from, long to) {
		long income = 0;
		for (Bag bag : bags) {
			if (bag.userId == user.id && bag.audited && bag.auditedtime >= from && bag.auditedtime < to) {
				income += bag.value;
			}
		}
		for (Order order : orders) {
			if (order.userId == user.id && order.status == 1 && order.audittime >= from && order.audittime < to) {
				income += order.price;
			}
		}
		return income;
	}

	private long balance(User user) {
		long balance = incomeSince(user, 0, Long.MAX_VALUE);
		for (Withdrawal withdrawal : withdrawals) {
			if (withdrawal.userId == user.id && withdrawal.status != 2) {
				balance -= withdrawal.amount;
			}
		}
		return balance;
	}

	private Object balanceOf(User user) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long start = today.getTimeInMillis();
		today.add(Calendar.DAY_OF_MONTH, -1);
		JSONObject result = new JSONObject(true);
		result.put("totalincome", incomeSince(user, 0, Long.MAX_VALUE));
		result.put("yesterdayincome", incomeSince(user, today.getTimeInMillis(), start));
		result.put("balance", balance(user));
		return result;
	}

	private Account account(User user, String destaccnumber) throws Refused {
		for (Account account : accounts) {
			if (account.userId == user.id && account.destaccnumber.equals(destaccnumber)) {
				return account;
			}
		}
		throw new Refused("500001", "账户不存在");
	}

	private JSONArray accountsOf(User user) {
		JSONArray list = new JSONArray();
		for (Account account : accounts) {
			if (account.userId == user.id) {
				JSONObject item = new JSONObject(true);
				item.put("type", account.type);
				item.put("destaccnumber", account.destaccnumber);
				item.put("bankname", account.bankname);
				list.add(item);
			}
		}
		return list;
	}

	private void addAccount(User user, JSONObject body) throws Refused {
		String number = body.getString("destaccnumber");
		if (number == null || number.isEmpty()) {
			throw new Refused("500002", "账号不能为空");
		}
		for (Account account : accounts) {
			if (account.userId == user.id && account.destaccnumber.equals(number)) {
				throw new Refused("500003", "该账户已添加");
			}
		}
		Account account = new Account();
		account.userId = user.id;
		account.type = body.getIntValue("type");
		account.destaccnumber = number;
		account.relatephone = body.getString("relatephone");
		account.accountuser = body.getString("accountuser");
		account.bankname = body.getString("bankname");
		account.subbranch = body.getString("subbranch");
		account.province = body.getString("province");
		account.city = body.getString("city");
		account.modifydate = System.currentTimeMillis();
		accounts.add(account);
	}

	private void deleteAccount(User user, String destaccnumber) throws Refused {
		accounts.remove(account(user, destaccnumber));
		if (destaccnumber.equals(user.latestAccount)) {
			user.latestAccount = null;
		}
	}

	private Object latestAccount(User user) throws Refused {
		JSONObject rules = seed.getJSONObject("withdraw");
		JSONObject result = new JSONObject(true);
		result.put("balance", balance(user));
		result.put("minimum", rules.getLongValue("minimum"));
		result.put("permonth", rules.getIntValue("permonth"));
		result.put("hasaccount", accountsOf(user).isEmpty() ? 0 : 1);
		result.put("haswithdrawpwd", user.withdrawPassword == null ? 0 : 1);
		if (user.latestAccount != null) {
			Account account = account(user, user.latestAccount);
			JSONObject record = new JSONObject(true);
			record.put("type", account.type);
			record.put("userid", user.id);
			record.put("modifydate", account.modifydate);
			record.put("destaccnumber", account.destaccnumber);
			record.put("bankname", account.bankname);
			record.put("accountuser", account.accountuser);
			record.put("relatephone", account.relatephone);
			result.put("lastestaccount", record);
		}
		return result;
	}

	private void withdraw(User user, String destaccnumber, long amount, String password) throws Refused {
		JSONObject rules = seed.getJSONObject("withdraw");
		if (user.withdrawPassword == null) {
			throw new Refused("500004", "请先设置提现密码");
		}
		if (!user.withdrawPassword.equals(password)) {
			throw new Refused("500005", "提现密码错误");
		}
		Account account = account(user, destaccnumber);
		if (amount > balance(user)) {
			throw new Refused("500006", "提现金额超过可用余额");
		}
		if (amount < rules.getLongValue("minimum")) {
			throw new Refused("500007", "提现金额低于最低提现金额");
		}
		Calendar month = Calendar.getInstance();
		int thisMonth = month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
		int count = 0;
		for (Withdrawal withdrawal : withdrawals) {
			month.setTimeInMillis(withdrawal.createtime);
			if (withdrawal.userId == user.id && month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) == thisMonth) {
				count++;
			}
		}
		if (count >= rules.getIntValue("permonth")) {
			throw new Refused("500008", "本月提现次数已用完");
		}
		Withdrawal withdrawal = new Withdrawal();
		withdrawal.id = nextId++;
		withdrawal.userId = user.id;
		withdrawal.destaccnumber = account.destaccnumber;
		withdrawal.amount = amount;
		withdrawal.createtime = withdrawal.modifytime = System.currentTimeMillis();
		withdrawals.add(withdrawal);
		account.modifydate = withdrawal.createtime;
		user.latestAccount = account.destaccnumber;
	}

	private Object withdrawalsOf(User user, int page) {
		List<Withdrawal> mine = new ArrayList<Withdrawal>();
		for (Withdrawal withdrawal : withdrawals) {
			if (withdrawal.userId == user.id) {
				mine.add(withdrawal);
			}
		}
		Collections.reverse(mine);
		JSONArray list = new JSONArray();
		for (Withdrawal withdrawal : page(mine, page)) {
			JSONObject item = new JSONObject(true);
			item.put("withdrawid", withdrawal.id);
			item.put("createtime", withdrawal.createtime);
			item.put("modifytime", withdrawal.modifytime);
			item.put("status", withdrawal.status);
			item.put("amount", withdrawal.amount);
			item.put("destaccnumber", withdrawal.destaccnumber);
			list.add(item);
		}
		return list;
	}

	/** The staff side's outcome of a withdrawal in progress: 1 done, 2 failed (its amount is back in the balance). */
	private void settle(int id, int status) throws Refused {
		for (Withdrawal withdrawal : withdrawals) {
			if (withdrawal.id == id && withdrawal.status == 0 && (status == 1 || status == 2)) {
				withdrawal.status = status;
				withdrawal.modifytime = System.currentTimeMillis();
				return;
			}
		}
		throw new Refused("500009", "没有该提现中的记录");
	}
}
