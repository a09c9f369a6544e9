/*
 * Robolectric tests of the balance query on phone and tablet, run against the card service that
 * TestSupport starts. phone() or tablet() builds the screen, query() fills in the form and presses
 * the button, and waitShown() polls through TestSupport.waitFor until the background query's
 * result is on screen. rows() then reads the history list through the static
 * AccountHistoryListView.instance. The expected sums and names are the ones the card service
 * answers for these card numbers and telecodes.
 */
package hu.galneto.szepkartya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hu.galneto.szepkartya.UI.AccountHistoryListView;
import hu.galneto.szepkartya.UI.SZEPKartyaAppActivity;
import hu.galneto.szepkartya.UI.SZEPTabletMainActivity;
import hu.galneto.szepkartya.UI.SplashActivity;
import hu.galneto.szepkartya.communication.output.Record_AccountHistory;

/** The balance, the history by dates and quitting the query, phone and tablet. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

	/**
	 * rows() asserts the colour by sign: a sum such as "-4 500" must be DARK, and any sum not
	 * starting with a minus must be ORANGE.
	 */
	private static final int DARK = 0xff000000, ORANGE = 0xfff39200;

	/** The phone's balance page, behind the version check's popup. */
	private static SZEPKartyaAppActivity phone() throws Exception {
		TestSupport.startCardService();
		// isTablet is static and keeps its value between builds, so each helper sets it before
		// building its activity.
		SplashActivity.isTablet = false;
		final SZEPKartyaAppActivity a = Robolectric.buildActivity(SZEPKartyaAppActivity.class).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A dialog's context is a ContextWrapper, so its base context is compared. Dialogs
				// of an earlier phone() activity in the same test then don't count, and a
				// ProgressDialog is skipped because it is shown while loading, not as the popup.
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (((ContextWrapper) d.getContext()).getBaseContext() == a && !(d instanceof ProgressDialog))
						return true;
				return false;
			}
		});
		// The popup is left open; the menu item is selected behind it.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.balance));
		return a;
	}

	/** The tablet with its balance pane open from the bottom menu. */
	private static SZEPTabletMainActivity tablet() throws Exception {
		TestSupport.startCardService();
		SplashActivity.isTablet = true;
		SZEPTabletMainActivity a = Robolectric.buildActivity(SZEPTabletMainActivity.class).setup().get();
		((View) a.findViewById(R.id.balance).getParent()).performClick();
		return a;
	}

	/**
	 * remember sets the checkbox that decides whether the card number is kept for the next start.
	 */
	private static void query(Activity a, boolean remember, String card, String telecode) {
		((CheckBox) a.findViewById(R.id.szep_login_cb_rememberMe)).setChecked(remember);
		((EditText) a.findViewById(R.id.accountlast10)).setText(card);
		((EditText) a.findViewById(R.id.telecode)).setText(telecode);
		a.findViewById(R.id.querybutton).performClick();
	}

	private static void waitShown(final Activity a, final int id) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				// isShown() is true only when the view and all its ancestors are visible, so a
				// hidden row doesn't end the wait.
				return v != null && v.isShown();
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The history rows shown, each checked to lie within the days and colored by its sign. */
	private static List<String> rows(String from, String to) {
		AccountHistoryListView lv = AccountHistoryListView.instance;
		ListAdapter ad = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			if (!(ad.getItem(i) instanceof Record_AccountHistory))
				continue;
			View v = ad.getView(i, null, lv);
			String date = ((TextView) v.findViewById(R.id.acchistory_date)).getText().toString();
			TextView sum = (TextView) v.findViewById(R.id.acchistory_sum);
			// The dates are zero-padded "yyyy.MM.dd" text, so plain string order is date order.
			// The upper bound to + "." also admits the to day followed by a dot, or by a space and
			// more text, because a space sorts before a dot.
			assertTrue(date, date.compareTo(from) >= 0 && date.compareTo(to + ".") <= 0);
			assertEquals(sum.getText().toString().startsWith("-") ? DARK : ORANGE, sum.getCurrentTextColor());
			rows.add(((TextView) v.findViewById(R.id.acchistory_name)).getText() + " " + sum.getText());
		}
		return rows;
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// add() carries across month ends: day(-10) on 5 March gives a February day.
		return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
	}

	private static String oneMonthBack() {
		Calendar c = Calendar.getInstance();
		// Unlike add(), set() on a lenient calendar doesn't clamp the day, so on 31 March the
		// result rolls into early March instead of the end of February. In January, month -1 gives
		// December of the year before.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 1);
		return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
	}

	/** Picks the day in the date picker on screen; gives back what the picker then holds. */
	private static String pick(int offset) {
		DatePicker p = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		String[] d = day(offset).split("\\.");
		// The month given to updateDate is zero-based, hence the -1 here and the +1 below.
		p.updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
		// The picker's limits may hold back the asked-for day, so the returned text is what it
		// really accepted.
		return String.format("%04d.%02d.%02d", p.getYear(), p.getMonth() + 1, p.getDayOfMonth());
	}

	private static void pressOk() {
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date-set callback, so the labels are updated before the
		// next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void queryHistoryAgain(Activity a) throws Exception {
		// The new result is recognised by a different adapter object, compared by identity.
		final ListAdapter before = AccountHistoryListView.instance.getAdapter();
		a.findViewById(R.id.accounthistory_querybutton).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AccountHistoryListView.instance.getAdapter() != before;
			}
		});
	}

	@Test
	public void balanceOnPhone() throws Exception {
		SZEPKartyaAppActivity a = phone();
		query(a, true, "400012345", "12");
		waitShown(a, R.id.telecodeErrorRow);
		// A 9-digit card number is too short, and a 2-digit telecode too short for the required 3.
		assertEquals(a.getString(R.string.give10characters), text(a, R.id.accountlast10Error));
		assertEquals(a.getString(R.string.give3characters), text(a, R.id.telecodeError));
		// No ProgressDialog means validation stopped the query before it was sent.
		assertFalse("no query started", ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// The service rejects telecode 124 for this card; its error code is shown as the
		// wrong-telecode message.
		query(a, true, "4000123456", "124");
		waitShown(a, R.id.communicationErrorRow);
		assertEquals(a.getString(R.string.util_error_wrongtelecode), text(a, R.id.communicationError));

		query(a, true, "4000123456", "123");
		waitShown(a, R.id.balancedetails);
		// Balances appear in groups of three digits: 125000 as "125 000".
		assertEquals("125 000|48 350|17 200", text(a, R.id.szamla1tv) + "|" + text(a, R.id.szamla2tv) + "|"
				+ text(a, R.id.szamla3tv));
		assertTrue(text(a, R.id.balancedatetv).startsWith(day(0)));
		assertEquals("[Ráday Bisztró -4 500, Vámház Büfé -2 350, Gellért Gyógyfürdő -3 800, Andrássy Étterem -12 600, "
				+ "Boráros Hostel -38 000, Tompa Kávéház -3 100]", rows(oneMonthBack(), day(0)).toString());

		// next time the card is kept, shown as X's, and a query with them works
		a = phone();
		assertEquals("XXXXXXXXXX", text(a, R.id.accountlast10));
		((EditText) a.findViewById(R.id.telecode)).setText("123");
		a.findViewById(R.id.querybutton).performClick();
		waitShown(a, R.id.balancedetails);
		assertEquals("125 000", text(a, R.id.szamla1tv));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void balanceOnTablet() throws Exception {
		SZEPTabletMainActivity a = tablet();
		// The letter in the card number gives the numeric-only message, and the four-digit
		// telecode the too-many-characters message.
		query(a, false, "98765432a0", "4567");
		waitShown(a, R.id.telecodeErrorRow);
		assertEquals(a.getString(R.string.giveonlynumeric), text(a, R.id.accountlast10Error));
		assertEquals(a.getString(R.string.toomanycharacters), text(a, R.id.telecodeError));
		assertFalse("no query started", ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		query(a, false, "9876543210", "457");
		waitShown(a, R.id.communicationErrorRow);
		assertEquals(a.getString(R.string.util_error_wrongtelecode), text(a, R.id.communicationError));

		query(a, false, "9876543210", "456");
		waitShown(a, R.id.balancedetails);
		assertEquals("0|150 000|32 500", text(a, R.id.szamla1tv) + "|" + text(a, R.id.szamla2tv) + "|"
				+ text(a, R.id.szamla3tv));
		assertTrue(text(a, R.id.balancedatetv).startsWith(day(0)));
		assertTrue(AccountHistoryListView.instance.isShown());
		assertEquals("[Roosevelt Halászcsárda -7 800, Anna Fürdő -4 200, Tisza Szálló -11 500, "
				+ "Nagytemplom Vendéglő -3 600, Nagyerdő Wellness Szálló -15 000]",
				rows(oneMonthBack(), day(0)).toString());
	}

	@Test
	public void historyByDates() throws Exception {
		SZEPKartyaAppActivity a = phone();
		query(a, false, "4000123456", "123");
		waitShown(a, R.id.balancedetails);

		a.findViewById(R.id.to_selector).performClick();
		// The to picker can't go past today, so asking for three days ahead reads back today.
		assertEquals("no day after today", day(0), pick(3));
		pick(-10);
		pressOk();
		a.findViewById(R.id.from_selector).performClick();
		// The from picker can't go past the chosen to day, so day -5 reads back day -10.
		assertEquals("no from after to", day(-10), pick(-5));
		pick(-40);
		pressOk();
		// The labels carry the Hungarian suffixes for "from" and "to" after each day.
		assertEquals(day(-40) + "-tól " + day(-10) + "-ig", text(a, R.id.acchistory_txt_from) + " "
				+ text(a, R.id.acchistory_txt_to));
		queryHistoryAgain(a);
		assertEquals("[Andrássy Étterem -12 600, Boráros Hostel -38 000, Tompa Kávéház -3 100, "
				+ "Munkáltatói feltöltés 100 000, Munkáltatói feltöltés 50 000, Munkáltatói feltöltés 20 000, "
				+ "Ferencvárosi Fitnesz -6 500]", rows(day(-40), day(-10)).toString());

		a.findViewById(R.id.fast_time_selector).performClick();
		ShadowAlertDialog ranges = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The quick range dialog offers 7 ranges; item 1 is the last two weeks.
		assertEquals(7, ranges.getItems().length);
		ranges.clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.acctime_last2week), text(a, R.id.fast_time_selector_text));
		queryHistoryAgain(a);
		assertEquals("[Ráday Bisztró -4 500, Vámház Büfé -2 350, Gellért Gyógyfürdő -3 800, Andrássy Étterem -12 600]",
				rows(day(-14), day(0)).toString());
	}

	@Test
	public void quitOnPhone() throws Exception {
		SZEPKartyaAppActivity a = phone();
		query(a, true, "4000123456", "123");
		waitShown(a, R.id.balancedetails);
		// querybutton2 ends the query and returns to the login form.
		a.findViewById(R.id.querybutton2).performClick();
		assertTrue(a.findViewById(R.id.balancelogin).isShown());
		assertFalse(AccountHistoryListView.instance.isShown());
		// The remembered card number stays masked, and the telecode is emptied.
		assertEquals("XXXXXXXXXX|", text(a, R.id.accountlast10) + "|" + text(a, R.id.telecode));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void quitOnTablet() throws Exception {
		SZEPTabletMainActivity a = tablet();
		query(a, true, "9876543210", "456");
		waitShown(a, R.id.balancedetails);
		a.findViewById(R.id.querybutton2).performClick();
		assertTrue(a.findViewById(R.id.balancelogin).isShown());
		assertFalse(a.findViewById(R.id.balancedetails).isShown());
		assertFalse(AccountHistoryListView.instance.isShown());
		assertEquals("XXXXXXXXXX|", text(a, R.id.accountlast10) + "|" + text(a, R.id.telecode));
	}
}
