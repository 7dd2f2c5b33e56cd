// Stand-in for the app's backend, which can't be had: the replies to every Config key the app's
// services (com.la.service.bus) call, worked out on the in-memory Store.
package com.la.stubserver;

import com.la.stubserver.Store.Article;
import com.la.stubserver.Store.Comment;
import com.la.stubserver.Store.Diary;
import com.la.stubserver.Store.DiaryLog;
import com.la.stubserver.Store.Group;
import com.la.stubserver.Store.Lecturer;
import com.la.stubserver.Store.Lesson;
import com.la.stubserver.Store.LessonComment;
import com.la.stubserver.Store.Link;
import com.la.stubserver.Store.Message;
import com.la.stubserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;

/** Endpoint logic. Every call runs under StubServer's lock. Replies: status 1 ok, 2 refused (message). */
class Api {

	/** Private half of the key whose public half com.la.util.RSAEncrypt ships (PKCS#8, Base64). */
	private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJbwP4uw4Bzt7Iome7ZHLJWWqHmXtbc2LTl3HMxoPIMarpeuUfn3ChcJqq9LPZYoMPpaoWeWHW9vsrG4wP61HdJzWmFVLqJrELil599TRaVW0ipwTIPZF3b0Ea/Jf2l/Vg9tf+sVfCxWBece+teZ7rt/V4gNJm7fPxYbDLp7JlvrAgMBAAECgYBFMXq4E4wRxwJeLJke7Q7jvm6aWzFq/VOLGe8iR5Ch+2vZTgj3gcfm2sAb3u6rNN6LDlwarAbvbHGrJkqXGTlDZ4F6aToOMNHyq0sXvd4YofPJex83fHdfXF89omX3FptMtbKH70aKKwFiG9QKF6wIrNAQrJdD4mNi7EWnijpuWQJBAKbCV8MdaxlpW8atRrkx4CbNxuRv1WGFy2YREJuemEsPr+CqF9FtBnLJc1jfXpb22D+wMXc0GpxlnJacO1eP73MCQQDntoE94EJvhdqoF3fThdUCt08EDHqgzaEk7NTuv+r2ZpjNeBW4/Q72KSn+QDLkArGPU7e8gBJR+v9wsQCFxVOpAkBgqmuBWT5KHr7qrms+02CiXcqbhRBmVc6QPfgonYieiltjmnXwGokQZSKOM/16+WBlmtcxyGxcmLJqw+nKWk9tAkA5bN+m6BdO8Et6cSZ/Q6HA5JEunbEefRe8wP0clm+y1UZ1VZd8myrEEvuXSW3TWF+M9+CHVO41ZxE7aoKIpJjRAkBXVTyZesQwEaJXDCkq6w4U9TGj98eJ+caGd8Dq4KREmXaIsVb5zFccvt6d/EZ2Y23nE5IDopaNC3eRiTMXUTxS";

	/** Keys answered with HTTP 403 when the session has no logged-in user. */
	static final Set<String> LOGIN_NEEDED = new HashSet<String>(Arrays.asList("LESSON_COMMENT_SAVE", "LESSON_FAVOR",
			"LESSON_FAVOR_LIST", "LECTURER_FAVOR", "LECTURER_FAVOR_LIST", "MESSAGE_LIST", "MESSAGE_DETAIL",
			"MESSAGE_DELETE", "MESSAGE_READ", "GROUP", "GROUP_JOIN", "GROUP_QUIT", "DIARY_LOG", "DiARY_LOG_READ",
			"DIARY_LOG_DEL", "DIARY_GROUP", "MY_DIARY_LIST", "DIARY_CREATE", "DIARY_DELETE", "DIARY_COMMENT_SAVE",
			"DIARY_COMMENT_DELETE", "DIARY_FAVOR", "USER_SAVE", "SAVE_LOCATION", "SAVE_AVATAR", "UPDATEPWD"));

	/** One request: its parameters, uploaded files, session and the session's user (or null). */
	static class Req {
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, StubServer.Part> files = new LinkedHashMap<String, StubServer.Part>();
		StubServer.Session session;
		User user;

		String p(String name) {
			return params.get(name);
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		double d(String name) {
			try {
				return Double.parseDouble(params.get(name).trim());
			} catch (Exception e) {
				return 0;
			}
		}
	}

	private final Store s;
	private final String base;

	Api(Store store, String base) {
		this.s = store;
		this.base = base;
	}

