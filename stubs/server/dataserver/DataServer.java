// Stand-in for the app's data server at http://data.example/ (not to be had here). It serves the
// files of a folder by URL path and stores the map reports sent to .../report.php. The JVM setting
// -Djdk.net.hosts.file=stubs/hosts points data.example at this machine; binding port 80 needs root.
// Run alone: java stubs/server/dataserver/DataServer.java stubs/data
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class DataServer {
	/** The served folder; report.php appends to reports.txt in it. */
	public static volatile File Root;
	static HttpServer Server;

	public static synchronized void Start(File root) throws IOException {
		Root = root;
		if (Server == null) {
			Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
			Server.createContext("/", DataServer::Handle);
			Server.setExecutor(Executors.newCachedThreadPool());
			Server.start();
		}
	}

	static void Handle(HttpExchange exchange) throws IOException {
		// getPath() is already URL-decoded, so "Paris%20%5BFR%5D" names the folder "Paris [FR]".
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		if (path.endsWith("/report.php")) {
			Map<String, String> query = Query(exchange.getRequestURI().getRawQuery());
			String report = query.getOrDefault("name", "") + "\t" + query.getOrDefault("message", "") + "\n";
			Files.write(new File(Root, "reports.txt").toPath(), report.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			body = "done".getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(Root, path).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(Root.getCanonicalPath() + File.separator)) {
				body = Files.readAllBytes(file.toPath());
				String type = URLConnection.guessContentTypeFromName(file.getName());
				if (type != null) {
					exchange.getResponseHeaders().set("Content-Type", type);
				}
			} else {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> Query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	public static void main(String[] args) throws IOException {
		Start(new File(args.length > 0 ? args[0] : "stubs/data"));
		System.out.println("Data server stand-in on port 80, serving " + Root.getAbsolutePath());
	}
}
