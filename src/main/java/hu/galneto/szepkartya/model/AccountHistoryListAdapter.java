/*
 * Shows an array of account history records in a ListView, one row per record with four text
 * fields. Rows are inflated once and their child views cached in a ViewHolder stored as the view's
 * tag, so reused rows skip the lookups. The amount's color is picked from its leading sign, and
 * the top and bottom dividers mark the first and last rows.
 */
package hu.galneto.szepkartya.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.output.Record_AccountHistory;

/**
 * Simple ListAdapter for populating Record_AccountHistory's collections on ListView.
 * 
 * @see Record_AccountHistory
 */
public class AccountHistoryListAdapter extends ArrayAdapter<Record_AccountHistory> {
	
	/**
	 * Caches a row's views so getView can refill a recycled row without findViewById.
	 */
	private static class ViewHolder {
		
		TextView nameView;
		TextView sumView;
		TextView typeView;
		TextView dateView;
		View topDivider;
		View bottomDivider;
		
	}
	
	private Record_AccountHistory[] items;
	
	public AccountHistoryListAdapter(Context context, Record_AccountHistory[] items) {
		
		super(context, R.layout.accounthistoryelement, items);
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
				
		if(convertView == null) {
			
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.accounthistoryelement, null);
			
			ViewHolder holder = new ViewHolder();
			
			holder.nameView = (TextView)view.findViewById(R.id.acchistory_name);
			holder.sumView = (TextView)view.findViewById(R.id.acchistory_sum);
			holder.typeView = (TextView)view.findViewById(R.id.acchistory_type);
			holder.dateView = (TextView)view.findViewById(R.id.acchistory_date);
			holder.topDivider = view.findViewById(R.id.acchistory_topdivider);
			holder.bottomDivider = view.findViewById(R.id.acchistory_bottomdivider);
			
			view.setTag(holder);
		} else
			view = convertView;
		
		Record_AccountHistory item = items[position];
		
		// A convertView is taken to come from this adapter, so its tag is a ViewHolder. The color
		// and divider branches below set both states because a row can be reused at any position;
		// with a single record both dividers show.
		ViewHolder holder = (ViewHolder)view.getTag();
		
		holder.nameView.setText(item.getEllenoldali_nev());
		holder.sumView.setText(item.getOsszeg());
		holder.typeView.setText(item.getAlszamla());
		holder.dateView.setText(item.getErteknap());
		
		// dark color for negative amounts, orange otherwise
		if (item.getOsszeg() != null && item.getOsszeg().length() > 0 && '-' == item.getOsszeg().charAt(0)) {
			
			holder.sumView.setTextColor(view.getResources().getColor(R.color.Black));
			
		} else {
			
			// A null or empty amount counts as non-negative and gets the orange color.
			holder.sumView.setTextColor(view.getResources().getColor(R.color.orangeDefault));
		}
		
		// top divider only on the first element
		if (position == 0)
			holder.topDivider.setVisibility(View.VISIBLE);
		else
			holder.topDivider.setVisibility(View.GONE);
		
		// bottom divider only on the last element
		if (position == items.length - 1)
			holder.bottomDivider.setVisibility(View.VISIBLE);
		else
			holder.bottomDivider.setVisibility(View.GONE);
		
		return view;
	}
	
	
}
