/*
 * Checks a balance query input and, if it is valid, starts the balance task. The task starts only
 * when the network was reported available. It runs on the handler that the login thread posts it
 * to. validate returns a map of errors. When that map is non-empty, only the error rows are shown.
 * When the network flag is false, only the no-network error is shown.
 */
package hu.galneto.szepkartya.UI;

import hu.galneto.szepkartya.communication.input.Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;
import hu.galneto.szepkartya.model.GetBalanceTask;
import hu.galneto.szepkartya.util.GUIUtil;

import java.util.Map;

class LoginBalanceRunnable implements Runnable {
    final SZEPTabletMainActivityLoginThread loginThread;
    final Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES balanceInput;

    LoginBalanceRunnable(SZEPTabletMainActivityLoginThread loginBalanceThread, Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES input) {
        this.loginThread = loginBalanceThread;
        this.balanceInput = input;
    }

    @Override
    public void run() {
        Map<String, String> errors = balanceInput.validate();
        // A null map and an empty map both count as valid input.
        if (errors != null && errors.size() != 0) {
            loginThread.activity.displayErrorRows(errors);
        } else {
            loginThread.activity.hideErrorRows();
            if (loginThread.networkAvailable) {
                loginThread.activity.isLoginClicked = false;
                GetBalanceTask getBalanceTask = new GetBalanceTask(loginThread.activity,
                        loginThread.activity);
                getBalanceTask.execute(balanceInput);
            } else {
                GUIUtil.showNoNetworkError(loginThread.activity);
            }
        }
    }
}
