/*
 * Orders acceptance points by their distance from the map's current location, and treats every
 * pair as equal while no location is known.
 */
package hu.galneto.szepkartya.UI;

import android.location.Location;

import hu.galneto.szepkartya.model.AcceptancePoint;

import java.util.Comparator;

class AcceptancePointDistanceComparator implements Comparator<AcceptancePoint> {
	SZEPMapInterface map;

	public AcceptancePointDistanceComparator(SZEPMapInterface map) {
		
		this.map=map;
	}

	@Override
	public int compare(AcceptancePoint a1, AcceptancePoint a2) {
		Location myLocation=map.getMyLocation();
		if(myLocation==null) return 0;
		double[] a1D=a1.getDistanceFromCurrentLocation(myLocation);
		double[] a2D=a2.getDistanceFromCurrentLocation(myLocation);
		// A zero second element divides the first value by 1000, so 1500 with flag 0 compares as
		// 1.5.
		double d1=a1D[1]==0?a1D[0]/1000:a1D[0];
		double d2=a2D[1]==0?a2D[0]/1000:a2D[0];
		return d1==d2?0:d1<d2?-1:1;
		
	}

}
