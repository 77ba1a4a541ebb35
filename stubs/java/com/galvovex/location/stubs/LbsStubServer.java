/*
 * Runs an in-process HTTP server on a free loopback port that answers form-encoded POSTs.
 * /GetLocation parses the json field and counts the request by source. It echoes a GPS point with
 * precision 10, returns a signal-weighted mean of the known Wi-Fi or cell entries with precision
 * 50 or 500, and returns result 1 when none is known. /LbsManagerServlet dispatches on method to
 * handle login, strategies and uploads, and keeps the uploads per device for tests to read back.
 * Manager answers carry code 0 with a result, or code 1 with an error.
 */
package com.galvovex.location.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Stand-in (own code) for the LBS servers the library calls, served on 127.0.0.1 at a free port:
 * the positioning service (base + "GetLocation", the POST field "json") and the LBS manager servlet
 * (base + "LbsManagerServlet", the POST field "method"). Its data are the small files in stubs/data:
 * known access points and cells, users, and collection strategies by device id.
 */
public class LbsStubServer {
	private final HttpServer server;
	private final Map<String, Place> accessPoints;
	private final Map<String, Place> cells;
	private final Map<String, String> users = new HashMap<String, String>();
	private final JsonObject strategies;
	private final Map<String, List<JsonObject>> uploads = new HashMap<String, List<JsonObject>>();
	private final AtomicIntegerArray located = new AtomicIntegerArray(3);

	/** A known access point or cell: where it stands and its address. */
	private static final class Place {
		final double x, y;
		final String address;

		Place(double x, double y, String address) {
			this.x = x;
			this.y = y;
			this.address = address;
		}
	}

	public LbsStubServer() throws IOException {
		this(new File("stubs/data"));
	}

