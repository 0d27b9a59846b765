/*
 * Tests CKANBridge against a CatalogueWS HTTP server started once for the class on a free local
 * port. The bridge finds that server only through a registry file that bridge() rewrites and names
 * in the system property cytato.registry. The server keeps organisations, groups and items in
 * memory until the class ends, so items made by one test are still present in the others. The
 * shared live bridge points at a ready endpoint, and its default organisation exists before any
 * test runs. The call() helper talks to the server directly, to set up or inspect data that the
 * bridge's methods do not expose.
 */
package org.cytato.rest.index.service.ckan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.cytato.rest.index.service.ckan.beans.Item;
import org.cytato.rest.index.service.ckan.beans.Licence;
import org.cytato.rest.index.service.ckan.beans.Organisation;
import org.cytato.rest.index.service.ckan.beans.Resource;
import org.cytato.rest.index.service.resources.ServiceProperties;
import org.cytato.stubs.CatalogueWS;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

public class CKANBridgeTest {

	/**
	 * The same settings drive the server's token, the registry's scope and the expectations on
	 * default owner and licence.
	 */
	private static final ServiceProperties props = new ServiceProperties();
	private static HttpServer server;
	private static Path registry;
	private static String base;
	/**
	 * Bridge over a ready registry entry, shared by most tests; every test that uses it changes
	 * the same server state.
	 */
	private static CKANBridge live;

	@BeforeClass
	public static void startCatalogue() throws IOException {
		// Port 0 lets the system choose a free port. The server answers 403 to any request whose
		// cytato-token header differs from this token.
		server = CatalogueWS.start(0, props.getCkanToken());
		// The server routes on whatever follows /api/ in the path, so the /catalogue-ws prefix
		// only has to agree with what the bridge appends.
		base = "http://localhost:" + server.getAddress().getPort() + "/catalogue-ws";
		registry = Files.createTempFile("registry", ".json");
		live = bridge("ready", base);
		// Items created with no owner end up in this organisation, as managesItems checks, and the
		// server refuses an item whose owner_org it does not know, so the organisation has to
		// exist first.
		live.createOrganisation(organisation(props.getCkanOrganisationNameOrID()));
	}

	@AfterClass
	public static void stopCatalogue() throws IOException {
		server.stop(0);
		Files.delete(registry);
	}

	/**
	 * A bridge whose registry holds one Catalogue-WS in the configured scope, with that status
	 * and those endpoint URIs.
	 */
	private static CKANBridge bridge(String status, String... uris) throws IOException {
		String endpoints = "";
		// Builds the endpoints object with a comma before every entry but the first. For example,
		// two URIs u0 and u1 give "e0":"u0","e1":"u1". URIs are inserted without escaping, so they
		// must not contain quotes.
		for (int i = 0; i < uris.length; i++)
			endpoints += (i == 0 ? "" : ",") + "\"e" + i + "\":\"" + uris[i] + "\"";
		Files.writeString(registry, "[{\"scope\":\"" + props.getCkanScope() + "\",\"serviceClass\":\"Data-Catalogue\","
				+ "\"serviceName\":\"Catalogue-WS\",\"status\":\"" + status + "\",\"endpoints\":{" + endpoints + "}}]");
		// This system property is global to the JVM, so the latest bridge() call decides which
		// registry file is read by any later lookup.
		System.setProperty("cytato.registry", registry.toString());
		return new CKANBridge();
	}

	/**
	 * Sends one raw request to the server with the configured token and returns the body as text.
	 * It bypasses the bridge, for example to read an item's tags and extras or to post an item
	 * with groups.
	 */
	private static String call(String method, String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("cytato-token", props.getCkanToken());
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws an IOException from getInputStream when the status is 400 or
		// above, so a refused call fails the test instead of returning an error body.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Organisation organisation(String name) {
		Organisation organisation = new Organisation();
		organisation.setName(name);
		// The title is derived from the name, so "ocean" becomes "Organisation ocean", which
		// managesOrganisations looks for.
		organisation.setTitle("Organisation " + name);
		return organisation;
	}

	private static Item item(String name, String owner) {
		Item item = new Item();
		item.setName(name);
		item.setTitle("Item " + name);
		// A null owner leaves the choice of organisation to the bridge.
		item.setOwner_org(owner);
		return item;
	}

