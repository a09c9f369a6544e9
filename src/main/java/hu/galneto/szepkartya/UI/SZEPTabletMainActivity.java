/*
 * Runs the tablet screen: a left bar that holds either the search options or the balance login,
 * and a right bar that shows a splash image, the acceptance point result list, the about page or
 * the account history. A search starts from the search button and passes the location permission
 * check. afterPermissionCheck then copies the checkboxes and toggles into the static
 * SearchParameters, and initializeListView empties the point list and either starts a city query
 * or, for a near search, waits for the first location fix and queries by coordinates in
 * searchByLocation. The query tasks report back through setPoints, setCities and
 * setAcceptPointDetails; a details panel slides in from toDetails and out in hideDetails, with
 * detailsVisible tracking it. The balance login runs on SZEPTabletMainActivityLoginThread and
 * returns through checkBalanceAnswer and showBalance, while isLoggedIn makes page switches ask
 * before they log out.
 */
package hu.galneto.szepkartya.UI;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.OutputMessage;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointDetails;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointsByCity;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointsByCoordinate;
import hu.galneto.szepkartya.communication.input.Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.input.Input_CityList;
import hu.galneto.szepkartya.communication.output.Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.webservice.WSUtil;
import hu.galneto.szepkartya.model.AcceptPointListAdapter;
import hu.galneto.szepkartya.model.AcceptancePoint;
import hu.galneto.szepkartya.model.City;
import hu.galneto.szepkartya.model.CityNameAdapter;
import hu.galneto.szepkartya.model.GetAcceptPointDetailsTask;
import hu.galneto.szepkartya.model.GetAcceptPointsByCityTask;
import hu.galneto.szepkartya.model.GetAcceptPointsByCoordsTask;
import hu.galneto.szepkartya.model.GetCitiesTask;
import hu.galneto.szepkartya.model.GetImageFromUrlTask;
import hu.galneto.szepkartya.model.SearchParameters;
import hu.galneto.szepkartya.util.EQLSharedPreferences;
import hu.galneto.szepkartya.util.GUIUtil;
import hu.galneto.szepkartya.util.PermissionCheck;
import hu.galneto.szepkartya.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The tasks and the login thread are given this activity, and setPoints, setCities,
 * setAcceptPointDetails, showBalance and checkBalanceAnswer are overrides of the inherited
 * contracts, so every asynchronous result comes back through those methods.
 */
public class SZEPTabletMainActivity extends SZEPMapActivityAbstract implements LocationListener, SZEPMainInterface,SZEPMapInterface,SZEPDetailsInterface{
	/**
	 * Assigned only in initializeListView, so getLocation, searchByLocation and the fallback
	 * branch of getMyLocation depend on that method having run first; onDestroy is the only user
	 * that checks it for null.
	 */
	private LocationManager locationManager;
	
	LinearLayout leftBarLayout;
	LinearLayout rightBarLayout;
	LayoutInflater layoutInflater;
	/**
	 * These views are inflated once in onCreate and then swapped in and out of the two bars, so
	 * checked toggles, typed text and listeners survive switching between pages.
	 */
	private View overallsearchView; // layout with overall search options: location,city,country,... etc.
	private View aboutView; // about page layout 
	private View resultListView;
	private ImageView splashView;
	private View detailspage;
	private Dialog infodialog;
	/**
	 * Set at the end of onCreate and used inside anonymous listeners, where this would refer to
	 * the listener rather than the activity.
	 */
	private SZEPTabletMainActivity tabletActivity;
	
	ListView acceptancePointsListView;

	CheckBox szallashelyCheckBox;
	CheckBox vendeglatoCheckBox;
	CheckBox szabadidoCheckBox;
	
	AutoCompleteTextView cityAutoComplete;
	
	ToggleButton nearToggle;
	ToggleButton countryToggle;
	
	ToggleButton m200Toggle;
	ToggleButton km1Toggle;
	ToggleButton km5Toggle;
	
	/**
	 * Page codes shared by changeMenuPageTo, showSwitchWarningDialog and actLeftBar.
	 */
	private final int OVERALLSEARCH = 0;
	private final int BALANCE = 1;
	private final int ABOUT = 2;
	/**
	 * Records which view sits in the left bar; only balanceClick and showSearchView write it, so
	 * it holds OVERALLSEARCH or BALANCE, and the about page changes only the right bar.
	 */
	private int actLeftBar = OVERALLSEARCH;
	
	AcceptPointListAdapter acceptPointListAdapter;
	
	/**
	 * Read from the launching intent; when true, the back key returns a result to the caller
	 * instead of showing the exit dialog.
	 */
	boolean launchedFromBankApp = false;
	boolean isEnglish = false;
	
	/**
	 * Holds the first fix stored by onLocationChanged; getMyLocation returns it once coordinates
	 * are known.
	 */
	Location lastLocation;
	
	LinearLayout progressBar;
	
	//balance view components
	private View balanceView;
	EditText accountLast10EditText;
	EditText telecodeEditText;
	/**
	 * Set by onBalanceQuery and cleared whenever displayErrorInsideInputTable hides an existing
	 * error row; refreshErrors revalidates the login fields only while it is true.
	 */
	boolean isLoginClicked = false;
	
	/**
	 * fadeinlay is the panel that slides in from the right in toDetails and out in hideDetails;
	 * detailspage is the content inside it that setAcceptPointDetails fills.
	 */
	private LinearLayout fadeinlay;//the details page's translucent layer
	/**
	 * cityStrings holds the shown names of cities in the same order, and both stay null until
	 * setCities receives a non-empty list.
	 */
	private ArrayList<String> cityStrings;
    private ArrayList<City> cities;
    /**
     * True after showBalance and false again after quitQuery; searchClick and onNevjegyClicked use
     * it to ask before leaving the balance page.
     */
    private boolean isLoggedIn = false;
    
    /**
     * detailsPoint is the point whose details are open; reinitializeSearch clears it together with
     * isButtonDetailsShown. detailsName is the name passed to toDetails, handed to the details
     * helper with the result.
     */
    private AcceptancePoint detailsPoint;
    String detailsName = "";
    /**
     * Passed to PermissionCheck by the search button and matched again in
     * onRequestPermissionsResult, so both places must use this same value.
     */
    public static final int TABLET_LOCATION_REQUEST_CODE = 66;
 
	/**
	 * ToggleButtons inside a RadioGroup get no radio behaviour of their own, so this listener
	 * enforces one checked button by checking only the child whose id equals checkedId and
	 * unchecking the rest.
	 */
	private RadioGroup.OnCheckedChangeListener TypeToggleListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		    int i;
		    ToggleButton b;
		
			// Every child is cast to ToggleButton, so the group may contain nothing else.
			for (i = 0; i < group.getChildCount(); i++) {
	            b = (ToggleButton) group.getChildAt(i);
	            if (b.getId() == checkedId) {
	                b.setChecked(true);
	            } else {
	                b.setChecked(false);
	            }
	      }
		
