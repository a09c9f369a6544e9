/*
 * Stand-in for Google's map library, which no registry here serves: a marker the map was given.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String id;
	private final MarkerOptions options;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return options.title;
	}
}