	@Test
	public void skipsEndpointsThatAreNotReadyOrResources() throws IOException {
		// A status written in upper case still gives a working bridge, since it lists the two
		// profiles.
		assertEquals(List.of("Dataset", "Method"), bridge("READY", base).listProfiles());
		String resourceUri = "http://localhost:" + server.getAddress().getPort() + "/cytato/resource";
		// Covers two unusable registries: one whose status is not ready, and one whose only
		// endpoint points at a different path on the same server. Every method must then give an
		// empty, null or false result without throwing.
		for (CKANBridge none : List.of(bridge("down", base), bridge("ready", resourceUri))) {
			assertEquals("", none.createOrganisation(organisation("nowhere")));
			assertEquals("", none.showOrganisation(props.getCkanOrganisationNameOrID()));
			assertTrue(none.getOrganisations().isEmpty());
			assertTrue(none.getDefaultOrganisationItemNames().isEmpty());
			assertTrue(none.listLicences().isEmpty());
			assertTrue(none.listGroups().isEmpty());
			assertNull(none.getGroup("any"));
			assertNull(none.createGroup("any"));
			assertFalse(none.deleteGroup("any"));
			assertTrue(none.getGroupItems("any").isEmpty());
			assertTrue(none.listProfiles().isEmpty());
			assertNull(none.getProfile("Dataset"));
			assertNull(none.createItem(item("nowhere", null), null, null));
			assertNull(none.getItem("any"));
			assertFalse(none.deleteItem("any"));
			assertNull(none.getItemResources("any"));
			assertNull(none.createItemResource(new Resource()));
			assertNull(none.deleteItemResource("any"));
			assertNull(none.getItemResourcesIDs("any"));
		}
	}

	@Test
	public void triesTheNextEndpointWhenOneDoesNotAnswer() throws IOException {
		// Binding port 0 and closing the socket at once leaves a port that most likely has no
		// listener, so connecting to it is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// a dead endpoint that the bridge's set gives first
		String dead = "http://localhost:" + closedPort + "/dead";
		// HashSet order follows the strings' hash codes, so the suffix changes (dead, dead0,
		// dead1, and so on) until the dead URI iterates first. The assertions then show that the
		// bridge fell through to base rather than reaching it first by chance.
		for (int i = 0; !new ArrayList<String>(new HashSet<String>(List.of(dead, base))).get(0).equals(dead); i++)
			dead = "http://localhost:" + closedPort + "/dead" + i;
		CKANBridge bridge = bridge("ready", dead, base);
		assertTrue(bridge.getOrganisations().contains(props.getCkanOrganisationNameOrID()));
		// The server's data file lists three licences; listsLicences checks their ids.
		assertEquals(3, bridge.listLicences().size());
	}

	@Test
	public void managesOrganisations() throws IOException {
		// createOrganisation returns the server's raw JSON answer as text.
		assertTrue(live.createOrganisation(organisation("ocean")).contains("\"success\":true"));
		// The server keeps organisations in insertion order, so the one created in startCatalogue
		// comes first.
		assertEquals(List.of(props.getCkanOrganisationNameOrID(), "ocean"), live.getOrganisations());
		assertTrue(live.showOrganisation("ocean").contains("\"title\":\"Organisation ocean\""));
		// An unknown organisation gets a 404 from the server, which the bridge turns into an empty
		// string.
		assertEquals("", live.showOrganisation("missing"));
		live.createItem(item("ocean-item", "ocean"), null, null);
		live.createItem(item("default-item", null), null, null);
		// The server matches items to the organisation by owner_org. Every other test's items fall
		// to the default organisation, so ocean holds only this one.
		assertEquals(List.of("ocean-item"), live.getOrganisationItemNames("ocean"));
		// contains is used rather than equals because other tests add items to the default
		// organisation, and their order is not fixed.
		assertTrue(live.getDefaultOrganisationItemNames().contains("default-item"));
		assertFalse(live.getDefaultOrganisationItemNames().contains("ocean-item"));
	}

	@Test
	public void listsLicences() {
		List<Licence> licences = live.listLicences();
		assertEquals(List.of("CC-BY-4.0", "CC0-1.0", "notspecified"),
				licences.stream().map(Licence::getId).collect(Collectors.toList()));
		assertEquals("Creative Commons Attribution 4.0", licences.get(0).getTitle());
	}

