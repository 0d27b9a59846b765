/*
 * Wraps an index client behind plain calls that fetch one record by id, page through records with
 * scroll queries, count records, and list collections and field aliases. The client and scope live
 * in static fields set by createClient, so every instance shares them and createClient must run
 * before any other method. A full listing starts with getRecords, which opens a scroll of limit
 * records per page, and goes on with getScrolledRecords and a scroll id. Each query catches
 * NoAvailableIndexServiceInstance, logs at debug level and returns null, or 0 for the counts.
 */
package org.cytato.rest.index.publisher;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.cytato.rest.index.client.ClientFactory;
import org.cytato.rest.index.client.cache.IndexClient;
import org.cytato.rest.index.client.exceptions.NoAvailableIndexServiceInstance;
import org.cytato.rest.index.common.entities.CollectionInfo;
import org.cytato.rest.index.common.search.Query;
import org.cytato.rest.index.common.search.Search_Response;

public class IndexAdapterAPI {

	/**
	 * Static, so a later createClient call on any instance replaces the client and scope that all
	 * instances use.
	 */
	private static IndexClient client;
	private static String scope;
	private int limit;
	private Logger logger = Logger.getLogger(IndexAdapterAPI.class.getName());
	
	/**
	 * limit becomes the page size of every first-page and count query.
	 */
	public IndexAdapterAPI(int limit) {
		
		this.limit = limit;
	}
	
	public void createClient(String scope){
		
		client = ClientFactory.getMeAnIndexClient(scope);
		IndexAdapterAPI.scope=scope;
	}
	
	/**
	 * Builds an ID-mode query that carries only the record id; the stored scope goes with the
	 * search call.
	 */
	public Search_Response getRecord(String id) {

		Query query = new Query();

		query.setRecordId(id);
		query.setSearchMode(Query.SearchMode.ID);

		Search_Response searchResponce=null;
		try {
			searchResponce=client.search(query,scope);
		} catch (NoAvailableIndexServiceInstance e) {

			logger.debug("There is no record with id = " + id);
			return null;
		}

		return searchResponce;

	}

	public Search_Response getRecords(int daysToExpireForResumptionToken) {

		try {

			List<CollectionInfo> availableDatasources=client.getCompleteCollectionInfo("", scope);

			Query query = new Query();
			
			// Adds one wildcard term per collection, so with collections A and B the query holds
			// A→* and B→* and covers both.
			for(CollectionInfo colInfo: availableDatasources){
				query.add_SearchTerm(colInfo.getId(), "*");
			}

			query.setSearchMode(Query.SearchMode.SCROLL);
			query.setSize_paging(limit);
			// A null scroll id in SCROLL mode opens a new scroll, and
			// daysToExpireForResumptionToken is passed on as its time limit.
			query.setScrollId(null);
			query.setTimeLimit(daysToExpireForResumptionToken);
			
			Search_Response searchResponce=client.search(query,scope);

			return searchResponce;
		} catch (NoAvailableIndexServiceInstance e) {

			logger.debug("There are no records");
			return null;
		}

	}

	/**
	 * Fetches a later page of an open scroll: only the scroll id, mode and time limit are set,
	 * with no terms or page size.
	 */
	public Search_Response getScrolledRecords(String scrollId,int daysToExpireForResumptionToken) {

		Query query = new Query();
		query.setScrollId(scrollId);
		query.setSearchMode(Query.SearchMode.SCROLL);
		query.setTimeLimit(daysToExpireForResumptionToken);
		
		Search_Response searchResponce;
		try {
			searchResponce = client.search(query,scope);
		} catch (NoAvailableIndexServiceInstance e) {
			
			logger.debug("There are no records");
			return null;
		}
			
		return searchResponce;
	}

	/**
	 * Same as the all-collections getRecords, but the single wildcard term narrows the scroll to
	 * datasourceId.
	 */
	public Search_Response getRecords(String datasourceId, int daysToExpireForResumptionToken) {

		Query query = new Query();

		query.add_SearchTerm(datasourceId, "*");

		query.setSearchMode(Query.SearchMode.SCROLL);
		query.setSize_paging(limit);
		query.setScrollId(null);
		query.setTimeLimit(daysToExpireForResumptionToken);
		
		Search_Response searchResponce;
		try {
			searchResponce = client.search(query,scope);
		} catch (NoAvailableIndexServiceInstance e) {
			
			logger.debug("There are no records");
			return null;
		}

		return searchResponce;
	}

	public Search_Response getRecords(String datasourceId, String scrollId, int daysToExpireForResumptionToken) {

		Query query = new Query();
		query.setScrollId(scrollId);
		query.setSearchMode(Query.SearchMode.SCROLL);
		query.setTimeLimit(daysToExpireForResumptionToken);
		
		Search_Response searchResponce;
		try {
			searchResponce = client.search(query,scope);
		} catch (NoAvailableIndexServiceInstance e) {
			
			logger.debug("There are no records");
			return null;
		}
		
		return searchResponce;
	}
	
	/**
	 * Counts records by running a first-page query, position 0 and limit hits, over every
	 * collection and reading its total hit count; no search mode is set.
	 */
	public long getRecordsNumber() {
		
		long total=0;

		try {

			List<CollectionInfo> availableDatasources=client.getCompleteCollectionInfo("", scope);

			Query query = new Query();
			
			for(CollectionInfo colInfo: availableDatasources){
				query.add_SearchTerm(colInfo.getId(), "*");
			}

			query.setPosition_paging(0);
			query.setSize_paging(limit);
		
			Search_Response searchResponce=client.search(query,scope);

			total = searchResponce.getTotalHits();

		} catch (NoAvailableIndexServiceInstance e) {

			logger.debug("There are no records");
			return 0;
		}

		return total;

	}

	/**
	 * Per-datasource form of the count, with one wildcard term; returns 0 when no service instance
	 * is available.
	 */
	public long getRecordsNumber(String datasourceId) {

		long total=0;

		Query query = new Query();

		query.add_SearchTerm(datasourceId, "*");

		query.setPosition_paging(0);
		query.setSize_paging(limit);

		Search_Response searchResponce;
		try {
			searchResponce = client.search(query,scope);
			total = searchResponce.getTotalHits();

		} catch (NoAvailableIndexServiceInstance e) {
			
			logger.debug("There are no records");
			return 0;
		}


		return total;
	}


	public List<CollectionInfo> getDatasources() {

		try {
			return client.getCompleteCollectionInfo("", scope);
		} catch (NoAvailableIndexServiceInstance e) {
			
			logger.debug("There are no datasources");
			return null;
		}
	}

	/**
	 * Returns the first entry of the list that is fetched for datasourceId.
	 */
	public CollectionInfo getDatasource(String datasourceId) {

		try {
			return client.getCompleteCollectionInfo(datasourceId, scope).get(0);
		} catch (NoAvailableIndexServiceInstance e) {

			logger.debug("There are no datasources");
			return null;
		}
	}
	
	/**
	 * Passes "" and false straight to getCollectionFieldsAlias and returns its map of maps
	 * unchanged.
	 */
	public Map<String,Map<String,String>> getMapAliases(){
		
		try {
			return client.getCollectionFieldsAlias("", false, scope);
		} catch (NoAvailableIndexServiceInstance e) {

			logger.debug("There are no aliases available");
			return null;
		}
	}
	
	

}
