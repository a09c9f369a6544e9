/*
 * Shows account history rows for a chosen date range, under a header with from and to selectors, a
 * quick-range picker and a query button. The query button starts GetBalanceTask with the current
 * fromDate and toDate, and the result comes back through checkBalanceAnswer and showBalance, which
 * fill the balance panel and swap in a new adapter. Both range ends change only through onDateSet,
 * which reads isToDate to pick the field and label, so each caller sets that flag just before
 * calling. On phones the balance details sit above the history header and their query button moves
 * into a footer. A static instance lets setLanguages refresh the labels.
 */
package hu.galneto.szepkartya.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.input.Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.output.Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.communication.output.Record_AccountHistory;
import hu.galneto.szepkartya.model.AccountHistoryListAdapter;
import hu.galneto.szepkartya.model.City;
import hu.galneto.szepkartya.model.GetBalanceTask;
import hu.galneto.szepkartya.util.EQLSharedPreferences;
import hu.galneto.szepkartya.util.GUIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class AccountHistoryListView extends ListView implements SZEPMainInterface, DatePickerDialog.OnDateSetListener {

	private AccountHistoryListAdapter adapter;
	private Calendar fromDate;
	private Calendar toDate;
	/**
	 * Chooses which end the next onDateSet call writes: true for toDate and the "to" label, false
	 * for fromDate and the "from" label.
	 */
	private boolean isToDate;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	private TextView from;
	private TextView to;
	private DatePickerDialog dialog;
	private Activity activity;
	/**
	 * Index into the list from createDateSelections, so it must stay within 0 to 6; the default 5
	 * is the "last one month" entry.
	 */
	private int lastSelectedWhich = 5;
	/**
	 * Holds the most recently constructed view, which setLanguages reaches through this field.
	 */
	public static AccountHistoryListView instance;
	private View balanceView;
	private View header;
	/**
	 * Stops showBalance from scrolling to the first row for the first result only.
	 */
	boolean firstLoad = true;

	public AccountHistoryListView(Activity activity, View balanceView) {
		super(activity);
		instance = this;
		this.activity = activity;
		this.balanceView = balanceView;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = inflater.inflate(R.layout.accounthistory, null);
		// On phones the balance details and the history header are stacked in one vertical layout,
		// and that layout becomes the list header.
		if (!SplashActivity.isTablet) {
			LinearLayout balancedetailsll = (LinearLayout) inflater.inflate(R.layout.balancedetails, null);
			LinearLayout helper = new LinearLayout(activity);
			helper.setOrientation(LinearLayout.VERTICAL);
			helper.addView(balancedetailsll);
			helper.addView(header);
			header = helper;
			LinearLayout footer = new LinearLayout(activity);
			// The query button is moved out of the balance details into a footer, so it shows
			// below the history rows.
			View v = balancedetailsll.findViewById(R.id.querybutton2);
			balancedetailsll.removeView(v);
			footer.addView(v);
			addFooterView(footer);
			header.findViewById(R.id.acchistory_info_phone).setVisibility(View.VISIBLE);
		} else {
			header.findViewById(R.id.acchistory_info_tablet).setVisibility(View.VISIBLE);
		}
		addHeaderView(header);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setDivider(new ColorDrawable(getResources().getColor(R.color.orangeDefault)));
		setDivider(getResources().getDrawable(R.drawable.accounthistory_divider));
		setDividerHeight(1);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);
		TextView emptyView = new TextView(getContext());
		emptyView.setText("Nincs a kerésnek megfelelő találat");
		setEmptyView(emptyView);
		// initializeDates must run first because it looks up the from and to labels that onDateSet
		// writes to.
		initializeDates();
		initializeAdapter();
		initializeQueryButton();
	}

	/**
	 * Built anew on each call, so every range is computed relative to the current moment; the
	 * order must match the indexes stored in lastSelectedWhich.
	 */
	private List<DateSelections> createDateSelections() {
		List<DateSelections> list = new ArrayList<DateSelections>();
		list.add(new DateSelections(R.string.acctime_lastweek, 7));
		list.add(new DateSelections(R.string.acctime_last2week, 14));
		list.add(new DateSelections(R.string.acctime_last3week, 21));
		list.add(new DateSelections(R.string.acctime_last4week, 28));
		list.add(new DateSelections(R.string.acctime_actualmonth));
		list.add(new DateSelections(R.string.acctime_lastonemonth));
		list.add(new DateSelections(R.string.acctime_lastmonth));
		return list;
	}

	/**
	 * One quick-range choice, with its display label and both range ends.
	 */
	private class DateSelections {
		Calendar toDate;
		Calendar fromDate;
		String label;

		/**
		 * Handles the month-based labels; for any other id both ends stay at the current moment.
		 */
		public DateSelections(int name) {
			decodeName(name);
			Calendar today = Calendar.getInstance();
			toDate = Calendar.getInstance();
			fromDate = Calendar.getInstance();
			if (R.string.acctime_actualmonth == name) {
				toDate = today;
				// Runs from the first day of the current month up to now.
				fromDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
			} else if (R.string.acctime_lastonemonth == name) {
				toDate = today;
				// The lenient calendar turns month -1 in January into December of the previous
				// year, keeping the same day number.
				fromDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) - 1, today.get(Calendar.DAY_OF_MONTH));
			} else if (R.string.acctime_lastmonth == name) {
				// Day 0 normalizes to the last day of the previous month; for month index 2 this
				// gives the last day of month index 1.
				toDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 0);
				// Starts on the first day of the previous month.
				fromDate = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) - 1, 1);
			}
		}

		private void decodeName(int id) {
			label = AccountHistoryListView.this.getResources().getString(id);
		}

		/**
		 * The start goes back the given number of days; setting day 3 minus 7, that is -4, rolls
		 * into the previous month. Both ends keep the current time of day.
		 */
		public DateSelections(int name, int days) {
			decodeName(name);
			toDate = Calendar.getInstance();
			fromDate = Calendar.getInstance();
			fromDate.set(Calendar.DAY_OF_MONTH, fromDate.get(Calendar.DAY_OF_MONTH) - days);
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private void initializeAdapter() {
		// Starts empty until the first query returns.
		adapter = new AccountHistoryListAdapter(getContext(), new Record_AccountHistory[0]);
		setAdapter(adapter);
	}

	private void initializeQueryButton() {
		Button queryButton = (Button) header.findViewById(R.id.accounthistory_querybutton);
		if (!SplashActivity.isTablet) {
			int pixels = (int) getResources().getDimension(R.dimen.overalsearch_margin);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) queryButton.getLayoutParams();
			params.leftMargin = pixels;
			params.rightMargin = pixels;
			Log.e("pixels", pixels + "   " + getResources().getDimension(R.dimen.overalsearch_margin));
		}
		queryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dates are read at click time, so the most recent picks are sent.
				new GetBalanceTask(getContext(), AccountHistoryListView.this).execute(new Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(activity, fromDate.getTime(), toDate.getTime()));
			}
		});
	}

	private void initializeDates() {
		toDate = Calendar.getInstance();
		fromDate = Calendar.getInstance();
		// The default range reaches back one month from now.
		fromDate.set(Calendar.MONTH, fromDate.get(Calendar.MONTH) - 1);
		header.findViewById(R.id.from_selector).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isToDate = false;
				showDialog();
			}
		});

		header.findViewById(R.id.to_selector).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isToDate = true;
				showDialog();
			}
		});

		header.findViewById(R.id.fast_time_selector).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder ab = new AlertDialog.Builder(activity);
				final List<DateSelections> dateSelections = createDateSelections();
				final String[] labels = new String[dateSelections.size()];
				for (int i = 0; i < dateSelections.size(); i++) {
					labels[i] = dateSelections.get(i).label;
				}
				ab.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The to end is set before isToDate is cleared for the from end, which
						// leaves the flag false.
						isToDate = true;
						onDateSet(dateSelections.get(which).toDate);
						isToDate = false;
						onDateSet(dateSelections.get(which).fromDate);
						((TextView) header.findViewById(R.id.fast_time_selector_text)).setText(labels[which]);
						lastSelectedWhich = which;
					}
				});
				ab.create().show();
			}
		});
		// Shows the default dates once the labels and listeners are in place.
		setDateStrings();

	}

	private void setDateStrings() {
		from = (TextView) header.findViewById(R.id.acchistory_txt_from);
		to = (TextView) header.findViewById(R.id.acchistory_txt_to);
		// Each call is routed by setting isToDate first; the flag is left false.
		isToDate = true;
		onDateSet(null, toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH), toDate.get(Calendar.DAY_OF_MONTH));
		isToDate = false;
		onDateSet(null, fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Does nothing until a view has been constructed.
	 */
	public static void setLanguages() {
		if (instance != null) {
			instance.setLanguagesPrivate();
		}
	}

	private void setLanguagesPrivate() {
		GUIUtil.setLabelText(activity, R.id.acchistory_info_phone, activity.getResources().getString(R.string.acchistoryinfo));
		GUIUtil.setLabelText(activity, R.id.acchistory_info_tablet, activity.getResources().getString(R.string.acchistoryinfo));
		GUIUtil.setLabelText(activity, R.id.fast_time_selector_title_text, activity.getResources().getString(R.string.dateofquery));
		GUIUtil.setLabelText(activity, R.id.fast_time_selector_text, createDateSelections().get(lastSelectedWhich).label);
		// Re-renders both date labels so their wording follows the new language.
		setDateStrings();
		GUIUtil.setLabelText(activity, R.id.accounthistory_querybutton, activity.getResources().getString(R.string.query));
	}

	private void showDialog() {
		// The to date may not go past today, and the from date may not go past the current to
		// date.
		Calendar current = isToDate ? toDate : fromDate;
		Calendar today = Calendar.getInstance();
		final Calendar limit = isToDate ? today : this.toDate;
		dialog = new DatePickerDialog(getContext(), this, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)) {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateChanged(view, year, monthOfYear, dayOfMonth);
				GregorianCalendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
				// A pick later than the limit is snapped back to the limit. The picked date is at
				// midnight, while today's limit keeps the current time, so today itself stays
				// selectable.
				if (c.getTimeInMillis() > limit.getTimeInMillis()) {
					dialog.updateDate(limit.get(Calendar.YEAR), limit.get(Calendar.MONTH), limit.get(Calendar.DAY_OF_MONTH));
				}
			}
		};

		// Sets the picker to the stored end of the range before showing it.
		dialog.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Turns the picker values into a calendar at midnight of the chosen day.
		onDateSet(new GregorianCalendar(year, monthOfYear, dayOfMonth));
	}

	public void onDateSet(Calendar c) {

		// Any language other than "hu" puts the word and a space before the date, while Hungarian
		// appends its suffix right after the date.
		boolean en = !"hu".equals(EQLSharedPreferences.getSettingsLanguage(activity));
		if (isToDate) {
			if (en) {
				String to = getResources().getString(R.string.to) + " " + sdf.format(c.getTime());
				this.to.setText(to);
			} else {
				String toDateString = sdf.format(c.getTime()) + getResources().getString(R.string.to);
				this.to.setText(toDateString);
			}
			// Stores the given calendar object itself as the new range end.
			toDate = c;
		} else {
			if (en) {
				String from = getResources().getString(R.string.from) + " " + sdf.format(c.getTime());
				this.from.setText(from);
			} else {
				String from = sdf.format(c.getTime()) + getResources().getString(R.string.from);
				this.from.setText(from);
			}
			fromDate = c;
		}
	}

	@Override
	public void setCities(ArrayList<City> cities) {

	}

	@Override
	public boolean displayErrorInsideInputTable(Map<String, String> errors, String key, int inputTableRow, int errorRow, int errorTextView) {

		return false;
	}

	@Override
	public boolean checkBalanceAnswer(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES output) {
		// On an error result, shows a communication alert and returns false.
		if (output.isError()) {
			GUIUtil.showAlert(getContext(), getResources().getString(R.string.communicationerror));
			return false;
		}
		return true;
	}

	@Override
	public void showBalance(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES output) {
		// Replaces the login panel with the details panel and fills in the three amounts and the
		// balance date.
		balanceView.findViewById(R.id.balancelogin).setVisibility(View.GONE);
		balanceView.findViewById(R.id.balancedetails).setVisibility(View.VISIBLE);
		TextView tv1 = (TextView) balanceView.findViewById(R.id.szamla1tv);
		TextView tv2 = (TextView) balanceView.findViewById(R.id.szamla2tv);
		TextView tv3 = (TextView) balanceView.findViewById(R.id.szamla3tv);
		tv1.setText(output.getOsszeg1());
		tv2.setText(output.getOsszeg2());
		tv3.setText(output.getOsszeg3());
		TextView datetv = (TextView) balanceView.findViewById(R.id.balancedatetv);
		datetv.setText(output.getEgyenleg_datum());
		// An empty record list shows a single-row adapter with the no-history message instead of
		// the empty view.
		if (output.getRecords().size() > 0) {
			adapter = new AccountHistoryListAdapter(getContext(), output.getRecords().toArray(new Record_AccountHistory[output.getRecords().size()]));
			AccountHistoryListView.this.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			AccountHistoryListView.this.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.errortextviewinlist, new String[] { getResources().getString(R.string.no_history_text) }));
		}
		// Posted so the scroll runs after the new adapter is laid out; position 1 is the first row
		// below the header.
		if (!firstLoad) {
			this.post(new Runnable() {
				@Override
				public void run() {
					AccountHistoryListView.this.smoothScrollToPosition(1);
				}
			});
		}
		firstLoad = false;
	}

}
