/*
 * Finishes a login attempt on the handler's thread. The map from input.validate() holds errors:
 * null or empty means valid, so error rows are hidden and, if the network was available,
 * isLoginClicked is cleared and GetBalanceTask starts; without network a no-network error shows.
 * Otherwise the map goes to displayErrorRows.
 */
package hu.galneto.szepkartya.UI;

import hu.galneto.szepkartya.communication.input.Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.model.GetBalanceTask;
import hu.galneto.szepkartya.util.GUIUtil;

import java.util.Map;

class SZEPKartyaAppActivityLoginRunnable implements Runnable {
	final SZEPKartyaAppActivityLoginThread thread;
	final Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES input;
	
	SZEPKartyaAppActivityLoginRunnable
	(SZEPKartyaAppActivityLoginThread thread, 
			final Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES input) {
		this.thread = thread;
		this.input = input;
	}
	
	@Override
	public void run() {
		Map<String, String> inputMap = input.validate();
		if (inputMap == null || inputMap.size() == 0) {
			thread.activity.hideErrorRows();

			if (thread.networkAvailable) {
				thread.activity.isLoginClicked = false;
				new GetBalanceTask(thread.activity, thread.activity).execute(input);
			} else {
				GUIUtil.showNoNetworkError(thread.activity);
			}
		} else {
			thread.activity.displayErrorRows(inputMap);
		}
	}
}
