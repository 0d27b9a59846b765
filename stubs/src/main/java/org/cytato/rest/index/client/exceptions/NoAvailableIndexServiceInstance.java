package org.cytato.rest.index.client.exceptions;

/**
 * Stand-in for the index client's exception: no index serves the client's scope.
 */
public class NoAvailableIndexServiceInstance extends Exception {
	private static final long serialVersionUID = 1L;

	public NoAvailableIndexServiceInstance(String message) {
		super(message);
	}
}
