/*
 * Runs one handler for every path on the server. It checks the token, parses the query string and
 * any JSON body, then dispatches on the route to in-memory maps. Organisations and groups are
 * keyed by name, items by a generated id, and each resource is held inside its item's resources
 * array. Failures come back as JSON with success false: 404 for anything unknown and 409 for a
 * missing or taken name.
 */
package org.cytato.stubs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Catalogue-WS REST service: an HTTP server on localhost that keeps its
 * organisations, groups, items and resources in memory, with the licences and profiles of
 * catalogue-data.json. It answers under any base path by what follows /api/, with
 * {"success": ..., "result": ...}, and with 403 to a request whose cytato-token is not its token.
 * Run it with: CatalogueWS PORT TOKEN.
 */
public class CatalogueWS implements HttpHandler {

	private final String token;
	private final JsonArray licences;
	private final JsonObject profiles;
	private final Map<String, JsonObject> organisations = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();

	private CatalogueWS(String token) throws IOException {
		this.token = token;
		try (InputStreamReader reader = new InputStreamReader(
				CatalogueWS.class.getResourceAsStream("/catalogue-data.json"), StandardCharsets.UTF_8)) {
			JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
			licences = data.getAsJsonArray("licences");
			profiles = data.getAsJsonObject("profiles");
		}
	}

	public static HttpServer start(int port, String token) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new CatalogueWS(token));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Catalogue-WS stand-in on port " + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!token.equals(exchange.getRequestHeaders().getFirst("cytato-token"))) {
				reply(exchange, 403, failure("invalid token"));
				return;
			}
			String path = exchange.getRequestURI().getPath();
			String route = path.contains("/api/") ? path.substring(path.indexOf("/api/") + 5) : "";
			Map<String, String> params = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null)
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
			answer(exchange, route, params, body);
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, String route, Map<String, String> params, JsonObject body)
			throws IOException {
		String id = params.getOrDefault("id", string(body, "id"));
		boolean datasets = "true".equals(params.get("include_datasets"));
		switch (route) {
		case "organizations/list":
			reply(exchange, 200, success(names(organisations.keySet())));
			return;
		case "organizations/create":
			create(exchange, organisations, body);
			return;
		case "organizations/show":
			show(exchange, organisations.get(id), datasets, "owner_org");
			return;
		case "licenses/list":
			reply(exchange, 200, success(licences));
			return;
		case "groups/list":
			reply(exchange, 200, success(names(groups.keySet())));
			return;
		case "groups/create":
			create(exchange, groups, body);
			return;
		case "groups/show":
			show(exchange, groups.get(id), datasets, "groups");
			return;
		case "groups/delete":
			if (groups.remove(id) == null)
				reply(exchange, 404, failure("no group " + id));
			else
				reply(exchange, 200, success(null));
			return;
		case "profiles/profile_names":
			reply(exchange, 200, success(names(profiles.keySet())));
			return;
		case "profiles/profile":
			if (profiles.has(params.get("name")))
				send(exchange, 200, "application/xml", profiles.get(params.get("name")).getAsString());
			else
				reply(exchange, 404, failure("no profile " + params.get("name")));
			return;
		case "items/create":
			createItem(exchange, body);
			return;
		case "items/show":
		case "items/delete":
			JsonObject item = item(id);
			if (item == null) {
				reply(exchange, 404, failure("no item " + id));
				return;
			}
			if (route.equals("items/delete"))
				items.remove(string(item, "id"));
			reply(exchange, 200, success(item));
			return;
		case "resources/create":
			JsonObject owner = item(string(body, "package_id"));
			if (owner == null) {
				reply(exchange, 404, failure("no item " + string(body, "package_id")));
				return;
			}
			JsonObject resource = body.deepCopy();
			resource.addProperty("id", UUID.randomUUID().toString());
			resource.addProperty("package_id", string(owner, "id"));
			owner.getAsJsonArray("resources").add(resource);
			reply(exchange, 200, success(resource));
			return;
		case "resources/delete":
			for (JsonObject holder : items.values())
				for (JsonElement held : holder.getAsJsonArray("resources"))
					if (id.equals(string(held.getAsJsonObject(), "id"))) {
						holder.getAsJsonArray("resources").remove(held);
						reply(exchange, 200, success(null));
						return;
					}
			reply(exchange, 404, failure("no resource " + id));
			return;
		default:
			reply(exchange, 404, failure("no such call: " + route));
		}
	}

	private void create(HttpExchange exchange, Map<String, JsonObject> store, JsonObject body) throws IOException {
		String name = string(body, "name");
		if (name.isEmpty() || store.containsKey(name)) {
			reply(exchange, 409, failure("missing or taken name: " + name));
			return;
		}
		store.put(name, body);
		reply(exchange, 200, success(body));
	}

	/**
	 * Answers with the organisation or group, and with include_datasets the items whose field
	 * (owner_org, or the names in groups) names it, as its packages.
	 */
	private void show(HttpExchange exchange, JsonObject holder, boolean datasets, String field) throws IOException {
		if (holder == null) {
			reply(exchange, 404, failure("not found"));
			return;
		}
		JsonObject shown = holder.deepCopy();
		if (datasets) {
			JsonArray packages = new JsonArray();
			String name = string(holder, "name");
			for (JsonObject item : items.values()) {
				JsonElement value = item.get(field);
				if (value.isJsonArray() ? value.getAsJsonArray().asList().stream()
						.anyMatch(group -> name.equals(string(group.getAsJsonObject(), "name")))
						: name.equals(value.getAsString()))
					packages.add(item);
			}
			shown.add("packages", packages);
		}
		reply(exchange, 200, success(shown));
	}

	private void createItem(HttpExchange exchange, JsonObject body) throws IOException {
		String name = string(body, "name");
		if (name.isEmpty() || item(name) != null || !organisations.containsKey(string(body, "owner_org"))) {
			reply(exchange, 409, failure("missing or taken name, or unknown organisation"));
			return;
		}
		JsonObject item = new JsonObject();
		item.addProperty("id", UUID.randomUUID().toString());
		for (String key : new String[] { "name", "title", "license_id", "owner_org" })
			item.addProperty(key, string(body, key));
		for (String key : new String[] { "tags", "extras", "groups" })
			item.add(key, body.has(key) ? body.getAsJsonArray(key) : new JsonArray());
		item.add("resources", new JsonArray());
		items.put(string(item, "id"), item);
		reply(exchange, 200, success(item));
	}

	/**
	 * The item with that id or name, or null.
	 */
	private JsonObject item(String idOrName) {
		if (items.containsKey(idOrName))
			return items.get(idOrName);
		return items.values().stream().filter(item -> string(item, "name").equals(idOrName)).findFirst().orElse(null);
	}

	private static String string(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static JsonArray names(Set<String> keys) {
		JsonArray names = new JsonArray();
		keys.forEach(names::add);
		return names;
	}

	private static JsonObject success(JsonElement result) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", true);
		answer.add("result", result);
		return answer;
	}

	private static JsonObject failure(String error) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", false);
		answer.addProperty("error", error);
		return answer;
	}

	private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
		send(exchange, status, "application/json; charset=UTF-8", answer.toString());
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
