package org.cytato.rest.index.client;

import org.cytato.rest.index.client.cache.IndexClient;

/**
 * Stand-in for the index service's client factory: hands out a client that searches the
 * index held in the data file named by the system property cytato.index.data.
 */
public class ClientFactory {

	public static IndexClient getMeAnIndexClient(String scope) {
		return new IndexClient(scope);
	}
}
