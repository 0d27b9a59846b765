package org.cytato.rest.index.publisher.oaipmh.verbs.errors;

/**
 * General serializable object for representing an OAI error condition.
 *
 */
public abstract class ErrorCondition extends Exception {
	private static final long serialVersionUID = 1L;
	@Override
	public abstract String getMessage();
	/**
	 * Subclasses return a fixed code; getMessage is abstract so each subclass must override it.
	 */
	public abstract String getCode();
	
}
