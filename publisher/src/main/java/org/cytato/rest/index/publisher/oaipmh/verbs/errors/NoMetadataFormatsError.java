package org.cytato.rest.index.publisher.oaipmh.verbs.errors;

/**
 * Implements the OAI noMetadataFormats error.
 *
 */
public class NoMetadataFormatsError extends ErrorCondition {
	private static final long serialVersionUID = 1L;
	/**
	 * getCode returns the OAI-PMH error code; getMessage always returns null.
	 */
	final private String code = "noMetadataFormats";
	@Override
	public String getMessage() {
		return null;
	}
	@Override
	public String getCode() {
		return code;
	}

}