	@Test
	public void managesGroups() throws IOException {
		assertTrue(live.createGroup("rivers").contains("\"success\":true"));
		assertTrue(live.listGroups().contains("rivers"));
		assertTrue(live.getGroup("rivers").contains("\"name\":\"rivers\""));
		// A null list of group names still gives a valid empty JSON array.
		assertEquals("[]", live.groupsFormer(null));
		String groups = live.groupsFormer(List.of("rivers", "la\"kes"));
		// Each name becomes a {"name":...} object with its quote escaped: la"kes is written as
		// la\"kes inside the JSON.
		assertEquals("[{\"name\":\"rivers\"},{\"name\":\"la\\\"kes\"}]", groups);
		// The item is posted straight to the server with the groups JSON built above, so that the
		// rivers group has an item for getGroupItems to find.
		call("POST", "/api/items/create", "{\"name\":\"river-item\",\"owner_org\":\""
				+ props.getCkanOrganisationNameOrID() + "\",\"groups\":" + groups + "}");
		assertEquals(List.of("river-item"), live.getGroupItems("rivers"));
		assertTrue(live.deleteGroup("rivers"));
		// A second delete fails because the server answers 404 for a group it no longer holds.
		assertFalse(live.deleteGroup("rivers"));
		assertFalse(live.listGroups().contains("rivers"));
	}

	@Test
	public void readsProfiles() {
		assertEquals(List.of("Dataset", "Method"), live.listProfiles());
		// A profile comes back as XML text, not as JSON.
		assertTrue(live.getProfile("Method").startsWith("<metadataformat type=\"Method\">"));
	}

	@Test
	public void managesItems() throws IOException {
		// With a null owner, a null profile and no licence set, the bridge fills in the configured
		// organisation and licence and marks the item as Dataset in its system:type extra, which
		// the lines below read back.
		Item created = live.createItem(item("item-one", null), List.of("sea", "salt"), null);
		assertNotNull(created.getId());
		assertEquals(props.getCkanOrganisationNameOrID(), created.getOwner_org());
		assertEquals(props.getCkanLicenceID(), created.getLicense_id());
		String shown = call("GET", "/api/items/show?id=item-one", null);
		assertEquals(List.of("sea", "salt"), JsonPath.read(shown, "$.result.tags[*].name"));
		// The JsonPath filter picks the extras whose key is system:type and returns their values
		// as a list.
		assertEquals(List.of("Dataset"), JsonPath.read(shown, "$.result.extras[?(@.key == 'system:type')].value"));

		live.createItem(item("item-two", null), null, "Method");
		shown = call("GET", "/api/items/show?id=item-two", null);
		assertEquals(List.of("Method"), JsonPath.read(shown, "$.result.extras[?(@.key == 'system:type')].value"));
		// A second item with a taken name gives null, since the server refuses it with 409.
		assertNull(live.createItem(item("item-two", null), null, null));

		assertEquals("Item item-one", live.getItem(created.getId()).getTitle());
		// getItem above looks the item up by its generated id, while deleteItem here uses its
		// name; the server resolves either one.
		assertTrue(live.deleteItem("item-one"));
		assertNull(live.getItem("item-one"));
		assertFalse(live.deleteItem("item-one"));
	}

	@Test
	public void managesResources() {
		live.createItem(item("with-data", null), null, null);
		Resource resource = new Resource();
		// The resource names its item by name; the server looks the item up and stores the item's
		// id as package_id.
		resource.setPackage_id("with-data");
		resource.setName("readings");
		resource.setUrl("http://localhost/readings.csv");
		resource.setDescription("Hourly readings");
		Resource created = live.createItemResource(resource);
		assertNotNull(created.getId());

		List<Resource> listed = live.getItemResources("with-data");
		assertEquals(1, listed.size());
		assertEquals("http://localhost/readings.csv", listed.get(0).getUrl());
		assertEquals(List.of(created.getId()), live.getItemResourcesIDs("with-data"));
		// deleteItemResource returns the server's raw JSON answer as text.
		assertTrue(live.deleteItemResource(created.getId()).contains("\"success\":true"));
		assertTrue(live.getItemResources("with-data").isEmpty());
		// An unknown item gives an empty list here, while a bridge with no usable endpoint gives
		// null, as skipsEndpointsThatAreNotReadyOrResources shows.
		assertTrue(live.getItemResources("missing").isEmpty());
	}
}