	Object call(String key, Req r) {
		switch (key) {
		case "SETTINGS": return settings(r);
		case "LOGIN": return login(r);
		case "VALIDATEPHONE": return sendSms(r, false);
		case "REGISTER": return register(r);
		case "PASSWORD_FIND": return passwordFind(r);
		case "LOGUT": if (r.user != null) r.user.token = null; r.session.userId = null; return ok("已退出");
		case "VALIDATE_PHONE": return validatePhone(r);
		case "UPDATEPWD": return updatePwd(r);
		case "SEND_VALIDATECODE": return sendSms(r, true);
		case "RESET": return reset(r);
		case "REGISTER_DEVICE": return registerDevice(r);
		case "FEED_BACK_SAVE": return feedback(r);
		case "USER_SAVE": return userSave(r);
		case "SAVE_LOCATION": return saveLocation(r);
		case "SAVE_AVATAR": return saveAvatar(r);
		case "USER_DETAIL": return userDetail(r);
		case "VERSION": return version();
		case "LESSON_INDEX": return lessonIndex(r);
		case "LESSON_DETAIL": return lessonDetail(r);
		case "LESSON_LIST": return lessonList(r);
		case "LESSON_COMMENT_LIST": return lessonComments(r);
		case "LESSON_COMMENT_SAVE": return lessonCommentSave(r);
		case "LESSON_FAVOR": return lessonFavor(r);
		case "LESSON_FAVOR_LIST": return lessonFavorList(r);
		case "LECTURER_LIST": return lecturers(r, false);
		case "LECTURER_FAVOR": return lecturerFavor(r);
		case "LECTURER_FAVOR_LIST": return lecturers(r, true);
		case "ARTICLE_LIST": return articleList(r);
		case "ARTICLE_READ": return articleRead(r);
		case "MESSAGE_LIST": return messageList(r);
		case "MESSAGE_DETAIL": return messageDetail(r, false);
		case "MESSAGE_READ": return messageDetail(r, true);
		case "MESSAGE_DELETE": return messageDelete(r);
		case "GROUP": return groupIndex(r);
		case "GROUP_LIST": return groupList(r);
		case "GROUP_JOIN": return groupJoin(r);
		case "GROUP_QUIT": return groupQuit(r);
		case "DIARY_LOG": return diaryLogList(r);
		case "DiARY_LOG_READ": return diaryLogRead(r);
		case "DIARY_LOG_DEL": return diaryLogDelete(r);
		case "DIARY_GROUP": return diaryGroup(r);
		case "MY_DIARY_LIST": return diariesOf(r, r.user);
		case "DIARY_LIST": return diariesOf(r, s.userByName(r.p("userName")));
		case "DIARY_CREATE": return diaryCreate(r);
		case "DIARY_DELETE": return diaryDelete(r);
		case "DIARY_COMMENT_SAVE": return diaryCommentSave(r);
		case "DIARY_COMMENT_DELETE": return diaryCommentDelete(r);
		case "DIARY_DETAIL": return diaryDetail(r);
		case "DIARY_FAVOR": return diaryFavor(r);
		default: return refuse("未知请求");
		}
	}

	// ---------------------------------------------------------------- envelope

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> refuse(String message) {
		return obj("status", 2, "message", message);
	}

	static Map<String, Object> ok(String message) {
		return obj("status", 1, "message", message);
	}

	static Map<String, Object> data(Object data) {
		return obj("status", 1, "message", "", "data", data);
	}

	/** pageNumber counts from 0; isLast when no item follows this page. */
	static Map<String, Object> page(List<?> all, Req r, int defSize) {
		int number = Math.max(0, r.i("pageNumber", 0));
		int size = r.i("pageSize", defSize);
		if (size <= 0) size = defSize;
		int from = Math.min(number * size, all.size());
		int to = Math.min(from + size, all.size());
		return obj("status", 1, "message", "", "data", new ArrayList<Object>(all.subList(from, to)), "isLast",
				to >= all.size(), "pageNumber", number, "total", all.size());
	}

	// ---------------------------------------------------------------- views (JSON field names = app model fields)

	String abs(String path) {
		return path != null && path.startsWith("/") ? base + path : path;
	}

	List<String> abs(List<String> paths) {
		List<String> out = new ArrayList<String>();
		if (paths != null) for (String p : paths) out.add(abs(p));
		return out;
	}

