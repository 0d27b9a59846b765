package org.cytato.rest.index.service.ckan.beans;

/**
 * A licence that the catalogue lists, its fields named as the service's JSON keys.
 */
public class Licence {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
