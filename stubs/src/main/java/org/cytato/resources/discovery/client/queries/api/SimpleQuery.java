package org.cytato.resources.discovery.client.queries.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a discovery query built condition by condition.
 */
public class SimpleQuery implements Query {

	private final List<String> conditions = new ArrayList<String>();

	public SimpleQuery addCondition(String condition) {
		conditions.add(condition);
		return this;
	}

	@Override
	public List<String> conditions() {
		return conditions;
	}
}
