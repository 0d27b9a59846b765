/*
 * Checked exception that carries only a message string.
 */
package org.cytato.rest.index.publisher.oaipmh.repository;

public class RepositoryRegistrationException extends java.lang.Exception {
	private static final long serialVersionUID = 1L;

	public RepositoryRegistrationException(String mesg){
		super(mesg);
	}

	
}
