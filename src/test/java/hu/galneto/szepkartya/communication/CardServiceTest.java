package hu.galneto.szepkartya.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.TestSupport;
import hu.galneto.szepkartya.communication.input.*;
import hu.galneto.szepkartya.communication.output.*;
import hu.galneto.szepkartya.communication.webservice.*;
import hu.galneto.szepkartya.model.*;
import hu.galneto.szepkartya.model.AcceptancePoint.AcceptancePointType;
import hu.galneto.szepkartya.util.EQLSharedPreferences;
import hu.galneto.szepkartya.util.Settings;

/** The communication layer against the card service replacement. */
@RunWith(RobolectricTestRunner.class)
public class CardServiceTest {

	private Activity activity;

	/**
	 * Fails on an error answer, with the answer's messages as the failure text.
	 */
	private OutputAncestor send(InputAncestor input) {
		OutputAncestor out = WebServiceCall.sendMessage(input, true, activity);
		assertFalse(String.valueOf(out.getMessages()), out.isError());
		return out;
	}

	private String ids(InputAncestor input) {
		List<Long> ids = new ArrayList<Long>();
		for (AcceptancePoint p : ((Output_AcceptPoints) send(input)).getAcceptpoints())
			ids.add(p.getId());
		// Sorted, so the check does not depend on the order the service returns.
		Collections.sort(ids);
		return ids.toString();
	}

	private static String error(OutputAncestor out) {
		assertTrue(out.isError());
		// Only the first message is checked.
		return out.getMessages().get(0).getMessage();
	}

	@Test
	public void searchDetailsAndVersionCheckGetTheServicesData() throws Exception {
		TestSupport.startCardService();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> names = new ArrayList<String>();
		for (City c : ((Output_Cities) send(new Input_CityList())).getCities())
			names.add(c.getShownName());
		assertEquals(16, names.size()); // one per district, not per postal code
		assertTrue(names.containsAll(Arrays.asList("Budapest IX. ker\u00fclet", "K\u0151szeg")));
		// the same list through the poll string, its result decoded from base64
		assertEquals(16, ((Output_Cities) WebServiceCall.sendMessage(new Input_CityList(), true)).getCities().size());
		// by city, prefix 109?; pockets in the order vendeglatas, szallas, szabadido
		String ix = "Budapest IX. ker\u00fclet";
		// All zeros put no limit on pockets; a 1 limits the results to that pocket, e.g. 1 for
		// vendéglátás leaves 1001, 1002 and 1004.
		assertEquals("[1001, 1002, 1003, 1004, 1005]", ids(new Input_AcceptPointsByCity("1092", ix, 0, 0, 0)));
		assertEquals("[1001, 1002, 1004]", ids(new Input_AcceptPointsByCity("1092", ix, 1, 0, 0)));
		assertEquals("[1003]", ids(new Input_AcceptPointsByCity("1092", ix, 0, 1, 0)));
		// by coordinates: radius in metres; pockets in the order szallas, vendeglatas, szabadido
		assertEquals("[1001]", ids(new Input_AcceptPointsByCoordinate(47.4897, 19.0615, 200, 0, 0, 0)));
		assertEquals("[1001, 1002, 1003]", ids(new Input_AcceptPointsByCoordinate(47.4897, 19.0615, 1000, 0, 0, 0)));
		assertEquals("[1001, 1002]", ids(new Input_AcceptPointsByCoordinate(47.4897, 19.0615, 1000, 0, 1, 0)));
		AcceptancePoint p = ((Output_AcceptPointDetails) send(new Input_AcceptPointDetails(1006))).getAcceptpoint();
		assertEquals("Duna Panor\u00e1ma Hotel|1051", p.getName() + "|" + p.getZipcode());
		assertEquals(Arrays.asList(AcceptancePointType.SZALLASHELY, AcceptancePointType.VENDEGLATO), p.getCategories());
		// The payment method comes back as a localized string, here the "in advance" text.
		assertEquals(activity.getString(R.string.inadvance), p.getPaymentMethod(activity));
		assertEquals(5, p.getImageurls().size());
		// Image URLs are server paths; the fifth one ends in 5.jpg.
		assertEquals("/kepek/elfogadohely/1006/5.jpg", p.getImageurls().get(4));
		// the workflow: the poll string, then the result in base64
		OutputAncestor version = WebServiceCall.sendMessage(new Input_SZEPAPP_REGISZTRACIO_CHECKVERSION(), false);
		assertFalse(version.isError());
		assertTrue(((Output_SZEPAPP_REGISZTRACIO_CHECKVERSION) version).isOldExpired());
	}

