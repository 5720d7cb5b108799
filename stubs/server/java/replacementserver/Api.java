/*
 * Stand-in for the app's backend, which can't be had: the endpoints under /houseapp/ that the app
 * calls. Lists come from stubs/server/data.json; accounts, codes, uploads and applications live
 * in memory for the server's run.
 */
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/** Answers each endpoint from the request's parameters and the stored state. */
class Api {

	/** Rows per page of the paged lists; the app asks for the next page until one comes back empty. */
	static final int PAGE_SIZE = 4;
	/** How many of each kind the home screen shows. */
	static final int HOME_SIZE = 3;

	/** One uploaded file part. */
	static class Upload {
		final String filename;
		final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	private static class User {
		String userId, mobile, password, tokenId;
		String nickname = "", avatar = "", introduction = "", realname = "";
	}

	private final JsonObject data;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final List<JsonObject> applications = new ArrayList<JsonObject>();
	private final Random random = new Random();
	private int nextUserId = 1001;

	Api(File dataFile) throws Exception {
		Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8);
		try {
			data = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	/** The last code sent to phone, or null. */
	synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	/** A stored upload at path, or null. */
	synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	/** The JSON answer of endpoint name (the path after /houseapp/), or null when there is none. */
	synchronized String answer(String name, Map<String, String> p, Map<String, Upload> files) {
		JsonObject out;
		if ("sendMsg.html".equals(name)) {
			out = sendMsg(p.get("phone"));
		} else if ("registerMobile.html".equals(name)) {
			out = register(p.get("mobile"), p.get("validCode"), p.get("pwd"));
		} else if ("login.html".equals(name)) {
			out = login(p.get("mobile"), p.get("passwd"));
		} else if ("user/getUserById.html".equals(name)) {
			out = getUser(byId(p.get("userId")));
		} else if ("user/forgetPwd.html".equals(name)) {
			out = forgetPwd(p.get("phone"), p.get("validCode"), p.get("newPwd"), p.get("oper"));
		} else if ("user/updatePwd.html".equals(name)) {
			out = updatePwd(byId(p.get("userId")), p.get("oldPwd"), p.get("newPwd"));
		} else if ("user/updateUser.html".equals(name)) {
			out = updateUser(byId(p.get("userId")), p.get("nickname"));
		} else if ("user/uploadAvatar.html".equals(name)) {
			out = upload(files.get("file"), byId(p.get("userId")));
		} else if ("user/saveInfo.html".equals(name)) {
			out = apply("saveInfo", p, "contact", "phone");
		} else if ("personalInfo/addInfo.html".equals(name)) {
			out = byId(p.get("userId")) == null ? result(1, "请先登录") : apply("addInfo", p, "realName", "phone");
		} else if ("team/addTeam.html".equals(name)) {
			out = byId(p.get("userId")) == null ? result(1, "请先登录") : apply("addTeam", p, "phone", "address");
		} else if ("personalInfo/list.html".equals(name)) {
			out = experts(p.get("type"), p.get("nickname"), page(p));
		} else if ("case/list.html".equals(name)) {
			out = rows("cases", page(p));
		} else if ("information/list.html".equals(name)) {
			out = rows("infos", page(p));
		} else if ("home/bannerList.html".equals(name)) {
			out = result(0, "", data.getAsJsonArray("banners"));
		} else if ("home/userList.html".equals(name)) {
			out = result(0, "", homeExperts());
		} else if ("home/caseList.html".equals(name)) {
			out = result(0, "", first("cases", "id", "imagePath", "title"));
		} else if ("home/infoList.html".equals(name)) {
			out = result(0, "", first("infos", "id", "imagePath", "title"));
		} else if ("home/search.html".equals(name)) {
			out = cities("mainlandCities");
		} else if ("home/foreignSearch.html".equals(name)) {
			out = cities("foreignCities");
		} else if ("home/searchList.html".equals(name)) {
			out = homestays(p.get("city"), page(p));
		} else {
			return null;
		}
		return out.toString();
	}

	private JsonObject sendMsg(String phone) {
		if (empty(phone)) {
			return result(1, "请输入手机号");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(phone, code);
		// Stand-in for sending the SMS.
		System.out.println("SMS to " + phone + ": " + code);
		return result(0, "验证码已发送");
	}

	private JsonObject register(String mobile, String code, String pwd) {
		if (users.containsKey(mobile)) {
			return result(14, "该手机号已注册");
		}
		if (empty(mobile) || empty(code) || !code.equals(codes.get(mobile))) {
			return result(2, "验证码错误");
		}
		if (empty(pwd)) {
			return result(3, "请输入密码");
		}
		codes.remove(mobile);
		User user = new User();
		user.userId = String.valueOf(nextUserId++);
		user.mobile = mobile;
		user.password = pwd;
		users.put(mobile, user);
		return result(0, "注册成功");
	}

	private JsonObject login(String mobile, String passwd) {
		User user = mobile == null ? null : users.get(mobile);
		if (user == null || !user.password.equals(passwd)) {
			return result(1, "手机号或密码错误");
		}
		user.tokenId = UUID.randomUUID().toString().replace("-", "");
		JsonObject d = new JsonObject();
		d.addProperty("userId", user.userId);
		d.addProperty("tokenId", user.tokenId);
		return result(0, "登录成功", d);
	}

	private JsonObject getUser(User user) {
		if (user == null) {
			return result(1, "用户不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("avatar", user.avatar);
		d.addProperty("mobile", user.mobile);
		d.addProperty("nickname", user.nickname);
		d.addProperty("introduction", user.introduction);
		d.addProperty("realname", user.realname);
		return result(0, "", d);
	}

	/** oper 1 checks that the number is registered; otherwise the code resets the password. */
	private JsonObject forgetPwd(String phone, String code, String newPwd, String oper) {
		User user = phone == null ? null : users.get(phone);
		if (user == null) {
			return result(1, "该手机号未注册");
		}
		if ("1".equals(oper)) {
			return result(0, "");
		}
		if (empty(code) || !code.equals(codes.get(phone))) {
			return result(2, "验证码错误");
		}
		if (empty(newPwd)) {
			return result(3, "请输入新密码");
		}
		codes.remove(phone);
		user.password = newPwd;
		return result(0, "密码已重置");
	}

	private JsonObject updatePwd(User user, String oldPwd, String newPwd) {
		if (user == null) {
			return result(1, "请先登录");
		}
		if (!user.password.equals(oldPwd)) {
			return result(2, "原密码错误");
		}
		if (empty(newPwd)) {
			return result(3, "请输入新密码");
		}
		user.password = newPwd;
		return result(0, "修改成功");
	}

	private JsonObject updateUser(User user, String nickname) {
		if (user == null) {
			return result(1, "请先登录");
		}
		if (empty(nickname)) {
			return result(2, "请输入昵称");
		}
		user.nickname = nickname;
		return result(0, "修改成功");
	}

	/** Stores the file and answers its path; with a known userId it becomes that user's avatar. */
	private JsonObject upload(Upload file, User user) {
		if (file == null || file.bytes.length == 0) {
			return result(1, "请选择图片");
		}
		int dot = file.filename.lastIndexOf('.');
		String path = "/upload/" + (uploads.size() + 1) + (dot < 0 ? ".png" : file.filename.substring(dot));
		uploads.put(path, file.bytes);
		if (user != null) {
			user.avatar = path;
		}
		JsonObject out = result(0, "上传成功");
		out.addProperty("data", path);
		return out;
	}

	/** Keeps an application (or a contact request) when its required fields are there. */
	private JsonObject apply(String kind, Map<String, String> p, String... required) {
		for (String key : required) {
			if (empty(p.get(key))) {
				return result(1, "请填写完整信息");
			}
		}
		JsonObject a = new JsonObject();
		a.addProperty("kind", kind);
		for (Map.Entry<String, String> e : p.entrySet()) {
			a.addProperty(e.getKey(), e.getValue());
		}
		applications.add(a);
		System.out.println("Application " + applications.size() + ": " + a);
		return result(0, "提交成功，我们会尽快与您联系");
	}

	private JsonObject experts(String type, String nickname, int page) {
		JsonArray found = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("experts")) {
			JsonObject x = e.getAsJsonObject();
			if (x.get("type").getAsString().equals(type)
					&& (empty(nickname) || x.get("nickname").getAsString().contains(nickname))) {
				found.add(pick(x, "id", "nickname", "workTime", "honor", "finishSchool", "avatar", "source"));
			}
		}
		JsonObject d = new JsonObject();
		d.add("list", page(found, page));
		return result(0, "", d);
	}

	private JsonObject rows(String list, int page) {
		JsonObject d = new JsonObject();
		d.add("rows", page(data.getAsJsonArray(list), page));
		return result(0, "", d);
	}

	/** The first HOME_SIZE experts of each type. */
	private JsonArray homeExperts() {
		JsonArray out = new JsonArray();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (JsonElement e : data.getAsJsonArray("experts")) {
			JsonObject x = e.getAsJsonObject();
			String type = x.get("type").getAsString();
			int n = counts.containsKey(type) ? counts.get(type) : 0;
			if (n < HOME_SIZE) {
				out.add(pick(x, "id", "nickname", "avatar", "userStatus", "type"));
				counts.put(type, n + 1);
			}
		}
		return out;
	}

	private JsonArray first(String list, String... keys) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (out.size() < HOME_SIZE) {
				out.add(pick(e.getAsJsonObject(), keys));
			}
		}
		return out;
	}

	/** data.areaMap: the cities under the first letter of their pinyin, a to z. */
	private JsonObject cities(String list) {
		Map<String, JsonArray> byLetter = new TreeMap<String, JsonArray>();
		for (JsonElement e : data.getAsJsonArray(list)) {
			JsonObject c = e.getAsJsonObject();
			String letter = c.get("pinyin").getAsString().substring(0, 1).toLowerCase();
			if (!byLetter.containsKey(letter)) {
				byLetter.put(letter, new JsonArray());
			}
			byLetter.get(letter).add(pick(c, "areaCity"));
		}
		JsonObject areaMap = new JsonObject();
		for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
			areaMap.add(e.getKey(), e.getValue());
		}
		JsonObject d = new JsonObject();
		d.add("areaMap", areaMap);
		return result(0, "", d);
	}

