/*
 * OAI-PMH error whose getCode returns noRecordsMatch, while getMessage always returns null.
 */
package org.cytato.rest.index.publisher.oaipmh.verbs.errors;

/**
 * Implements the OAI noRecordsMatch error.
 *
 */
public class NoRecordsMatchError extends ErrorCondition {
	private static final long serialVersionUID = 1L;
	final private String code = "noRecordsMatch";
	@Override
	public String getMessage() {
		return null;
	}
	@Override
	public String getCode() {
		return code;
	}

}
