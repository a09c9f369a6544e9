/*
 * Feeds a ListView with acceptance points, one row per point, showing name, voucher categories
 * and, when a location fix exists and the search is not country-wide, the distance from the user.
 * A row comes from convertView or is inflated from the listitem layout, then filled from the point
 * at the same index. The tablet flag from SplashActivity decides which text view holds the
 * category list. Each row gets a click listener carrying the point id and the distance text, so
 * the details path receives the same string the row shows.
 */
package hu.galneto.szepkartya.model;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.UI.SZEPMapInterface;
import hu.galneto.szepkartya.UI.SplashActivity;
import hu.galneto.szepkartya.UI.ToDetailsClickListener;

import java.util.ArrayList;

public class AcceptPointListAdapter extends ArrayAdapter<AcceptancePoint> {

    private ArrayList<AcceptancePoint> items;
    private Activity activity;
    
    private SZEPMapInterface mapInterface;

    public AcceptPointListAdapter(Activity activity, SZEPMapInterface mapInterface, int textViewResourceId,
                    ArrayList<AcceptancePoint> items) {
        super(activity, textViewResourceId, items);
        this.items = items;
        this.activity = activity;
        
        this.mapInterface = mapInterface;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi  = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.listitem, null);
        }
        AcceptancePoint o = items.get(position);
        if (o != null) {
            
            TextView nameview, typeview, distancetview, addresstview;
            
            nameview = (TextView) v.findViewById(R.id.nametv);
            typeview = (TextView) v.findViewById(R.id.typestview);
            distancetview = (TextView) v.findViewById(R.id.distancetview);
            addresstview = (TextView) v.findViewById(R.id.addresstview);
            
            nameview.setText(o.getName());
            // On tablets the category string already carries the voucher prefix, so it goes into
            // the address view and the type view is hidden; on phones the prefix and the
            // categories are split over two views.
            if(SplashActivity.isTablet){
            	addresstview.setText(o.getAcceptedCategoriesString(activity));
            	typeview.setVisibility(View.GONE);
            }else{
            	addresstview.setText(getContext().getResources().getString(R.string.utalvany));
            	typeview.setText(o.getAcceptedCategoriesString(activity));
            }
            
            
            Location curlocation = mapInterface.getMyLocation();
    		// Cleared first so a reused row never keeps an earlier point's distance, and so the
    		// click listener below receives "" when no distance is shown.
    		distancetview.setText("");
    		if(curlocation != null && !SearchParameters.isCountrySearch()) {
    			
    			// distance[1] is the unit flag: 0 for meters, 1 for kilometers already rounded to
    			// one decimal.
    			double[] distance = o.getDistanceFromCurrentLocation(curlocation);
    			
    			// meters are shown rounded to whole numbers, kilometers as they are
    			String distancetext = distance[1] == 0 ? "" + (int)(distance[0] + 0.5) : "" + distance[0];
    			// Example: 456.7 m gives "457m"; 1234.5 m arrives as 1.2 and gives "1.2km".
    			distancetext += distance[1] == 0 ? "m" : "km";
    			
    			distancetview.setText(distancetext);
    			distancetview.setVisibility(View.VISIBLE);
    		} else {
    			distancetview.setVisibility(View.GONE);
    		}
    		
    		v.setOnClickListener(new ToDetailsClickListener(mapInterface, o.getId(), distancetview.getText().toString()));
        }
        return v;
    }

	/**
	 * Swaps only the list that getView and getCount read; it does not itself trigger a redraw.
	 */
	public void setAcceptancePoints(ArrayList<AcceptancePoint> points) {
		this.items = points;
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
