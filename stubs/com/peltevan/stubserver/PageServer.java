/*
 * Stand-in for the page server that the app's ShakePageTask asks for the pages bound to the
 * beacons a shake found, and for the counter server that GetArMainImageTask reports scans to (the
 * real servers can't be had). It runs on this machine, with the JDK's HTTP server and Gson, over
 * the bindings in pages.json beside it, serves the pages and icons those bindings point at as
 * blank placeholders, and counts the scans of each target.
 */
package com.peltevan.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * GET /pages?beacons=[{"uuid":…,"major":…,"minor":…},…] answers {"data":[…]}: the pages bound to
 * the beacons asked, in ShakePageBean's names, or an empty list. A page or icon URL in pages.json
 * that starts with "/" is answered on this server's own address. Any other path ending in .png
 * gives a blank image, and any other path a plain HTML page naming it. POST
 * /ar/v1/VuforiaScanRecord with the form AppId=…&TargetId=… counts one scan of that target, prints
 * the count and answers it.
 */
public class PageServer {

	/**
	 * One beacon of pages.json and the pages bound to it.
	 */
	static class Binding {
		String uuid;
		String major;
		String minor;
		List<JsonObject> pages;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		start(port);
		System.out.println("Page server on http://127.0.0.1:" + port);
	}

	/**
	 * Starts the server on 127.0.0.1 (port 0 picks a free one) and returns it running.
	 */
	public static HttpServer start(int port) throws IOException {
		final Gson gson = new Gson();
		InputStreamReader in = new InputStreamReader(
				PageServer.class.getResourceAsStream("pages.json"), "UTF-8");
		final List<Binding> bindings = gson.fromJson(in,
				new TypeToken<List<Binding>>() {
				}.getType());
		in.close();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pages", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				if (query == null || !query.startsWith("beacons=")) {
					send(exchange, 400, "text/plain", new byte[0]);
					return;
				}
				Binding[] asked = gson.fromJson(URLDecoder.decode(
						query.substring("beacons=".length()), "UTF-8"), Binding[].class);
				String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
				JsonArray data = new JsonArray();
				for (Binding beacon : asked) {
					for (Binding binding : bindings) {
						if (binding.uuid.equalsIgnoreCase(beacon.uuid)
								&& binding.major.equals(beacon.major)
								&& binding.minor.equals(beacon.minor)) {
							for (JsonObject page : binding.pages) {
								data.add(onServer(page, base));
							}
						}
					}
				}
				JsonObject answer = new JsonObject();
				answer.add("data", data);
				send(exchange, 200, "application/json", gson.toJson(answer).getBytes("UTF-8"));
			}
		});
		final Map<String, Integer> scans = new HashMap<String, Integer>();
		server.createContext("/ar/v1/VuforiaScanRecord", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (!"POST".equals(exchange.getRequestMethod())) {
					send(exchange, 405, "text/plain", new byte[0]);
					return;
				}
				Map<String, String> form = new HashMap<String, String>();
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				for (String pair : body.split("&")) {
					String[] nameValue = pair.split("=", 2);
					if (nameValue.length == 2) {
						form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
					}
				}
				String appId = form.get("AppId"), targetId = form.get("TargetId");
				if (appId == null || targetId == null) {
					send(exchange, 400, "text/plain", new byte[0]);
					return;
				}
				int count;
				synchronized (scans) {
					count = scans.merge(appId + "/" + targetId, 1, Integer::sum);
				}
				System.out.println("Scan record: " + appId + " target " + targetId + " scanned " + count + " times");
				send(exchange, 200, "text/plain", Integer.toString(count).getBytes("UTF-8"));
			}
		});
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.endsWith(".png")) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
					send(exchange, 200, "image/png", png.toByteArray());
				} else {
					String html = "<html><body><h1>" + path + "</h1></body></html>";
					send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
				}
			}
		});
		server.start();
		return server;
	}

	private static JsonObject onServer(JsonObject page, String base) {
		JsonObject copy = page.deepCopy();
		for (String key : new String[] { "page_url", "icon_url" }) {
			JsonElement url = copy.get(key);
			if (url != null && url.getAsString().startsWith("/")) {
				copy.addProperty(key, base + url.getAsString());
			}
		}
		return copy;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
