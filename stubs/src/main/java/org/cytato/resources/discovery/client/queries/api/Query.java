package org.cytato.resources.discovery.client.queries.api;

import java.util.List;

/**
 * Stand-in for a discovery query: the conditions that a resource must meet.
 */
public interface Query {

	List<String> conditions();
}
