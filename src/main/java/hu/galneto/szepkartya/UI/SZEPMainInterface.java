/*
 * Operations a main screen offers: showing and checking a balance answer, setting the city list,
 * and showing validation errors beside input table rows; boolean results' meaning comes from the
 * implementing class.
 */
package hu.galneto.szepkartya.UI;

import hu.galneto.szepkartya.communication.output.Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.model.City;

import java.util.ArrayList;
import java.util.Map;

public interface SZEPMainInterface {
	public void showBalance(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES output);
	public void setCities(ArrayList<City> cities);
	public boolean displayErrorInsideInputTable(Map<String, String> errors,
			String key, int inputTableRow, int errorRow, int errorTextView);
	public boolean checkBalanceAnswer(Output_BANKKARTYASZAMLAEGYENLEGLEKERDEZES output);
}
