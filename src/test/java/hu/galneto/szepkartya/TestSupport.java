package hu.galneto.szepkartya;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import cardservice.SzepCardService;

/**
 * What the tests share: the card service replacement, started once on a free loopback
 * port and named in the setting that points the app at it, and a wait for the app's
 * background work.
 */
public class TestSupport {

	/**
	 * Port 0 takes a free port. The system property outlives the test, so every later test in the
	 * JVM uses the same service.
	 */
	public static void startCardService() throws Exception {
		if (System.getProperty("szepkartya.server") == null) {
			SzepCardService service = SzepCardService.start(0);
			System.setProperty("szepkartya.server", service.getUrl());
		}
	}

	/** Runs the main looper until the condition holds, for 20 seconds at the most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs the work posted to the main thread, so results from background tasks are
			// delivered before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
