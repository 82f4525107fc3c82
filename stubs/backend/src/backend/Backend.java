/* Part of the STAND-IN backend (see StandIn.java): the app's own server can't be had here. */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP side of the stand-in backend (see StandIn):
 * <ul>
 * <li>POST /AppInterface.ashx (and /APP16HourInterface.ashx): the JSON envelope
 * {token, action, version, clienttype, sign, data} as the raw body (or as a form value), answered
 * by Actions; a multipart body with a file part (Filestream) is a voice upload, answered with the
 * stored name in data.ResultMsg and served at /DialogueVoice/&lt;name&gt;.amr.</li>
 * <li>POST /Handles/UploadImageHandler.ashx?type=Middleman|DialogueImg: a picture upload, answered
 * with its server path in data.ResultMsg.</li>
 * <li>GET of a stored file, or of a picture path the data hands out (a placeholder PNG).</li>
 * <li>POST /StandIn/&lt;Action&gt; with a JSON object or query parameters: what no app action
 * causes (Actions.admin).</li>
 * </ul>
 * Every reply to the app is HTTP 200 with a UTF-8 JSON body.
 */
final class Backend {

	private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
	private static final AtomicLong UPLOADS = new AtomicLong();

	private final Actions actions;
	private final File files;

	private Backend(Actions actions, File files) {
		this.actions = actions;
		this.files = files;
	}

