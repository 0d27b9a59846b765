/*
 * Answers searches from a JSON file loaded once, when the client is built. An id search scans
 * every collection in order. A scroll search keeps its matches, page size and position in an
 * in-memory map under a random id and moves one page ahead per call. Collection info and aliases
 * come straight from the file. The scope argument of each method is ignored; only the
 * constructor's scope is checked.
 */
package org.cytato.rest.index.client.cache;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.cytato.rest.index.client.exceptions.NoAvailableIndexServiceInstance;
import org.cytato.rest.index.common.entities.CollectionInfo;
import org.cytato.rest.index.common.search.Query;
import org.cytato.rest.index.common.search.Search_Response;

import com.google.gson.Gson;

/**
 * Stand-in for the index service's client. The index is the JSON file named by the system
 * property cytato.index.data, read when the client is made:
 * {"scope": ..., "collections": [{"id": ..., "aliases": {field: alias}, "records": [{"id": ..., field: value}]}]}.
 * Every call throws NoAvailableIndexServiceInstance when there is no data or the data serves
 * another scope.
 */
public class IndexClient {

	private static class Index {
		String scope;
		List<Collection> collections;
	}

	private static class Collection {
		String id;
		Map<String, String> aliases;
		List<Map<String, String>> records;
	}

	private static class Scroll {
		List<Map<String, String>> matches;
		int size;
		int position;
		long expires;
	}

	private final String scope;
	private final Index index;
	private final Map<String, Scroll> scrolls = new HashMap<String, Scroll>();

	public IndexClient(String scope) {
		this.scope = scope;
		String file = System.getProperty("cytato.index.data");
		Index data = null;
		if (file != null) {
			try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
				data = new Gson().fromJson(reader, Index.class);
			} catch (IOException e) {
				// an unreadable file is no data: every call throws
			}
		}
		this.index = data;
	}

	private Index index() throws NoAvailableIndexServiceInstance {
		if (index == null || !index.scope.equals(scope))
			throw new NoAvailableIndexServiceInstance("No index serves the scope " + scope);
		return index;
	}

	public Search_Response search(Query query, String scope) throws NoAvailableIndexServiceInstance {
		Index index = index();
		if (query.getSearchMode() == Query.SearchMode.ID) {
			for (Collection collection : index.collections)
				for (Map<String, String> record : collection.records)
					if (record.get("id").equals(query.getRecordId()))
						return new Search_Response(1, null, List.of(record));
			return new Search_Response(0, null, List.of());
		}
		if (query.getSearchMode() != Query.SearchMode.SCROLL) {
			List<Map<String, String>> matches = matches(index, query);
			return new Search_Response(matches.size(), null,
					page(matches, query.getPosition_paging(), query.getSize_paging()));
		}
		String scrollId = query.getScrollId();
		Scroll scroll = scrolls.get(scrollId);
		if (scrollId == null) {
			scroll = new Scroll();
			scroll.matches = matches(index, query);
			scroll.size = query.getSize_paging();
			scrollId = UUID.randomUUID().toString();
			scrolls.put(scrollId, scroll);
		} else if (scroll == null || scroll.expires < System.currentTimeMillis()) {
			scrolls.remove(scrollId);
			return new Search_Response(0, scrollId, List.of());
		}
		scroll.expires = System.currentTimeMillis() + query.getTimeLimit() * 86_400_000L;
		List<Map<String, String>> page = page(scroll.matches, scroll.position, scroll.size);
		scroll.position += page.size();
		return new Search_Response(scroll.matches.size(), scrollId, page);
	}

	/**
	 * The records of every collection named by a term whose value is "*".
	 */
	private static List<Map<String, String>> matches(Index index, Query query) {
		List<Map<String, String>> matches = new ArrayList<Map<String, String>>();
		for (Collection collection : index.collections)
			if ("*".equals(query.getSearchTerms().get(collection.id)))
				matches.addAll(collection.records);
		return matches;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> matches, int from, int size) {
		int start = Math.min(from, matches.size());
		return new ArrayList<Map<String, String>>(matches.subList(start, Math.min(start + size, matches.size())));
	}

	public List<CollectionInfo> getCompleteCollectionInfo(String id, String scope) throws NoAvailableIndexServiceInstance {
		List<CollectionInfo> infos = new ArrayList<CollectionInfo>();
		for (Collection collection : index().collections)
			if (id.isEmpty() || id.equals(collection.id))
				infos.add(new CollectionInfo(collection.id));
		return infos;
	}

	public Map<String, Map<String, String>> getCollectionFieldsAlias(String id, boolean inverted, String scope)
			throws NoAvailableIndexServiceInstance {
		Map<String, Map<String, String>> aliases = new LinkedHashMap<String, Map<String, String>>();
		for (Collection collection : index().collections)
			aliases.put(collection.id, collection.aliases);
		return aliases;
	}
}