			// ToggleButton.setChecked replaces the text with the on or off label, so this second
			// pass writes the fixed labels back after the checked states have changed.
			for (i = 0; i < group.getChildCount(); i++) {
	            b = (ToggleButton) group.getChildAt(i);
	            
	            switch (b.getId()) {
	                case R.id.togglecountry:
	                    b.setText(R.string.country);
	                    break;
	                case R.id.togglenear:
	                    b.setText(R.string.near);
	                    break;
	                default:
	                  break;
	            }
	    	}
		}
	};
    

    /**
     * Keeps the distance buttons mutually exclusive in the same way; its label pass matches only
     * the near and country ids, so no distance button label is rewritten here.
     */
    private RadioGroup.OnCheckedChangeListener DistanceToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int i;
            ToggleButton b;
            for (i = 0; i < group.getChildCount(); i++) {
                b = (ToggleButton) group.getChildAt(i);
                if (b.getId() == checkedId) {
                	b.setChecked(true);
                } else {
                	b.setChecked(false);
                }
            }
            
            for (i = 0; i < group.getChildCount(); i++) {
    	            b = (ToggleButton) group.getChildAt(i);
    	            switch (b.getId()) {
    	            case R.id.togglecountry:
    	                b.setText(R.string.country);
    	                    break;
    	            case R.id.togglenear:
    	                b.setText(R.string.near);
    	                    break;
    	                default:
    	                    break;
    	            }
    		}
    	}
    };
    
    /**
     * The pair 0,0 means no fix has arrived yet; onLocationChanged writes them only while both are
     * 0, so they keep the first fix.
     */
    private double myLongitude = 0;
    private double myLatitude = 0;

    /**
     * Same exclusive check for the two sort buttons, followed by restoring their fixed sort
     * labels.
     */
    private RadioGroup.OnCheckedChangeListener SortToggleListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int i;
            ToggleButton b;
            for (i = 0; i < group.getChildCount(); i++) {
                b = (ToggleButton) group.getChildAt(i);
                if (b.getId() == checkedId) {
                	b.setChecked(true);
                } else {
                	b.setChecked(false);
                }
            }
            
            for (i = 0; i < group.getChildCount(); i++) {
    	            b = (ToggleButton) group.getChildAt(i);
    	            switch (b.getId()) {
    	            case R.id.sortbyDistance:
    	                b.setText(R.string.sortbydistance);
    	                    break;
    	            case R.id.sortbyName:
    	                b.setText(R.string.sortbyname);
    	                    break;
    	                default:
    	                    break;
    	            }
    		}
    	}
    };
	
	/**
	 * Takes the language from the intent's isenglish flag when extras are present (a missing key
	 * reads as false, giving hu), otherwise from the stored setting, then builds both bars with
	 * the search options on the left and the splash on the right.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		String languageSign = "";
		if(bundle!=null){
			isEnglish = bundle.getBoolean("isenglish");
			launchedFromBankApp = bundle.getBoolean("inotpdirekt");
			languageSign = isEnglish ? "en" : "hu";
		}else{
			languageSign = EQLSharedPreferences.getSettingsLanguage(this);
		}
		//init languages here
		setLanguage(languageSign);
		setContentView(R.layout.tabletlayout);
		// Called a second time after setContentView because the findViewById calls inside
		// setLanguage only find views once the layout is attached; the first call set the locale
		// before the layout was inflated.
		setLanguage(languageSign);
		layoutInflater = getLayoutInflater();
		leftBarLayout = (LinearLayout) findViewById(R.id.leftbarlayout);
		rightBarLayout = (LinearLayout) findViewById(R.id.rightbarlayout);
		
		// Inflated with no parent; each one is attached later by adding it to one of the bars.
		aboutView = layoutInflater.inflate(R.layout.about, null);
		overallsearchView = layoutInflater.inflate(R.layout.overallsearch, null);
		balanceView = layoutInflater.inflate(R.layout.balancelogin, null);
		resultListView = layoutInflater.inflate(R.layout.resultlist, null);
		// the sort toggles are one choice: checking one unchecks the other
		((RadioGroup) resultListView.findViewById(R.id.sortbyName).getParent()).setOnCheckedChangeListener(SortToggleListener);
		setOverallSearchViewContents(overallsearchView);
		setBalanceViewContents(balanceView);
		
		// The left bar starts with the search view, which matches the initial OVERALLSEARCH value
		// of actLeftBar.
		leftBarLayout.removeAllViews();
		leftBarLayout.addView(overallsearchView );
		
		// The splash image fills the right bar whenever no list, history or about page is shown;
		// showSearchView, balanceClick and quitQuery put it back.
		splashView = new ImageView(this);
		splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		splashView.setImageDrawable(getResources().getDrawable(R.drawable.android_tablet_belepesmelletti_fekvo));
		splashView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		rightBarLayout.removeAllViews();
		rightBarLayout.addView(splashView);
        
        // The sliding details panel is looked up once here; hideDetails and toDetails animate it,
        // and detailspage is reset after each slide-out.
        this.fadeinlay = (LinearLayout) findViewById(R.id.fadeindetails); 
        detailspage = this.fadeinlay.findViewById(R.id.detailspagelay);
		
		tabletActivity = this;

		hideMap();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	//initialize search screen listView
    public void initializeListView(View viewPage) {
    	// Runs only on devices below Android M or when fine location is granted, and otherwise
    	// does nothing. It puts the result page into the right bar, starts the location or city
    	// query, and binds a new adapter to an emptied point list that setPoints later fills.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M 
                || ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED){
	    	// The page must be attached before the findViewById calls below, because the list and
	    	// the progress bar are looked up through the activity.
	    	rightBarLayout.removeAllViews();
			rightBarLayout.addView(viewPage);
	        
	        // From here on the location methods can use locationManager.
	        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        // With no fix yet, getLocation only subscribes, and the query starts later from
	        // onLocationChanged; with a stored fix, the query starts at once.
	        if(SearchParameters.isNearSearch()){
	            if(myLatitude==0&&myLongitude==0){
	            	getLocation();
	            }else{
	            	searchByLocation();
	            }
	        }
	        
	        viewPage.postInvalidate();
	        
	        acceptancePointsListView = (ListView) findViewById(R.id.acceptancepointslist);
	        
	        acceptancePointsListView.setDivider(new ColorDrawable(Color.rgb(140, 140, 140)));
	        
	        // A fresh empty list drops the points of the previous search; addPoints appends into
	        // it and the adapter below is bound to it.
	        acceptancePoints = null;
	        acceptancePoints = new ArrayList<AcceptancePoint>();
	        if(SearchParameters.isNearSearch()){
		        //get location
		        Location loc;
		
		        loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		        if(loc==null){
		            loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		        }
		        if(loc!=null){
		            double longi = 0, lati = 0;
		            if(myLongitude==0&&myLatitude==0){
		            	longi = loc.getLongitude();
		                lati = loc.getLatitude();
		            }else{
		                longi = myLongitude;
		                lati = myLatitude;
		            }
		        }
	        }else if(SearchParameters.isCountrySearch()){
	        	Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	        	if(loc == null) {
	        		loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        	}
	        	// City search sends the chosen city and the three category flags; its results
	        	// arrive through setPoints.
	        	new GetAcceptPointsByCityTask(this,this).execute(new Input_AcceptPointsByCity("1096",
	        			SearchParameters.getCityForsearch(),
	        				SearchParameters.isVendeglato(),SearchParameters.isSzallashely(),
	        				SearchParameters.isSzabadido()));
	        }
	        acceptancePointsListView = (ListView) findViewById(R.id.acceptancepointslist);
	        // The adapter gets the same list instance that addPoints fills.
	        acceptPointListAdapter = new AcceptPointListAdapter(this, this, R.layout.listitem, acceptancePoints);
	        progressBar = (LinearLayout) findViewById(R.id.progressbar);
			// The list has just been emptied, so unless points arrived meanwhile the progress bar
			// shows until setPoints hides it.
			if(acceptancePoints != null && acceptancePoints.size() > 0){
				progressBar.setVisibility(View.GONE);
			}else{
				progressBar.setVisibility(View.VISIBLE);
			}
	        
	        acceptancePointsListView.setAdapter(acceptPointListAdapter);
	        acceptPointListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Subscribes this activity to GPS, passive and network updates; whichever provider delivers
     * first sets the coordinates in onLocationChanged. On Android M and up it returns without
     * subscribing when permission is missing.
     */
    public void getLocation(){
    	//check permission if necessary
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                return;
            }
        }
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, this);
		locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1, 0, this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 0, this);
    }

    /**
     * Only the first fix is stored: once the coordinates are nonzero, later updates are ignored
     * here. That first fix triggers searchByLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
    	Log.e("LOCATION", "location found "+location.getProvider());
    	if(location != null && (myLatitude == 0 && myLongitude == 0) ){
    		myLongitude = location.getLongitude();
    		myLatitude = location.getLatitude();
    		lastLocation = location;
    		searchByLocation();
    	}
	}

	/**
	 * These three provider callbacks are required by LocationListener and do nothing here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Handles the answer to the request made by the search button with
	 * TABLET_LOCATION_REQUEST_CODE.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions
			, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case TABLET_LOCATION_REQUEST_CODE: {
				// On grant, the search that the button started continues from
				// afterPermissionCheck.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
					//should do the initialization of the listview here
					afterPermissionCheck();
				}else{
					// On Android this returns false once the user has chosen not to be asked
					// again, so that case leads to the dialog pointing to the settings instead of
					// the rationale; both dialogs have empty click handlers.
					if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionCheck.showRationale(this,
                                "",
                                getResources().getString(R.string.permission_declined_popup_text_map),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    } else {
                        PermissionCheck.showGoToSettingDialog(this,
                                "",
                                getResources().getString(R.string.permission_neverask_popup_text_map),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    }
				}
			}
		}
	}
    
    /**
     * Registers for GPS updates at most every 1000 ms and 100 m, and for a near search starts the
     * coordinate query with the stored fix, the distance in meters and the category flags. Because
     * onLocationChanged ignores fixes once coordinates are set, these later updates start no new
     * query.
     */
    public void searchByLocation(){
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M
    			|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
    					== PackageManager.PERMISSION_GRANTED){
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, this);
	        // The distance is the value afterPermissionCheck stored: 200, 1000 or 5000.
	        if(SearchParameters.isNearSearch()) {
	        	new GetAcceptPointsByCoordsTask(this,this)
	        	.execute(new Input_AcceptPointsByCoordinate(
	        			myLatitude, myLongitude, 
	        			SearchParameters.getDistanceForSearch(), 
	        			SearchParameters.isSzallashely(), 
	        			SearchParameters.isVendeglato(), 
	        			SearchParameters.isSzabadido()));
	        }
        }
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// removeUpdates drops every registration of this listener, covering all three providers
    	// from getLocation and the GPS one from searchByLocation.
    	if (locationManager != null) {
    		locationManager.removeUpdates(this);
    	}
    	//delete temp/szeptempimages folder from SDCard
    	File file = GetImageFromUrlTask.tempFolder();
    	// Clears the folder where GetImageFromUrlTask keeps images, so none outlive the activity.
    	deleteRecursive(file);
    }
    
    /**
     * Depth first: children are deleted before their directory, since File.delete removes only
     * empty directories.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Sorts a copy, so acceptancePoints keeps arrival order and addPoints keeps appending to it;
     * only the adapter gets the sorted list.
     */
    @Override
    protected void sortAcceptancePoints(String sortType) {
        // Any sortType other than name or distance leaves the copy in arrival order, and it is
        // still pushed to the adapter.
        ArrayList<AcceptancePoint> sorted = new ArrayList<AcceptancePoint>();
        for(AcceptancePoint point: acceptancePoints) {
            sorted.add(point);
        }
        
        if ("name".equals(sortType)) {
        	// name
            Comparator<AcceptancePoint> nameComparator = new AcceptancePointNameComparator();
            Collections.sort(sorted, nameComparator);
        } else if ("distance".equals(sortType)) {
        	// distance
            Comparator<AcceptancePoint> distComp = new AcceptancePointDistanceComparator(this);
            Collections.sort(sorted, distComp);
        } 
        acceptPointListAdapter.setAcceptancePoints(sorted);
        acceptPointListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Main search step after the permission check. It resets state from the previous search, stops
     * on missing network, copies the category checkboxes into SearchParameters, then validates the
     * near or city choice. If neither toggle is checked, the previous search type in
     * SearchParameters is kept.
     */
    private void afterPermissionCheck(){
		hideDetails();
        //if not first time, then empty search parameters
        if(acceptPointListAdapter!=null){
            reinitializeSearch();
        }
        
        // Stops before any view is swapped, so the previous result page stays in place.
        if(!WSUtil.isNetworkAvailable(getApplicationContext())){
            GUIUtil.showNoNetworkError(this);
            return;
        }
        
        // The flags are stored in szallashely, vendeglato, szabadido order; the query builders
        // read them back by name.
        SearchParameters.setAcceptancePoints(szallashelyCheckBox.isChecked(), vendeglatoCheckBox.isChecked(), szabadidoCheckBox.isChecked());

        if(nearToggle.isChecked()){
        	//checks if gps is on
			if("".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED))) {
				// Reached when the allowed location providers setting is empty, meaning no
				// provider is switched on; the search stops here.
				GUIUtil.showNoGPSError(this);
				return;
			}
        	SearchParameters.setSearchtype(SearchParameters.NEARSEARCH);
	            // Distances are in meters; if no distance toggle is checked, the previous distance
	            // in SearchParameters stays.
	            if(m200Toggle.isChecked()){
	                SearchParameters.setDistanceForSearch(200);
	            }else if(km1Toggle.isChecked()){
	                SearchParameters.setDistanceForSearch(1000);
	            }else if(km5Toggle.isChecked()){
	                SearchParameters.setDistanceForSearch(5000);
	            }
	        
        } else if (countryToggle.isChecked()) {
        	//get city name
            String insertedCity = cityAutoComplete.getText().toString();
            // An exact match with a listed name skips the loose comparison; otherwise the typed
            // text is compared to each city ignoring case and the characters removed by
            // removeSpecialCharsFromString, and the city's own shown name is stored. Example:
            // typed text that differs from a listed name only in letter case still selects that
            // city.
            if (cityStrings == null || !cityStrings.contains(insertedCity)) {
                if (!"".equals(insertedCity)) {
                    boolean found = false;
                    // the city list may still be loading
                    if (this.cities != null) {
                        // Without a loaded city list nothing can match, so any non-empty text ends
                        // in the incorrect city message.
                        for (City city: this.cities) {
                            if (GUIUtil.removeSpecialCharsFromString(city.getShownName().toLowerCase()).
                                equals(GUIUtil.removeSpecialCharsFromString(insertedCity.toLowerCase()))) {
                                SearchParameters.setSearchtype(SearchParameters.COUNTRYSEARCH);
                                SearchParameters.setCityForsearch(city.getShownName());
                                found = true;
                                break;
                            }
                        }
                    }
                    
                    //if not valid city name the user entered, alert error
                    if (!found) {
                        GUIUtil.showNotCorrectCity(this);
                        return;
                    }
                } else {
                    //no city is written in
                    GUIUtil.showAlert(this, getResources().getString(R.string.nogivencity));
                    return;
                }
            } else {
                // Exact matches are stored as typed, which equals the listed shown name.
                SearchParameters.setSearchtype(SearchParameters.COUNTRYSEARCH);
                SearchParameters.setCityForsearch(insertedCity);
            }
        }
        
        //populate listView
        initializeListView(resultListView);
        
        //update things
        if(tabletActivity!=null){
            // Refreshes the translated texts once the result page is in the right bar.
            SZEPKartyaAppActivity.updateTranslatedUI(tabletActivity);
        }
    }

	
	/**
	 * Binds the option fields and listeners to the given view. It runs in onCreate and again from
	 * setCities on the same view, which re-registers the listeners and rewrites the near and
	 * country labels.
	 */
	public void setOverallSearchViewContents(View v){
		hideDetails();
		
		cityAutoComplete = (AutoCompleteTextView) v.findViewById(R.id.searchbox);
		
		RadioGroup typeGroup = (RadioGroup) v.findViewById(R.id.typeChooseGroup);
		RadioGroup distanceGroup = (RadioGroup) v.findViewById(R.id.distanceChooseGroup);
		// Each group gets the listener that keeps one of its ToggleButtons checked.
		typeGroup.setOnCheckedChangeListener(TypeToggleListener);
	    distanceGroup.setOnCheckedChangeListener(DistanceToggleListener);
	       
	    
	    szallashelyCheckBox = (CheckBox) v.findViewById(R.id.szallashelycb);
		vendeglatoCheckBox = (CheckBox) v.findViewById(R.id.vendeglatocb);
		szabadidoCheckBox = (CheckBox) v.findViewById(R.id.szabadidocb);
		
	    // The labels are set here because the ToggleButton's own on and off texts would otherwise
	    // show.
	    nearToggle = (ToggleButton) v.findViewById(R.id.togglenear);
	
	    nearToggle.setText(R.string.near);
	    countryToggle = (ToggleButton) v.findViewById(R.id.togglecountry);
	    countryToggle.setText(R.string.country);
	    
	    m200Toggle = (ToggleButton) v.findViewById(R.id.toggle200m);
	    km1Toggle = (ToggleButton) v.findViewById(R.id.toggle1km);
	    km5Toggle = (ToggleButton) v.findViewById(R.id.toggle5km);
	    
	    Button searchButton = (Button) v.findViewById(R.id.searchButton);
	    //handle onClick of the search button
	    searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When this returns false, the search can still continue from
				// onRequestPermissionsResult, which uses the same request code.
				if(PermissionCheck.isPermissionGrantedAndAskIfNot(tabletActivity,
		                Manifest.permission.ACCESS_FINE_LOCATION,
		                TABLET_LOCATION_REQUEST_CODE)){
		    		afterPermissionCheck();
		    	}
			}
		});
	    
	    // Opens the soft keyboard on a tap even when the field already has focus.
	    cityAutoComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager mgr = (InputMethodManager) SZEPTabletMainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(v, 0);
			}
		});
	}
	/**
	 * Prepares the login page: the details part stays hidden until a login succeeds, and both
	 * inputs are masked.
	 */
	public void setBalanceViewContents(View v){
		hideDetails();
		v.findViewById(R.id.balancedetails).setVisibility(View.GONE);
		telecodeEditText = (EditText) v.findViewById(R.id.telecode);
	    telecodeEditText.setTransformationMethod(new PasswordTransformationMethod());
	    
	    accountLast10EditText = (EditText) v.findViewById(R.id.accountlast10) ;
	    accountLast10EditText.setTransformationMethod(new PasswordTransformationMethod());
	    //initialize autofill functionality
	    accountLast10EditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The field can hold the ten X placeholder from rememberMeFillIn; a delete key
				// then clears the whole text instead of one character, and returning true consumes
				// the key. Example: XXXXXXXXXX plus delete gives an empty field, while 1234 plus
				// delete falls through to normal editing.
				if(keyCode == KeyEvent.KEYCODE_DEL){
					String text = accountLast10EditText.getText().toString();
					if(text!=null&&text.startsWith("X")){
						accountLast10EditText.setText("");
						return true;
					}
				}
				return false;
			}
		});
	    
	    // Restores the remembered login state after the fields are bound, since it writes into
	    // them.
	    rememberMeFillIn();
        
	    telecodeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
			}
		});
	    accountLast10EditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, 0);
			}
		});
	}
	/**
	 * Stores every change of the remember me box as the string true or false, then restores the
	 * box and the account field from the stored settings. It runs at setup, after a successful
	 * login and on logout.
	 */
	private void rememberMeFillIn(){
		//initialize remember me checkbox
	    final CheckBox rememberMeCheckBox = (CheckBox) balanceView.findViewById(R.id.szep_login_cb_rememberMe);
	    
	    // The listener is registered before setChecked below, so restoring the box writes the same
	    // value back to the settings.
	    rememberMeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EQLSharedPreferences.setSettingsPreference(SZEPTabletMainActivity.this,
						"REMEMBERMECHECKED",(isChecked ? "true" : "false"));
			}
		});
	    String cardNumber = EQLSharedPreferences.getSettingsPreference(this, "CARDNUMBER");
	    String rememberMeValue = EQLSharedPreferences.getSettingsPreference(this, "REMEMBERMECHECKED");
	    rememberMeCheckBox.setChecked(rememberMeValue.equals("true"));
	    // When a card number is stored and remember me was on, the field shows ten X characters
	    // instead of the digits.
	    if (cardNumber != null && !"".equals(cardNumber) && rememberMeValue.equals("true")) {
	    	rememberMeCheckBox.setChecked(true);
	    	accountLast10EditText.setText("XXXXXXXXXX");
        } else {
	        accountLast10EditText.setText("");
	    }
		// The secret code is never restored and is cleared on every call.
		telecodeEditText.setText("");
	}
	
	/**
	 * Switches between en and hu based on the stored setting; any other stored value leaves the
	 * language unchanged, though the refreshes below still run.
	 */
	public void onLangChanged(View v){
		String currentLang = EQLSharedPreferences.getSettingsLanguage(this);
		if("en".equals(currentLang)){
			setLanguage("hu");
		}else if("hu".equals(currentLang)){
			setLanguage("en");
		}
		
		// Validation runs again so open error messages appear in the new language.
		refreshErrors();
		//update details page too
		refreshMapContentsLanguage();
	}
	
	/**
	 * Sets the default locale and the base context's resource configuration, stores the choice,
	 * and labels the language button with the other language. Codes other than en and hu change
	 * nothing, but the texts are still refreshed.
	 */
	private void setLanguage(String code){
	
		if("en".equals(code)){
			Locale locale = Locale.ENGLISH;
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(
			config,  getBaseContext().getResources().getDisplayMetrics());
			EQLSharedPreferences.setSettingsLanguage(this, "en");
			
			GUIUtil.setLabelText(this, R.id.langbutton, "HUN");
			
		}else if("hu".equals(code)){
			Locale locale = new Locale("hu"); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			EQLSharedPreferences.setSettingsLanguage(this, "hu");
			
			GUIUtil.setLabelText(this, R.id.langbutton, "ENG");
		}
		
		// The details button row is hidden in English; in Hungarian it is shown again, and an
		// expanded description and services block is refilled.
		SZEPKartyaAppActivity.updateTranslatedUI(this);
		LinearLayout detailsbuttonLayout = (LinearLayout) findViewById(R.id.detailsbuttonlay);
		if(detailsbuttonLayout!=null){
			
			if(EQLSharedPreferences.getSettingsLanguage(this).equals("en")){
				detailsbuttonLayout.setVisibility(View.INVISIBLE);
				
			}else{
				detailsbuttonLayout.setVisibility(View.VISIBLE);
			    // isButtonDetailsShown is only set by detailsClicked, which needs detailsPoint,
			    // and reinitializeSearch clears both together.
			    if(isButtonDetailsShown){
			        String description = detailsPoint.getDescription();
			        String services = detailsPoint.getSzolgaltatasok();
			        LinearLayout serviceslay = (LinearLayout) findViewById(R.id.serviceslay);
		            TextView servicestv = (TextView) findViewById(R.id.services);
		            TextView descriptiontv = (TextView) findViewById(R.id.description);
		            servicestv.setVisibility(TextView.VISIBLE);
		            if(description!=null){
		                descriptiontv.setVisibility(TextView.VISIBLE);
		                descriptiontv.setText(description);
		            }
		            if(services!=null){
		                serviceslay.setVisibility(LinearLayout.VISIBLE);
		                // Services are separated by semicolons and shown one per line. Example:
		                // a;b becomes a and b on two lines.
		                servicestv.setText(services.replace(';', '\n'));
		            }
			    }
			
			}
		}
		
	}
	
	/**
	 * detailsVisible turns true only when the slide-in ends and false as the slide-out starts; the
	 * back key and hideDetails read it.
	 */
	boolean detailsVisible = false;
	/**
	 * Toggled by detailsClicked to expand or collapse the description and services block.
	 */
	private boolean isButtonDetailsShown = false;
	/**
	 * Does nothing unless the panel is fully open. The animation is posted so the panel's width is
	 * measured, then it moves the panel from its place to one width to the right in 500 ms.
	 */
	public void hideDetails(){
		if(detailsVisible){
			fadeinlay.post(new Runnable() {
			
				@Override
				public void run() {
					int width = fadeinlay.getWidth();
					TranslateAnimation an = new TranslateAnimation(0,width,0,0);
					an.setDuration(500);
					an.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							// Cleared at the start so a call made once the slide-out has begun
							// does not start another one.
							detailsVisible = false;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Hides the panel and the dimming layer at the end, since a
							// TranslateAnimation moves only the drawing and not the view.
							fadeinlay.setVisibility(View.GONE);
							LinearLayout detailsfragmentlay = (LinearLayout) findViewById(R.id.detailslay);
							detailsfragmentlay.setVisibility(View.GONE);
							
							//reset detail page before showing it again
							detailspage.findViewById(R.id.details_ll_services).setVisibility(View.GONE);
							detailspage.findViewById(R.id.details_separator_services).setVisibility(View.GONE);
							detailspage.findViewById(R.id.details_ll_pictures).setVisibility(View.GONE);
							detailspage.findViewById(R.id.details_separator_pictures).setVisibility(View.GONE);
							detailspage.findViewById(R.id.gallery).setVisibility(View.GONE);
						}
					});
					fadeinlay.startAnimation(an);
				}
			});
			
		}
	}
	//handle onClick of the details button on the fading-in details page
	public void detailsClicked(View v){
	    // Flips between showing and hiding the description and services; when expanding, only
	    // parts that are not null are shown.
	    String description = detailsPoint.getDescription();
	    String services = detailsPoint.getSzolgaltatasok();
	    LinearLayout serviceslay = (LinearLayout) findViewById(R.id.serviceslay);
		TextView servicestv = (TextView) findViewById(R.id.services);
		servicestv.setVisibility(TextView.VISIBLE);
		TextView descriptiontv = (TextView) findViewById(R.id.description);
	       
		if(isButtonDetailsShown){
			descriptiontv.setVisibility(TextView.GONE);
			serviceslay.setVisibility(LinearLayout.GONE);
		}else{
			if(description!=null){
				descriptiontv.setVisibility(TextView.VISIBLE);
				descriptiontv.setText(description);
	        }
	       
			if(services!=null){
				serviceslay.setVisibility(LinearLayout.VISIBLE);
			servicestv.setText(services.replace(';', '\n'));
			}
		}
		// The flag flips after the views change, so the next call takes the other branch.
		isButtonDetailsShown = !isButtonDetailsShown;
	}

	public void infoClick(View v){
		SZEPKartyaAppActivity.infoClickStatic(v, this);
	}
	
	/**
	 * GUIUtil.dialog is shared, so any dialog it still holds is dismissed when the screen leaves
	 * the foreground.
	 */
	@Override
	public void onStop(){
		super.onStop();
		if(GUIUtil.dialog!=null){
			GUIUtil.dialog.dismiss();
		}
	}

	/**
	 * Handles the near and country buttons. A click on a checked ToggleButton unchecks it, so the
	 * else branch checks it again and one option stays selected.
	 */
	public void onToggle(View v){
		hideDetails();
		ToggleButton thisbutton = (ToggleButton) v;
		int id = v.getId();
		// RadioGroup.check fires TypeToggleListener, which unchecks the other button and restores
		// the labels.
		if(thisbutton.isChecked()){
			((RadioGroup)v.getParent()).check(id);
			// City mode hides the distance group and shows the search box, then wires the
			// autocomplete if cities are loaded, falls back to near mode with an error when
			// offline, or loads the list, which arrives in setCities.
			if(id == R.id.togglecountry){
				overallsearchView.findViewById(R.id.distanceChooseGroup).setVisibility(View.GONE);
				overallsearchView.findViewById(R.id.searchbox).setVisibility(View.VISIBLE);
				if(cities != null && cities.size() != 0){
					CityNameAdapter adapter = new CityNameAdapter(this, android.R.layout.simple_dropdown_item_1line, cityStrings, this.cities);
					cityAutoComplete.setAdapter(adapter);
					// AutoCompleteTextView treats values of zero or less as 1, so suggestions
					// start from the first typed character.
					cityAutoComplete.setThreshold(0);
					cityAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(cityAutoComplete.getWindowToken(), 0);
						}
					});
				}else if(!WSUtil.isNetworkAvailable(getApplicationContext())){
					// performClick runs onToggle for the near button, switching the options back.
					findViewById(R.id.togglenear).performClick();
					GUIUtil.showNoNetworkError(this);
				}else{
					//load the city list for the autocomplete box
					new GetCitiesTask(this, this).execute(new Input_CityList());
				}
				thisbutton.setText(R.string.country);
			}else if(id == R.id.togglenear){
				overallsearchView.findViewById(R.id.distanceChooseGroup).setVisibility(View.VISIBLE);
				overallsearchView.findViewById(R.id.searchbox).setVisibility(View.GONE);
				thisbutton.setText(R.string.near);
			}
		}else{
			// A click that unchecked the button is undone, with the label restored because
			// setChecked rewrote it.
			thisbutton.setChecked(true);
			if(id == R.id.togglecountry){
				thisbutton.setText(R.string.country);
			}else if(id == R.id.togglenear){
				thisbutton.setText(R.string.near);
			}
		}
	}

	/**
	 * Delegates to the inherited sort handling with the right bar as the containing view.
	 */
	public void onSortClick(View v){
		handleSortClick(v, rightBarLayout, this);
	}
	
	/**
	 * Same keep-one-checked pattern as onToggle for the sort buttons; checking a button also
	 * re-sorts the list.
	 */
	public void switchSort(View v){
		hideDetails();
		ToggleButton thisbutton = (ToggleButton) v;
		int id = v.getId();
		if(thisbutton.isChecked()){
		    ((RadioGroup)v.getParent()).check(id);
		    if(id == R.id.sortbyName){
	            sortAcceptancePoints("name");
	        }else if(id == R.id.sortbyDistance){
	            sortAcceptancePoints("distance");
	        }
        }else{
            // Re-checking after a click on the already selected button keeps one sort active and
            // restores its label.
            thisbutton.setChecked(true);
            if(id == R.id.sortbyName){
                thisbutton.setText(R.string.sortbyname);
            }else if(id == R.id.sortbyDistance){
                thisbutton.setText(R.string.sortbydistance);
            }
           
        }
	}
	//handle clicks of bottom menu buttons
	public void searchClick(View v){
		// The menu indicator and the hidden map are updated before the decision below.
		changeMenuPageTo(OVERALLSEARCH);
		hideErrorRows();
	    // While logged in on the balance page, the user is asked first, because leaving runs
	    // quitQuery and logs out.
	    if(actLeftBar == BALANCE && isLoggedIn){
            showSwitchWarningDialog(OVERALLSEARCH);
        }else{
            showSearchView();
        }
	}

	/**
	 * Leaving the search page needs no warning, so the balance login is shown directly unless it
	 * is already there.
	 */
	public void balanceClick(View v){
		changeMenuPageTo(BALANCE);
		hideErrorRows();
		// Clicking the balance button while its page is open keeps the current right bar content,
		// such as the account history.
		if (actLeftBar != BALANCE) {
			hideDetails();
			leftBarLayout.removeAllViews();
			leftBarLayout.addView(balanceView);
			actLeftBar = BALANCE;
			
			rightBarLayout.removeAllViews();
			rightBarLayout.addView(splashView);
			
			leftBarLayout.clearFocus();
			SZEPKartyaAppActivity.updateTranslatedUI(this);
		}
	}
	/**
	 * The about page replaces only the right bar; the same logout warning applies when leaving an
	 * active balance session.
	 */
	public void onNevjegyClicked(View v){
		
		changeMenuPageTo(ABOUT);
	    if(actLeftBar == BALANCE&&isLoggedIn){
            showSwitchWarningDialog(ABOUT);
        }else{
            showAboutScreen();
        }
	}
	/**
	 * Clears all three bottom indicators and then highlights the one for the given page, so only
	 * one stays marked.
	 */
	private void changeMenuPageTo(int page) {
		hideMap();
		findViewById(R.id.indicator_about).setBackgroundColor(getResources().getColor(R.color.Transparent));
		findViewById(R.id.indicator_search_1).setBackgroundColor(getResources().getColor(R.color.Transparent));
		findViewById(R.id.indicator_balance).setBackgroundColor(getResources().getColor(R.color.Transparent));
		switch (page) {
		case OVERALLSEARCH:
			findViewById(R.id.indicator_search_1).setBackgroundColor(getResources().getColor(R.color.selected_menu_tablet));
			break;
		case BALANCE:
			findViewById(R.id.indicator_balance).setBackgroundColor(getResources().getColor(R.color.selected_menu_tablet));
			break;
		case ABOUT:
			findViewById(R.id.indicator_about).setBackgroundColor(getResources().getColor(R.color.selected_menu_tablet));
			break;
		default:
			break;
		}
		
	} 

	
	/**
	 * A null map makes each call hide its row; hiding an existing row also clears isLoginClicked.
	 */
	public void hideErrorRows(){
		displayErrorInsideInputTable(null, "isIdentificationData", R.id.accountlast10Row, R.id.accountlast10ErrorRow,
		         R.id.accountlast10Error);
		displayErrorInsideInputTable(null, "isSecretData", R.id.telecodeRow, R.id.telecodeErrorRow,
			         R.id.telecodeError);
		// The communication error row is passed as both the input row and the error row.
		displayErrorInsideInputTable(null, Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.ERRORINANSWER, R.id.communicationErrorRow, R.id.communicationErrorRow,
		         R.id.communicationError);
	}

	/**
	 * Maps the validation keys isIdentificationData and isSecretData to the account and secret
	 * code rows; the communication row is left as it is.
	 */
	public void displayErrorRows(Map<String, String> errors){
		displayErrorInsideInputTable(errors, "isIdentificationData", R.id.accountlast10Row, R.id.accountlast10ErrorRow,
		         R.id.accountlast10Error);
		displayErrorInsideInputTable(errors, "isSecretData", R.id.telecodeRow, R.id.telecodeErrorRow,
			         R.id.telecodeError);
	}

	/**
	 * Closes any open details before the balance page is reset.
	 */
	public void onQuitQuery(View v){
	    //hide details fragment
        hideDetails();
		quitQuery();
	}
	/**
	 * Logs out on screen: shows the login form again, hides the balance details, puts the splash
	 * back and refills the remember me state.
	 */
	public void quitQuery() {
		isLoggedIn = false;
		balanceView.findViewById(R.id.balancelogin).setVisibility(View.VISIBLE);
		balanceView.findViewById(R.id.balancedetails).setVisibility(View.GONE);
		rightBarLayout.removeAllViews();
		rightBarLayout.addView(splashView);		
		rememberMeFillIn();
	}
	
	/**
	 * handle the back key: close the details page if it is open,
	 * otherwise exit or return the result to the caller
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Order matters: an open details panel takes the back key first; only then does the launch
		// mode decide between the exit dialog and returning to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(detailsVisible){
                hideDetails();
                return true;
            }else{
            	// The exit dialog consumes the key, so the activity is not finished here.
            	if(!launchedFromBankApp){
					GUIUtil.exitDialog(this);
					return true;
            	}else{
            	    // The caller receives result code 2 with the current language in the language
            	    // extra; the key then also goes to the default handler.
            	    Intent output = new Intent();
             		output.putExtra("language", EQLSharedPreferences.getSettingsLanguage(this));
             		setResult(2, output);
             		finish();
            	}
            }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Before the first fix, returns the last known GPS location if permission allows, which needs
	 * locationManager from initializeListView; without permission it returns lastLocation, still
	 * null at that point. After a fix it returns the stored location.
	 */
	@Override
	public Location getMyLocation() {
		//if no location was received yet, fall back to the last known GPS location
		if(myLatitude==0&&myLongitude==0){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M 
	                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION
	    					)                        == PackageManager.PERMISSION_GRANTED){
				
				return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}else{
			return lastLocation;
		}
		return lastLocation;
	}

	/**
	 * Receives query results: non-empty lists are merged by addPoints, the progress bar is hidden,
	 * and the empty list message is shown when nothing is in the list.
	 */
	@Override
	public void setPoints(ArrayList<AcceptancePoint> points) {
		if(points != null && points.size() > 0){
			addPoints(points);
		}
		// progressBar stays null until initializeListView or reinitializeSearch looks it up.
		if(acceptancePoints != null && progressBar != null){
			//hide progress bar
			progressBar.setVisibility(View.GONE);
		}
		// Checks the merged list rather than the incoming one, so an empty answer after earlier
		// results keeps the message hidden.
		if(acceptancePoints.size() == 0){
			findViewById(R.id.noacceptancepointstv).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends only points whose id is not already in acceptancePoints, comparing each new point
	 * with each stored one. Example: stored ids 1 and 2 with incoming 2 and 3 append only 3.
	 */
	private void addPoints(ArrayList<AcceptancePoint> points){
		//add only the points that are not in the list yet
		for(AcceptancePoint p:points){
			boolean found = false;
			for(AcceptancePoint pt:this.acceptancePoints){
				found = pt.getId() == p.getId();
				if(found){
					break;
				}
			}
			if(!found){
				this.acceptancePoints.add(p);
			}
		}
		
		// Without an adapter the points are stored but not shown until initializeListView binds
		// one.
		if(acceptPointListAdapter!=null){
			acceptPointListAdapter.setAcceptancePoints(this.acceptancePoints);
			acceptPointListAdapter.notifyDataSetChanged();
			//show the distance sort button only when not searching by city
			if(!SearchParameters.isCountrySearch()){
				// The distance sort button is shown unless the search was by city.
				View sortView = resultListView.findViewById(R.id.sortbyDistance);
				sortView.setVisibility(View.VISIBLE);
			}else{
				View sortView = resultListView.findViewById(R.id.sortbyDistance);
				sortView.setVisibility(View.GONE);
			}
			// Passes the name sort button to the inherited handleSortClick after each merge, with
			// the result page as the containing view.
			View sortView = resultListView.findViewById(R.id.sortbyName);
			handleSortClick(sortView, resultListView, this);
		}
	}
	
	/**
	 * Used by afterPermissionCheck for repeat searches: rebinds the adapter to the current list,
	 * looks the progress bar up again and forgets the open details state.
	 */
	public void reinitializeSearch(){
		acceptPointListAdapter.setAcceptancePoints(acceptancePoints);
		acceptPointListAdapter.notifyDataSetChanged();
		progressBar = (LinearLayout) findViewById(R.id.progressbar);
		detailsPoint = null;
		isButtonDetailsShown = false;
	}

	/**
	 * Opens the details for one point: shows the dimming layer, which closes the details when
	 * tapped, covers the panel with a loading view, starts the details query and slides the panel
	 * in.
	 */
	@Override
	public void toDetails(long acceptPointId,String acceptPointName) {

		LinearLayout detailsfragmentlay = (LinearLayout) findViewById(R.id.detailslay);
		detailsfragmentlay.setVisibility(View.VISIBLE);
		detailsfragmentlay.setOnClickListener(new View.OnClickListener() {
	
			public void onClick(View v) {
				hideDetails();	
			}
		});

        // The loading cover stays until setAcceptPointDetails hides it when the answer arrives.
        this.fadeinlay.findViewById(R.id.whiteload).setVisibility(View.VISIBLE);
        detailsName = acceptPointName;
        // The name is kept in detailsName because the answer is shown with it in
        // setAcceptPointDetails.
        new GetAcceptPointDetailsTask(this, this,true)
                .execute(new Input_AcceptPointDetails(acceptPointId));
		
		//slide in details page
		fadeinlay.post(new Runnable() {
			
			@Override
			public void run() {
				// Posted so the width is measured; the panel moves from one width to the right to
				// its place in 300 ms and is made visible as the animation starts.
				int width = fadeinlay.getWidth();
				TranslateAnimation an = new TranslateAnimation(width,0,0,0);
				an.setDuration(300);
				an.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						fadeinlay.setVisibility(View.VISIBLE);
							
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Set only once the panel is in place, so hideDetails and the back key
						// ignore a panel that is still sliding in.
						detailsVisible = true;
					}
				});
				fadeinlay.startAnimation(an);
			}
		});
	}

	@Override
	public void setAcceptPointDetails(AcceptancePoint point) {
		// kept for the details button and the language switch
		detailsPoint = point;
		// Removes the loading cover that toDetails showed, then fills the panel through the static
		// helper shared with DetailsActivity.
		this.fadeinlay.findViewById(R.id.whiteload).setVisibility(View.GONE);
		DetailsActivity.setAcceptPointDetailsStatic(this, point, detailspage, detailsName);
	}

	@Override
	public void showBalance(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES output) {
 		// Set before the page switch, so leaving the balance page now triggers the logout warning.
 		isLoggedIn = true;
 		// Clears the typed secret code and shows the placeholder if remember me applies.
 		rememberMeFillIn();
 		
		AccountHistoryListView listview = new AccountHistoryListView(SZEPTabletMainActivity.this,balanceView);
 		// The dimension is converted to pixels and rounded for setPadding.
 		int padding = Math.round(getResources().getDimension(
 				R.dimen.account_history_margin_tablet));
 		listview.setPadding(padding, 0, padding, 0);
 		listview.setBackgroundColor(getResources().getColor(R.color.graybg));
 		rightBarLayout.removeAllViews();
 		rightBarLayout.addView(listview);
 		listview.showBalance(output);
 		
 		SZEPKartyaAppActivity.updateTranslatedUI(this);
	}

	/**
	 * Returns whether the answer has no message other than INFO. Only the first such message is
	 * shown and logged. Example: INFO, then error A, then error B shows only A.
	 */
	@Override
	public boolean checkBalanceAnswer(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES output) {
		boolean valid = true;
		// An empty message list leaves valid true.
		for (OutputMessage message : output.getMessages()) {
			// INFO messages are only logged and do not stop the loop.
			if (message.getType().equals(OutputMessage.Severity.INFO)) {
				Log.i("INFO", "INFO: " + message.getMessage());
				continue;
			}
			//show the first error message of the answer
			Map<String, String> errors = new HashMap<String, String>();
			// The error code is turned into a resource text before it goes into the communication
			// row.
			errors.put(Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.ERRORINANSWER,
					ResourceUtil.errorcodeToString(message.getMessage(), getResources()));
			displayErrorInsideInputTable(errors, Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.ERRORINANSWER,
					R.id.communicationErrorRow, R.id.communicationErrorRow, R.id.communicationError);
			Log.e("Error", " ERROR:" + message.getMessage());
			valid = false;
			// This one code also clears the stored login data by calling clearLoginData with true.
			if ("PUBLIKUSKULCSHIBA".equals(message.getMessage())) {
				Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.clearLoginData(true, this);
			}
			break;
		}
		// Failure and success each update the stored first try state through the input class.
		if (!valid) {
			Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.clearLoginDataIfFirstTry(this);
		} else {
			Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES.saveSuccessfullFirstTry(this);
		}
		return valid;
	}

	/**
	 * Shows the message stored under key in the given error row and returns true, or hides the row
	 * and returns false when there is no such message. If the row is not in the current layout,
	 * nothing changes and false is returned.
	 */
	@Override
	public boolean displayErrorInsideInputTable(Map<String, String> errors, String key, int inputTableRow, int errorRow, int errorTextView) {
		boolean parametersContainError = false;
		TextView errorMessageView = (TextView) findViewById(errorTextView);
		LinearLayout errorTableRow = (LinearLayout) findViewById(errorRow);
		if (errorTableRow != null) {
			// A null map means hide, which is how hideErrorRows uses this method.
			if (errors != null && errors.get(key) != null) {
				errorTableRow.setVisibility(View.VISIBLE);
				errorMessageView.setText(errors.get(key));
				parametersContainError = true;
			} else {
				if (errorTableRow != null) {
					errorTableRow.setVisibility(View.GONE);
					isLoginClicked = false;
				}
			}
		}
		return parametersContainError;
	}

	/**
	 * Starts a balance query: marks the login as clicked, hides old errors and the keyboard, then
	 * hands the inputs to the login thread.
	 */
	public void onBalanceQuery(View v) {
		// The Handler is created here on the UI thread so the background thread can post its
		// results back to it.
		final Handler handler = new Handler();
		isLoginClicked = true;
		hideErrorRows();
		//hide keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		// Network state and field texts are read on the UI thread before the thread starts, so the
		// thread gets plain values.
		final boolean hasInternetAccess = WSUtil.isNetworkAvailable(getApplicationContext());
		final String accountLast10 = accountLast10EditText.getText().toString();
		final String telecode = telecodeEditText.getText().toString();
		
		//query the balance on a background thread
		new SZEPTabletMainActivityLoginThread(this, accountLast10, telecode, handler, hasInternetAccess).start();
	}

	/**
	 * Asks whether to leave the active balance session; yes logs out and opens the requested page,
	 * and no closes the dialog with nothing changed.
	 */
	public void showSwitchWarningDialog(final int page){
	     AlertDialog.Builder ad = new AlertDialog.Builder(this);
         ad.setMessage(getResources().getString(R.string.changeview));

         ad.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() { 
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	quitQuery();

                	switch (page) {
					case OVERALLSEARCH:
						showSearchView();
						break;
					// Choosing the balance page only logs out, since that page is already in the
					// left bar.
					case BALANCE:
						
						break;
					case ABOUT:
						showAboutScreen();
						break;
					default:
						break;
					}
                	
                }
         });
        ad.setNegativeButton(getResources().getString(R.string.no), null);
        ad.create().show();
	}
	/**
	 * Rebuilds the search page only when the left bar holds something else; quitQuery also resets
	 * the balance login for the next visit.
	 */
	public void showSearchView(){
		if(actLeftBar != OVERALLSEARCH){
			hideDetails();
			leftBarLayout.removeAllViews();
			leftBarLayout.addView(overallsearchView);
			actLeftBar = OVERALLSEARCH;
			
			rightBarLayout.removeAllViews();
			rightBarLayout.addView(splashView);
			
			leftBarLayout.clearFocus();
			quitQuery();
			SZEPKartyaAppActivity.updateTranslatedUI(this);
		        
		}
	}
	
	/**
	 * Shows the about page in the right bar without changing the left bar or actLeftBar.
	 */
	public void showAboutScreen(){
		
		hideErrorRows();
		hideDetails();
		rightBarLayout.removeAllViews();
		rightBarLayout.addView(aboutView);
	
		// The two text views live in aboutView, so they can only be found after it is added above.
		TextView tv = (TextView) findViewById(R.id.about10);
		TextView tv2 = (TextView) findViewById(R.id.about7);
		
		SZEPKartyaAppActivity.updateTranslatedUI(this);
		// Links are added after updateTranslatedUI, so they apply to whatever text the views hold
		// at that point.
		Linkify.addLinks(tv, Linkify.ALL);
		Linkify.addLinks(tv2, Linkify.ALL);
		
	}

	/**
	 * After a login attempt, validates the current inputs again so error messages follow a
	 * language switch.
	 */
	public void refreshErrors() {
		if(isLoginClicked){
			String accountLast10 = accountLast10EditText.getText().toString();
			String telecode = telecodeEditText.getText().toString();
			Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES balanceInput = new Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(accountLast10, telecode,
			        getResources(), ((CheckBox) findViewById(R.id.szep_login_cb_rememberMe)).isChecked(), this);
			Map<String, String> errorMessages = balanceInput.validate();
			// With valid inputs the rows are hidden and only a missing network is reported.
			if (errorMessages == null || errorMessages.size() == 0) {
				hideErrorRows();
				if (!WSUtil.isNetworkAvailable(getApplicationContext()))
					GUIUtil.showNoNetworkError(SZEPTabletMainActivity.this);
				return;
			}
			displayErrorRows(errorMessages);
		}
		
	}

	//refresh the list and the opened details page after a language change
	public void refreshMapContentsLanguage() {
		//update the activity's list
		if(acceptPointListAdapter!=null){
			acceptPointListAdapter.notifyDataSetChanged();
		}
		
		//update details that might be opened
		if(detailsPoint!=null&&this.detailspage!=null){
			// An open details page has its categories and payment method texts rebuilt, so they
			// show in the new language.
			TextView utaltv = (TextView)this.detailspage.findViewById(R.id.details_tv_vouchers);
			if(utaltv!=null){
				utaltv.setText(detailsPoint.getAcceptedCategoriesString(this.getApplicationContext()));
			}
			
			TextView paymenttv = (TextView) detailspage.findViewById(R.id.paymentmethodtv);
			if(paymenttv!=null){
				paymenttv.setText(detailsPoint.getPaymentMethod(this));
			}
		}
	}
	
	/**
	 * Receives the city list from GetCitiesTask and wires it to the autocomplete box.
	 */
	@Override
	public void setCities(ArrayList<City> cities) {
		// A null or empty list switches back to near mode through performClick and reports a
		// network error.
		if(cities == null || cities.size() == 0){
			findViewById(R.id.togglenear).performClick();
			GUIUtil.showNoNetworkError(this);
			return;
		}
		// Rebinding the search view first re-registers its listeners before the new adapter is
		// attached.
		setOverallSearchViewContents(overallsearchView);
		this.cities = cities;
		// Built in the same order as cities, so cityStrings and cities match by position.
		cityStrings = new ArrayList<String>();
		for (City city: cities) {
			cityStrings.add(city.getShownName());
		}
		CityNameAdapter adapter = new CityNameAdapter(this, android.R.layout.simple_dropdown_item_1line, cityStrings, this.cities);
		cityAutoComplete.setAdapter(adapter);
		
		// As in onToggle, suggestions start from the first typed character, and choosing one hides
		// the keyboard.
		cityAutoComplete.setThreshold(0);
		cityAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(cityAutoComplete.getWindowToken(), 0);
			}
		});
	}
}
