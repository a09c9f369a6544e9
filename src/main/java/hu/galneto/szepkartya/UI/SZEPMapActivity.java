/*
 * Shows acceptance points for the current search as a list, with the base class's map as a second
 * view. In a near search it waits for the first location fix from the GPS, passive and network
 * providers, then queries points around that fix. In a country search it queries by city at once.
 * Points come in through setPoints, which merges them by id into acceptancePoints, refreshes the
 * adapter and re-sorts by the checked toggle. A latitude and longitude of 0,0 means "no fix yet";
 * onLocationChanged, getMyLocation, onResume and a 60-second watchdog all read that state. Setup
 * runs only after fine location permission is granted.
 */
package hu.galneto.szepkartya.UI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointsByCity;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointsByCoordinate;
import hu.galneto.szepkartya.communication.webservice.WSUtil;
import hu.galneto.szepkartya.model.AcceptPointListAdapter;
import hu.galneto.szepkartya.model.AcceptancePoint;
import hu.galneto.szepkartya.model.GetAcceptPointsByCityTask;
import hu.galneto.szepkartya.model.GetAcceptPointsByCoordsTask;
import hu.galneto.szepkartya.model.SearchParameters;
import hu.galneto.szepkartya.util.GUIUtil;
import hu.galneto.szepkartya.util.PermissionCheck;

import java.util.ArrayList;
import java.util.Collections;

public class SZEPMapActivity extends SZEPMapActivityAbstract implements LocationListener, SZEPMapInterface {

    private static final int E6 = 1000000;
    /**
     * Set true in onPause and false in onResume. While it is true, the watchdog still hides the
     * progress bar but opens no alert dialog.
     */
    private boolean isOutOfActivity = false;

    /**
     * Latest fix seen by onLocationChanged. It is first set together with the first fix, and later
     * fixes only replace it.
     */
    private Location lastLocation;

    /**
     * Limits the no-fix watchdog to one run per activity instance. This matters because each
     * getLocation call from onResume posts another watchdog.
     */
    private boolean warnedAlready = false;

    public SZEPMapActivity() {
    }

    /**
     * Current longitude, 0 until a location fix arrives
     */
    private double myLongitude = 0;
    /**
     * Current latitude, 0 until a location fix arrives
     */
    private double myLatitude = 0;

    ListView acceptancePointsList;

    /**
     * Created in afterPermissionCheck. Until then addPoints grows the list without refreshing any
     * adapter.
     */
    AcceptPointListAdapter acceptancePointAdapter;
    /**
     * Visible while waiting for points. It is hidden by setPoints, or by the watchdog when no fix
     * arrives.
     */
    LinearLayout progressBar;
    LinearLayout listViewContainer;
    private LocationManager locationManager;

    /**
     * Passed with the fine-location request in onCreate and matched in onRequestPermissionsResult.
     */
    public static final int LOCATION_REQUEST_CODE = 99;
    public static final int LOCATION_OTHERS_REQUEST_CODE = 98;

