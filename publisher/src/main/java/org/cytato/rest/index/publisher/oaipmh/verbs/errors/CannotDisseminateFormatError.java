/*
 * OAI-PMH error whose getCode returns cannotDisseminateFormat, while getMessage always returns
 * null.
 */
package org.cytato.rest.index.publisher.oaipmh.verbs.errors;

/**
 * Implements the OAI cannotDisseminateFormat error.
 *
 */
public class CannotDisseminateFormatError extends ErrorCondition {
	private static final long serialVersionUID = 1L;
	final private String code = "cannotDisseminateFormat";
	@Override
	public String getMessage() {
		return null;
	}
	@Override
	public String getCode() {
		return code;
	}
	
}