	Map<String, Object> userView(User u, boolean self) {
		Map<String, Object> m = obj("id", u.id, "username", u.username, "avatar", u.avatar, "avatarThumbnail",
				abs(u.avatarThumbnail), "avatarUrl", abs(u.avatarUrl), "sex", u.sex, "userRank", u.userRank,
				"province", u.province, "city", u.city, "district", u.district, "qq", u.qq, "ww", u.ww, "birthday",
				u.birthday, "profession", u.profession, "hobby", u.hobby, "introduction", u.introduction);
		if (self) {
			m.put("token", u.token);
			m.put("phone", u.phone);
			m.put("email", u.email);
			int logs = 0, msgs = 0;
			for (DiaryLog l : s.diaryLogs) if (l.userId.equals(u.id) && !l.isRead) logs++;
			for (Message x : s.messages) if (x.userId.equals(u.id) && !x.isRead) msgs++;
			m.put("badge2", logs);
			m.put("badge3", msgs);
		}
		return m;
	}

	Map<String, Object> lessonView(Lesson l, User viewer) {
		boolean favored = viewer != null && Store.setOf(s.lessonFavors, viewer.id).contains(l.id);
		return obj("id", l.id, "title", l.title, "createdTime", l.createdTime, "lecturer", l.lecturer, "content",
				l.content, "tagNames", l.tagNames, "imageUrl", abs(l.imageUrl), "online", l.online, "rating",
				l.rating, "isFavored", favored, "videoId", l.videoId);
	}

	List<Object> lessonViews(List<Lesson> list, User viewer) {
		List<Object> out = new ArrayList<Object>();
		for (Lesson l : list) out.add(lessonView(l, viewer));
		return out;
	}

	Map<String, Object> articleView(Article a) {
		String content = a.content == null ? null : a.content.replace("src=\"/", "src=\"" + base + "/");
		return obj("id", a.id, "title", a.title, "author", a.author, "content", content, "imageUrl",
				abs(a.imageUrl), "releaseTime", a.releaseTime);
	}

	Map<String, Object> lecturerView(Lecturer l, User viewer) {
		int followers = 0;
		for (Map.Entry<String, Set<String>> e : s.lecturerFollows.entrySet()) {
			if (e.getValue().contains(l.id)) followers++;
		}
		boolean favored = viewer != null && Store.setOf(s.lecturerFollows, viewer.id).contains(l.id);
		return obj("id", l.id, "name", l.name, "summary", l.summary, "imageUrl", abs(l.imageUrl), "username",
				l.username, "isFavored", favored, "favored", followers);
	}

	Map<String, Object> groupView(Group g, User viewer) {
		int count = 0;
		for (String st : g.members.values()) if ("1".equals(st)) count++;
		String review = viewer == null || !g.members.containsKey(viewer.id) ? "" : g.members.get(viewer.id);
		return obj("id", g.id, "name", g.name, "area", g.area, "number", g.number, "introduction", g.introduction,
				"userCount", count, "userCountMax", g.userCountMax, "avatar", g.avatar, "avatarThumbnail",
				abs(g.avatarThumbnail), "avatarUrl", abs(g.avatarUrl), "reviewStatus", review, "privacy", g.privacy);
	}

	/** withTime false: the reply of a save, whose time the app sets itself. */
	Map<String, Object> commentView(Comment c, boolean withTime) {
		User u = s.user(c.userId);
		User to = s.user(c.toUserId);
		Map<String, Object> m = obj("id", c.id, "userId", c.userId, "username", u == null ? null : u.username,
				"toUserId", c.toUserId, "toUsername", to == null ? null : to.username, "content", c.content, "avatar",
				u == null ? null : u.avatar, "avatarThumbnail", u == null ? null : abs(u.avatarThumbnail));
		if (withTime) m.put("createdTime", c.createdTime);
		return m;
	}

	/** withTime false: the reply of a create, whose time the app sets itself. */
	Map<String, Object> diaryView(Diary d, boolean withTime) {
		User u = s.user(d.userId);
		List<Object> comments = new ArrayList<Object>();
		for (Comment c : s.comments) if (c.diaryId.equals(d.id)) comments.add(commentView(c, withTime));
		Map<String, Object> m = obj("id", d.id, "userId", d.userId, "username", u == null ? null : u.username,
				"avatar", u == null ? null : u.avatar, "avatarThumbnail", u == null ? null : abs(u.avatarThumbnail),
				"content", d.content, "comments", comments, "commented", comments.size(), "images", abs(d.images),
				"imageThumbnails", abs(d.imageThumbnails), "latitude", d.latitude, "longitude", d.longitude,
				"position", d.position);
		if (withTime) m.put("createdTime", d.createdTime);
		return m;
	}

	Map<String, Object> diaryLogView(DiaryLog l) {
		User from = s.user(l.fromUserId);
		return obj("id", l.id, "diaryId", l.diaryId, "content", l.content, "username",
				from == null ? null : from.username, "avatar", from == null ? null : from.avatar, "avatarThumbnail",
				from == null ? null : abs(from.avatarThumbnail), "createdTime", l.createdTime, "isRead", l.isRead);
	}

