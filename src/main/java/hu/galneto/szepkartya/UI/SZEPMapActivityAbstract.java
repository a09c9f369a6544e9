/*
 * Base activity that holds the acceptance points and switches between the list and a Google map
 * fragment. hideMap hides the fragment's view and turns off the my-location layer. showMap clears
 * the map, adds one marker per point and keeps a marker-id-to-point map for info-window clicks. It
 * then fits the camera to all the points. Subclasses supply sorting, the current location and the
 * move to details. handleSortClick sends a toggle tap either to showMap or to
 * sortAcceptancePoints.
 */
package hu.galneto.szepkartya.UI;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.model.AcceptancePoint;
import hu.galneto.szepkartya.model.SearchParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class SZEPMapActivityAbstract extends FragmentActivity {
    /**
     * Point array to be sorted
     */
    protected ArrayList<AcceptancePoint> acceptancePoints;

    protected abstract void sortAcceptancePoints(String mode);

    /**
     * Hide map and show list
     */
    protected void hideMap() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getView().setVisibility(View.GONE);
        GoogleMap googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        // setMyLocationEnabled throws a SecurityException without location permission, so it is
        // called only when the permission is held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(false);
            }
        }
    }

    /**
     * Hide list and show map
     */
    protected void showMap() {

        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFrag.getView().setVisibility(View.VISIBLE);

        final GoogleMap googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

        if (googleMap != null) {
            // Removes the markers from any earlier showMap call, so opening the map again does not
            // duplicate them.
            googleMap.clear();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
            if (acceptancePoints != null && acceptancePoints.size() > 0) {

                // The info-window callback receives only a Marker, so the point is looked up by
                // the marker's id.
                final Map<String, AcceptancePoint> markerPoints = new HashMap<String, AcceptancePoint>();

                final LatLngBounds.Builder builder = LatLngBounds.builder();

                for (AcceptancePoint aPoint : acceptancePoints) {

                    MarkerOptions options = new MarkerOptions();
                    options.title(aPoint.getName());
                    options.position(aPoint.getLatlng());
                    Marker aMarker = googleMap.addMarker(options);

                    markerPoints.put(aMarker.getId(), aPoint);

                    builder.include(aPoint.getLatlng());

                }

                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    public void onInfoWindowClick(Marker marker) {
                        AcceptancePoint aPoint = markerPoints.get(marker.getId());
                        String distance = null;
                        if (SZEPMapActivityAbstract.this.getMyLocation() != null && SearchParameters.isNearSearch()) {
                            double[] distances = aPoint.getDistanceFromCurrentLocation(getMyLocation());
                            // distances[1] chooses the unit. When it is 0, meters are rounded to
                            // nearest: 123.6 becomes (int)124.1 = 124, giving "124m". Otherwise
                            // the raw double is printed, for example 1.5 gives "1.5km". With no
                            // location, or outside a near search, distance stays null.
                            distance = "" + (distances[1] == 0 ? "" + (int) (distances[0] + 0.5) : "" + distances[0]) + (distances[1] == 0 ? "m" : "km");
                        }
                        toDetails(aPoint.getId(), distance);

                    }
                });

                // newLatLngBounds needs the map view to have a size, so the camera move is posted
                // to run after the newly shown view is laid out. The padding is 100 px.
                mapFrag.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        LatLngBounds bounds = builder.build();
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                        googleMap.moveCamera(cu);
                    }
                });
            }

        }

    }

    public abstract Location getMyLocation();

    public abstract void toDetails(long SZEPAcceptPointID, String distance);

    /**
     * Always unchecks the map toggle first. A map tap opens the map and leaves that toggle
     * unchecked. A name or distance tap unchecks both of those, checks the tapped one and sorts.
     * Any other id returns after the unchecking.
     */
    protected static void handleSortClick(View v, View view, SZEPMapActivityAbstract activityAbstract) {
        ToggleButton mapToggle = (ToggleButton) view.findViewById(R.id.sortby3);
        mapToggle.setChecked(false);
        if (v.getId() == R.id.sortby3) {
            activityAbstract.showMap();
        } else {
            ToggleButton nameToggle = (ToggleButton) view.findViewById(R.id.sortbyName);
            nameToggle.setChecked(false);

            ToggleButton distanceToggle = (ToggleButton) view.findViewById(R.id.sortbyDistance);
            distanceToggle.setChecked(false);

            ((ToggleButton) v).setChecked(true);


            String sortmode = null;

            if (v.getId() == R.id.sortbyName) {
                sortmode = "name";
            } else if (v.getId() == R.id.sortbyDistance) {
                sortmode = "distance";
            } else {
                return;
            }
            activityAbstract.sortAcceptancePoints(sortmode);

        }
    }

}
