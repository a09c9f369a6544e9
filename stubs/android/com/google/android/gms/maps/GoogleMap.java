/*
 * Stand-in for Google's map renderer, which no registry here serves: it keeps the markers it
 * is given and the info-window listener, and draws nothing: the location layer and the
 * camera have nothing to show.
 * performInfoWindowClick is the host's part: what a user's tap on a marker's info window does.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnInfoWindowClickListener infoWindowClickListener;
	private int nextId;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (nextId++), options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}
}
