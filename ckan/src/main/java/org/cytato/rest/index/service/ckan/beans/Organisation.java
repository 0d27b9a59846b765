package org.cytato.rest.index.service.ckan.beans;

/**
 * A catalogue organisation, its fields named as the service's JSON keys.
 */
public class Organisation {
	private String name;
	private String title;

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
}
