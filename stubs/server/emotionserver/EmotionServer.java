// A stand-in for the app's emotion server: serves a catalogue of emotion packs (data/emotions.tsv),
// their covers and their images (zipped on the fly) from the data folder beside it.
// Run from the project root: java stubs/server/emotionserver/EmotionServer.java PORT [DATA_DIR]
package emotionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EmotionServer implements HttpHandler {
	private static final int PAGE_SIZE = 5;
	private static final Pattern COVER = Pattern.compile("/wechat/emotion/cover/(\\d+)\\.png");
	private static final Pattern ZIP = Pattern.compile("/wechat/emotion/zip/(\\d+)\\.zip");

	private final File dataDir;
	private final List<String[]> packs = new ArrayList<>(); // id, name, price, time
	private final Map<String, Integer> downloads = new ConcurrentHashMap<>();
	private final Set<String> vips = ConcurrentHashMap.newKeySet();

	private EmotionServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		List<String> lines = Files.readAllLines(new File(dataDir, "emotions.tsv").toPath(), StandardCharsets.UTF_8);
		for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
			if (line.isBlank()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			packs.add(new String[] {f[0].trim(), f[1], f[2].trim(), f[3].trim()});
			downloads.put(f[0].trim(), Integer.parseInt(f[4].trim()));
		}
	}

	public static HttpServer start(int port, File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new EmotionServer(dataDir));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		HttpServer server = start(port, dataDir);
		System.out.println("Emotion server on port " + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			Matcher cover = COVER.matcher(path), zip = ZIP.matcher(path);
			if (path.equals("/wechat/emotion/file/getemo.php")) {
				int page;
				try {
					page = Integer.parseInt(q.getOrDefault("page", "1").trim());
				} catch (NumberFormatException e) {
					page = 1;
				}
				int from = (page - 1) * PAGE_SIZE;
				send(ex, 200, "application/json; charset=utf-8", list(from < 0 ? 0 : from, from < 0 ? 0 : from + PAGE_SIZE));
			} else if (path.equals("/wechat/emotion/file/getallemo.php")) {
				send(ex, 200, "application/json; charset=utf-8", list(0, packs.size()));
			} else if (path.equals("/wechat/emotion/file/dowloadcount.php")) {
				boolean known = downloads.computeIfPresent(q.getOrDefault("emotion_id", ""), (k, v) -> v + 1) != null;
				send(ex, 200, "text/plain; charset=utf-8", known ? "1" : "0");
			} else if (path.equals("/wechat/emotion/file/setvip.php")) {
				vips.add(q.getOrDefault("user", ""));
				send(ex, 200, "text/plain; charset=utf-8", "1");
			} else if (path.equals("/wechat/emotion/file/checkvip.php")) {
				int vip = vips.contains(q.getOrDefault("user", "")) ? 1 : 0;
				send(ex, 200, "application/json; charset=utf-8", "{\"vip\":" + vip + "}");
			} else if (cover.matches() && new File(dataDir, "cover/" + cover.group(1) + ".png").isFile()) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(dataDir, "cover/" + cover.group(1) + ".png").toPath()));
			} else if (zip.matches() && new File(dataDir, "pack/" + zip.group(1)).isDirectory()) {
				send(ex, 200, "application/zip", zip(zip.group(1)));
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		}
	}

	private String list(int from, int to) {
		StringBuilder sb = new StringBuilder("{\"status\":1,\"total\":" + packs.size() + ",\"list\":[");
		for (int i = from; i < Math.min(to, packs.size()); i++) {
			String[] p = packs.get(i);
			sb.append(i > from ? "," : "").append("{\"id\":").append(json(p[0]))
					.append(",\"cover\":").append(json("/wechat/emotion/cover/" + p[0] + ".png"))
					.append(",\"download_times\":").append(json(String.valueOf(downloads.get(p[0]))))
					.append(",\"name\":").append(json(p[1]))
					.append(",\"path\":").append(json("/wechat/emotion/zip/" + p[0] + ".zip"))
					.append(",\"price\":").append(json(p[2]))
					.append(",\"time\":").append(json(p[3])).append("}");
		}
		return sb.append("]}").toString();
	}

	private byte[] zip(String id) throws IOException {
		File[] files = new File(dataDir, "pack/" + id).listFiles(File::isFile);
		Arrays.sort(files);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("pack" + id + "/"));
			zip.closeEntry();
			for (File f : files) {
				zip.putNextEntry(new ZipEntry("pack" + id + "/" + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static String json(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				q.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
