package hu.galneto.szepkartya.util;

import android.content.res.Resources;
import android.util.Log;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.Szepapp;
import hu.galneto.szepkartya.communication.webservice.WSUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ResourceUtil {

	/**
	 * @return the asset of that name, or null when it can't be opened
	 */
	public static InputStream getXmlResource(String name) {
		if (Szepapp.INSTANCE == null || name == null) {
			return null;
		}
		try {
			return Szepapp.INSTANCE.getAssets().open(name);
		} catch (IOException e) {
			Log.e("ResourceUtil", "Cannot open asset " + name, e);
			return null;
		}
	}

	/**
	 * Reads the stream as UTF-8 text, as WSUtil does, with no checked exception.
	 * 
	 * @return the text, or null when the stream is null or can't be read
	 */
	public static String inputStreamToString(InputStream inputStream) {
		try {
			return WSUtil.inputStreamToString(inputStream);
		} catch (IOException e) {
			Log.e("ResourceUtil", "Cannot read stream", e);
			return null;
		}
	}

	/**
	 * The user's message for an error code: those that the communication
	 * throws (IOSCOMMUNICATIONERROR, POLLANSWERERROR, POLLERNOANSWER,
	 * SOAPMAINCANNOTLOAD) and those that the card service answers
	 * (HIBASKARTYASZAM, HIBASTELEKOD, LETILTOTTKARTYA, PUBLIKUSKULCSHIBA).
	 * Any other code gives the communication error message.
	 */
	public static String errorcodeToString(String code, Resources resources) {
		String key = code == null ? "" : code.trim().toUpperCase(Locale.US);
		int id;
		if ("HIBASKARTYASZAM".equals(key)) {
			id = R.string.util_error_wrongcardnumber;
		} else if ("HIBASTELEKOD".equals(key)) {
			id = R.string.util_error_wrongtelecode;
		} else if ("LETILTOTTKARTYA".equals(key)) {
			id = R.string.util_error_blockedcard;
		} else if ("PUBLIKUSKULCSHIBA".equals(key)) {
			id = R.string.util_error_publickey;
		} else if ("POLLERNOANSWER".equals(key)) {
			id = R.string.util_error_noanswer;
		} else if ("POLLANSWERERROR".equals(key)) {
			id = R.string.util_error_badanswer;
		} else if ("SOAPMAINCANNOTLOAD".equals(key)) {
			id = R.string.util_error_internal;
		} else {
			// IOSCOMMUNICATIONERROR and everything unknown
			id = R.string.communicationerror;
		}
		return resources.getString(id);
	}
}
