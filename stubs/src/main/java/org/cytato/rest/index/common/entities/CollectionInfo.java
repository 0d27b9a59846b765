package org.cytato.rest.index.common.entities;

/**
 * Stand-in for the index's description of a collection.
 */
public class CollectionInfo {
	private final String id;

	public CollectionInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
