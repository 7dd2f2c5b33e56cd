// Stand-in for the app's backend, which can't be had: a small com.sun.net.httpserver server on
// 127.0.0.1 answering the path of every Config key (src/main/resources/config.properties), plus the
// captcha image, the video files, the web pages, uploaded files and the Dianping business search
// (reached through the JVM's http.proxyHost/http.proxyPort).
package com.la.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class StubServer {

	/** Port of BASE_URL in config.properties; -Dstubserver.port overrides it. */
	public static final int PORT = 18089;

	private static final String DIANPING_PATH = "/v1/business/find_businesses";
	/** Asks a server started by another class loader (another Robolectric sandbox) to let the port go. */
	private static final String STOP_PATH = "/stubserver/stop";

	static class Session {
		String id, userId, captcha, smsCode, smsPhone, findUserId;
		boolean phoneChecked;
	}

	static class Part {
		String name, filename, contentType;
		byte[] data;
	}

	private static final Object LOCK = new Object();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static HttpServer server;
	private static ExecutorService executor;
	private static int port = PORT;
	private static Map<String, String> keyByPath;
	private static Store store;
	private static Api api;
	private static Map<String, Session> sessions = new HashMap<String, Session>();
	/** Uploaded files (and the update package) by path under /files/. */
	private static Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static int fileCount;
	private static volatile String lastCaptcha, lastSmsCode;

	public static void main(String[] args) throws InterruptedException {
		start();
		new CountDownLatch(1).await();
	}

	public static synchronized void start() {
		if (server != null) return;
		System.setProperty("java.awt.headless", "true");
		port = Integer.getInteger("stubserver.port", PORT);
		keyByPath = readConfigPaths();
		reset();
		HttpServer s;
		try {
			s = bind();
		} catch (BindException e) {
			s = takeOverPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		final AtomicInteger n = new AtomicInteger();
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(executor);
		s.createContext("/", StubServer::handle);
		s.start();
		server = s;
		log("listening on http://127.0.0.1:" + port);
	}

	/** Reseeds all state from /stubserver/seed.json; forgets sessions and uploads. */
	public static synchronized void reset() {
		synchronized (LOCK) {
			store = Store.load();
			api = new Api(store, "http://127.0.0.1:" + port);
			sessions.clear();
			files.clear();
			fileCount = 0;
			files.put(store.version.url, bytes("apk" + store.version.number, 64 * 1024));
			lastCaptcha = null;
			lastSmsCode = null;
		}
	}

	/** The code drawn on the last captcha image served. */
	public static String lastCaptcha() {
		return lastCaptcha;
	}

	/** The last SMS code "sent" (also written to stdout). */
	public static String lastSmsCode() {
		return lastSmsCode;
	}

	static void smsSent(String phone, String code) {
		lastSmsCode = code;
		log("SMS to " + phone + ": 验证码 " + code);
	}

	private static void log(String text) {
		System.out.println("[stubserver] " + text);
	}

	private static HttpServer bind() throws IOException {
		return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	}

	private static HttpServer takeOverPort() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + STOP_PATH)
					.openConnection(Proxy.NO_PROXY);
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			// not ours: bind() below fails
		}
		for (int i = 0;; i++) {
			try {
				return bind();
			} catch (IOException e) {
				if (i >= 50) throw new IllegalStateException("port " + port + " is taken", e);
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
			}
		}
	}

	private static Map<String, String> readConfigPaths() {
		Properties p = new Properties();
		try (InputStream in = StubServer.class.getResourceAsStream("/config.properties")) {
			if (in == null) throw new IllegalStateException("/config.properties not on the classpath");
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Map<String, String> m = new HashMap<String, String>();
		for (String key : p.stringPropertyNames()) {
			if (p.getProperty(key).startsWith("/")) m.put(p.getProperty(key).trim(), key);
		}
		return m;
	}

	// ---------------------------------------------------------------- dispatch

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String key = keyByPath.get(path);
			if (key != null) {
				api(ex, key);
			} else if (path.equals(DIANPING_PATH)) {
				sendJson(ex, 200, dianping(query(ex.getRequestURI().getRawQuery())));
			} else if (path.startsWith("/video/") && path.endsWith(".mp4")) {
				video(ex, path.substring(7, path.length() - 4));
			} else if (path.startsWith("/web/") && path.matches("/web/[A-Za-z0-9_-]+\\.html")) {
				InputStream in = StubServer.class.getResourceAsStream("/stubserver" + path);
				if (in == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					try (InputStream i = in) {
						send(ex, 200, "text/html; charset=utf-8", i.readAllBytes());
					}
				}
			} else if (path.startsWith("/files/")) {
				file(ex, path);
			} else if (path.equals(STOP_PATH) && ex.getRemoteAddress().getAddress().isLoopbackAddress()) {
				send(ex, 200, "text/plain", new byte[0]);
				final HttpServer s = server;
				new Thread(() -> stopFor(s)).start();
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				sendJson(ex, 500, Api.refuse("服务器错误"));
			} catch (Throwable ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static synchronized void stopFor(HttpServer s) {
		if (s != null && s == server) {
			server = null;
			s.stop(0);
			executor.shutdown();
			log("stopped: another class loader takes port " + port);
		}
	}

	private static void api(HttpExchange ex, String key) throws IOException {
		Api.Req r = new Api.Req();
		r.params.putAll(query(ex.getRequestURI().getRawQuery()));
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type, r);
		} else if (body.length > 0) {
			r.params.putAll(query(new String(body, StandardCharsets.UTF_8)));
		}
		Object reply;
		byte[] png = null;
		int code = 200;
		synchronized (LOCK) {
			r.session = session(ex);
			r.user = store.user(r.session.userId);
			if (Api.LOGIN_NEEDED.contains(key) && r.user == null) {
				code = 403;
				reply = Api.refuse("请先登录");
			} else if (key.equals("VALIDATECODE")) {
				reply = null;
				String captcha = String.format("%04d", new Random().nextInt(10000));
				r.session.captcha = captcha;
				lastCaptcha = captcha;
				png = captchaPng(captcha);
			} else {
				reply = api.call(key, r);
			}
		}
		if (png != null) {
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			send(ex, 200, "image/png", png);
		} else {
			sendJson(ex, code, reply);
		}
	}

	/** The SID cookie names the session; a new one is set on first contact. */
	private static Session session(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String line : cookies) {
				for (String c : line.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("SID") && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
				}
			}
		}
		Session s = new Session();
		s.id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s.id, s);
		ex.getResponseHeaders().add("Set-Cookie", "SID=" + s.id + "; Path=/");
		return s;
	}

	// ---------------------------------------------------------------- request bodies

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) return m;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** multipart/form-data: text parts into params, parts with a filename into files. */
	private static void multipart(byte[] body, String contentType, Api.Req r) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
		}
		if (boundary == null) return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int end = next - 2; // CRLF before the next delimiter
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > end) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			for (String h : headers.split("\r\n")) {
				String lower = h.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = attr(h, "name");
					part.filename = attr(h, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = h.substring(13).trim();
				}
			}
			part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
			if (part.name != null) {
				if (part.filename != null) {
					r.files.put(part.name, part);
				} else {
					r.params.put(part.name, new String(part.data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String header, String name) {
		for (String p : header.split(";")) {
			p = p.trim();
			if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- replies

	private static void sendJson(HttpExchange ex, int code, Object reply) throws IOException {
		send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	// ---------------------------------------------------------------- files, video, images

	/** Stores an uploaded image; answers its path and its thumbnail's path (the same when it is no image). */
	static String[] saveImage(byte[] data) {
		synchronized (LOCK) {
			int n = ++fileCount;
			String path = "/files/upload/" + n + "/image.jpg";
			files.put(path, data);
			String thumb = path;
			try {
				BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(data));
				if (img != null) {
					float scale = Math.min(1f, 200f / Math.max(img.getWidth(), img.getHeight()));
					int w = Math.max(1, Math.round(img.getWidth() * scale));
					int h = Math.max(1, Math.round(img.getHeight() * scale));
					BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
					Graphics2D g = small.createGraphics();
					g.drawImage(img, 0, 0, w, h, null);
					g.dispose();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(small, "jpg", out);
					thumb = "/files/upload/" + n + "/thumb.jpg";
					files.put(thumb, out.toByteArray());
				}
			} catch (IOException e) {
				thumb = path;
			}
			return new String[] { path, thumb };
		}
	}

	private static byte[] seedImage;

	private static void file(HttpExchange ex, String path) throws IOException {
		byte[] data;
		synchronized (LOCK) {
			data = files.get(path);
			if (data == null && path.startsWith("/files/seed/")) {
				// the seed's pictures: one plain grey picture stands for all
				if (seedImage == null) seedImage = png(new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB), 0xDDDDDD);
				data = seedImage;
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
					: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			send(ex, 200, type, data);
		}
	}

	/** The video host: some deterministic bytes per vid of a seeded lesson; honours "Range: bytes=a-[b]". */
	private static void video(HttpExchange ex, String vid) throws IOException {
		boolean known = false;
		synchronized (LOCK) {
			for (Store.Lesson l : store.lessons) if (vid.equals(l.videoId)) known = true;
		}
		if (!known) {
			send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// The bytes are seeded pseudo-random data rather than an MP4 file, so a player can fetch
		// them and read byte ranges but cannot decode them as video. The same vid always gives the
		// same bytes, and their length is 307200 plus a value from 0 to 102399 taken from the
		// vid's hash code, which is 300 KiB up to just under 400 KiB.
		byte[] all = bytes(vid, 300 * 1024 + Math.abs(vid.hashCode() % (100 * 1024)));
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", 2);
			int from = Integer.parseInt(se[0].trim());
			int to = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), all.length - 1)
					: all.length - 1;
			if (from >= all.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
			send(ex, 206, "video/mp4", java.util.Arrays.copyOfRange(all, from, to + 1));
		} else {
			send(ex, 200, "video/mp4", all);
		}
	}

	private static byte[] bytes(String seed, int size) {
		byte[] b = new byte[size];
		new Random(seed.hashCode()).nextBytes(b);
		return b;
	}

	private static byte[] png(BufferedImage img, int rgb) {
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		return pngBytes(img);
	}

	private static byte[] pngBytes(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Segments a..g of each digit 0-9 (bit 0 = a, top; clockwise; g = middle). */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** The captcha: the digits drawn as seven-segment figures (no fonts needed) with a few noise lines. */
	private static byte[] captchaPng(String code) {
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF0F4F8));
		g.fillRect(0, 0, 100, 40);
		Random rnd = new Random();
		g.setColor(new Color(0xB0C4DE));
		for (int i = 0; i < 5; i++) g.drawLine(rnd.nextInt(100), rnd.nextInt(40), rnd.nextInt(100), rnd.nextInt(40));
		g.setColor(new Color(0x1F3A93));
		for (int i = 0; i < code.length(); i++) {
			int seg = SEGMENTS[code.charAt(i) - '0'];
			int x = 10 + i * 22, y = 6 + rnd.nextInt(5), w = 14, h = 13, t = 3;
			if ((seg & 1) != 0) g.fillRect(x, y, w, t);
			if ((seg & 2) != 0) g.fillRect(x + w - t, y, t, h);
			if ((seg & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
			if ((seg & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
			if ((seg & 16) != 0) g.fillRect(x, y + h, t, h);
			if ((seg & 32) != 0) g.fillRect(x, y, t, h);
			if ((seg & 64) != 0) g.fillRect(x, y + h - 1, w, t);
		}
		g.dispose();
		return pngBytes(img);
	}

	// ---------------------------------------------------------------- Dianping

	/** Businesses within radius metres of latitude/longitude, nearest first; keyword filters by name. */
	private static Map<String, Object> dianping(Map<String, String> q) {
		double lat, lng;
		int radius;
		try {
			lat = Double.parseDouble(q.get("latitude"));
			lng = Double.parseDouble(q.get("longitude"));
			radius = q.containsKey("radius") ? Integer.parseInt(q.get("radius")) : 1000;
		} catch (Exception e) {
			return Api.obj("status", "ERROR", "error", Api.obj("errorCode", 10001, "errorMessage", "missing parameter"));
		}
		String keyword = q.get("keyword");
		List<Object[]> hits = new ArrayList<Object[]>();
		synchronized (LOCK) {
			for (Store.Business b : store.businesses) {
				double d = distance(lat, lng, b.latitude, b.longitude);
				if (d <= radius && (keyword == null || keyword.isEmpty() || b.name.contains(keyword))) {
					hits.add(new Object[] { d, b });
				}
			}
		}
		hits.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		List<Object> list = new ArrayList<Object>();
		for (Object[] h : hits) {
			Store.Business b = (Store.Business) h[1];
			list.add(Api.obj("business_id", b.business_id, "name", b.name, "address", b.address, "city", b.city,
					"latitude", b.latitude, "longitude", b.longitude, "distance", (int) Math.round((Double) h[0])));
		}
		return Api.obj("status", "OK", "total_count", list.size(), "count", list.size(), "businesses", list);
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
