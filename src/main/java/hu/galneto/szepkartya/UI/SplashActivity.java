/*
 * Shows the splash layout for 1.2 seconds, then opens either the tablet or the phone main
 * activity, chosen by a screen-size estimate. onCreate first sets tablet mode through
 * runningOnTablet and locks the orientation to match. It then schedules a TimerTask that starts
 * the chosen activity and finishes this one. onDestroy cancels the timer so the task cannot fire
 * once the activity is gone. The static isTablet flag is written in onCreate and read by the timer
 * task.
 */
package hu.galneto.szepkartya.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import hu.galneto.szepkartya.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Az <em>Appliaction</em> indító képernyőjét továbbító <em>Activity</em>.
 */
public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before the main activity opens.
	 */
	private long	splashDelay	= 1200;

	/**
	 * Reset and recomputed in every onCreate; because it is static, it keeps the last result
	 * across instances.
	 */
	public static boolean isTablet = false;

	private Timer timer;
	
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = false;
        
        Configuration cfg = getResources().getConfiguration();
        try { 
            int screenLayout = cfg.getClass().getDeclaredField("screenLayout").getInt(cfg);
        } catch (Exception e) {               
        }
        isTablet = runningOnTablet();
        
        
        // The orientation is fixed before the layout is inflated: portrait on phones, landscape on
        // tablets.
        if(!isTablet)
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
    	setContentView(R.layout.splash);

        // Runs on the Timer's background thread, not the UI thread; finish() keeps the splash out
        // of the back stack.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
            	Intent gotoMainActivity;
            	 
            	if(isTablet)
            		gotoMainActivity = new Intent().setClass(SplashActivity.this, hu.galneto.szepkartya.UI.SZEPTabletMainActivity.class);
            	else
            		gotoMainActivity = new Intent().setClass(SplashActivity.this, hu.galneto.szepkartya.UI.SZEPKartyaAppActivity.class);
                startActivity(gotoMainActivity);
                finish();
            }
        };

        timer = new Timer();
        timer.schedule(task, splashDelay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending launch if the splash is closed within the delay; if the task
        // has already run, this has no effect.
        timer.cancel();
    }
    
    /**
     * Eldönti, hogy a megnyitott <em>Activity</em> tableten (vagy telóképernyőn fut-e
     */
    public boolean runningOnTablet() {
    	boolean isTablet = false;
        // Estimates the screen diagonal in inches two ways: from the physical xdpi/ydpi values and
        // from the logical density (DENSITY_DEFAULT, 160, times density). Example: 1080x1920
        // pixels at 480 dpi gives 2.25 by 4 inches, about 4.59; with density 3.0 the second
        // estimate is the same.
        DisplayMetrics dm = new DisplayMetrics();

        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wi=(int)dm.xdpi;
        int hi=(int)dm.ydpi;
        int width=dm.widthPixels;
        int height=dm.heightPixels;
        float x = (width*1.0f)/wi;
        float y = (height*1.0f)/hi;
        double screenInches1 = Math.sqrt(x*x+y*y);

        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width=dm.widthPixels;
        height=dm.heightPixels;
        x = (width)/(DisplayMetrics.DENSITY_DEFAULT * dm.density);
        y = (height)/(DisplayMetrics.DENSITY_DEFAULT * dm.density);
        double screenInches2 = Math.sqrt(x*x+y*y);
        Log.e("SCREEN", "inch: "+screenInches1 + "     " + screenInches2);
        // When the two estimates differ by more than a factor of 1.5 in either direction, the
        // density-based one is used; otherwise the dpi-based one is kept. Example: a device
        // reporting 160 xdpi/ydpi for that screen gives 13.77 against 4.59, so 4.59 is used.
        if(screenInches1 /screenInches2>1.5) {
          screenInches1 = screenInches2;
        }
        if(screenInches2 /screenInches1>1.5) {
          screenInches1 = screenInches2;
        }
        Log.e("SCREEN", "inch: "+screenInches1 + "     " + screenInches2);
        // A diagonal above 6.5 inches counts as a tablet.
        isTablet = screenInches1 > 6.5;
        return isTablet;

    }
}