	@Test
	public void protocolFaultsBecomeErrorCodes() throws Exception {
		TestSupport.startCardService();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a stale poll string: the service's refusal is the answer's message
		PollerAnswer stale = Poller.startPolling("<return xsi:type=\"xsd:string\">WORKFLOW;4711;X</return>", "");
		// The transaction id is the second semicolon-separated field of the poll string.
		assertEquals("4711", stale.getTransactionId());
		assertEquals("ISMERETLENTRANZAKCIO", error(new Input_CityList().getParser().parseData(stale.getAnswerStr())));
		// an answer cut short
		assertEquals("POLLANSWERERROR", error(new Input_CityList().getParser().parseData("<answer><messagelist>")));
		// a first answer without a poll string (the certificate's page)
		String server = System.getProperty("szepkartya.server");
		// Restored in finally, so the later checks and tests reach the service's usual address.
		System.setProperty("szepkartya.server", server + "/wsm/certificate");
		try {
			assertEquals("POLLANSWERERROR", error(WebServiceCall.sendMessage(new Input_SZEPAPP_REGISZTRACIO_CHECKVERSION(), false)));
		} finally {
			System.setProperty("szepkartya.server", server);
		}
		// the certificate's address answers "not found": nothing is taken, nothing kept
		System.setProperty("szepkartya.server", server + "/nothing");
		try {
			assertNull(WSUtil.getMobilCertificate(activity));
			// An unset preference reads as "", so this shows nothing was stored.
			assertEquals("", EQLSharedPreferences.getSettingsPreference(activity, "CERTIFICATE"));
		} finally {
			System.setProperty("szepkartya.server", server);
		}
		// the server unreachable
		ServerSocket closed = new ServerSocket(0);
		// Closing the socket frees the port, so nothing listens there and the connection is
		// refused.
		closed.close();
		String base = Settings.BASEURLSZEPWSSTRING;
		// This call reads its address from the static field, not the property. The field is shared
		// by every test and must be restored.
		Settings.BASEURLSZEPWSSTRING = "http://127.0.0.1:" + closed.getLocalPort() + "/wsm/ElfKeres";
		try {
			assertEquals("IOSCOMMUNICATIONERROR", error(WebServiceCall.sendMessage(new Input_CityList(), true, activity)));
		} finally {
			Settings.BASEURLSZEPWSSTRING = base;
		}
	}

	/** A TLS socket laid over an open connection (as through a proxy) is checked against the host's name. */
	@Test
	public void httpsOverAnOpenConnectionChecksTheHost() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayeredSocketFactory https = (LayeredSocketFactory) new MyHttpClient(activity, new BasicHttpParams())
				.getConnectionManager().getSchemeRegistry().getScheme("https").getSocketFactory();
		// Loopback only, with a backlog of one; it takes a single connection.
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					// An IOException is expected when the socket is closed in the finally block
					// below.
					peer.accept().close(); // shows no certificate at all
				} catch (IOException e) {
				}
			}
		}.start();
		Socket plain = new Socket(InetAddress.getLoopbackAddress(), peer.getLocalPort());
		try {
			// The handshake must fail on a peer that closes at once; returning a socket here means
			// no host check took place.
			https.createSocket(plain, "cardservice.example", 443, true);
			fail("taken without the host's certificate");
		} catch (IOException expected) {
		} finally {
			plain.close();
			peer.close();
		}
	}
}
