package org.cytato.resources.discovery.icclient;

import org.cytato.resources.discovery.client.api.DiscoveryClient;
import org.cytato.resources.discovery.client.queries.api.SimpleQuery;

/**
 * Stand-in for the discovery factory: queries and clients over the registry file.
 */
public class ICFactory {

	public static SimpleQuery queryFor(Class<?> type) {
		return new SimpleQuery();
	}

	public static <T> DiscoveryClient<T> clientFor(Class<T> type) {
		return new DiscoveryClient<T>(type);
	}
}
