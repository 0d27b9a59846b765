/*
 * Plain holder for one resource attached to a catalogue item. package_id refers to the owning
 * item, and the tests set it to the item's name. id has no setter, so it stays null on a resource
 * built in code and is only read from one that came back from the catalogue.
 */
package org.cytato.rest.index.service.ckan.beans;

/**
 * A resource of a catalogue item, its fields named as the service's JSON keys.
 */
public class Resource {
	private String id;
	private String package_id;
	private String url;
	private String description;
	private String name;

	public String getId() {
		return id;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
