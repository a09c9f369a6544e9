/*
 * Robolectric tests that drive the phone and tablet main screens through their start-up popup,
 * language switch, info and about pages, menus and the network, GPS and permission error paths,
 * plus a few small entry points. Each screen helper starts the card service through TestSupport
 * and sets the static SplashActivity.isTablet flag before building the activity. Popups are found
 * through ShadowAlertDialog's latest dialog, so a caller passes the dialog seen before to tell a
 * new popup from an old one. The console tests swap System.out for a buffer and restore the saved
 * stream afterwards.
 */
package hu.galneto.szepkartya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLException;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import hu.galneto.szepkartya.UI.SZEPKartyaAppActivity;
import hu.galneto.szepkartya.UI.SZEPMapActivity;
import hu.galneto.szepkartya.UI.SZEPTabletMainActivity;
import hu.galneto.szepkartya.UI.SplashActivity;
import hu.galneto.szepkartya.UI.Testtab;
import hu.galneto.szepkartya.communication.SZEPCardClient;
import hu.galneto.szepkartya.communication.webservice.Base41;
import hu.galneto.szepkartya.communication.webservice.WebClientDevWrapper;

/** Version check, language, info, about, navigation, error paths, small entry points. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The location permission that the tablet, no-GPS and permission tests grant or deny.
	 */
	private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

	private static void idle() {
		// Runs the main looper's queued tasks, so the effects of clicks and key events are in
		// place before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the phone main screen and waits for its start-up popup (version check or no network). */
	private static ActivityController<SZEPKartyaAppActivity> phone(Intent intent) throws Exception {
		TestSupport.startCardService();
		// The flag is static and outlives a test, so it is set on every start to keep an earlier
		// tablet test's value from carrying over.
		SplashActivity.isTablet = false;
		// Captured before building, so the wait below skips a popup left by an earlier call, as
		// when versionCheckPopupExitsOrOpensTheStore starts the phone screen twice.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ActivityController<SZEPKartyaAppActivity> c = Robolectric.buildActivity(SZEPKartyaAppActivity.class, intent).setup();
		popup(before);
		return c;
	}

	private static SZEPTabletMainActivity tablet(Intent intent) throws Exception {
		TestSupport.startCardService();
		SplashActivity.isTablet = true;
		// Unlike phone(), no popup is waited for, so tests that start here go straight to their
		// clicks.
		return Robolectric.buildActivity(SZEPTabletMainActivity.class, intent).setup().get();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void login(Activity a) {
		type(a, R.id.accountlast10, "4000123456");
		type(a, R.id.telecode, "123");
		a.findViewById(R.id.querybutton).performClick();
	}

	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		// Falls back to the hint when the field is empty, so an untouched telecode field yields
		// its hint, as in "Telephone ID code"; the empty-string concatenation turns the
		// CharSequence into a String.
		return "" + (v.getText().length() > 0 ? v.getText() : v.getHint());
	}

	/** Waits for a popup, other than the progress dialog and the one before, to show. */
	private static AlertDialog popup(final Dialog before) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The progress dialog is excluded so a loading spinner shown while work runs is
				// not mistaken for the answer popup.
				return d != null && d != before && d.isShowing() && !(d instanceof ProgressDialog);
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The latest popup's message. */
	private static String message() {
		// Valid only while some AlertDialog has been shown; latest() returns the last one created,
		// even if it was already dismissed.
		return shadowOf(latest()).getMessage().toString();
	}

	private static void press(int button) {
		latest().getButton(button).performClick();
		idle();
	}

	private static void back(Activity a) {
		// Both the down and the up event are sent, so the screen sees a complete back press
		// whichever of the two it acts on.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Chooses the city search, types the city and presses search. */
	private static void searchCity(final Activity a, String city) throws Exception {
		a.findViewById(R.id.togglecountry).performClick();
		// The search box's adapter is set once the city list has arrived, so the typed city is
		// only entered after that.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((AutoCompleteTextView) a.findViewById(R.id.searchbox)).getAdapter() != null;
			}
		});
		type(a, R.id.searchbox, city);
		a.findViewById(R.id.searchButton).performClick();
	}

	@Test
	public void versionCheckPopupExitsOrOpensTheStore() throws Exception {
		SZEPKartyaAppActivity a = phone(null).get();
		// A fresh phone start shows the version popup; the negative button finishes the screen
		// without starting anything.
		assertEquals(a.getString(R.string.refresh_popup_text), message());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		a = phone(null).get();
		// The positive button starts a view intent on the store's details link and also finishes
		// the screen.
		press(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=hu.otp.szepapp", store.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void languageSwitchRelabelsAndIsRemembered() throws Exception {
		SZEPKartyaAppActivity a = phone(null).get();
		// The first start is in Hungarian, with the language button offering English.
		assertEquals("Keresés ENG", text(a, R.id.searchButton) + " " + text(a, R.id.langbutton));
		a.findViewById(R.id.langbutton).performClick();
		assertEquals("Search HUN", text(a, R.id.searchButton) + " " + text(a, R.id.langbutton));
		assertEquals("Telephone ID code", text(a, R.id.telecode));
		assertEquals("About", text(a, R.id.nevjegybutton));

		// A fresh start, with no extras, comes up in English, showing the choice made above was
		// kept.
		a = phone(null).get();
		assertEquals("Search HUN", text(a, R.id.searchButton) + " " + text(a, R.id.langbutton));

		// launched by the bank app: its language, handed back on the back key
		Intent intent = new Intent(app(), SZEPKartyaAppActivity.class);
		// The isenglish extra overrides the remembered English, and with inotpdirekt set the back
		// key finishes with result code 2 and the language code handed back.
		intent.putExtra("isenglish", false);
		intent.putExtra("inotpdirekt", true);
		a = phone(intent).get();
		assertEquals("Keresés", text(a, R.id.searchButton));
		back(a);
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("hu", shadowOf(a).getResultIntent().getStringExtra("language"));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletResultsAndOpenDetailsFollowTheLanguage() throws Exception {
		shadowOf(app()).grantPermissions(LOCATION);
		final SZEPTabletMainActivity a = tablet(null);
		// The city search runs on the tablet's own screen, so the results list below belongs to
		// the same activity.
		searchCity(a, "Budapest IX. kerület");
		final ListView list = (ListView) a.findViewById(R.id.acceptancepointslist);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0;
			}
		});
		list.getChildAt(0).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.details_tv_name).equals("Boráros Hostel");
			}
		});
		assertEquals("Elfogadott zsebek: Szálláshely", text(a, R.id.details_tv_vouchers));
		a.findViewById(R.id.detailsbutton).performClick(); // the description shown

		// Switching to English relabels the search title, the list row already shown and the open
		// details' vouchers line, and the details button is then no longer shown.
		a.findViewById(R.id.langbutton).performClick();
		idle();
		assertEquals("Search", text(a, R.id.search));
		assertEquals("Accepted pockets: Accommodation", ((TextView) list.getChildAt(0).findViewById(R.id.addresstview)).getText().toString());
		assertEquals("Accepted pockets: Accommodation", text(a, R.id.details_tv_vouchers));
		assertFalse(a.findViewById(R.id.detailsbutton).isShown());

		// a new search lets the place go; back in Hungarian
		a.findViewById(R.id.searchButton).performClick();
		// After a new search the language button goes back to Hungarian, checked here on the
		// search title.
		a.findViewById(R.id.langbutton).performClick();
		assertEquals("Keresés", text(a, R.id.search));
	}

	@Test
	public void infoPopupsOfThePockets() throws Exception {
		SZEPKartyaAppActivity a = phone(null).get();
		// Each row holds an info button's id, the expected dialog title and the expected body
		// text.
		int[][] cases = { { R.id.szallashelyinfo, R.string.szallashelyinfotitle, R.string.szallashelyinfo },
				{ R.id.vendeglatoinfo, R.string.vendeglatasinfotitle, R.string.vendeglatasinfo },
				{ R.id.szabadidoinfo, R.string.szabadidoinfotitle, R.string.szabadidoinfo } };
		for (int[] c : cases) {
			a.findViewById(c[0]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(a.getString(c[1]), shadowOf(d).getTitle().toString());
			assertEquals(a.getString(c[2]), ((TextView) d.findViewById(R.id.infodialogtext)).getText().toString());
			// The dialog's own OK button must close it before the next button is tried.
			d.findViewById(R.id.infodialogokbutton).performClick();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void aboutPageWithItsLinks() throws Exception {
		SZEPKartyaAppActivity a = phone(null).get();
		a.findViewById(R.id.nevjegybutton).performClick();
		// The about page replaces the pager while it is shown.
		assertFalse(a.findViewById(R.id.pager).isShown());
		TextView link = (TextView) a.findViewById(R.id.about10);
		URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
		// Calls the first link span's onClick directly, as a tap on the link would, which starts a
		// view intent for that link.
		spans[0].onClick(link);
		assertEquals("https://facebook.example/szepkartya", shadowOf(a).getNextStartedActivity().getDataString());

		back(a);
		// Back from the about page restores the pager, and the about views are no longer in the
		// hierarchy.
		assertTrue(a.findViewById(R.id.pager).isShown());
		assertNull(a.findViewById(R.id.about10));
	}

	@Test
	public void phoneMenusResultsMenuAndExitQuestion() throws Exception {
		ActivityController<SZEPKartyaAppActivity> c = phone(null);
		SZEPKartyaAppActivity a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Menu selections move the pager: balance goes to page 1, search back to page 0.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.balance));
		assertEquals(1, pager.getCurrentItem());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.search));
		assertEquals(0, pager.getCurrentItem());

		searchCity(a, "Szeged");
		Intent search = shadowOf(a).getNextStartedActivity();
		// The main screen is paused and stopped as if covered by the results screen, then handed
		// the results' result code and intent before it restarts and resumes.
		c.pause().stop();
		SZEPMapActivity results = Robolectric.buildActivity(SZEPMapActivity.class, search).setup().get();
		results.onOptionsItemSelected(new RoboMenuItem(R.id.balance));
		// Choosing balance from the results screen's menu finishes it, and the result it leaves
		// makes the main screen show page 1.
		assertTrue(results.isFinishing());
		shadowOf(a).receiveResult(search, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
		c.restart().start().resume();
		assertEquals(1, pager.getCurrentItem());

		back(a);
		// On the main screen back asks the exit question instead of finishing; only the positive
		// answer finishes.
		assertEquals(a.getString(R.string.util_exitquestion), message());
		assertFalse(a.isFinishing());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletBottomMenuWarnsWhenLeavingTheBalance() throws Exception {
		Intent intent = new Intent(app(), SZEPTabletMainActivity.class);
		intent.putExtra("isenglish", true);
		intent.putExtra("inotpdirekt", true);
		final SZEPTabletMainActivity a = tablet(intent);
		((View) a.findViewById(R.id.balance).getParent()).performClick();
		login(a);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(R.id.accounthistoryheadertitle);
				return v != null && v.isShown();
			}
		});
		((View) a.findViewById(R.id.search).getParent()).performClick();
		// Leaving the balance page for search raises the change-view warning.
		assertEquals(a.getString(R.string.changeview), message());
		((View) a.findViewById(R.id.about).getParent()).performClick();
		// The positive button confirms leaving the balance; the about page is then shown and the
		// account history is gone.
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.findViewById(R.id.about10).isShown());
		assertNull(a.findViewById(R.id.accounthistoryheadertitle));

		back(a);
		assertTrue(a.isFinishing());
		// Started with isenglish true and inotpdirekt set, back finishes with result code 2 and
		// "en".
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("en", shadowOf(a).getResultIntent().getStringExtra("language"));
	}

	@Test
	public void noNetworkIsReported() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is reported as a disconnected Wi-Fi link before the screen starts, so
		// the start-up popup is the no-network one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		SZEPKartyaAppActivity a = phone(null).get();
		String noNetwork = a.getString(R.string.util_nonetwork);
		AlertDialog start = latest();
		assertEquals(noNetwork, message());
		// Each popup is dismissed and passed on as the one before, so the next wait requires a
		// newer popup.
		start.dismiss();
		a.findViewById(R.id.searchButton).performClick();
		AlertDialog searchPopup = popup(start);
		assertEquals(noNetwork, message());
		// A search without a network starts no results screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		searchPopup.dismiss();
		login(a);
		popup(searchPopup);
		assertEquals(noNetwork, message());
	}

	private static void providers(String allowed) {
		// Writes the allowed location providers setting; an empty string stands for no provider
		// enabled.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, allowed);
	}

	/** The user declines the location permission; the system says whether a rationale is due. */
	private static void deny(SZEPMapActivity results, boolean rationale) {
		// Sets what the package manager answers for showing a rationale, then delivers a denied
		// result for the map's location request.
		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, rationale);
		results.onRequestPermissionsResult(SZEPMapActivity.LOCATION_REQUEST_CODE, new String[] { LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
	}

	@Test
	public void noGpsDeclinedPermissionAndNoSignalAreReported() throws Exception {
		SZEPKartyaAppActivity a = phone(null).get();
		// With no provider allowed, search shows the GPS warning, whose positive button opens the
		// location source settings.
		providers("");
		a.findViewById(R.id.searchButton).performClick();
		assertEquals(a.getString(R.string.nogpssignwarning), message());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		providers("gps,network");
		a.findViewById(R.id.searchButton).performClick();
		Intent search = shadowOf(a).getNextStartedActivity();
		ActivityController<SZEPMapActivity> declined = Robolectric.buildActivity(SZEPMapActivity.class, search).setup();
		SZEPMapActivity results = declined.get();
		// The results screen asks for the location permission with LOCATION_REQUEST_CODE on start.
		assertEquals(SZEPMapActivity.LOCATION_REQUEST_CODE, shadowOf(results).getLastRequestedPermission().requestCode);
		// With a rationale due the declined popup appears; without one the never-ask popup
		// appears, and its positive button opens this app's details settings.
		deny(results, true);
		assertEquals(a.getString(R.string.permission_declined_popup_text_map), message());
		press(AlertDialog.BUTTON_POSITIVE);
		deny(results, false);
		assertEquals(a.getString(R.string.permission_neverask_popup_text_map), message());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent settings = shadowOf(results).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:hu.galneto.szepkartya", settings.getDataString());

		// The declined screen is torn down before a new one is built with the permission granted.
		declined.pause().stop().destroy();
		shadowOf(app()).grantPermissions(LOCATION);
		results = Robolectric.buildActivity(SZEPMapActivity.class, search).setup().get();
		// Advances the main looper's clock 61 seconds with no location fix given; the no-signal
		// warning and the empty-list text are then expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(a.getString(R.string.nogpssignwarning), message());
		assertTrue(results.findViewById(R.id.noacceptancepointstv).isShown());
	}

	@Test
	public void testtabShowsItsText() {
		Testtab t = Robolectric.buildActivity(Testtab.class).setup().get();
		ViewGroup content = (ViewGroup) t.findViewById(android.R.id.content);
		// The tab's content view holds a single text view, checked as the first child.
		assertEquals("This is the Artists tab", ((TextView) content.getChildAt(0)).getText().toString());
	}

	/**
	 * The real standard output, kept so capture() can be undone.
	 */
	private static final PrintStream OUT = System.out;

	private static ByteArrayOutputStream capture() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Auto-flush on, so all printed text is in the buffer when it is read.
		System.setOut(new PrintStream(bytes, true));
		return bytes;
	}

	@Test
	public void base41DemoRoundTrips() {
		ByteArrayOutputStream out = capture();
		Base41.main(new String[0]);
		// Restored before asserting, so later output goes to the console again.
		System.setOut(OUT);
		// Runs of whitespace are collapsed to single spaces, so line breaks and separators between
		// the printed numbers don't matter.
		assertEquals("0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18", out.toString().trim().replaceAll("\\s+", " "));
		// 257 bytes from i * 7 - 128 cast to byte, e.g. i = 0 gives -128, i = 1 gives -121 and i =
		// 256 gives 1664, which wraps back to -128; the round trip must return every byte
		// unchanged.
		byte[] all = new byte[257];
		for (int i = 0; i < all.length; i++)
			all[i] = (byte) (i * 7 - 128);
		assertArrayEquals(all, Base41.base41DecodeToByteArray(Base41.base41Encode(all)));
	}

	@Test
	public void callWSPrintsAndWrapClientAddsHttps() throws Exception {
		ByteArrayOutputStream out = capture();
		SZEPCardClient.callWS();
		System.setOut(OUT);
		// Carriage returns are removed, so the check also passes where the line separator is CRLF.
		assertEquals("\nin Szeged: \n", out.toString().replace("\r", ""));
		DefaultHttpClient base = new DefaultHttpClient();
		HttpClient wrapped = WebClientDevWrapper.wrapClient(base);
		assertTrue(wrapped != base);
		// The wrapper must return a new client whose https scheme keeps the default port 443.
		assertEquals(443, wrapped.getConnectionManager().getSchemeRegistry().getScheme("https").getDefaultPort());
		// The wrapped client's hostname verifier must throw SSLException when the host name
		// matches none of the certificate names.
		try {
			((SSLSocketFactory) wrapped.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory())
					.getHostnameVerifier().verify("other.example", new String[] { "cardservice.example" }, null);
			fail("a certificate for another host was taken");
		} catch (SSLException expected) {
		}
	}
}
