/*
 * Discovers the ready endpoints of a catalogue REST service through the information system, then
 * wraps its organisation, group, licence, profile, item and resource calls as Java methods. The
 * constructor reads the token, scope and defaults from ServiceProperties and fills restEndpoints
 * once. Each public method then builds query parameters or a JSON body, walks those endpoints,
 * reads the body as a string and pulls fields out with JsonPath, often re-serialising them through
 * Gson into beans. createItem depends on getProfileType, which in turn calls getProfile. Fallbacks
 * differ by method: empty string, empty list, null or false.
 */
package org.cytato.rest.index.service.ckan;

import com.google.gson.Gson;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import net.minidev.json.JSONArray;

import org.cytato.common.resources.gcore.GCoreEndpoint;
import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.resources.discovery.client.api.DiscoveryClient;
import org.cytato.resources.discovery.client.queries.api.Query;
import org.cytato.resources.discovery.client.queries.api.SimpleQuery;
import org.cytato.resources.discovery.icclient.ICFactory;
import org.cytato.rest.index.service.ckan.beans.Item;
import org.cytato.rest.index.service.ckan.beans.Licence;
import org.cytato.rest.index.service.ckan.beans.Organisation;
import org.cytato.rest.index.service.ckan.beans.Resource;
import org.cytato.rest.index.service.resources.ServiceProperties;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Client for the Catalogue-WS REST service found in the configured scope. Every call sends the
 * configured token in the cytato-token header and tries the discovered endpoints one at a time
 * until one gives a usable answer. The order is the HashSet's iteration order, which is
 * unspecified. If no endpoint was found, every call returns its fallback value straight away.
 */
public class CKANBridge {
	/**
	 * Shared by every instance; most failures go to printStackTrace rather than here.
	 */
	final static Logger logger = LoggerFactory.getLogger(CKANBridge.class);
	/**
	 *  here we put the 'constants'
	 */
	private static String SERVICE_NAME = "Catalogue-WS";
	/**
	 * Together with SERVICE_NAME, matched exactly in the discovery query, so both must equal the
	 * values in the published endpoint profile.
	 */
	private static String SERVICE_CLASS = "Data-Catalogue";
	/**
	 * Assigned only in the constructor, so endpoints that appear or go away later are not seen by
	 * an existing instance.
	 */
	private Set<String> restEndpoints = null;
	/**
	 * Sent unchanged as the cytato-token header on every request.
	 */
	private String CKAN_TOKEN = null;
	private String CKAN_SCOPE = null;
	private String CKAN_ORGANISATION = null;
	private String CKAN_LICENCE_ID = null;
	/**
	 * Default profile name used by createItem when the caller passes no profile.
	 */
	private String CKAN_ITEM_PROFILE_NAME = null;
	
	/**
	 * One Jersey client is shared by all calls of this instance.
	 */
	private Client jerseyClient;
	private final Gson gson;

	/**
	 * The constructor also loads all the REST endpoints for the cluster
	 */
	public CKANBridge() {
		
		// The properties must be read before getEndpoints runs, because discovery uses CKAN_SCOPE.
		synchronized(this){
			ServiceProperties props = new ServiceProperties();
			CKAN_TOKEN = props.getCkanToken();
			CKAN_SCOPE = props.getCkanScope();
			CKAN_ORGANISATION = props.getCkanOrganisationNameOrID();
			CKAN_LICENCE_ID = props.getCkanLicenceID();
			CKAN_ITEM_PROFILE_NAME = props.getCkanItemProfileName();
		}
		
		// getEndpoints always returns a set, possibly empty, so the size() call below cannot hit
		// null.
		restEndpoints = getEndpoints(CKAN_SCOPE);
		
		logger.info("Found the following " +restEndpoints.size() + ": "+ restEndpoints.toString() + " CKAN service endpoints on scope "+ CKAN_SCOPE);

		/*************************************************************************************************************/
		// set jersey
		jerseyClient = Client.create();
		gson = new Gson();
		/*************************************************************************************************************/
	}

