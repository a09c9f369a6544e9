/*
 * Robolectric tests that start the app from its splash screen, as a phone or as a tablet, and run
 * searches against the card service TestSupport starts. start() lets the splash pick the main
 * screen and keeps that screen's controller in main, which search() pauses and resumes on the
 * phone. search() taps search, opens the phone's separate results screen when not on a tablet,
 * then feeds a GPS fix and waits for list rows. rows() renders each row fresh and joins its name
 * and distance, so tests compare plain strings such as "Ráday Bisztró 167m".
 */
package hu.galneto.szepkartya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hu.galneto.szepkartya.UI.DetailsActivity;
import hu.galneto.szepkartya.UI.SZEPMapActivity;
import hu.galneto.szepkartya.UI.SplashActivity;
import hu.galneto.szepkartya.model.GetImageFromUrlTask;

/**
 * Search nearby, search by city, sort and map, and a place's details, each run on
 * a phone screen, then on a tablet screen, against the card service replacement. The device
 * stands at Ráday utca, Budapest IX (47.4875, 19.0620).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Controller of the main screen from the latest start(); search() needs it to pause and resume
	 * the phone screen, and searchNearby destroys the tablet screen through it.
	 */
	private ActivityController<? extends Activity> main;

	/** The app started as a user starts it: the splash, then the main screen for that screen size. */
	private Activity start(boolean tablet) throws Exception {
		TestSupport.startCardService();
		// Qualifiers are set before the splash is built, so the splash sees the chosen screen size
		// when picking the main screen.
		RuntimeEnvironment.setQualifiers(tablet ? "xlarge-land" : "normal-port");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// GPS is enabled so the search can go ahead and wait for a fix instead of warning that
		// location is off.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A one-element array, because the lambda below may only capture effectively final
		// variables but has to hand the started intent out.
		final Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// Builds whichever activity class the splash started, with the splash's intent, instead of
		// assuming the phone or tablet class.
		main = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
				next[0]).setup();
		return main.get();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Taps search; returns the screen with the results (the phone's results screen, the tablet's main screen) once they are in. */
	private FragmentActivity search(Activity screen) throws Exception {
		screen.findViewById(R.id.searchButton).performClick();
		FragmentActivity results;
		// On a tablet the results appear in the main screen itself; on a phone a separate map
		// activity is built from the intent that search started.
		if (SplashActivity.isTablet) {
			results = (FragmentActivity) screen;
		} else {
			results = Robolectric.buildActivity(SZEPMapActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
			main.pause().resume(); // under the results, then back: the main screen takes a search again
		}
		Location here = new Location(LocationManager.GPS_PROVIDER); // the GPS's fix
		here.setLatitude(47.4875);
		here.setLongitude(19.0620);
		here.setTime(System.currentTimeMillis());
		// The fix is given only after search was tapped, so the listener the search registers is
		// already in place to receive it.
		shadowOf(locationManager()).simulateLocation(here);
		final ListView list = (ListView) results.findViewById(R.id.acceptancepointslist);
		// Returns only once the adapter holds at least one row.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
		return results;
	}

	/** The list's rows: name, and distance if shown. */
	private static List<String> rows(Activity results) {
		ListView list = (ListView) results.findViewById(R.id.acceptancepointslist);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the recycled view builds every row, including rows scrolled out of
			// sight, so rows() covers the whole adapter.
			View row = list.getAdapter().getView(i, null, list);
			// trim() drops the trailing space when the distance is empty, as in city searches,
			// where "Anna Fürdő " becomes "Anna Fürdő".
			rows.add((((TextView) row.findViewById(R.id.nametv)).getText() + " "
					+ ((TextView) row.findViewById(R.id.distancetview)).getText()).trim());
		}
		return rows;
	}

	private static void click(Activity screen, int... ids) {
		for (int id : ids)
			screen.findViewById(id).performClick();
	}

	private static boolean alerted(String message) {
		// Scans every dialog shown since the last reset, not only the latest, so an alert followed
		// by another popup still counts.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	private static GoogleMap map(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Radius and pockets from the device's location; by name, with distances. */
	@Test
	public void searchNearby() throws Exception {
		// phone: 1 km (preset), all three pockets
		assertEquals(Arrays.asList("Boráros Hostel 293m", "Ráday Bisztró 167m", "Vámház Büfé 262m"),
				rows(search(start(false))));

		// tablet: 200 m, then 5 km with szabadidő only
		Activity tablet = start(true);
		// Radius 200 m leaves only the place 167 m away.
		click(tablet, R.id.toggle200m);
		assertEquals(Arrays.asList("Ráday Bisztró 167m"), rows(search(tablet)));
		// Radius 5 km, and the two checkboxes are clicked to leave only the szabadidő pocket.
		click(tablet, R.id.toggle5km, R.id.szallashelycb, R.id.vendeglatocb);
		assertEquals(Arrays.asList("Ferencvárosi Fitnesz 1.5km", "Gellért Gyógyfürdő 1.0km"), rows(search(tablet)));
		// Destroying the tablet screen must remove it from the location manager's update
		// listeners.
		main.pause().stop().destroy(); // its location updates end with it
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(tablet));
	}

	/** The city list in the autocomplete, accent-free; a city's places; empty and unknown cities refused. */
	@Test
	public void searchByCity() throws Exception {
		for (boolean tablet : new boolean[] { false, true }) {
			Activity screen = start(tablet);
			click(screen, R.id.togglecountry);
			final AutoCompleteTextView box = (AutoCompleteTextView) screen.findViewById(R.id.searchbox);
			// On the tablet a search right after choosing city mode, before the city list arrives,
			// is refused; the dialog record is then reset so this alert can't satisfy the later
			// checks.
			if (tablet) { // searched before the city list is in
				box.setText("Szeged");
				click(screen, R.id.searchButton);
				assertTrue(alerted(screen.getString(R.string.util_notcorrectcity)));
				ShadowDialog.reset();
			}
			TestSupport.waitFor(() -> box.getAdapter() != null);
			assertTrue(box.isShown());
			// Matching ignores accents and case: "hevi" finds only "Hévíz".
			box.setText("hevi");
			TestSupport.waitFor(() -> box.getAdapter().getCount() == 1);
			assertEquals("Hévíz", box.getAdapter().getItem(0));
			// "budapest i" matches two cities, with "Budapest IX. kerület" second.
			box.setText("budapest i");
			TestSupport.waitFor(() -> box.getAdapter().getCount() == 2);
			assertEquals("Budapest IX. kerület", box.getAdapter().getItem(1));

			// An empty box gives the no-city alert, and a name not in the list gives the
			// incorrect-city alert.
			box.setText("");
			click(screen, R.id.searchButton);
			assertTrue(alerted(screen.getString(R.string.nogivencity)));
			box.setText("Atlantisz");
			click(screen, R.id.searchButton);
			assertTrue(alerted(screen.getString(R.string.util_notcorrectcity)));

			// A lower-case, accent-free name is still accepted as the city.
			box.setText(tablet ? "szeged" : "budapest ix. kerulet");
			assertEquals(tablet ? Arrays.asList("Anna Fürdő", "Roosevelt Halászcsárda", "Tisza Szálló")
					: Arrays.asList("Boráros Hostel", "Ferencvárosi Fitnesz", "Ráday Bisztró", "Tompa Kávéház", "Vámház Büfé"),
					rows(search(screen)));
		}
	}

	/** Sort by distance and by name; the map's markers; a marker's info window opens the place. */
	@Test
	public void sortAndMap() throws Exception {
		for (boolean tablet : new boolean[] { false, true }) {
			FragmentActivity results = search(start(tablet));
			// Distance order follows 167 m, 262 m, 293 m; name order puts Boráros first.
			click(results, R.id.sortbyDistance);
			assertEquals(Arrays.asList("Ráday Bisztró 167m", "Vámház Büfé 262m", "Boráros Hostel 293m"), rows(results));
			click(results, R.id.sortbyName);
			assertEquals(Arrays.asList("Boráros Hostel 293m", "Ráday Bisztró 167m", "Vámház Büfé 262m"), rows(results));

			// The third sort button shows the map, whose markers come in distance order.
			click(results, R.id.sortby3);
			assertTrue(results.getSupportFragmentManager().findFragmentById(R.id.map).getView().isShown());
			List<String> titles = new ArrayList<String>();
			Marker vamhaz = null;
			for (Marker marker : map(results).getMarkers()) {
				titles.add(marker.getTitle());
				if (marker.getTitle().startsWith("Vámház"))
					vamhaz = marker;
			}
			assertEquals(Arrays.asList("Ráday Bisztró", "Vámház Büfé", "Boráros Hostel"), titles);
			// Tapping a marker's info window opens the place: inline on the tablet, as a details
			// activity on the phone.
			map(results).performInfoWindowClick(vamhaz);
			if (tablet) {
				final View page = results.findViewById(R.id.detailspagelay);
				TestSupport.waitFor(() -> text(page, R.id.details_tv_name).equals("Vámház Büfé"));
				assertTrue(page.isShown());
			} else {
				Intent details = shadowOf(results).getNextStartedActivity();
				assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
				// The details intent carries the place's id and its distance string.
				assertEquals(1002L, details.getLongExtra("SZEPAcceptPointID", 0));
				assertEquals("262m", details.getStringExtra("distanceString"));
			}
		}
	}

	/** A place's details from the list: fields, links, services (Hungarian only), description, pictures. */
	@Test
	public void placeDetails() throws Exception {
		for (boolean tablet : new boolean[] { false, true }) {
			Activity screen = start(tablet);
			click(screen, R.id.langbutton); // remembered: the phone to English (no services), the tablet back to Hungarian
			FragmentActivity results = search(screen);
			ListView list = (ListView) results.findViewById(R.id.acceptancepointslist);
			// Row 1 in name order, between Boráros Hostel and Vámház Büfé.
			list.getAdapter().getView(1, null, list).performClick(); // Ráday Bisztró
			final Activity details = tablet ? results
					: Robolectric.buildActivity(DetailsActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
			// The name view may not exist yet, so it is checked for null before its text is
			// compared.
			TestSupport.waitFor(() -> details.findViewById(R.id.details_tv_name) != null
					&& text(details.getWindow().getDecorView(), R.id.details_tv_name).equals("Ráday Bisztró"));
			// On the tablet the details sit in a page inside the main screen; on the phone the
			// whole window is the page.
			View page = tablet ? details.findViewById(R.id.detailspagelay) : details.getWindow().getDecorView();
			assertEquals("1092 Budapest Ráday utca 11.", text(page, R.id.details_tv_address));
			assertEquals("167m", text(page, R.id.details_tv_distance));
			// The tablet, back in Hungarian, shows the prefixed vouchers line; the phone, in
			// English, shows only "Catering".
			assertEquals(tablet ? "Elfogadott zsebek: Vendéglátás" : "Catering", text(page, R.id.details_tv_vouchers));
			assertEquals("tel:+36 1 555 0101", ((TextView) page.findViewById(R.id.details_tv_phone)).getUrls()[0].getURL());
			assertEquals("http://www.radaybisztro.example", ((TextView) page.findViewById(R.id.details_tv_webpage)).getUrls()[0].getURL());
			assertEquals("mailto:info@radaybisztro.example", ((TextView) page.findViewById(R.id.details_tv_email)).getUrls()[0].getURL());

			// The services section is visible only in Hungarian, so it is opened and checked on
			// the tablet alone.
			assertEquals(tablet ? View.VISIBLE : View.GONE, page.findViewById(R.id.details_ll_services).getVisibility());
			if (tablet) {
				click(details, R.id.details_ll_services);
				assertEquals("- Terasz\n- Vegetáriánus ételek\n- Kártyás fizetés", text(page, R.id.details_tv_services_content));
				assertTrue(page.findViewById(R.id.details_tv_services_content).isShown());
			}
			page.findViewById(R.id.detailsbutton).performClick();
			assertTrue(text(page, R.id.description).startsWith("Kis bisztró a Ráday utcában"));

			page.findViewById(R.id.details_ll_pictures).performClick();
			final LinearLayout gallery = (LinearLayout) page.findViewById(R.id.gallery);
			assertTrue(gallery.isShown());
			assertEquals(4, gallery.getChildCount()); // two pictures, each with its loading frame
			// Children 1 and 3 are the two pictures, shown once loaded.
			TestSupport.waitFor(() -> gallery.getChildAt(1).isShown() && gallery.getChildAt(3).isShown());
			// The second picture is saved as 2.jpg in the task's temp folder, and tapping it opens
			// a view intent on that file's URI.
			File picture = new File(GetImageFromUrlTask.tempFolder(), "2.jpg");
			assertTrue(picture.length() > 0);
			gallery.getChildAt(3).performClick();
			Intent view = shadowOf(details).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse("file://" + picture.getAbsolutePath()), view.getData());
		}
	}
}
