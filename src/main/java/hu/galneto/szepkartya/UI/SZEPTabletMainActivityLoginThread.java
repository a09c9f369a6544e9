/*
 * Worker thread that builds the balance input from the user name, the password, the remember-me
 * checkbox and the activity's resources. It then posts a LoginBalanceRunnable to the given
 * handler, so validation and the task start run on the handler's thread. networkAvailable is fixed
 * when the thread is built.
 */
package hu.galneto.szepkartya.UI;

import android.os.Handler;
import android.widget.CheckBox;

import hu.galneto.szepkartya.R;
import hu.galneto.szepkartya.communication.input.Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES;

class SZEPTabletMainActivityLoginThread extends Thread {
    final SZEPTabletMainActivity activity;
    final String userName, password;
    final Handler handler;
    final boolean networkAvailable;

    SZEPTabletMainActivityLoginThread(SZEPTabletMainActivity activity,
                       String userName, String password, Handler handler,
                       boolean networkAvailable) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.handler = handler;
        this.networkAvailable = networkAvailable;
    }

    @Override
    public void run() {

        Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES input = new Input_BANKKARTYASZAMLAEGYENLEGLEKERDEZES(
                userName, password,
                activity.getResources(),
                ((CheckBox) activity.findViewById(R.id.szep_login_cb_rememberMe))
                        .isChecked(), activity);
        // The runnable reaches back through this thread for the activity and the network flag.
        handler.post(new LoginBalanceRunnable(this, input));
    }
}
