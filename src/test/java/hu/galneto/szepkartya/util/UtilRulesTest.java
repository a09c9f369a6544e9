package hu.galneto.szepkartya.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.Resources;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.input.Input_AcceptPointsByCity;
import hu.galneto.szepkartya.communication.parser.Parser_CityList;
import hu.galneto.szepkartya.model.City;

/** The util rules that the screens and the card service calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	private static String read(String name) throws Exception {
		// The stub files are read relative to the working directory; PEM text is plain ASCII.
		return new String(Files.readAllBytes(Paths.get("stubs/cardservice", name)), "US-ASCII");
	}

	@Test
	public void amountsAndDistrictsAreFormattedAsBalanceAndSearchNeed() {
		// Digits are grouped in threes from the right, and the sign is kept.
		assertEquals("1 234 567", MathUtil.divideNumberWithSpaces(1234567));
		assertEquals("-48 350", MathUtil.divideNumberWithSpaces(-48350));
		assertEquals("0", MathUtil.divideNumberWithSpaces(0));
		// the city list's district name -> the zip prefix the search sends
		String xml = "";
		// A Budapest zip's second and third digits give the district. For example, 1092 becomes IX
		// with prefix 109?, and 1137 becomes XIII with 113?. Any other town gets ????.
		for (String zip : new String[] { "1011", "1024", "1092", "1137" })
			xml += "<item><IRANYITOSZAM>" + zip + "</IRANYITOSZAM><TELEPULES>Budapest</TELEPULES></item>";
		List<City> cities = new Parser_CityList().parseData(xml
				+ "<item><IRANYITOSZAM>9730</IRANYITOSZAM><TELEPULES>K\u00f5szeg</TELEPULES></item>").getCities();
		String[] expected = { "Budapest I. ker\u00fclet|101?", "Budapest II. ker\u00fclet|102?",
				"Budapest IX. ker\u00fclet|109?", "Budapest XIII. ker\u00fclet|113?", "K\u0151szeg|????" };
		assertEquals(expected.length, cities.size());
		for (int i = 0; i < expected.length; i++) {
			City c = cities.get(i);
			assertEquals(expected[i], c.getShownName() + "|"
					+ new Input_AcceptPointsByCity(c.getZipCode(), c.getShownName(), 0, 0, 0).getWholeSoapMessage("%s"));
		}
	}

	@Test
	public void cityNamesMatchWithoutAccentsAsTyped() {
		assertEquals("balatonfuzfo aeiooouuu",
				GUIUtil.removeSpecialCharsFromString("Balatonf\u0171zf\u0151 \u00c1\u00c9\u00cd\u00d3\u00d6\u0150\u00da\u00dc\u0170".toLowerCase()));
		// The lookalike letters õ and û, in either case, become ő and ű.
		assertEquals("f\u0171zf\u0151 \u0150\u0170", GUIUtil.changeSpecialOU("f\u00fbzf\u00f5 \u00d5\u00db"));
	}

	@Test
	public void certificateEncryptionIsReadableByTheKeysOwner() throws Exception {
		String certificate = read("certificate.pem");
		// Encrypted with the certificate's RSA public key using PKCS#1 padding, then
		// Base64-encoded; only the private key's owner can decrypt it.
		String encrypted = Base64Util.encodeDataWithX509andBase64("4000123456", certificate);
		String key = read("private-key.pem").replaceAll("-----[A-Z ]+-----|\\s", "");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key))));
		assertEquals("4000123456", new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), "UTF-8"));
		// A malformed or truncated certificate gives null rather than an exception.
		assertNull(Base64Util.encodeDataWithX509andBase64("123", "not a certificate"));
		assertNull(Base64Util.encodeDataWithX509andBase64("123", certificate.substring(0, 300)));
	}

	@Test
	public void preferencesDefaultsAndRemoval() {
		Context context = RuntimeEnvironment.getApplication();
		// An unset key reads as "", and setting null removes it again. The language defaults to
		// "hu".
		assertEquals("", EQLSharedPreferences.getSettingsPreference(context, "CARDNUMBER"));
		EQLSharedPreferences.setSettingsPreference(context, "CARDNUMBER", "abc");
		assertEquals("abc", EQLSharedPreferences.getSettingsPreference(context, "CARDNUMBER"));
		EQLSharedPreferences.setSettingsPreference(context, "CARDNUMBER", null);
		assertEquals("", EQLSharedPreferences.getSettingsPreference(context, "CARDNUMBER"));
		assertEquals("hu", EQLSharedPreferences.getSettingsLanguage(context));
		EQLSharedPreferences.setSettingsLanguage(context, "en");
		assertEquals("en", EQLSharedPreferences.getSettingsLanguage(context));
	}

	@Test
	public void errorCodesGiveTheirMessagesAndAnyOtherTheCommunicationError() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String[] codes = { "HIBASKARTYASZAM", "HIBASTELEKOD", "LETILTOTTKARTYA", "PUBLIKUSKULCSHIBA", "POLLERNOANSWER",
				"POLLANSWERERROR", "SOAPMAINCANNOTLOAD", "IOSCOMMUNICATIONERROR", "ISMERETLENSABLON" };
		int[] ids = { R.string.util_error_wrongcardnumber, R.string.util_error_wrongtelecode,
				R.string.util_error_blockedcard, R.string.util_error_publickey, R.string.util_error_noanswer,
				R.string.util_error_badanswer, R.string.util_error_internal, R.string.communicationerror,
				R.string.communicationerror };
		// IOSCOMMUNICATIONERROR and ISMERETLENSABLON both give the general communication error.
		for (int i = 0; i < codes.length; i++)
			assertEquals(codes[i], res.getString(ids[i]), ResourceUtil.errorcodeToString(codes[i], res));
	}
}
