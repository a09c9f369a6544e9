/*
 * Keeps the running Application object in a static field once onCreate runs.
 */
package hu.galneto.szepkartya;

import android.app.Application;

public class Szepapp extends Application {
    public static Szepapp INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }
}
