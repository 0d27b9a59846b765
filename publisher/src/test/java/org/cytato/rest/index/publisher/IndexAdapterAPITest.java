/*
 * Tests IndexAdapterAPI against IndexClient, which is fed from test-index.json. Collection A holds
 * a1 to a3 and collection B holds b1. The tests check lookups by id, harvesting everything or one
 * collection page by page through a scroll id, counts, datasources with their field aliases, and
 * what an unserved scope gives. Each test builds its own adapter, so no scroll position carries
 * over from another test.
 */
package org.cytato.rest.index.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cytato.rest.index.common.entities.CollectionInfo;
import org.cytato.rest.index.common.search.Search_Response;
import org.junit.Before;
import org.junit.Test;

public class IndexAdapterAPITest {

	private IndexAdapterAPI api;

	@Before
	public void createClient() throws Exception {
		// IndexClient reads this file when a client is made, so the property must be set before
		// createClient.
		System.setProperty("cytato.index.data", Paths.get(getClass().getResource("/test-index.json").toURI()).toString());
		// The 2 shows up as the page size: no page holds more than two records.
		api = new IndexAdapterAPI(2);
		// This scope must equal the scope written in the data file, or every call fails.
		api.createClient("/test/scope");
	}

	private static List<String> ids(Search_Response response) {
		return response.getRecords().stream().map(record -> record.get("id")).collect(Collectors.toList());
	}

	@Test
	public void getsARecordById() {
		assertEquals(List.of("b1"), ids(api.getRecord("b1")));
		assertEquals(0, api.getRecord("missing").getTotalHits());
		assertTrue(api.getRecord("missing").getRecords().isEmpty());
	}

	@Test
	public void harvestsEveryRecordOnceByScroll() {
		Search_Response page = api.getRecords(1);
		// Four is the total over both collections, three in A and one in B.
		assertEquals(4, page.getTotalHits());
		List<String> harvested = new ArrayList<String>();
		// The loop stops at the first empty page. Here that gives the pages [a1,a2], [a3,b1] and
		// then [], so three scrolled calls follow the first.
		while (!page.getRecords().isEmpty()) {
			assertTrue(page.getRecords().size() <= 2);
			harvested.addAll(ids(page));
			page = api.getScrolledRecords(page.getScrollId(), 1);
		}
		assertEquals(List.of("a1", "a2", "a3", "b1"), harvested);
	}

	@Test
	public void harvestsOneCollection() {
		Search_Response first = api.getRecords("A", 1);
		assertEquals(3, first.getTotalHits());
		assertEquals(List.of("a1", "a2"), ids(first));
		// Passing the first page's scroll id continues that same harvest: three matches in pages
		// of two leave only a3.
		assertEquals(List.of("a3"), ids(api.getRecords("A", first.getScrollId(), 1)));
		assertTrue(api.getRecords("A", first.getScrollId(), 1).getRecords().isEmpty());
	}

	@Test
	public void countsRecords() {
		assertEquals(4, api.getRecordsNumber());
		assertEquals(3, api.getRecordsNumber("A"));
		// A collection the index does not know counts as zero rather than failing.
		assertEquals(0, api.getRecordsNumber("missing"));
	}

	@Test
	public void listsDatasourcesAndAliases() {
		assertEquals(List.of("A", "B"), api.getDatasources().stream().map(CollectionInfo::getId).collect(Collectors.toList()));
		assertEquals("B", api.getDatasource("B").getId());
		assertEquals("dc:title", api.getMapAliases().get("A").get("title"));
		assertEquals("dc:date", api.getMapAliases().get("B").get("year"));
	}

	@Test
	public void givesNothingInAScopeThatNoIndexServes() {
		// The data file serves only /test/scope, so IndexClient throws on every call, and the
		// adapter must turn that into null, or into 0 for counts.
		api.createClient("/other/scope");
		assertNull(api.getRecord("a1"));
		assertNull(api.getRecords(1));
		assertNull(api.getScrolledRecords("any", 1));
		assertNull(api.getRecords("A", 1));
		assertNull(api.getRecords("A", "any", 1));
		assertEquals(0, api.getRecordsNumber());
		assertEquals(0, api.getRecordsNumber("A"));
		assertNull(api.getDatasources());
		assertNull(api.getDatasource("A"));
		assertNull(api.getMapAliases());
	}
}
