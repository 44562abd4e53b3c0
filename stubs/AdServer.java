/*
 * A plain stand-in for the ad service that the SDK talks to: not the real service, only enough of it
 * for the SDK's own calls, answered from the data files beside it. It listens for HTTPS on
 * 127.0.0.1:8808; stubs/hosts maps the SDK's hosts (service.adhost.example, ads.example,
 * service.example) there. Its key and certificate are the JVM's javax.net.ssl.keyStore, which the
 * build makes with keytool (target/stubs-tls.p12) and also hands the tests as their trustStore.
 *
 *   getApp.php              the config, data/config.json
 *   getAds.php              the ads of data/ads.tsv for the posted type and page
 *   gameads.php, bindads.php the ads of type "game" / "bind"
 *   install.php, upload.php keeps and prints what was posted
 *   /img/..., /apk/...      the files under files/ (404 when missing)
 *
 * Run alone: java -Djavax.net.ssl.keyStore=target/stubs-tls.p12 -Djavax.net.ssl.keyStorePassword=changeit
 * stubs/AdServer.java [stubs folder]; the tests start it themselves.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

public class AdServer {
	public static final int PORT = 8808;
	static final int PAGE_SIZE = 20;

	private final Path dir;
	private final HttpsServer server;
	private volatile String config;
	/** every request in order: its path and its posted params */
	private final List<Map.Entry<String, Map<String, String>>> requests = Collections
			.synchronizedList(new ArrayList<Map.Entry<String, Map<String, String>>>());

	public static void main(String[] args) throws Exception {
		new AdServer(Paths.get(args.length > 0 ? args[0] : "stubs")).start();
		System.out.println("[ad-server] listening on https://127.0.0.1:" + PORT);
	}

	public AdServer(Path dir) throws Exception {
		this.dir = dir;
		this.config = new String(Files.readAllBytes(dir.resolve("data/config.json")),
				StandardCharsets.UTF_8).trim();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** the config that getApp.php answers from now on */
	public void setConfig(String json) {
		config = json;
	}

	/** the params of each request made to path, in order */
	public List<Map<String, String>> received(String path) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		synchronized (requests) {
			for (Map.Entry<String, Map<String, String>> request : requests) {
				if (request.getKey().equals(path)) {
					found.add(request.getValue());
				}
			}
		}
		return found;
	}

	public void clearReceived() {
		requests.clear();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8));
		requests.add(Map.entry(path, params));
		String answer;
		switch (path) {
		case "/getApp.php":
			answer = config;
			break;
		case "/getAds.php":
			answer = ads(params.getOrDefault("type", ""), params.getOrDefault("page", "1"));
			break;
		case "/gameads.php":
			answer = ads("game", params.getOrDefault("page", "1"));
			break;
		case "/bindads.php":
			answer = ads("bind", params.getOrDefault("page", "1"));
			break;
		case "/install.php":
		case "/upload.php":
			answer = "{\"result\":\"ok\"}";
			break;
		default:
			Path file = dir.resolve("files").resolve(path.substring(1)).normalize();
			if (!file.startsWith(dir.resolve("files")) || !Files.isRegularFile(file)) {
				System.out.println("[ad-server] " + path + " -> 404");
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			System.out.println("[ad-server] " + path + " -> file");
			send(exchange, 200, path.endsWith(".png") ? "image/png"
					: "application/vnd.android.package-archive", Files.readAllBytes(file));
			return;
		}
		System.out.println("[ad-server] " + path + " " + params + " -> "
				+ (answer.length() > 300 ? answer.substring(0, 300) + "..." : answer));
		send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** {"ads":[...],"size":N} for one page of the ads of this type */
	private String ads(String type, String page) throws IOException {
		List<String> matching = new ArrayList<String>();
		for (String line : Files.readAllLines(dir.resolve("data/ads.tsv"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			if (line.startsWith("#") || f.length < 9 || !Arrays.asList(f[8].split(",")).contains(type)) {
				continue;
			}
			matching.add("{\"id\":" + quote(f[0]) + ",\"name\":" + quote(f[1]) + ",\"icon\":" + quote(f[2])
					+ ",\"intro\":" + quote(f[3]) + ",\"package\":" + quote(f[4]) + ",\"appurl\":" + quote(f[5])
					+ ",\"bigpic\":" + quote(f[6]) + ",\"islock\":" + quote(f[7]) + "}");
		}
		if (matching.isEmpty()) {
			return "{\"error\":" + quote("没有这种广告: " + type) + "}";
		}
		int from;
		try {
			from = Math.min(matching.size(), (Integer.parseInt(page) - 1) * PAGE_SIZE);
		} catch (NumberFormatException e) {
			return "{\"error\":" + quote("页码错误: " + page) + "}";
		}
		List<String> onPage = matching.subList(Math.max(0, from), Math.min(matching.size(), from + PAGE_SIZE));
		return "{\"ads\":[" + String.join(",", onPage) + "],\"size\":" + matching.size() + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
