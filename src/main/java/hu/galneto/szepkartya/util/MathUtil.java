package hu.galneto.szepkartya.util;

public class MathUtil {

	private static final int[] ROMAN_VALUES = new int[] { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] ROMAN_SIGNS = new String[] { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX",
			"V", "IV", "I" };

	/**
	 * @return the number with its digits in groups of three, divided by
	 *         spaces: "1 234 567", "-1 234"
	 */
	public static String divideNumberWithSpaces(int number) {
		long value = number;
		boolean negative = value < 0;
		String digits = Long.toString(negative ? -value : value);
		StringBuilder sb = new StringBuilder();
		int firstGroup = digits.length() % 3;
		if (firstGroup == 0) {
			firstGroup = 3;
		}
		sb.append(digits.substring(0, firstGroup));
		for (int i = firstGroup; i < digits.length(); i += 3) {
			sb.append(' ').append(digits.substring(i, i + 3));
		}
		return negative ? "-" + sb.toString() : sb.toString();
	}

	/**
	 * @param number
	 *            a number in text, leading zeros allowed: "09"
	 * @return the number in Roman numerals with a dot, as Hungarian ordinal
	 *         numbers are written: "IX."; the text itself when it is not a
	 *         number between 1 and 3999
	 */
	public static String numberToRomanNumber(String number) {
		if (number == null) {
			return null;
		}
		int value;
		try {
			value = Integer.parseInt(number.trim());
		} catch (NumberFormatException e) {
			return number;
		}
		if (value < 1 || value > 3999) {
			return number;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ROMAN_VALUES.length; i++) {
			while (value >= ROMAN_VALUES[i]) {
				sb.append(ROMAN_SIGNS[i]);
				value -= ROMAN_VALUES[i];
			}
		}
		return sb.append('.').toString();
	}
}
