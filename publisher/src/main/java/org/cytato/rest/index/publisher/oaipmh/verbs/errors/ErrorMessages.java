/*
 * Empty class with no members and no behaviour.
 */
package org.cytato.rest.index.publisher.oaipmh.verbs.errors;

public class ErrorMessages {
}