	/** The homestays of city, a page of them in data.list; a city with none answers no data. */
	private JsonObject homestays(String city, int page) {
		JsonArray found = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("homestays")) {
			JsonObject h = e.getAsJsonObject();
			if (h.get("city").getAsString().equals(city)) {
				found.add(pick(h, "id", "title", "image", "address", "contactPhone"));
			}
		}
		if (found.size() == 0) {
			return result(0, "");
		}
		JsonObject d = new JsonObject();
		d.add("list", page(found, page));
		return result(0, "", d);
	}

	private User byId(String userId) {
		for (User user : users.values()) {
			if (user.userId.equals(userId)) {
				return user;
			}
		}
		return null;
	}

	private static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(p.get("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static JsonArray page(JsonArray all, int page) {
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < all.size() && i < page * PAGE_SIZE; i++) {
			out.add(all.get(i));
		}
		return out;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject out = new JsonObject();
		for (String key : keys) {
			out.add(key, from.get(key));
		}
		return out;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JsonObject result(int code, String message) {
		JsonObject out = new JsonObject();
		out.addProperty("code", code);
		out.addProperty("message", message);
		return out;
	}

	private static JsonObject result(int code, String message, JsonElement data) {
		JsonObject out = result(code, message);
		out.add("data", data);
		return out;
	}
}
