package hu.galneto.szepkartya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import hu.galneto.szepkartya.UI.SZEPKartyaAppActivity;
import hu.galneto.szepkartya.UI.SZEPTabletMainActivity;
import hu.galneto.szepkartya.UI.SplashActivity;

/** The splash screen hands over to the phone or the tablet main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The intent is kept once seen because getNextStartedActivity removes it from the queue. Later
	 * polls, while the splash has not yet finished, would otherwise return null.
	 */
	private Intent splashHandsOver() throws Exception {
		TestSupport.startCardService();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final ShadowActivity shadow = shadowOf(splash);
		final Intent[] next = new Intent[1];
		// the splash's timer starts the main screen, then finishes the splash
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (next[0] == null)
					next[0] = shadow.getNextStartedActivity();
				return next[0] != null && splash.isFinishing();
			}
		});
		return next[0];
	}

	@Test
	public void phoneScreenOpensThePhoneMainScreen() throws Exception {
		Intent next = splashHandsOver();
		assertEquals(SZEPKartyaAppActivity.class.getName(), next.getComponent().getClassName());
		SZEPKartyaAppActivity main = Robolectric.buildActivity(SZEPKartyaAppActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.searchButton).isShown());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletScreenOpensTheTabletMainScreen() throws Exception {
		Intent next = splashHandsOver();
		assertEquals(SZEPTabletMainActivity.class.getName(), next.getComponent().getClassName());
		SZEPTabletMainActivity main = Robolectric.buildActivity(SZEPTabletMainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.searchButton).isShown());
	}
}
