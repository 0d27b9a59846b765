package org.cytato.rest.index.common.search;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the index's answer to a search: one page of records (each a map from field to
 * value, its id under "id"), the total hits and, for a scroll, its id.
 */
public class Search_Response {
	private final long totalHits;
	private final String scrollId;
	private final List<Map<String, String>> records;

	public Search_Response(long totalHits, String scrollId, List<Map<String, String>> records) {
		this.totalHits = totalHits;
		this.scrollId = scrollId;
		this.records = records;
	}

	public long getTotalHits() {
		return totalHits;
	}

	public String getScrollId() {
		return scrollId;
	}

	public List<Map<String, String>> getRecords() {
		return records;
	}
}
