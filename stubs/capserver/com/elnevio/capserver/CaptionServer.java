package com.elnevio.capserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the caption server (www.capserver.example/capserver/) and the recommendation server
 * (cross.capserver.example/cross), which cannot be had here. It serves, on a free loopback port,
 * the requests HttpDataManager makes, keeps the captions in memory and recommends apps from
 * stubs/capserver/apps.txt. The app reaches it through the JVM's http.proxyHost/http.proxyPort.
 */
public class CaptionServer {

	private static class Cap {
		int id;
		int count = 1;
		String author, text, lang, device;
	}

	private final HttpServer server;
	private final List<Cap> caps = new ArrayList<Cap>();
	private int nextId = 1;

	private CaptionServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/capserver/", exchange -> handle(exchange, false));
		server.createContext("/cross", exchange -> handle(exchange, true));
		server.start();
	}

	public static CaptionServer start() throws IOException {
		return new CaptionServer();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange, boolean cross) throws IOException {
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String path = exchange.getRequestURI().getPath();
		String body = cross ? recommend(params.get("id"), params.get("lang"))
				: answer(path.substring(path.lastIndexOf('/') + 1), params);
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private synchronized String answer(String action, Map<String, String> params) {
		String device = params.get("device_id");
		switch (action) {
		case "postcap":
			Cap cap = new Cap();
			cap.id = nextId++;
			cap.author = params.get("author");
			cap.text = params.get("cap_text");
			cap.lang = params.get("lang");
			cap.device = device;
			caps.add(cap);
			return "{\"result\":\"ok\",\"cap_id\":" + cap.id + "}";
		case "captexts":
			return "{\"lang\":" + quote(params.get("lang")) + ",\"captexts\":" + list(params.get("lang"), null) + "}";
		case "mycaptexts":
			return "{\"captexts\":" + list(null, device) + "}";
		case "capuse":
			for (Cap c : caps) {
				if (String.valueOf(c.id).equals(params.get("cap_id"))) {
					c.count++;
					return "{\"result\":\"ok\"}";
				}
			}
			return "{\"result\":\"error\"}";
		case "capdelete":
			for (Iterator<Cap> it = caps.iterator(); it.hasNext();) {
				Cap c = it.next();
				if (String.valueOf(c.id).equals(params.get("cap_id")) && c.device.equals(device)) {
					it.remove();
					return "{\"result\":\"ok\"}";
				}
			}
			return "{\"result\":\"error\"}";
		default:
			return null;
		}
	}

	// the captions in lang, or those posted by device, as a JSON array
	private String list(String lang, String device) {
		StringBuilder sb = new StringBuilder("[");
		for (Cap c : caps) {
			if ((lang != null && lang.equals(c.lang)) || (device != null && device.equals(c.device))) {
				sb.append(sb.length() > 1 ? "," : "").append("{\"cap_id\":").append(c.id).append(",\"author\":")
						.append(quote(c.author)).append(",\"count\":").append(c.count).append(",\"cap_text\":")
						.append(quote(c.text)).append("}");
			}
		}
		return sb.append("]").toString();
	}

	// the first app in apps.txt (lang, package, version, title, content) for lang other than forPackage
	private String recommend(String forPackage, String lang) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/capserver/apps.txt"), StandardCharsets.UTF_8)) {
			String[] app = line.split("\t");
			if (app.length == 5 && app[0].equals(lang) && !app[1].equals(forPackage)) {
				return "{\"title\":" + quote(app[3]) + ",\"content\":" + quote(app[4]) + ",\"package_name\":"
						+ quote(app[1]) + ",\"version\":" + Integer.parseInt(app[2]) + "}";
			}
		}
		return "{\"error\":\"no recommendation\"}";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}
}
