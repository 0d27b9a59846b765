package org.cytato.resources.discovery.client.api;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.resources.discovery.client.queries.api.Query;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the discovery client. The registry is the JSON file named by the system property
 * cytato.registry: an array of resources, each with its "scope", "serviceClass", "serviceName",
 * "status" and "endpoints" (name to URI). No registry means nothing is registered.
 */
public class DiscoveryClient<T> {

	private static final Pattern CONDITION = Pattern.compile("\\$resource/Profile/(\\w+)/text\\(\\) eq '(.*)'");

	private final Class<T> type;

	public DiscoveryClient(Class<T> type) {
		this.type = type;
	}

	/**
	 * The resources registered in the current scope that meet every condition of the form
	 * $resource/Profile/Field/text() eq 'value'.
	 */
	public List<T> submit(Query query) {
		List<T> found = new ArrayList<T>();
		String registry = System.getProperty("cytato.registry");
		if (registry == null)
			return found;
		Gson gson = new Gson();
		try (Reader reader = Files.newBufferedReader(Paths.get(registry))) {
			for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
				JsonObject resource = element.getAsJsonObject();
				if (has(resource, "scope", ScopeProvider.instance.get())
						&& query.conditions().stream().allMatch(condition -> meets(resource, condition)))
					found.add(gson.fromJson(resource, type));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return found;
	}

	private static boolean meets(JsonObject resource, String condition) {
		Matcher matcher = CONDITION.matcher(condition);
		return matcher.matches() && has(resource,
				Character.toLowerCase(matcher.group(1).charAt(0)) + matcher.group(1).substring(1), matcher.group(2));
	}

	private static boolean has(JsonObject resource, String field, String value) {
		return resource.has(field) && resource.get(field).getAsString().equals(value);
	}
}
