/*
 * Sorts acceptance points alphabetically by name with Hungarian collation, building a new collator
 * for each comparison.
 */
package hu.galneto.szepkartya.UI;

import hu.galneto.szepkartya.model.AcceptancePoint;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class AcceptancePointNameComparator implements Comparator<AcceptancePoint> {

	@Override
	public int compare(AcceptancePoint a1, AcceptancePoint a2) {
		Collator huCollator = Collator.getInstance(new Locale("hu"));
		return huCollator.compare(a1.getName(), a2.getName());
	}

}
