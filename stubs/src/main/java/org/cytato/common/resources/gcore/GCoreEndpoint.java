package org.cytato.common.resources.gcore;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a registered service endpoint, as the discovery stand-in reads it from its
 * registry file: its status and its named endpoint URIs.
 */
public class GCoreEndpoint {

	private String status;
	private Map<String, String> endpoints = new LinkedHashMap<String, String>();

	public Profile profile() {
		return new Profile();
	}

	public class Profile {

		public DeploymentData deploymentData() {
			return new DeploymentData();
		}

		public Map<String, Endpoint> endpointMap() {
			Map<String, Endpoint> map = new LinkedHashMap<String, Endpoint>();
			endpoints.forEach((name, uri) -> map.put(name, new Endpoint(URI.create(uri))));
			return map;
		}

		public class DeploymentData {
			public String status() {
				return status;
			}
		}

		public class Endpoint {
			private final URI uri;

			Endpoint(URI uri) {
				this.uri = uri;
			}

			public URI uri() {
				return uri;
			}
		}
	}
}