	/**
	 * Runs the discovery query in the given scope and returns the distinct endpoint URIs as
	 * strings; duplicate URIs from several instances collapse into one entry.
	 */
	private Set<String> getEndpoints(String scope) {
		// Sets the current scope before the query is built and submitted, so discovery searches
		// that scope.
		ScopeProvider.instance.set(scope);
		
		SimpleQuery query = ICFactory.queryFor(GCoreEndpoint.class);
		query.addCondition("$resource/Profile/ServiceClass/text() eq '" + SERVICE_CLASS + "'")
		.addCondition("$resource/Profile/ServiceName/text() eq '" + SERVICE_NAME + "'");

		DiscoveryClient<GCoreEndpoint> client = ICFactory.clientFor(GCoreEndpoint.class);
		List<GCoreEndpoint> eprs = client.submit(query);

		Set<String> clusterHosts = new HashSet<String>();
        for (GCoreEndpoint epr : eprs) {
        		// The status is lower-cased before comparison, so "READY" and "Ready" also pass;
        		// any other status drops the whole instance.
        		if (!"ready".equals(epr.profile().deploymentData().status().toLowerCase())) continue;
        		// URIs ending in "/cytato/resource" are skipped; only the remaining URIs are used
        		// as REST bases.
        		for (GCoreEndpoint.Profile.Endpoint e : epr.profile().endpointMap().values().toArray(new GCoreEndpoint.Profile.Endpoint[epr.profile().endpointMap().values().size()]))
                if (!e.uri().toString().endsWith("/cytato/resource")) 
                	clusterHosts.add(e.uri().toString());
        }
		// May be empty, in which case every public method skips its loop and returns its fallback
		// at once.
		return clusterHosts;
	}
	
	/*************************************************************************************************************/
	// Org CRUD
	/*************************************************************************************************************/	

	public String createOrganisation(Organisation organisation) {

		// Posts the Gson form of the Organisation bean and returns the body of the first endpoint
		// whose call raises no exception, whatever its HTTP status.
		String listEP = "/api/organizations/create";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP);
			try {
				ClientResponse resp = tempWebResource.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.type(MediaType.APPLICATION_JSON)
						.header("cytato-token", CKAN_TOKEN)
						.post(ClientResponse.class, gson.toJson(organisation));
				// No status check here, so an error body from the service is returned as if it
				// were the result; only an exception moves on to the next endpoint.
				String json = resp.getEntity(String.class);
				return json;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return "";
	}

