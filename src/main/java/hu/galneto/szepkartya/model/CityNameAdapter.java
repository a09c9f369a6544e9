/*
 * Autocomplete adapter for city names that keeps its own copy of the cities and shows subItems,
 * the current filtered subset. The filter runs on a worker thread and keeps each city whose shown
 * name starts with the typed text, after both are lowercased and passed through
 * GUIUtil.removeSpecialCharsFromString. publishResults then swaps subItems on the UI thread and
 * sorts it. getCount, getItem and getView read subItems, not the string list given to the
 * superclass.
 */
package hu.galneto.szepkartya.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import hu.galneto.szepkartya.util.GUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CityNameAdapter extends ArrayAdapter<String>{

    private Filter filter;
    public ArrayList<City> items = new ArrayList<City>();
    public ArrayList<City> allItems;
    public ArrayList<City> subItems;
    public ArrayList<City> filtered;

    class CitynameComparator implements Comparator<City>{

		@Override
		public int compare(City o1, City o2) {
			// Orders by name followed by zip code, so same-named cities sit together, ordered by
			// zip as text; String.compareTo compares UTF-16 code units, so accented letters sort
			// after plain ASCII letters.
			String first = o1.getName() + o1.getZipCode();
			String second = o2.getName() + o2.getZipCode();
			return first.compareTo(second);
		}
    	
    }
    
    public CityNameAdapter(Context context, int resourceId, ArrayList<String> stringArrayList, ArrayList<City> cityLst) {

        super(context, resourceId, stringArrayList);

        // Copies the given cities so later changes to the cityLst list do not affect the adapter;
        // subItems starts as the full list.
        items.addAll(cityLst);
        subItems = items;
        filtered = items;
    }

    @Override
    public int getCount() {
        return subItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter  = new CityNameFilter();

        return filter;
    } 

    @Override
    public String getItem(int position) {
        return subItems.get(position).getShownName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflates a fresh one-line drop-down row on each call instead of reusing convertView.
        View view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        ((TextView) view).setText(subItems.get(position).getShownName());

        return view;
    }

    private class CityNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            //filter only when there is some input
            if(filterString != null && filterString.length() > 0) {
                    ArrayList allMatchValues = new ArrayList();
                    ArrayList<City> allKeywordList = new ArrayList<City>();

                    synchronized(this){
                        allKeywordList.addAll(items);
                    }
                    final int count = allKeywordList.size();
                    for(int i=0; i<count; i++) {
                        final City value = allKeywordList.get(i);
                        String valueText = GUIUtil.removeSpecialCharsFromString(value.getShownName().toLowerCase());

                        //keep the cities whose shown name starts with the input
                        if (valueText.startsWith(GUIUtil.removeSpecialCharsFromString(filterString.toLowerCase()))) {
                            allMatchValues.add(allKeywordList.get(i));
                        }
                    }
                    // Input that matches no city yields an empty list and a count of 0.
                    results.count = allMatchValues.size();
                    results.values = allMatchValues;
            } else {

                synchronized (this) {
                   //there is nothing to filter
                   results.values = items;
                   results.count = items.size();
                }
            }

        return results;
      }

      @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {
        //No need for synchronized because its executed by the UI Thread.
        if (constraint == null) {
              // A null constraint restores the full list without sorting.
              subItems = items;
          }
        else {
            subItems = (ArrayList<City>) results.values;
        	// After empty but non-null input this list is items itself, so the sort reorders the
        	// master list in place; after real input only the fresh match list is sorted.
        	Collections.sort(subItems, new CitynameComparator());
        }
        notifyDataSetChanged();
      }
    }
    
}
