package hu.galneto.szepkartya.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class EQLSharedPreferences {

	private static final String PREFERENCES_NAME = "SZEPKartyaPreferences";
	private static final String LANGUAGE_KEY = "LANGUAGE";
	private static final String ALREADY_SUCCESSFULL_LOGIN_KEY = "ALREADYSUCCESSFULLLOGIN";
	private static final String DEFAULT_LANGUAGE = "hu";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the value saved under the key, "" when there is none
	 */
	public static String getSettingsPreference(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	/**
	 * Saves the value under the key; a null value removes the key.
	 */
	public static void setSettingsPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	/**
	 * @return the chosen language, "hu" or "en"; "hu" when none was chosen
	 */
	public static String getSettingsLanguage(Context context) {
		String language = getPreferences(context).getString(LANGUAGE_KEY, DEFAULT_LANGUAGE);
		if (language == null || language.length() == 0) {
			return DEFAULT_LANGUAGE;
		}
		return language;
	}

	public static void setSettingsLanguage(Context context, String language) {
		setSettingsPreference(context, LANGUAGE_KEY, language);
	}

	/**
	 * @return true when a balance query succeeded with the saved card number
	 */
	public static boolean getAlreadySuccessfullLogin(Context context) {
		return getPreferences(context).getBoolean(ALREADY_SUCCESSFULL_LOGIN_KEY, false);
	}

	public static void setAlreadySuccessfullLogin(Context context, boolean alreadySuccessfullLogin) {
		getPreferences(context).edit().putBoolean(ALREADY_SUCCESSFULL_LOGIN_KEY, alreadySuccessfullLogin).commit();
	}
}
