/*
 * Checks that a field is exactly the required number of digits. On failure it puts a localized
 * message under the given key and leaves the map untouched otherwise. Null is treated as too
 * short.
 */
package hu.galneto.szepkartya.communication.input;

import android.content.res.Resources;

import hu.galneto.szepkartya.R;

import java.util.Map;

public class Validators {
	public static void validateAcount(Map<String, String> map, String key, String value, Resources resources) {
		String error = null;

		if (value != null) {
			// Length is checked first, so the digits test only runs on exactly ten characters:
			// "12345" gives give10characters and "12345abcde" gives giveonlynumeric.
			if (value.length() > 10) {
				error = resources.getString(R.string.toomanycharacters);
			} else if (value.length() < 10) {
				error = resources.getString(R.string.give10characters);
			} else {
				if (!value.matches("\\d+")) {
					error = resources.getString(R.string.giveonlynumeric);
				}
			}

		} else {
			error = resources.getString(R.string.give10characters);
		}

		if (error != null)
			map.put(key, error);
	}

	public static void validateTelecode(Map<String, String> map, String key, String value, Resources resources) {
		String error = null;

		if (value != null) {
			// Same order with three characters: "1234" is too long, "12" too short, "1a2" not
			// numeric.
			if (value.length() > 3) {
				error = resources.getString(R.string.toomanycharacters);
			} else if (value.length() < 3) {
				error = resources.getString(R.string.give3characters);
			} else {
				if (!value.matches("\\d+")) {
					error = resources.getString(R.string.giveonlynumeric);
				}
			}

		} else {
			error = resources.getString(R.string.give3characters);
		}

		if (error != null)
			map.put(key, error);
	}
}