	static void start(File home, File files, int port) throws Exception {
		File dataFile = new File(home, "stubs/backend/data.json");
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8),
				Feature.OrderedField);
		Xmpp xmpp = new Xmpp(data.getJSONObject("xmpp"));
		xmpp.connect();
		files.mkdirs();
		Actions actions = new Actions(data, xmpp, files);
		actions.createXmppAccountsAndRooms();
		// The tab chats send their voice messages with the name "xyz" and never upload them; these
		// names get a silent AMR file so the download the receiver makes finds something.
		for (Object name : data.getJSONArray("voices")) {
			File voice = new File(files, "DialogueVoice/" + name + ".amr");
			voice.getParentFile().mkdirs();
			byte[] amr = new byte[6 + 50];
			System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, amr, 0, 6);
			for (int i = 6; i < amr.length; i++) {
				amr[i] = 0x7C; // NO_DATA frame, 20 ms each
			}
			Files.write(voice.toPath(), amr);
		}
		Backend backend = new Backend(actions, files);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
		server.createContext("/", backend::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
	}

	static void log(String text) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + text);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (method.equals("POST") && (path.equalsIgnoreCase("/AppInterface.ashx")
					|| path.equalsIgnoreCase("/APP16HourInterface.ashx"))) {
				appInterface(ex);
			} else if (method.equals("POST") && path.equalsIgnoreCase("/Handles/UploadImageHandler.ashx")) {
				imageUpload(ex);
			} else if (method.equals("POST") && path.startsWith("/StandIn/")) {
				admin(ex, path.substring("/StandIn/".length()));
			} else if (method.equals("GET") || method.equals("HEAD")) {
				get(ex, path);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			log("error: " + e);
			e.printStackTrace(System.out);
			sendJson(ex, Actions.error("服务器错误:" + e.getMessage()));
		} finally {
			ex.close();
		}
	}

	private void appInterface(HttpExchange ex) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = header(ex, "Content-Type");
		String envelope = null;
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			List<Part> parts = multipart(type, body);
			for (Part part : parts) {
				if (part.filename != null) {
					// 语音上传: stored under its millisecond name, served at /DialogueVoice/<name>.amr
					String name = String.valueOf(System.currentTimeMillis() * 100 + UPLOADS.incrementAndGet() % 100);
					File file = new File(files, "DialogueVoice/" + name + ".amr");
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), part.data);
					log("voice stored: " + file);
					sendJson(ex, Actions.ok(null, name));
					return;
				}
			}
			for (Part part : parts) {
				envelope = envelopeOrNull(new String(part.data, StandardCharsets.UTF_8));
				if (envelope != null) {
					break;
				}
			}
		} else {
			String text = new String(body, StandardCharsets.UTF_8);
			if (text.trim().startsWith("{")) {
				envelope = text.trim();
			} else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
				for (String value : formValues(text).values()) {
					envelope = envelopeOrNull(value);
					if (envelope != null) {
						break;
					}
				}
			}
		}
		if (envelope == null) {
			sendJson(ex, Actions.error("请求格式错误"));
			return;
		}
		JSONObject request;
		try {
			request = JSON.parseObject(envelope, Feature.OrderedField);
		} catch (Exception e) {
			sendJson(ex, Actions.error("请求格式错误"));
			return;
		}
		String action = request.getString("action");
		Object rawData = request.get("data");
		JSONObject dataObject = rawData instanceof JSONObject ? (JSONObject) rawData
				: rawData instanceof String ? JSON.parseObject((String) rawData, Feature.OrderedField) : new JSONObject();
		Map<String, String> data = new LinkedHashMap<String, String>();
		if (dataObject != null) {
			for (Map.Entry<String, Object> e : dataObject.entrySet()) {
				data.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
			}
		}
		checkSign(action, envelope, request.getString("sign"));
		JSONObject reply = actions.handle(action, data, request.getString("token"), request.getString("version"));
		log(action + " " + JSON.toJSONString(data) + " -> " + abbreviate(reply.toJSONString()));
		sendJson(ex, reply);
	}

	private static String envelopeOrNull(String text) {
		String t = text.trim();
		if (!t.startsWith("{")) {
			return null;
		}
		try {
			return JSON.parseObject(t).containsKey("action") ? t : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The sign is MD5(action + the data object's text + MD5(salt)); a mismatch is only logged. */
	private static void checkSign(String action, String envelope, String sign) {
		String dataText = rawObject(envelope, "\"data\"");
		if (dataText == null || sign == null) {
			log("sign not checked for " + action);
			return;
		}
		String expected = md5(action + dataText + md5(SIGN_SALT));
		if (!expected.equalsIgnoreCase(sign)) {
			log("sign mismatch for " + action + ": got " + sign + ", expected " + expected);
		}
	}

	/** The text of the JSON object that follows key at the top level of the envelope, as sent. */
	private static String rawObject(String json, String key) {
		int depth = 0;
		boolean inString = false;
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
				continue;
			}
			if (c == '"') {
				if (depth == 1 && json.startsWith(key, i)) {
					int j = i + key.length();
					while (j < json.length() && (json.charAt(j) == ' ' || json.charAt(j) == ':')) {
						j++;
					}
					if (j < json.length() && json.charAt(j) == '{') {
						int end = objectEnd(json, j);
						return end < 0 ? null : json.substring(j, end + 1);
					}
				}
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				depth--;
			}
		}
		return null;
	}

	private static int objectEnd(String json, int start) {
		int depth = 0;
		boolean inString = false;
		for (int i = start; i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if (c == '}' || c == ']') {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 图片上传: stored under /upload/<type>/, its path comes back in data.ResultMsg. */
	private void imageUpload(HttpExchange ex) throws Exception {
		Map<String, String> query = formValues(ex.getRequestURI().getRawQuery());
		String kind = query.getOrDefault("type", "Image").replaceAll("[^A-Za-z0-9]", "");
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = header(ex, "Content-Type");
		if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			sendJson(ex, Actions.error("请上传图片"));
			return;
		}
		for (Part part : multipart(type, body)) {
			if (part.filename != null) {
				String ext = ".jpg";
				int dot = part.filename.lastIndexOf('.');
				if (dot >= 0 && part.filename.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
					ext = part.filename.substring(dot).toLowerCase(Locale.ROOT);
				}
				String path = "/upload/" + kind + "/" + System.currentTimeMillis() + UPLOADS.incrementAndGet() + ext;
				File file = new File(files, path.substring(1));
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), part.data);
				log("picture stored: " + path);
				sendJson(ex, Actions.ok(null, path));
				return;
			}
		}
		sendJson(ex, Actions.error("请上传图片"));
	}

	private void admin(HttpExchange ex, String action) throws Exception {
		Map<String, String> params = formValues(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet()) {
				params.put(e.getKey(), String.valueOf(e.getValue()));
			}
		} else if (!body.isEmpty()) {
			params.putAll(formValues(body));
		}
		JSONObject reply = actions.admin(action, params);
		log("admin " + action + " " + params + " -> " + reply.toJSONString());
		sendJson(ex, reply);
	}

	private void get(HttpExchange ex, String path) throws IOException {
		if (path.contains("..")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(files, path);
		if (file.isFile()) {
			send(ex, 200, contentType(path), Files.readAllBytes(file.toPath()));
		} else if (actions.isHandedOutPicture(path)) {
			send(ex, 200, "image/png", placeholder(path));
		} else if (path.equalsIgnoreCase("/Spread.aspx")) {
			String phone = formValues(ex.getRequestURI().getRawQuery()).getOrDefault("TelePhone", "");
			String html = "<html><head><meta charset=\"utf-8\"><title>16小时看房</title></head><body>"
					+ "<p>推荐人: " + phone.replaceAll("[^0-9]", "") + "</p><p>下载16小时看房, 注册后即可叫车看房。</p></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A solid picture whose colour follows the path, so different pictures look different. */
	private static byte[] placeholder(String path) throws IOException {
		int hash = path.hashCode();
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((hash & 0xff) / 255f, 0.45f, 0.85f)));
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png")) {
			return "image/png";
		} else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (p.endsWith(".gif")) {
			return "image/gif";
		} else if (p.endsWith(".amr")) {
			return "audio/amr";
		} else if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? "" : value;
	}

	private static Map<String, String> formValues(String text) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return values;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	private static final class Part {
		String name;
		String filename;
		byte[] data;
	}

	private static List<Part> multipart(String contentType, byte[] body) {
		List<Part> parts = new ArrayList<Part>();
		String boundary = null;
		for (String param : contentType.split(";")) {
			param = param.trim();
			if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = param.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return parts;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0) {
				break;
			}
			int next = indexOf(body, delimiter, headersEnd + 4);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			Part part = new Part();
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
					part.name = dispositionValue(line, "name");
					part.filename = dispositionValue(line, "filename");
				}
			}
			part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
			parts.add(part);
			pos = next;
		}
		return parts;
	}

	private static String dispositionValue(String line, String key) {
		for (String item : line.split(";")) {
			item = item.trim();
			if (item.startsWith(key + "=")) {
				return item.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String abbreviate(String text) {
		return text.length() > 300 ? text.substring(0, 300) + "…" : text;
	}

	private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