	public LbsStubServer(File data) throws IOException {
		accessPoints = places(new File(data, "access_points.txt"), 1);
		cells = places(new File(data, "cells.txt"), 3);
		for (String line : lines(new File(data, "users.txt"))) {
			String[] f = line.split("\\s+");
			users.put(f[0], f[1]);
		}
		strategies = JsonParser.parseString(new String(Files.readAllBytes(new File(data, "strategies.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/GetLocation", exchange -> answer(exchange, locate(JsonParser.parseString(
				form(exchange).get("json")).getAsJsonObject())));
		server.createContext("/LbsManagerServlet", exchange -> answer(exchange, manage(form(exchange))));
		server.start();
	}

	/** The base URL the library is given, with its trailing separator. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The locations uploaded for a device, oldest first. */
	public synchronized List<JsonObject> uploads(String deviceId) {
		List<JsonObject> held = uploads.get(deviceId);
		return held == null ? Collections.<JsonObject>emptyList() : new ArrayList<JsonObject>(held);
	}

	/** How many positioning requests of a source (0 GPS, 1 Wi-Fi, 2 cells) it has answered. */
	public int located(int source) {
		return located.get(source);
	}

	public void stop() {
		server.stop(0);
	}

	// ---------------------------------------------------------------- positioning

	private JsonObject locate(JsonObject request) {
		int source = request.get("source").getAsInt();
		located.incrementAndGet(source);
		boolean rectify = request.has("rectify") && request.get("rectify").getAsBoolean();
		double x, y, precision;
		String address = "";
		int dir = 0, speed = 0;
		if (source == 0) {
			JsonObject point = request.getAsJsonObject("data");
			x = point.get("x").getAsDouble();
			y = point.get("y").getAsDouble();
			dir = point.get("dir").getAsInt();
			speed = point.get("speed").getAsInt();
			precision = 10;
		} else {
			// The known entries of the list, each weighted by its signal.
			double sum = 0, sx = 0, sy = 0, strongest = 0;
			for (JsonElement e : request.getAsJsonArray("data")) {
				JsonObject o = e.getAsJsonObject();
				Place place;
				double weight;
				if (source == 1) {
					place = accessPoints.get(o.get("mac").getAsString().toLowerCase());
					weight = weight(o.get("dbm").getAsInt());
				} else {
					place = cells.get(o.get("mnc").getAsInt() + " " + o.get("lac").getAsInt() + " " + o.get("cid").getAsInt());
					weight = weight(o.get("bsss").getAsInt());
				}
				if (place == null) {
					continue;
				}
				sum += weight;
				sx += weight * place.x;
				sy += weight * place.y;
				if (weight > strongest) {
					strongest = weight;
					address = place.address;
				}
			}
			if (sum == 0) {
				JsonObject unknown = new JsonObject();
				unknown.addProperty("result", 1);
				return unknown;
			}
			x = sx / sum;
			y = sy / sum;
			precision = source == 1 ? 50 : 500;
		}
		if (rectify) {
			double[] shifted = wgs84ToGcj02(x, y);
			x = shifted[0];
			y = shifted[1];
		}
		JsonObject data = new JsonObject();
		data.addProperty("x", x);
		data.addProperty("y", y);
		JsonObject point = new JsonObject();
		point.addProperty("x", x);
		point.addProperty("y", y);
		data.add("point", point);
		data.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		data.addProperty("precesion", precision);
		data.addProperty("address", address);
		data.addProperty("dir", dir);
		data.addProperty("speed", speed);
		JsonObject answer = new JsonObject();
		answer.addProperty("result", 0);
		answer.add("data", data);
		return answer;
	}

	/** dBm (negative) or a positive strength such as ASU or the serving cell's 100. */
	private static double weight(int signal) {
		return Math.max(1, signal < 0 ? 113 + signal : signal);
	}

	/** The WGS-84 to GCJ-02 map datum shift (Krasovsky ellipsoid); none outside China. */
	public static double[] wgs84ToGcj02(double lon, double lat) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lon, lat };
		}
		double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lon + dLon, lat + dLat };
	}

	// ---------------------------------------------------------------- manager servlet

	private JsonObject manage(Map<String, String> form) {
		String method = form.get("method");
		String id = form.get("id");
		if ("validateUser".equals(method)) {
			String pwd = users.get(form.get("user"));
			if (pwd == null || !pwd.equals(form.get("pwd"))) {
				return error("用户名或密码错误");
			}
			JsonObject token = new JsonObject();
			token.addProperty("token", UUID.randomUUID().toString());
			return success(token);
		}
		if ("getSettings".equals(method)) {
			return strategies.has(id) ? success(strategies.get(id)) : error("未知设备: " + id);
		}
		if ("getSettingByType".equals(method)) {
			if (strategies.has(id)) {
				for (JsonElement s : strategies.getAsJsonArray(id)) {
					if (s.getAsJsonObject().get("type").getAsString().equals(form.get("type"))) {
						return success(s);
					}
				}
			}
			return error("未找到策略: " + id);
		}
		if ("getDeviceSet".equals(method)) {
			// Every device's strategies; this reply names isCompress "compress".
			JsonArray all = new JsonArray();
			for (Map.Entry<String, JsonElement> device : strategies.entrySet()) {
				for (JsonElement s : device.getValue().getAsJsonArray()) {
					JsonObject copy = s.getAsJsonObject().deepCopy();
					copy.add("compress", copy.remove("isCompress"));
					all.add(copy);
				}
			}
			return success(all);
		}
		if ("uploadLocationInfo".equals(method)) {
			JsonObject location = JsonParser.parseString(form.get("locationJson")).getAsJsonObject();
			if (!location.has("deviceId")) {
				return error("缺少设备号");
			}
			synchronized (this) {
				List<JsonObject> held = uploads.get(location.get("deviceId").getAsString());
				if (held == null) {
					held = new ArrayList<JsonObject>();
					uploads.put(location.get("deviceId").getAsString(), held);
				}
				held.add(location);
				JsonObject answer = new JsonObject();
				answer.addProperty("code", 0);
				answer.addProperty("result", held.size());
				return answer;
			}
		}
		return error("未知方法: " + method);
	}

	private static JsonObject success(JsonElement result) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", 0);
		answer.add("result", result);
		return answer;
	}

	private static JsonObject error(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", 1);
		answer.addProperty("error", message);
		return answer;
	}

	// ---------------------------------------------------------------- plumbing

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Lines of "key fields... longitude latitude address"; the key is the first keyFields fields. */
	private static Map<String, Place> places(File file, int keyFields) throws IOException {
		Map<String, Place> places = new HashMap<String, Place>();
		for (String line : lines(file)) {
			String[] f = line.split("\\s+", keyFields + 3);
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < keyFields; i++) {
				key.append(i == 0 ? "" : " ").append(f[i].toLowerCase());
			}
			places.put(key.toString(), new Place(Double.parseDouble(f[keyFields]), Double.parseDouble(f[keyFields + 1]),
					f.length > keyFields + 2 ? f[keyFields + 2] : ""));
		}
		return places;
	}

	/** The file's lines, without blank lines and # comments. */
	static List<String> lines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				lines.add(line.trim());
			}
		}
		return lines;
	}
}
