/*
 * Build-time shim, not part of the application: GWT 2.8.2's ResourceOracle with the
 * getResourceMap() that GXT 3.1.1's XTemplatesGenerator still calls (GWT 2.8 dropped it).
 * It sits on the GWT compiler's classpath ahead of gwt-dev and is kept out of the war.
 */
package com.google.gwt.dev.resource;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public interface ResourceOracle {

	void clear();

	Set<String> getPathNames();

	Resource getResource(String pathName);

	InputStream getResourceAsStream(String pathName);

	Set<Resource> getResources();

	/**
	 * Each call builds a new HashMap from getResources(), keyed by path. Writing to it never
	 * changes the oracle, and where two resources share a path the later one wins.
	 */
	default Map<String, Resource> getResourceMap() {
		Map<String, Resource> map = new HashMap<String, Resource>();
		for (Resource resource : getResources()) {
			map.put(resource.getPath(), resource);
		}
		return map;
	}
}
