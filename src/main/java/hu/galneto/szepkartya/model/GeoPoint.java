/*
 * Pairs raw latitude and longitude, which AcceptancePoint reads directly as fields, with an
 * optional LatLng that stays null until setPosition.
 */
package hu.galneto.szepkartya.model;

import com.google.android.gms.maps.model.LatLng;

public class GeoPoint {
	
	double latitude, longitude;
	LatLng position;
	
	public GeoPoint(double latitude, double longitude){
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
