package org.cytato.rest.index.publisher.oaipmh.verbs.errors;

/**
 * Implements the OAI noSetHierarchy error.
 *
 */
public class NoSetHierarchyError extends ErrorCondition {
	private static final long serialVersionUID = 1L;
	/**
	 * getCode returns the OAI-PMH error code; getMessage always returns null.
	 */
	final private String code = "noSetHierarchy";
	@Override
	public String getMessage() {
		return null;
	}
	@Override
	public String getCode() {
		return code;
	}

}