    /**
     * Makes the RadioGroup's toggles a single choice: only the child whose id equals the checked
     * id stays checked. Every child must be a ToggleButton for the cast to work. setChecked swaps
     * a ToggleButton's text to its on/off text, so each label is set again afterwards.
     */
    private RadioGroup.OnCheckedChangeListener SortToggleListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup compoundButton, int id) {
            for (int i = 0; i < compoundButton.getChildCount(); i++) {
                ToggleButton button = (ToggleButton) compoundButton.getChildAt(i);
                button.setChecked(button.getId() == id);

                if (button.getId() == R.id.sortbyDistance) {
                    button.setText(R.string.sortbydistance);
                } else if (button.getId() == R.id.sortbyName) {
                    button.setText(R.string.sortbyname);
                }
            }
        }
    };


    /**
     * Merges by getId and keeps the entry already in the list. Example: existing ids {1,2} plus
     * incoming {2,3} gives {1,2,3}. Incoming {3,3} adds 3 once, because the second 3 finds the
     * first one already added. acceptancePoints must be non-null, which afterPermissionCheck
     * ensures.
     */
    private void addPoints(ArrayList<AcceptancePoint> pointArray) {
        for (AcceptancePoint aPoint : pointArray) {
            boolean existing = false;
            for (AcceptancePoint oldPoint : acceptancePoints) {
                existing = oldPoint.getId() == aPoint.getId();
                if (existing)
                    break;
            }
            // amennyiben nem volt a listaban hozzaadjuk
            if (!existing)
                acceptancePoints.add(aPoint);

        }

        if (acceptancePointAdapter != null) {
            // This hands the adapter the unsorted master list. The sort call below then replaces
            // it with a sorted copy.
            acceptancePointAdapter.setAcceptancePoints(acceptancePoints);
            acceptancePointAdapter.notifyDataSetChanged();

            // Sorts by distance when the distance toggle is checked, and by name otherwise,
            // including when neither toggle is checked.
            sortAcceptancePoints(((ToggleButton) findViewById(R.id.sortbyDistance)).isChecked() ? "distance" : "name");
        }
    }

    /**
     * Shared setup for onCreate and a granted permission result. It needs the view fields from
     * onCreate, listViewContainer above all. On Android M and later it does nothing while fine
     * location is denied.
     */
    private void afterPermissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Near search only: registers the location listeners. The coordinates query starts later,
        // from onLocationChanged.
        if (SearchParameters.isNearSearch()) {
            getLocation();
        }

        acceptancePointsList = (ListView) findViewById(R.id.acceptancepointslist);
        acceptancePointsList.setDivider(new ColorDrawable(Color.rgb(140, 140, 140)));

        if (acceptancePoints == null) {
            acceptancePoints = new ArrayList<AcceptancePoint>();
        }

        acceptancePoints = null;

        // Starts each setup from a fresh empty list, so no points from an earlier search are kept.
        acceptancePoints = new ArrayList<AcceptancePoint>();

        Location currentLocation = null;

        if (SearchParameters.isNearSearch()) {

            currentLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (currentLocation == null) {
                currentLocation = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (currentLocation != null) {
                if (myLatitude == 0 && myLongitude == 0) {
                    double latitude = currentLocation.getLatitude();
                    double longitude = currentLocation.getLongitude();
                }

            }
        } else if (SearchParameters.isCountrySearch()) {
            Location myLocation = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (myLocation == null) {
                myLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            // A city search needs no location, so the query starts right away.
            GetAcceptPointsByCityTask getAcceptPointsByCityTask = new GetAcceptPointsByCityTask(
                    this, this);
            getAcceptPointsByCityTask
                    .execute(new Input_AcceptPointsByCity(
                            "1096", SearchParameters.getCityForsearch(),
                            SearchParameters.isVendeglato(), SearchParameters.isSzallashely(), SearchParameters.isSzabadido()));
        }

        acceptancePointsList = (ListView) findViewById(R.id.acceptancepointslist);

        acceptancePointAdapter = new AcceptPointListAdapter(this, this, R.layout.listitem, acceptancePoints);

        progressBar = (LinearLayout) findViewById(R.id.progressbar);

        // The progress bar stays until points exist. setPoints or the watchdog hides it.
        if (acceptancePoints != null && acceptancePoints.size() > 0) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        acceptancePointsList.setAdapter(acceptancePointAdapter);

        acceptancePointAdapter.notifyDataSetChanged();
        // The activity opens on the list, with the map hidden.
        listViewContainer.setVisibility(View.VISIBLE);
        hideMap();
    }

    @Override
    protected void sortAcceptancePoints(String mode) {
        if (acceptancePoints == null) {
            return;
        }
        ArrayList<AcceptancePoint> sortedArray = new ArrayList<AcceptancePoint>();

        for (AcceptancePoint aPoint : acceptancePoints) {
            sortedArray.add(aPoint);
        }


        if ("name".equals(mode)) {
            AcceptancePointNameComparator acceptancePointNameComparator = new AcceptancePointNameComparator();
            Collections.sort(sortedArray, acceptancePointNameComparator);
        } else if ("distance".equals(mode)) {
            AcceptancePointDistanceComparator acceptancePointDistanceComparator = new AcceptancePointDistanceComparator(
                    this);

            Collections.sort(sortedArray, acceptancePointDistanceComparator);
        }

        acceptancePointAdapter.setAcceptancePoints(sortedArray);
        acceptancePointAdapter.notifyDataSetChanged();
    }

    @Override
    protected void hideMap() {
        // Hides this layout's map wrapper, then the base class hides the fragment and its location
        // layer.
        LinearLayout mapwatchview = (LinearLayout) findViewById(R.id.mapwatchview);
        mapwatchview.setVisibility(View.GONE);
        super.hideMap();
    }

    @Override
    protected void showMap() {
        LinearLayout mapwatchview = (LinearLayout) findViewById(R.id.mapwatchview);
        mapwatchview.setVisibility(View.VISIBLE);
        super.showMap();
    }

    /**
     * Requests updates from all three providers with a 1 ms minimum interval and 0 m minimum
     * distance, so the first fix arrives as soon as any provider has one. onLocationChanged then
     * drops these. Without permission on M and later no updates are registered, but a near search
     * still posts the watchdog.
     */
    public void getLocation() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1, 0, this);
            this.locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, 1, 0, this);

            this.locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1, 0, this);
        }

        if (SearchParameters.isNearSearch()) {
            Runnable noGpsRunnable = new Runnable() {

                @Override
                public void run() {
                    if (!warnedAlready) {
                        if (myLatitude == 0 && myLongitude == 0) {

                            warnedAlready = true;
                            if (locationManager != null) {
                                locationManager.removeUpdates(SZEPMapActivity.this);
                            }
                            progressBar.setVisibility(View.GONE);
                            TextView noacceptancepointstv = (TextView) findViewById(R.id.noacceptancepointstv);
                            noacceptancepointstv.setVisibility(View.VISIBLE);

                            if (!isOutOfActivity) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        SZEPMapActivity.this);
                                builder.setMessage(getResources().getString(
                                        R.string.nogpssignwarning));
                                builder.setNegativeButton(getResources().getString(
                                        R.string.ok), null);
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                }
            };

            // new Handler() binds to the calling thread's looper. The callers here are onCreate
            // and onResume, so the watchdog runs on the UI thread.
            new Handler().postDelayed(noGpsRunnable, 60000);

        }
    }

    /**
     * With no fix yet, returns the GPS provider's last known location when permission allows.
     * After a fix, returns the newest fix. Callers can still receive null.
     */
    public Location getMyLocation() {


        // lastLocation is set only together with the first fix, so here it normally is still null.
        if (myLatitude == 0 && myLongitude == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return lastLocation;
            }
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        return lastLocation;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sets a 32-bit window format and dithers the decor background. onCreate adds the dither
        // flag too.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);

        this.getWindow().getDecorView().getBackground().setDither(true);
    }

    /**
     * Back closes the map view first and returns to the list. Only from the list does it leave the
     * activity.
     */
    public void onBackPressed() {

        LinearLayout mapwatchview = (LinearLayout) findViewById(R.id.mapwatchview);
        if (mapwatchview.getVisibility() == View.VISIBLE) {
            hideMap();
        } else {
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById, and both view fields must be filled
        // before afterPermissionCheck uses them.
        this.setContentView(R.layout.resultmap);

        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        listViewContainer = (LinearLayout) findViewById(R.id.listview);
        progressBar = (LinearLayout) findViewById(R.id.progressbar);
        // the sort toggles are one choice: checking one unchecks the other
        ((RadioGroup) findViewById(R.id.sortbyName).getParent()).setOnCheckedChangeListener(SortToggleListener);

        // If this returns false, setup waits for onRequestPermissionsResult with
        // LOCATION_REQUEST_CODE.
        if (PermissionCheck.isPermissionGrantedAndAskIfNot(this, Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_REQUEST_CODE)) {
            afterPermissionCheck();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the options menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return (true);
    }

    protected void onDestroy() {
        super.onDestroy();
        // locationManager stays null when setup never ran, for example when permission was never
        // granted.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Only the first fix sets the search coordinates, so the near-search center never moves.
     * Example: a first fix at 47.5,19.0 starts the query there, and a later fix at 47.6,19.0 only
     * replaces lastLocation. After the first fix, GPS updates go on at 1000 ms or 100 m so that
     * distances can use a fresher location.
     */
    public void onLocationChanged(Location location) {

        Log.e("PROVIDER:", " " + location.getProvider());
        if (location != null) {

            if (this.myLatitude == 0 && this.myLongitude == 0) {
                myLongitude = location.getLongitude();
                myLatitude = location.getLatitude();

                if (locationManager != null) {
                    // Removes the fast listeners from all three providers before the slower GPS
                    // request replaces them.
                    locationManager.removeUpdates(this);
                }

                lastLocation = location;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1000, 100, this);
                }

                if (SearchParameters.isNearSearch()) {
                    GetAcceptPointsByCoordsTask getAcceptPointsByCoordsTask = new GetAcceptPointsByCoordsTask(this, this);
                    getAcceptPointsByCoordsTask.execute(new Input_AcceptPointsByCoordinate(myLatitude, myLongitude, SearchParameters.getDistanceForSearch(), SearchParameters.isSzallashely(), SearchParameters.isVendeglato(), SearchParameters.isSzabadido()));
                }
            } else {
                lastLocation = location;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_REQUEST_CODE:
                // An empty grantResults, as when the request is dismissed, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    afterPermissionCheck();
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionCheck.showRationale(this, "",
                            getResources().getString(R.string.permission_declined_popup_text_map),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                } else {
                    PermissionCheck.showGoToSettingDialog(SZEPMapActivity.this, "",
                        getResources().getString(R.string.permission_neverask_popup_text_map),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                }
                break;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Example: the balance item gives "balance" and the search item gives "search". Any other
        // item also ends as "search", because the first line defaults to it.
        String szepmenu = (item.getItemId() == R.id.balance ? "balance" : "search");
        szepmenu = (item.getItemId() == R.id.search ? "search" : szepmenu);

        Intent intent = new Intent(this, SZEPKartyaAppActivity.class);
        intent.putExtra("szepmenu", szepmenu);
        // The choice goes back to SZEPKartyaAppActivity as the "szepmenu" extra of a
        // RESULT_CANCELED result, and then this activity finishes.
        this.setResult(Activity.RESULT_CANCELED, intent);
        finish();
        return (super.onOptionsItemSelected(item));
    }

    protected void onPause() {
        super.onPause();
        // Also removes the slower GPS updates set after the first fix. onResume does not restore
        // them once a fix exists.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        isOutOfActivity = true;
    }

    /**
     * Left empty; these LocationListener callbacks are not needed here.
     */
    public void onProviderDisabled(String provider) {

    }

    public void onProviderEnabled(String provider) {

    }

    protected void onResume() {
        super.onResume();
        isOutOfActivity = false;
        // Restarts the location search only while a near search still has no fix.
        if (SearchParameters.isNearSearch() && myLatitude == 0
                && myLongitude == 0) {
            getLocation();
        }
    }

    public void onSortClick(View button) {
        // listViewContainer holds all three toggles that handleSortClick looks up.
        handleSortClick(button, listViewContainer, this);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void onStop() {
        super.onStop();
        // GUIUtil.dialog is static, so any dialog it refers to is dismissed when this activity
        // stops.
        if (GUIUtil.dialog != null) {
            GUIUtil.dialog.dismiss();
        }
    }

    /**
     * Null or empty input leaves the list unchanged, but the progress bar is still hidden.
     * Example: a first call with an empty array hides the progress bar and shows the "no
     * acceptance points" text.
     */
    public void setPoints(ArrayList<AcceptancePoint> pointArray) {
        if (pointArray != null && pointArray.size() > 0) {

            addPoints(pointArray);

        }

        if (acceptancePoints != null && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (acceptancePoints.size() == 0) {
            TextView noacceptancepointstv = (TextView) findViewById(R.id.noacceptancepointstv);
            noacceptancepointstv.setVisibility(View.VISIBLE);
        }
    }

    public void switchSort(View button) {

        ToggleButton sortBy = (ToggleButton) button;

        boolean isChecked = sortBy.isChecked();

        int id = button.getId();
        String sortmode = null;

        // grp.check fires SortToggleListener, which unchecks the other toggle. Ids other than name
        // and distance return without sorting.
        if (isChecked) {
            RadioGroup grp = (RadioGroup) button.getParent();
            grp.check(id);
            if (id == R.id.sortbyName) {
                sortmode = "name";
            } else if (id == R.id.sortbyDistance) {
                sortmode = "distance";
            } else {
                return;
            }
            sortAcceptancePoints(sortmode);
        } else {
            // Tapping the checked toggle again cannot turn it off: it is checked again and its
            // label restored.
            sortBy.setChecked(true);
            if (id == R.id.sortbyName) {
                sortBy.setText(R.string.sortbyname);
            } else if (id == R.id.sortbyDistance) {
                sortBy.setText(R.string.sortbydistance);
            }
        }

    }

    public void toDetails(long SZEPAcceptPointID, String distance) {
        // Checks the network before opening details. distance may be null, and it is passed on as
        // "distanceString" with the id as "SZEPAcceptPointID".
        if (!WSUtil.isNetworkAvailable(getApplicationContext())) {
            GUIUtil.showNoNetworkError(this);
        } else {
            Intent intent = new Intent(this, DetailsActivity.class);
            intent.putExtra("SZEPAcceptPointID", SZEPAcceptPointID);

            intent.putExtra("distanceString", distance);
            startActivity(intent);
        }
    }


}
