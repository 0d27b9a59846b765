package org.cytato.rest.index.publisher;

import org.cytato.rest.index.common.search.Search_Response;

/**
 * Example: harvests the index that the system property cytato.index.data names.
 * Arguments: the scope, the page size and a record id.
 */
public class IndexAdapterExample {

	public static void main(String[] args) {
		IndexAdapterAPI api = new IndexAdapterAPI(Integer.parseInt(args[1]));
		api.createClient(args[0]);

		System.out.println("Records: " + api.getRecordsNumber());
		api.getDatasources().forEach(datasource -> System.out.println("Datasource: " + datasource.getId()));
		System.out.println("Record " + args[2] + ": " + api.getRecord(args[2]).getRecords());

		Search_Response page = api.getRecords(1);
		while (!page.getRecords().isEmpty()) {
			System.out.println("Page: " + page.getRecords());
			page = api.getScrolledRecords(page.getScrollId(), 1);
		}
	}
}
