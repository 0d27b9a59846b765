/*
 * Reads service.properties from the classpath when an instance is made and hands out one setting
 * per getter, by fixed key; a getter returns null when its key is absent from the file.
 */
package org.cytato.rest.index.service.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The bridge's settings, read from service.properties on the classpath.
 */
public class ServiceProperties {

	private final Properties properties = new Properties();

	public ServiceProperties() {
		try (InputStream in = ServiceProperties.class.getResourceAsStream("/service.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// An I/O failure while reading becomes unchecked, so constructing this class needs no
			// throws clause, even from a static field initialiser.
			throw new UncheckedIOException(e);
		}
	}

	public String getCkanToken() {
		return properties.getProperty("ckan.token");
	}

	public String getCkanScope() {
		return properties.getProperty("ckan.scope");
	}

	public String getCkanOrganisationNameOrID() {
		return properties.getProperty("ckan.organisation");
	}

	public String getCkanLicenceID() {
		return properties.getProperty("ckan.licence.id");
	}

	public String getCkanItemProfileName() {
		return properties.getProperty("ckan.item.profile.name");
	}
}
