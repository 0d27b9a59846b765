/*
 * Mutable holder for the search settings that IndexClient reads. Search terms keep their insertion
 * order, and adding a field again replaces its value.
 */
package org.cytato.rest.index.common.search;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the index's search query: by record id, as a scroll, or as one page.
 */
public class Query {

	public enum SearchMode { ID, SCROLL }

	private String recordId;
	private SearchMode searchMode;
	private final Map<String, String> searchTerms = new LinkedHashMap<String, String>();
	private int size_paging;
	private int position_paging;
	private String scrollId;
	private int timeLimit;

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setSearchMode(SearchMode searchMode) {
		this.searchMode = searchMode;
	}

	public SearchMode getSearchMode() {
		return searchMode;
	}

	public void add_SearchTerm(String field, String value) {
		searchTerms.put(field, value);
	}

	public Map<String, String> getSearchTerms() {
		return searchTerms;
	}

	public void setSize_paging(int size_paging) {
		this.size_paging = size_paging;
	}

	public int getSize_paging() {
		return size_paging;
	}

	public void setPosition_paging(int position_paging) {
		this.position_paging = position_paging;
	}

	public int getPosition_paging() {
		return position_paging;
	}

	public void setScrollId(String scrollId) {
		this.scrollId = scrollId;
	}

	public String getScrollId() {
		return scrollId;
	}

	/**
	 * How long, in days, a scroll keeps its place.
	 */
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	public int getTimeLimit() {
		return timeLimit;
	}
}