	/**
	 * Returns the raw JSON of the named organisation, or "" when no endpoint gives a 2xx answer.
	 */
	public String showOrganisation(String name) {

		MultivaluedMap<String, String> params = new MultivaluedMapImpl();
		params.add("id", name);
		String listEP = "/api/organizations/show";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint)
						.path(listEP).queryParams(params);
				ClientResponse resp = tempWebResource.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8").header("cytato-token", CKAN_TOKEN
						).get(ClientResponse.class);
				
				String json = resp.getEntity(String.class);
				
				// A non-2xx answer falls through and the next endpoint is tried.
				if (resp.getStatus() > 199 && resp.getStatus() < 300) {
					return json;
				}
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * returns all the organisation names
	 */
	public List<String> getOrganisations() {

		String listEP = "/api/organizations/list";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.type(MediaType.APPLICATION_FORM_URLENCODED+ "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				if (resp.getStatus() >= 200 && resp.getStatus() <= 299) {
					// Reads every element of the result array, for example {"result":["a","b"]}
					// gives [a, b].
					List<String> organisations = JsonPath.read(json, "$.result[*]");
					return organisations;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<String>();
	}
	
	
	/**
	 * Passing null makes getOrganisationItemNames use the configured CKAN_ORGANISATION.
	 */
	public List<String> getDefaultOrganisationItemNames(){
		return getOrganisationItemNames(null);
	}
	
	/**
	 * Returns the names of the items in an organisation; null or "" selects the configured default
	 * organisation.
	 */
	public List<String> getOrganisationItemNames(String organisationName){
		MultivaluedMap params = new MultivaluedMapImpl();
		if (organisationName != null && !organisationName.isEmpty())
			params.add("id", organisationName);
		else{			
			params.add("id", this.CKAN_ORGANISATION);
		}
		
		// Without include_datasets the show call does not list packages, and the path below would
		// fail.
		params.add("include_datasets", "true");
		String listEP = "/api/organizations/show";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP).queryParams(params);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				// If the body lacks result.packages, JsonPath throws, the catch swallows it and
				// the next endpoint is tried.
				List<String> groupNames = JsonPath.read(json, "$.result.packages[*].name");
				return groupNames;
			} catch (Exception e) {
			}

		}
		return new ArrayList<String>();
	}
	/*************************************************************************************************************/
	// Licence  & Group  Basic helpers
	/*************************************************************************************************************/

	/**
	 * returns the available/listed licences as a list of Licence objects
	 */
	public List<Licence> listLicences() {
		// Each licence object is turned back into JSON and parsed by Gson into a Licence, so field
		// names in Licence must match the JSON keys.
		String listEP = "/api/licenses/list";
		Iterator<String> iter = restEndpoints.iterator();

		while (iter.hasNext()) {
			String restEndpoint = iter.next();
			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);

				String jsonResp = resp.getEntity(String.class);
				JSONArray licencesJsonArray = JsonPath.read(jsonResp, "$.result[*]");
				// Collecting a parallel stream from a list with toList keeps the order the service
				// returned.
				return licencesJsonArray
                .parallelStream()
                .map(jsonLicence -> gson.fromJson(gson.toJson(jsonLicence),Licence.class))
                .collect(Collectors.toList()	);
				} catch (Exception e) {
			}
		}
		return new ArrayList<Licence>();
	}
	
	/**
	 * Returns the group names from the first endpoint whose body has a result array.
	 */
	public List<String> listGroups() {

		String listEP = "/api/groups/list";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				List<String> groupNames = JsonPath.read(json, "$.result[*]");
				return groupNames;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<String>();
	}

	/**
	 * Returns the raw body without a status check; null, not "", when no endpoint answers.
	 */
	public String getGroup(String name) {
		MultivaluedMap params = new MultivaluedMapImpl();
		params.add("id", name);

		String listEP = "/api/groups/show";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint)
						.path(listEP).queryParams(params);
				ClientResponse resp = tempWebResource.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8").header("cytato-token", CKAN_TOKEN
						).get(ClientResponse.class);
				String json = resp.getEntity(String.class);

				return json;

			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Uses if rather than while, so only the first endpoint in iteration order is tried.
	 */
	public String createGroup(String groupName) {
		String listEP = "/api/groups/create";
		Iterator<String> iter = restEndpoints.iterator();
		if (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP);
				// The name is JSON-escaped before being spliced in, so a"b is sent as
				// {"name":"a\"b"}.
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.type(MediaType.APPLICATION_JSON)
						.header("cytato-token", CKAN_TOKEN)
						.post(ClientResponse.class, "{\"name\":\"" + JSONObject.escape(groupName)
								+ "\"}");
				String json = resp.getEntity(String.class);
				return json;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else
			return null;
		return "";
	}

	/**
	 * Returns true on the first 2xx answer; a non-2xx answer or exception tries the next endpoint,
	 * and false means none succeeded.
	 */
	public boolean deleteGroup(String name) {
		String listEP = "/api/groups/delete";
		Iterator<String> iter = restEndpoints.iterator();

		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON+ "; charset=UTF-8")
						.type(MediaType.APPLICATION_JSON)
						.header("cytato-token", CKAN_TOKEN)
						.post(ClientResponse.class, "{\"id\":\"" + JSONObject.escape(name) + "\"}");
				String json = resp.getEntity(String.class);

				if (resp.getStatus() > 199 && resp.getStatus() < 300) {
					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Same lookup as getOrganisationItemNames but on the groups endpoint, with no default group.
	 */
	public List<String> getGroupItems(String groupName){
		MultivaluedMap<String,String> params = new MultivaluedMapImpl();
		params.add("id", groupName);
		params.add("include_datasets", "true");
		String listEP = "/api/groups/show";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP).queryParams(params);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				List<String> groupNames = JsonPath.read(json, "$.result.packages[*].name");
				return groupNames;
			} catch (Exception e) {
			}

		}
		return new ArrayList<String>();
	}

	// builds a JSON array of {"name": ...} objects from the given group names
	public String groupsFormer(List<String> groups) {
		// A null list yields "[]" rather than failing.
		if (groups == null)
			groups = new ArrayList<String>();
		// For ["a","b"] this gives [{"name":"a"},{"name":"b"}]; joining keeps list order even on a
		// parallel stream.
		String g = "[" + groups.parallelStream()
				.map(groupName -> "{\"name\":\""+ JSONObject.escape(groupName) + "\"}")
				.collect(Collectors.joining(",")) + "]";
		return g;
	}
	
	
	/*************************************************************************************************************/
	// ResourceType CRUD
	/*************************************************************************************************************/
	public List<String> listProfiles() {

		// Returns the profile names from the first endpoint whose body has a result array.
		String listEP = "/api/profiles/profile_names";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				List<String> profileNames = JsonPath.read(json, "$.result[*]");
				return profileNames;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<String>();
	}
	
	/**
	 * Returns the profile body as text; getProfileType parses it as XML with a metadataformat
	 * root.
	 */
	public String getProfile(String name) {
		MultivaluedMap<String,String> params = new MultivaluedMapImpl();
		params.add("name",name);
		
		String listEP = "/api/profiles/profile";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP).queryParams(params);
				// Unlike the other GETs, this sets a content type and no accept header, so the
				// service chooses the response format.
				ClientResponse resp = tempWebResource.type(MediaType.APPLICATION_JSON).header("cytato-token", CKAN_TOKEN
						).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				return json;
			} catch (Exception e) {
			}
		}
		// A null here makes getProfileType fail on getBytes and also return null.
		return null;
	}
	
	/*************************************************************************************************************/
	// Item CRUD
	/*************************************************************************************************************/	
	
	public Item createItem(Item itm, List<String> tags, String profileName){
		// Builds the item body from name and title, filling licence and owner organisation from
		// the configured defaults when the bean leaves them null or empty.
		JSONObject item = new JSONObject();

		item.put("name",itm.getName());
		item.put("title", itm.getTitle());
		
		if(itm.getLicense_id()!=null && !itm.getLicense_id().isEmpty())
			item.put("license_id", itm.getLicense_id());
		else 
			// fall back to the configured default licence
			item.put("license_id", this.CKAN_LICENCE_ID);
		if(itm.getOwner_org()!=null && !itm.getOwner_org().isEmpty())
			item.put("owner_org", itm.getOwner_org());
		else{
			item.put("owner_org",CKAN_ORGANISATION); // fall back to the configured default organisation
		}
		
		
		// Tags are only added when the list is non-empty; each becomes {"name": tag}.
		if(tags!=null && !tags.isEmpty()){
			JSONArray tagsArray = new JSONArray();
			tags.stream().forEach(
						tag ->{
							JSONObject t = new JSONObject();
							t.put("name",tag);
							tagsArray.add(t);
						}
					);
			item.put("tags", tagsArray);
		}
		
		// set the profile type
		JSONArray extras = new JSONArray();
		JSONObject sysTypeObject = new JSONObject();
		sysTypeObject.put("key", "system:type");
		// The type is looked up from profileName, or from CKAN_ITEM_PROFILE_NAME when it is null
		// or empty. If the lookup fails, the value is null.
		if(profileName!=null && !profileName.isEmpty())
			sysTypeObject.put("value", getProfileType(profileName));
		else
			sysTypeObject.put("value", getProfileType(CKAN_ITEM_PROFILE_NAME));
		// extras always holds exactly one system:type entry, even when its value is null.
		extras.add(sysTypeObject);
		item.put("extras", extras);

		System.out.println("Publishing item to CKAN: " + item.toJSONString());
		logger.info("Publishing item to CKAN: " + item.toJSONString());

		String restPath = "/api/items/create";
		Iterator<String> iter = restEndpoints.iterator();
		// getProfileType has already made its own request before this loop starts.
		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(restPath);
				
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.type(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN)
						.post(ClientResponse.class, item.toJSONString());
				String json = resp.getEntity(String.class);
				
				// A response that lacks result, or cannot be mapped to Item, returns null at once
				// instead of trying the next endpoint.
				try {
					String itemJson = gson.toJson((Object) JsonPath.read(json, "$.result"));
					return gson.fromJson(itemJson, Item.class);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
	
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Sends the id in the body of an HTTP DELETE and returns the service's own success flag.
	 */
	public boolean deleteItem(String nameOrId) {
		JSONObject item = new JSONObject();
		item.put("id", nameOrId);

		String deleteResourceEP = "/api/items/delete";
		Iterator<String> iter = restEndpoints.iterator();

		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(deleteResourceEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.type(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN)
						.delete(ClientResponse.class, item.toJSONString());
				String json = resp.getEntity(String.class);
				System.out.println(json);
				// A body without a boolean success field returns false without trying the next
				// endpoint; only a failed call moves on.
				try {
					boolean isDeleted = (Boolean) JsonPath.read(json,"$.success");
					return isDeleted;
				} catch (Exception ex) {
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	
	/**
	 * Returns the item read from result, or null; a parse failure ends the loop instead of trying
	 * the next endpoint.
	 */
	public Item getItem(String name) {
		MultivaluedMap<String,String> params = new MultivaluedMapImpl();
		params.add("id", name);
		String listEP = "/api/items/show";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();
			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP).queryParams(params);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				try {
					String itemJson = gson.toJson((Object) JsonPath.read(json, "$.result"));
					return gson.fromJson(itemJson, Item.class);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/*************************************************************************************************************/
	// Resource CRUD
	/*************************************************************************************************************/
	
	public List<Resource> getItemResources(String name) {
		MultivaluedMap<String,String> params = new MultivaluedMapImpl();
		params.add("id", name);
		String listEP = "/api/items/show";
		Iterator<String> iter = restEndpoints.iterator();
		while (iter.hasNext()) {
			String restEndpoint = iter.next();
			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(listEP).queryParams(params);
				ClientResponse resp = tempWebResource
				        .header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				// If success is missing, the read throws and the next endpoint is tried.
				if (!(Boolean)JsonPath.read(json, "$.success")) {
					return new ArrayList<Resource>();
				}
				JSONArray resources = JsonPath.read(json, "$.result.resources[*]");
				// Each resource map goes through Gson twice, to JSON and back, so its keys must
				// match the Resource fields.
				return resources.stream().map(obj -> gson.toJson(obj)).map(resourceJson -> gson.fromJson(resourceJson, Resource.class)).collect(Collectors.toList());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * Only package_id, url, description and name from the bean are sent; any other Resource fields
	 * are not passed on.
	 */
	public Resource createItemResource(Resource resource){
		JSONObject item = new JSONObject();
		item.put("package_id", resource.getPackage_id());
		item.put("url", resource.getUrl());
		item.put("description", resource.getDescription());
		item.put("name", resource.getName());

		String createResourceEP = "/api/resources/create";
		Iterator<String> iter = restEndpoints.iterator();

		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(createResourceEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.type(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN)
						.post(ClientResponse.class, item.toJSONString());
				String json = resp.getEntity(String.class);
				 
				// As in createItem, a body that cannot be read as a Resource returns null without
				// trying other endpoints.
				try {
					String resourceJson = gson.toJson((Object) JsonPath.read(json, "$.result"));
					return gson.fromJson(resourceJson, Resource.class);
				} catch (Exception ex) {
					ex.printStackTrace();
					return null;
				}
	
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the raw response body of the first endpoint that does not throw, with no status
	 * check.
	 */
	public String deleteItemResource(String resourceID) {
		JSONObject item = new JSONObject();
		item.put("id", resourceID);
		
		String deleteResourceEP = "/api/resources/delete";
		Iterator<String> iter = restEndpoints.iterator();

		while (iter.hasNext()) {
			String restEndpoint = iter.next();

			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint).path(deleteResourceEP);
				ClientResponse resp = tempWebResource
						.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.type(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN)
						.delete(ClientResponse.class, item.toJSONString());
				String json = resp.getEntity(String.class);
				return json;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the ids of the item's resources, or null when no endpoint gives a body with
	 * result.resources.
	 */
	public List<String> getItemResourcesIDs(String name){
		MultivaluedMap<String,String> params = new MultivaluedMapImpl();
		params.add("id", name);
		
		String listEP = "/api/items/show";
		Iterator<String> iter = restEndpoints.iterator();

		while (iter.hasNext()) {
			String restEndpoint = iter.next();
			try {
				WebResource tempWebResource = jerseyClient.resource(restEndpoint)
						.path(listEP).queryParams(params);
				ClientResponse resp = tempWebResource.accept(MediaType.APPLICATION_JSON + "; charset=UTF-8")
						.header("cytato-token", CKAN_TOKEN).get(ClientResponse.class);
				String json = resp.getEntity(String.class);
				List<String> resources = JsonPath.read(json, "$.result.resources[*].id");
				return resources;
			} catch (Exception e) {
			}
		}
		
		return null;
	}

	/**
	 * Fetches the named profile, parses it as XML and returns the type attribute of its root
	 * metadataformat element; every failure ends in null.
	 */
	private String getProfileType(String profileName) {
		try{
			// retrieve the XML profile
			String profileXML = getProfile(profileName);
	
			// read it as an input stream
			InputStream is = new ByteArrayInputStream(profileXML.getBytes(StandardCharsets.UTF_8.name()));
			
			// read it with DOM, without resolving external entities
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// These three features and setExpandEntityReferences(false) stop the parser from
			// loading external entities or DTDs; a parser that does not support a feature throws
			// here and the method returns null.
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document xmlDocument = builder.parse(is);
			
			// query the attribute
			XPath xPath =  XPathFactory.newInstance().newXPath();
			// The absolute path matches only a root element named metadataformat, so the loop sees
			// at most one node.
			String expression = "/metadataformat";        
			NodeList nodeList = (NodeList) xPath.compile(expression).evaluate(xmlDocument, XPathConstants.NODESET);
	
			for(int i=0; i< nodeList.getLength(); i++){
				if (nodeList.item(i).getNodeName().equals("metadataformat")){
					// If the type attribute is absent, getNamedItem gives null, the NPE is caught
					// below and null is returned.
					return nodeList.item(i).getAttributes().getNamedItem("type").getNodeValue();
				}
			}
			
			logger.info("COULD NOT FIND THE PROFILE TYPE FOR THE GIVEN PROFILE NAME: " + profileName + " Expect FAILURE of CKAN POSTING" );
			
			// if the type has not been found.
			return null;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Creates a bridge, which runs endpoint discovery, and prints the profile names from the first
	 * endpoint that answers.
	 */
	public static void main(String[] args) 
			throws Exception {
		
		CKANBridge bridge = new CKANBridge();

		System.out.println(bridge.listProfiles());
	}



}
