/*
 * Checks that each of five OAI-PMH error classes, made with no arguments, reports the error code
 * string that OAI-PMH defines for that condition.
 */
package org.cytato.rest.index.publisher.oaipmh.verbs.errors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorConditionTest {

	@Test
	public void givesTheOaiPmhErrorCodes() {
		assertEquals("cannotDisseminateFormat", new CannotDisseminateFormatError().getCode());
		assertEquals("idDoesNotExist", new IdDoesNotExistError().getCode());
		assertEquals("noMetadataFormats", new NoMetadataFormatsError().getCode());
		assertEquals("noRecordsMatch", new NoRecordsMatchError().getCode());
		assertEquals("noSetHierarchy", new NoSetHierarchyError().getCode());
	}
}
