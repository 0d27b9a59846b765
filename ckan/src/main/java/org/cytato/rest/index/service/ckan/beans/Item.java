/*
 * Plain holder for one catalogue item. Every field has a getter and all but id a setter, so
 * outside code can read an item's id but can assign only its name, title, licence and owner; a
 * field never set stays null.
 */
package org.cytato.rest.index.service.ckan.beans;

/**
 * A catalogue item, its fields named as the service's JSON keys.
 */
public class Item {
	private String id;
	private String name;
	private String title;
	private String license_id;
	private String owner_org;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLicense_id() {
		return license_id;
	}

	public void setLicense_id(String license_id) {
		this.license_id = license_id;
	}

	public String getOwner_org() {
		return owner_org;
	}

	public void setOwner_org(String owner_org) {
		this.owner_org = owner_org;
	}
}
