// Stand-in for Tencent cloud storage and for the game's sign server (Config.signUrl / filesignUrl):
// one loopback HTTP server (JDK com.sun.net.httpserver). Objects live in a temporary folder per app id
// and bucket and are served (with Range) at /<bucket>-<appid>.<image|file>/<path>, or under the cloud's
// host names (*.myqcloud.com), which it enters into the downloader's DNS cache as 127.0.0.1.
// The sign server answers /sign/<name>/{upload, copy, stat, del, upload_success, del_success}
// with one line of JSON; paths that carry a session sign check it against the sessions added.
package com.tencent.upload;

import android.graphics.BitmapFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.download.module.dns.IpCache;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.data.FileInfo;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class CloudServer {
	public static final int ERR_IO = -1;
	public static final int ERR_AUTH = -96;
	public static final int ERR_NOT_FOUND = -197;
	/** Time each 8 KB takes on the way in (upload) or out (download); 0 = no wait. */
	public static volatile int chunkDelayMs;
	private static CloudServer instance;

	/** Each request served, as "METHOD host/uri [range]", oldest first. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;
	private final File root;
	private final String secret = UUID.randomUUID().toString();
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Set<String> blocked = ConcurrentHashMap.newKeySet();
	private final Map<String, String> attributes = new ConcurrentHashMap<>();

	public static synchronized CloudServer get() {
		if (instance == null) {
			try {
				instance = new CloudServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	private CloudServer() throws IOException {
		root = Files.createTempDirectory("tencent-cloud").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				ex.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "CloudServer");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		IpCache.getInstance().put(".myqcloud.com", "127.0.0.1", port());
		IpCache.getInstance().setBackupIp("127.0.0.1", "127.0.0.1");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	/** The sign server's address for name (e.g. "image", "file"), for Config.signUrl / filesignUrl. */
	public String signUrl(String name) {
		return base() + "/sign/" + name + "/";
	}

	/** Lets accountId's requests that carry sessionKey pass the session check. */
	public void addSession(String accountId, String sessionKey) {
		sessions.put(accountId, sessionKey);
	}

	/** Makes the content check refuse objects with this md5 (upload_success: errno 3). */
	public void block(String md5) {
		blocked.add(md5);
	}

	public File object(String appid, String bucket, String path) {
		return new File(root, appid + "/" + bucket + "/" + path);
	}

	public String url(String appid, String bucket, Const.FileType type, String path) {
		return base() + "/" + bucket + "-" + appid + (type == Const.FileType.Photo ? ".image" : ".file") + (path.startsWith("/") ? "" : "/") + path;
	}

	public boolean checkAuth(String auth) {
		String[] p = auth == null ? new String[0] : auth.split(":");
		return p.length == 3 && Long.parseLong(p[1]) * 1000 > System.currentTimeMillis() && p[2].equals(md5(secret + p[0] + p[1]));
	}

	public void setAttribute(File object, String attribute) {
		if (attribute != null) attributes.put(object.getPath(), attribute);
	}

	public FileInfo info(String appid, String bucket, Const.FileType type, String path) {
		File f = object(appid, bucket, path);
		FileInfo i = new FileInfo();
		i.fileId = path;
		i.url = url(appid, bucket, type, path);
		i.extendInfo.put("file_md5", digest(f, "MD5"));
		i.extendInfo.put("file_size", String.valueOf(f.length()));
		if (type == Const.FileType.Photo) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(f.getPath(), o);
			i.extendInfo.put("photo_width", String.valueOf(o.outWidth));
			i.extendInfo.put("photo_height", String.valueOf(o.outHeight));
			String mime = null;
			try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
				mime = URLConnection.guessContentTypeFromStream(in);
			} catch (IOException e) {
				mime = null;
			}
			i.extendInfo.put("file_type", mime == null ? "" : mime.substring(mime.indexOf('/') + 1));
		}
		return i;
	}

	public Dentry dentry(String appid, String bucket, Const.FileType type, String path) {
		File f = object(appid, bucket, path);
		Dentry d = new Dentry();
		d.name = f.getName();
		d.path = path;
		d.type = "file";
		d.sha = digest(f, "SHA-1");
		d.accessUrl = url(appid, bucket, type, path);
		d.attribute = attributes.get(f.getPath());
		d.fileSize = d.fileLength = f.length();
		try {
			d.createTime = Files.readAttributes(f.toPath(), BasicFileAttributes.class).creationTime().toMillis() / 1000;
		} catch (IOException e) {
			d.createTime = 0;
		}
		d.modifyTime = f.lastModified() / 1000;
		return d;
	}

	public static String message(int code) {
		return code == 0 ? "SUCCEED" : code == ERR_AUTH ? "sign check failed" : code == ERR_NOT_FOUND ? "object not found" : "io error";
	}

	/**
	 * A real storage server adds no such wait. Here handle calls this after every flushed 8 KB
	 * chunk, so with chunkDelayMs at 100 a 40 KB object (5 chunks) takes about half a second to
	 * send.
	 */
	public static void pace() {
		try {
			if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		String range = ex.getRequestHeaders().getFirst("Range");
		requests.add(ex.getRequestMethod() + " " + host + ex.getRequestURI() + (range != null ? " " + range : ""));
		if (path.startsWith("/sign/")) {
			String answer = sign(path.substring(path.lastIndexOf('/') + 1), query(ex.getRequestURI().getRawQuery()));
			send(ex, answer == null ? 404 : 200, answer == null ? "not found" : answer + "\n");
			return;
		}
		File f = fromPath(host, path);
		if (f == null || !f.isFile()) {
			send(ex, 404, "not found");
			return;
		}
		long len = f.length(), from = 0;
		// Only the start of the Range header is read, so "bytes=100-199" on a 1000-byte object is
		// answered with bytes 100 to 999, and "bytes=0-" gets a plain 200 with the whole object.
		// Standard HTTP servers would honour the end of the range and answer 206 for either
		// request.
		if (range != null && range.startsWith("bytes=")) from = Long.parseLong(range.substring(6, range.indexOf('-')));
		if (from >= len && from > 0) {
			send(ex, 416, "bad range");
			return;
		}
		if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(from > 0 ? 206 : 200, len - from);
		try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
			in.skip(from);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				out.flush();
				pace();
			}
		}
	}

	private String sign(String op, Map<String, String> q) throws Exception {
		JSONObject a = new JSONObject();
		String account = q.get("accountid");
		String session = q.get("sign");
		if (account == null || account.isEmpty()) {
			a.put("errno", 1).put("msg", "no account");
		} else if (session != null && !session.equals(sessions.get(account))) {
			a.put("errno", 2).put(op.equals("del") ? "sign" : "msg", "check sign failed");
		} else if (op.equals("upload_success")) {
			String url = q.get("url");
			File f = url != null && url.startsWith(base()) ? fromPath(null, url.substring(base().length())) : null;
			a.put("errno", f == null || !f.isFile() ? 4 : blocked.contains(digest(f, "MD5")) ? 3 : 0);
		} else if (op.equals("del_success")) {
			a.put("errno", 0);
		} else if (op.matches("upload|copy|stat|del")) {
			long expiry = System.currentTimeMillis() / 1000 + 600;
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
			day.setTimeZone(TimeZone.getTimeZone("UTC"));
			a.put("errno", 0).put("sign", account + ":" + expiry + ":" + md5(secret + account + expiry)).put("date", day.format(new Date()));
		} else {
			return null;
		}
		return a.toString();
	}

	private File fromPath(String host, String path) {
		String label;
		if (host != null && host.endsWith(".myqcloud.com")) {
			label = host.substring(0, host.length() - ".myqcloud.com".length());
		} else {
			int slash = path.indexOf('/', 1);
			if (slash < 0) return null;
			label = path.substring(1, slash);
			path = path.substring(slash);
		}
		int dash = label.lastIndexOf('-'), dot = label.indexOf('.', dash);
		return dash < 0 || dot < 0 ? null : object(label.substring(dash + 1, dot), label.substring(0, dash), path);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) q.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String digest(File f, String algorithm) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(f.toPath())));
		} catch (Exception e) {
			return "";
		}
	}

	private static String hex(byte[] b) {
		return String.format("%0" + b.length * 2 + "x", new BigInteger(1, b));
	}
}