	static Map<String, Object> messageView(Message m) {
		return obj("id", m.id, "title", m.title, "content", m.content, "createdTime", m.createdTime, "isRead",
				m.isRead);
	}

	// ---------------------------------------------------------------- accounts

	static String decrypt(String base64) {
		if (base64 == null) return null;
		try {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private Object settings(Req r) {
		if (r.p("deviceToken") != null && r.user != null) r.user.deviceToken = r.p("deviceToken");
		return data(obj("lessonAttributes", s.attributes, "serviceQQs", s.serviceQQs, "lessonKeywords",
				s.lessonKeywords));
	}

	private Object login(Req r) {
		User u;
		if ("true".equals(r.p("isAuto"))) {
			u = null;
			String token = r.p("token");
			for (User x : s.users) if (token != null && token.equals(x.token)) u = x;
			if (u == null) return refuse("登录已过期，请重新登录");
		} else {
			String name = decrypt(r.p("username"));
			String password = decrypt(r.p("password"));
			if (name == null || password == null) return refuse("用户名或密码错误");
			u = s.userByName(name.trim());
			if (u == null || !password.equals(u.password)) return refuse("用户名或密码错误");
			u.token = UUID.randomUUID().toString().replace("-", "");
		}
		if (r.p("deviceToken") != null) u.deviceToken = r.p("deviceToken");
		r.session.userId = u.id;
		Map<String, Object> reply = data(userView(u, true));
		reply.put("message", "登录成功");
		return reply;
	}

	private boolean captchaOk(Req r) {
		String c = r.p("captcha");
		return c != null && r.session.captcha != null && r.session.captcha.equalsIgnoreCase(c.trim());
	}

	/** VALIDATEPHONE (register: phone must be new) and SEND_VALIDATECODE (find password: the account's phone). */
	private Object sendSms(Req r, boolean forFindPassword) {
		String phone = r.p("phone") == null ? "" : r.p("phone").trim();
		if (!captchaOk(r)) return refuse("图片验证码错误");
		if (!phone.matches("1\\d{10}")) return refuse("请输入正确的手机号");
		if (forFindPassword) {
			User u = s.user(r.session.findUserId);
			if (u == null) return refuse("请先填写要找回密码的账号");
			if (!phone.equals(u.phone)) return refuse("手机号与账号绑定的手机号不一致");
		} else {
			for (User x : s.users) if (phone.equals(x.phone)) return refuse("该手机号已注册");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		r.session.smsCode = code;
		r.session.smsPhone = phone;
		StubServer.smsSent(phone, code);
		return ok("验证码已发送");
	}

	private boolean smsOk(Req r) {
		String code = r.p("validateCode");
		return code != null && code.trim().equals(r.session.smsCode) && r.session.smsPhone != null
				&& r.session.smsPhone.equals(r.p("phone") == null ? null : r.p("phone").trim());
	}

	private Object register(Req r) {
		String name = decrypt(r.p("username"));
		String password = decrypt(r.p("password"));
		if (name == null || password == null || name.trim().isEmpty()) return refuse("用户名或密码不能为空");
		name = name.trim();
		if (!captchaOk(r)) return refuse("图片验证码错误");
		if (!smsOk(r)) return refuse("短信验证码错误");
		if (s.userByName(name) != null) return refuse("用户名已存在");
		User u = new User();
		u.id = s.newId("u");
		u.username = name;
		u.password = password;
		u.phone = r.p("phone").trim();
		u.avatar = "0101";
		u.userRank = "1";
		u.deviceToken = r.p("deviceToken");
		u.token = UUID.randomUUID().toString().replace("-", "");
		s.users.add(u);
		r.session.smsCode = null;
		r.session.userId = u.id;
		Map<String, Object> reply = data(userView(u, true));
		reply.put("message", "注册成功");
		return reply;
	}

	private Object passwordFind(Req r) {
		String name = decrypt(r.p("username"));
		if (!captchaOk(r)) return refuse("图片验证码错误");
		User u = name == null ? null : s.userByName(name.trim());
		if (u == null) return refuse("账号不存在");
		if (u.phone == null || u.phone.length() < 11) return refuse("该账号未绑定手机");
		r.session.findUserId = u.id;
		r.session.phoneChecked = false;
		return data(u.phone.substring(0, 3) + "****" + u.phone.substring(7));
	}

	private Object validatePhone(Req r) {
		if (r.session.findUserId == null) return refuse("请先填写要找回密码的账号");
		if (!smsOk(r)) return refuse("短信验证码错误");
		r.session.phoneChecked = true;
		r.session.smsCode = null;
		return ok("验证成功");
	}

	private Object reset(Req r) {
		User u = s.user(r.session.findUserId);
		if (u == null || !r.session.phoneChecked) return refuse("请先验证手机");
		String password = decrypt(r.p("password"));
		if (password == null || password.isEmpty()) return refuse("密码不能为空");
		u.password = password;
		u.token = null;
		r.session.findUserId = null;
		r.session.phoneChecked = false;
		return ok("密码已重置");
	}

	private Object updatePwd(Req r) {
		String old = decrypt(r.p("oldPassword"));
		String password = decrypt(r.p("password"));
		if (old == null || !old.equals(r.user.password)) return refuse("原密码错误");
		if (password == null || password.isEmpty()) return refuse("新密码不能为空");
		r.user.password = password;
		return ok("密码已修改");
	}

	private Object registerDevice(Req r) {
		if (r.user != null && r.p("deviceToken") != null) r.user.deviceToken = r.p("deviceToken");
		return ok("");
	}

	private Object feedback(Req r) {
		String content = r.p("content");
		if (content == null || content.trim().isEmpty()) return refuse("反馈内容不能为空");
		s.feedbacks.add((r.user == null ? "" : r.user.username + ": ") + content);
		return ok("感谢您的反馈");
	}

	private Object userSave(Req r) {
		User u = r.user;
		if (r.p("qq") != null) u.qq = r.p("qq");
		if (r.p("ww") != null) u.ww = r.p("ww");
		if (r.p("sex") != null) u.sex = r.p("sex");
		if (r.p("birthday") != null) u.birthday = r.p("birthday");
		if (r.p("introduction") != null) u.introduction = r.p("introduction");
		if (r.p("profession") != null) u.profession = r.p("profession");
		if (r.p("hobby") != null) u.hobby = r.p("hobby");
		return ok("保存成功");
	}

	private Object saveLocation(Req r) {
		r.user.province = r.p("province");
		r.user.city = r.p("city");
		r.user.district = r.p("district");
		return ok("保存成功");
	}

	private Object saveAvatar(Req r) {
		StubServer.Part part = r.files.get("avatarImage");
		if (part == null || part.data.length == 0) return refuse("请选择头像图片");
		String[] urls = StubServer.saveImage(part.data);
		r.user.avatarUrl = urls[0];
		r.user.avatarThumbnail = urls[1];
		return data(userView(r.user, true));
	}

	private Object userDetail(Req r) {
		User u = s.user(r.p("id"));
		if (u == null) return refuse("用户不存在");
		return data(userView(u, r.user == u));
	}

	private Object version() {
		return data(obj("number", s.version.number, "name", s.version.name, "url", abs(s.version.url), "content",
				s.version.content));
	}

	// ---------------------------------------------------------------- lessons, lecturers, articles

	private List<Lesson> sorted(Comparator<Lesson> c) {
		List<Lesson> list = new ArrayList<Lesson>(s.lessons);
		Collections.sort(list, c);
		return list;
	}

	private static final Comparator<Lesson> NEWEST = new Comparator<Lesson>() {
		public int compare(Lesson a, Lesson b) {
			return b.createdTime.compareTo(a.createdTime);
		}
	};

	private static final Comparator<Lesson> MOST_VISITED = new Comparator<Lesson>() {
		public int compare(Lesson a, Lesson b) {
			return b.visits - a.visits;
		}
	};

	private List<Object> articles(String category, int max) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : s.articles) if (category == null || category.equals(a.category)) list.add(a);
		Collections.sort(list, new Comparator<Article>() {
			public int compare(Article a, Article b) {
				return b.releaseTime.compareTo(a.releaseTime);
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Article a : list) if (out.size() < max) out.add(articleView(a));
		return out;
	}

	private Object lessonIndex(Req r) {
		int count = r.i("count", 4);
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		List<Lesson> hot = sorted(MOST_VISITED);
		d.put("lessons0", lessonViews(hot.subList(0, Math.min(count, hot.size())), r.user));
		for (int cat = 1; cat <= 3; cat++) {
			List<Lesson> list = new ArrayList<Lesson>();
			for (Lesson l : sorted(NEWEST)) if (l.category == cat && list.size() < count) list.add(l);
			d.put("lessons" + cat, lessonViews(list, r.user));
		}
		List<Object> links = new ArrayList<Object>();
		for (Link l : s.links) links.add(obj("imageUrl", abs(l.imageUrl), "url", abs(l.url), "title", l.title));
		d.put("links", links);
		d.put("businessNews", articles("eBusinessNews", 2));
		d.put("laNews", articles("laNews", count));
		d.put("laActivities", articles("laActivities", count));
		return data(d);
	}

	private Object lessonDetail(Req r) {
		Lesson l = s.lesson(r.p("id"));
		if (l == null) return refuse("课程不存在或已下线");
		l.visits++;
		return data(lessonView(l, r.user));
	}

	/** keyword in title or content; attributes "A,B," = option names, all required; sortCode visited|created_time. */
	private Object lessonList(Req r) {
		String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
		List<String> wanted = new ArrayList<String>();
		if (r.p("attributes") != null) {
			for (String a : r.p("attributes").split(",")) if (!a.trim().isEmpty()) wanted.add(a.trim());
		}
		List<Lesson> list = sorted("visited".equals(r.p("sortCode")) ? MOST_VISITED : NEWEST);
		List<Lesson> hits = new ArrayList<Lesson>();
		for (Lesson l : list) {
			boolean k = keyword.isEmpty() || l.title.contains(keyword) || (l.content != null && l.content.contains(keyword));
			if (k && l.options.containsAll(wanted)) hits.add(l);
		}
		return page(lessonViews(hits, r.user), r, 10);
	}

	private Object lessonComments(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (int i = s.lessonComments.size() - 1; i >= 0; i--) {
			LessonComment c = s.lessonComments.get(i);
			if (!c.lessonId.equals(r.p("lessonId"))) continue;
			User u = s.user(c.userId);
			list.add(obj("id", c.id, "username", u == null ? null : u.username, "content", c.content, "rating",
					c.rating, "createdTime", c.createdTime, "avatar", u == null ? null : u.avatar, "avatarThumbnail",
					u == null ? null : abs(u.avatarThumbnail)));
		}
		return page(list, r, 5);
	}

	private Object lessonCommentSave(Req r) {
		Lesson l = s.lesson(r.p("lessonId"));
		if (l == null) return refuse("课程不存在或已下线");
		String content = r.p("content");
		if (content == null || content.trim().isEmpty()) return refuse("评论内容不能为空");
		LessonComment c = new LessonComment();
		c.id = s.newId("lc");
		c.lessonId = l.id;
		c.userId = r.user.id;
		c.content = content;
		try {
			c.rating = Float.parseFloat(r.p("rating"));
		} catch (Exception e) {
			c.rating = 0;
		}
		c.createdTime = Store.now();
		s.lessonComments.add(c);
		float sum = 0;
		int n = 0;
		for (LessonComment x : s.lessonComments) {
			if (x.lessonId.equals(l.id) && x.rating > 0) {
				sum += x.rating;
				n++;
			}
		}
		if (n > 0) l.rating = Math.round(sum / n * 2) / 2f;
		return ok("评论成功");
	}

	private Object lessonFavor(Req r) {
		Lesson l = s.lesson(r.p("id"));
		if (l == null) return refuse("课程不存在或已下线");
		Set<String> set = Store.setOf(s.lessonFavors, r.user.id);
		if ("true".equals(r.p("favor"))) {
			set.add(l.id);
			return ok("收藏成功");
		}
		set.remove(l.id);
		return ok("已取消收藏");
	}

	private Object lessonFavorList(Req r) {
		List<Lesson> list = new ArrayList<Lesson>();
		for (String id : Store.setOf(s.lessonFavors, r.user.id)) {
			Lesson l = s.lesson(id);
			if (l != null) list.add(0, l);
		}
		return page(lessonViews(list, r.user), r, 10);
	}

	private Object lecturers(Req r, boolean followedOnly) {
		List<Object> list = new ArrayList<Object>();
		Set<String> followed = followedOnly ? Store.setOf(s.lecturerFollows, r.user.id) : null;
		for (Lecturer l : s.lecturers) if (followed == null || followed.contains(l.id)) list.add(lecturerView(l, r.user));
		return data(list);
	}

	private Object lecturerFavor(Req r) {
		Lecturer l = s.lecturer(r.p("id"));
		if (l == null) return refuse("讲师不存在");
		Set<String> set = Store.setOf(s.lecturerFollows, r.user.id);
		if ("true".equals(r.p("favor"))) {
			set.add(l.id);
			return ok("关注成功");
		}
		set.remove(l.id);
		return ok("已取消关注");
	}

	private Object articleList(Req r) {
		String category = r.p("category");
		if (category != null && category.isEmpty()) category = null;
		return page(articles(category, Integer.MAX_VALUE), r, 10);
	}

	private Object articleRead(Req r) {
		Article a = s.article(r.p("id"));
		if (a == null) return refuse("资讯不存在");
		return data(articleView(a));
	}

	// ---------------------------------------------------------------- messages

	private Object messageList(Req r) {
		List<Object> list = new ArrayList<Object>();
		List<Message> mine = new ArrayList<Message>();
		for (Message m : s.messages) if (m.userId.equals(r.user.id)) mine.add(m);
		Collections.sort(mine, new Comparator<Message>() {
			public int compare(Message a, Message b) {
				return b.createdTime.compareTo(a.createdTime);
			}
		});
		for (Message m : mine) list.add(messageView(m));
		return page(list, r, 20);
	}

	private Object messageDetail(Req r, boolean read) {
		Message m = s.message(r.p("id"), r.user.id);
		if (m == null) return refuse("消息不存在");
		if (read) m.isRead = true;
		return data(messageView(m));
	}

	private Object messageDelete(Req r) {
		Message m = s.message(r.p("id"), r.user.id);
		if (m == null) return refuse("消息不存在");
		s.messages.remove(m);
		return ok("删除成功");
	}

	// ---------------------------------------------------------------- groups

	private Object groupIndex(Req r) {
		List<Object> mine = new ArrayList<Object>(), waiting = new ArrayList<Object>(),
				others = new ArrayList<Object>();
		for (Group g : s.groups) {
			String st = g.members.get(r.user.id);
			(st == null ? others : "1".equals(st) ? mine : waiting).add(groupView(g, r.user));
		}
		return data(obj("userGroups", mine, "unreviewedGroups", waiting, "recommendedGroups", others));
	}

	private Object groupList(Req r) {
		String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
		List<Object> list = new ArrayList<Object>();
		for (Group g : s.groups) {
			if (keyword.isEmpty() || g.name.contains(keyword) || g.number.equals(keyword)
					|| (g.area != null && g.area.contains(keyword))) {
				list.add(groupView(g, r.user));
			}
		}
		return page(list, r, 15);
	}

	/** privacy "0": joins at once; "1": waits for review; "2": refused. */
	private Object groupJoin(Req r) {
		Group g = s.group(r.p("id"));
		if (g == null) return refuse("群组不存在");
		String st = g.members.get(r.user.id);
		if ("1".equals(st)) return refuse("您已经是该群成员");
		if ("0".equals(st)) return refuse("已申请加入，请等待审核");
		if ("2".equals(g.privacy)) return refuse("该群禁止任何人加入");
		int count = 0;
		for (String x : g.members.values()) if ("1".equals(x)) count++;
		if (count >= g.userCountMax) return refuse("该群人数已满");
		if ("1".equals(g.privacy)) {
			g.members.put(r.user.id, "0");
			return ok("申请已提交，请等待审核");
		}
		g.members.put(r.user.id, "1");
		return ok("加入成功");
	}

	private Object groupQuit(Req r) {
		Group g = s.group(r.p("id"));
		if (g == null) return refuse("群组不存在");
		if (g.members.remove(r.user.id) == null) return refuse("您不是该群成员");
		return ok("已退出该群");
	}

	// ---------------------------------------------------------------- diaries

	private List<Diary> newestDiaries() {
		List<Diary> list = new ArrayList<Diary>(s.diaries);
		Collections.sort(list, new Comparator<Diary>() {
			public int compare(Diary a, Diary b) {
				return b.createdTime.compareTo(a.createdTime);
			}
		});
		return list;
	}

	/** A group's feed: the diaries of its members. */
	private Object diaryGroup(Req r) {
		Group g = s.group(r.p("groupId"));
		if (g == null) return refuse("群组不存在");
		String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
		List<Object> list = new ArrayList<Object>();
		for (Diary d : newestDiaries()) {
			if ("1".equals(g.members.get(d.userId)) && (keyword.isEmpty() || (d.content != null && d.content.contains(keyword)))) {
				list.add(diaryView(d, true));
			}
		}
		return page(list, r, 10);
	}

	private Object diariesOf(Req r, User u) {
		List<Object> list = new ArrayList<Object>();
		if (u != null) {
			for (Diary d : newestDiaries()) if (d.userId.equals(u.id)) list.add(diaryView(d, true));
		}
		return page(list, r, 10);
	}

	private Object diaryCreate(Req r) {
		String content = r.p("content") == null ? "" : r.p("content");
		List<String> images = new ArrayList<String>(), thumbs = new ArrayList<String>();
		for (int i = 1; r.files.containsKey("image" + i); i++) {
			String[] urls = StubServer.saveImage(r.files.get("image" + i).data);
			images.add(urls[0]);
			thumbs.add(urls[1]);
		}
		if (content.trim().isEmpty() && images.isEmpty()) return refuse("随记内容不能为空");
		Diary d = new Diary();
		d.id = s.newId("d");
		d.userId = r.user.id;
		d.content = content;
		d.createdTime = Store.now();
		d.latitude = r.d("latitude");
		d.longitude = r.d("longitude");
		d.position = r.p("position");
		d.images = images;
		d.imageThumbnails = thumbs;
		s.diaries.add(d);
		Map<String, Object> reply = data(diaryView(d, false));
		reply.put("message", "发布成功");
		return reply;
	}

	private Object diaryDelete(Req r) {
		Diary d = s.diary(r.p("id"));
		if (d == null) return refuse("随记不存在或已删除");
		if (!d.userId.equals(r.user.id)) return refuse("只能删除自己的随记");
		s.diaries.remove(d);
		for (int i = s.comments.size() - 1; i >= 0; i--) if (s.comments.get(i).diaryId.equals(d.id)) s.comments.remove(i);
		for (int i = s.diaryLogs.size() - 1; i >= 0; i--) if (s.diaryLogs.get(i).diaryId.equals(d.id)) s.diaryLogs.remove(i);
		return ok("删除成功");
	}

	/** A reply (toUserId) to someone else leaves that user an @-message. */
	private Object diaryCommentSave(Req r) {
		Diary d = s.diary(r.p("diaryId"));
		if (d == null) return refuse("随记不存在或已删除");
		String content = r.p("content");
		if (content == null || content.trim().isEmpty()) return refuse("评论内容不能为空");
		String toUserId = r.p("toUserId");
		if (toUserId != null && (toUserId.isEmpty() || s.user(toUserId) == null)) toUserId = null;
		Comment c = new Comment();
		c.id = s.newId("c");
		c.diaryId = d.id;
		c.userId = r.user.id;
		c.toUserId = toUserId;
		c.content = content;
		c.createdTime = Store.now();
		s.comments.add(c);
		if (toUserId != null && !toUserId.equals(r.user.id)) {
			DiaryLog l = new DiaryLog();
			l.id = s.newId("l");
			l.userId = toUserId;
			l.fromUserId = r.user.id;
			l.diaryId = d.id;
			l.content = content;
			l.createdTime = c.createdTime;
			s.diaryLogs.add(l);
		}
		return data(commentView(c, false));
	}

	private Object diaryCommentDelete(Req r) {
		Comment c = s.comment(r.p("id"));
		if (c == null) return refuse("评论不存在或已删除");
		Diary d = s.diary(c.diaryId);
		if (!c.userId.equals(r.user.id) && (d == null || !d.userId.equals(r.user.id))) return refuse("只能删除自己的评论");
		s.comments.remove(c);
		return ok("删除成功");
	}

	private Object diaryDetail(Req r) {
		Diary d = s.diary(r.p("id"));
		if (d == null) return refuse("随记不存在或已删除");
		Map<String, Object> view = diaryView(d, true);
		view.put("isFavored", r.user != null && Store.setOf(s.diaryFavors, r.user.id).contains(d.id));
		return data(view);
	}

	private Object diaryFavor(Req r) {
		Diary d = s.diary(r.p("id"));
		if (d == null) return refuse("随记不存在或已删除");
		Set<String> set = Store.setOf(s.diaryFavors, r.user.id);
		if ("true".equals(r.p("favor"))) {
			set.add(d.id);
			return ok("收藏成功");
		}
		set.remove(d.id);
		return ok("已取消收藏");
	}

	private Object diaryLogList(Req r) {
		List<DiaryLog> mine = new ArrayList<DiaryLog>();
		for (DiaryLog l : s.diaryLogs) if (l.userId.equals(r.user.id)) mine.add(l);
		Collections.sort(mine, new Comparator<DiaryLog>() {
			public int compare(DiaryLog a, DiaryLog b) {
				return b.createdTime.compareTo(a.createdTime);
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (DiaryLog l : mine) list.add(diaryLogView(l));
		return page(list, r, 15);
	}

	/** Marks the @-message read and answers its diary. */
	private Object diaryLogRead(Req r) {
		DiaryLog l = s.diaryLog(r.p("id"), r.user.id);
		if (l == null) return refuse("消息不存在或已删除");
		l.isRead = true;
		Diary d = s.diary(l.diaryId);
		if (d == null) return refuse("随记不存在或已删除");
		return data(diaryView(d, true));
	}

	private Object diaryLogDelete(Req r) {
		DiaryLog l = s.diaryLog(r.p("id"), r.user.id);
		if (l == null) return refuse("消息不存在或已删除");
		s.diaryLogs.remove(l);
		return ok("删除成功");
	}
}
