package hu.galneto.szepkartya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import hu.galneto.szepkartya.UI.SplashActivity;

/**
 * Not a test: the app's start under Robolectric, its host. Run it with
 * mvn -q test -Dtest=AppRunner [-Ddevice=tablet] [-Dszepkartya.server=http://127.0.0.1:8099]
 * It starts SplashActivity on a phone-sized (default) or a tablet-sized screen, opens the
 * main screen the splash hands over to, prints the texts on it and on its dialog, and saves
 * it as target/screen-phone.png or target/screen-tablet.png. Without szepkartya.server it
 * starts the card service replacement itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		String device = System.getProperty("device", "phone");
		// The xlarge-land qualifiers pick the tablet resources. Any other device value keeps the
		// phone defaults.
		if (device.equals("tablet"))
			RuntimeEnvironment.setQualifiers("xlarge-land");
		TestSupport.startCardService();
		System.out.println("Card service: " + System.getProperty("szepkartya.server") + ", device: " + device);

		// setup() takes the splash through create, start and resume.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		// Polls for up to 10 s, because the splash hands over only after its background work. Each
		// getNextStartedActivity call takes the intent off the queue.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
			settle(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null)
			throw new IllegalStateException("the splash screen did not hand over");
		// Robolectric does not launch the next activity itself. It is built by hand from the
		// intent so that its extras arrive.
		Class<? extends Activity> chosen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity main = Robolectric.buildActivity(chosen, next).setup().get();
		// Gives start-up popups and network answers 5 s to arrive before the screen is read.
		settle(5000);

		System.out.println("Screen " + main.getClass().getSimpleName() + ":");
		View screen = main.getWindow().getDecorView();
		print(screen, "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog has its own window outside the decor view, so it is printed and drawn
		// separately, and only while showing.
		View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		if (dialogView != null) {
			System.out.println("Dialog:");
			print(dialogView, "  ");
		}

		// Needs a laid-out decor view; a width or height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialogView != null) {
			// Alpha 0x99 is 153/255, about 60% black, to dim the screen behind the dialog.
			canvas.drawColor(0x99000000);
			// Centers the dialog. Example: a 480 px screen and a 400 px dialog shift it by 40 px.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2, (screen.getHeight() - dialogView.getHeight()) / 2);
			dialogView.draw(canvas);
		}
		// The path is relative to the working directory, which is the project root under mvn.
		File png = new File("target/screen-" + device + ".png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/** Runs the main looper for that long, while the app's background threads do their work. */
	private static void settle(long millis) throws InterruptedException {
		// Each pass runs what is queued on the main looper, then sleeps 20 ms so background
		// threads can post more.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the visible texts and buttons, or the hint of an empty field. */
	private static void print(View view, String indent) {
		// A hidden or off-screen view is skipped together with all of its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Uses the text, else the hint in parentheses. Whitespace-only labels are dropped, and
			// newlines become " / " to keep one line per view.
			String label = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (label.trim().length() > 0)
				System.out.println(indent + view.getClass().getSimpleName() + ": " + label.replace("\n", " / "));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
