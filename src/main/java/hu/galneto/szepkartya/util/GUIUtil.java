package hu.galneto.szepkartya.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import hu.galneto.szepkartya.R;

public class GUIUtil {

	/** The progress dialog on screen, if any; activities dismiss it in onStop. */
	public static ProgressDialog dialog;

	private static final String ACCENTED = "\u00e1\u00e9\u00ed\u00f3\u00f6\u0151\u00f5\u00fa\u00fc\u0171\u00fb"
			+ "\u00c1\u00c9\u00cd\u00d3\u00d6\u0150\u00d5\u00da\u00dc\u0170\u00db";
	private static final String PLAIN = "aeioooouuuu" + "AEIOOOOUUUU";

	/**
	 * Shows the progress dialog in place of the one on screen.
	 */
	public static void showProgressBar(Context context) {
		hideProgressBar();
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		try {
			ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			dialog = progressDialog;
		} catch (Exception e) {
			Log.e("GUIUtil", "Cannot show the progress dialog", e);
		}
	}

	public static void hideProgressBar() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.e("GUIUtil", "Cannot dismiss the progress dialog", e);
			}
			dialog = null;
		}
	}

	/**
	 * Sets the label of the view with that id, if it is on screen: an
	 * EditText gets the text as its hint (what was typed stays), other text
	 * views and buttons as their text.
	 */
	public static void setLabelText(Activity activity, int id, String text) {
		View view = activity.findViewById(id);
		if (view == null) {
			return;
		}
		if (view instanceof EditText) {
			((EditText) view).setHint(text);
		} else if (view instanceof ToggleButton) {
			ToggleButton toggle = (ToggleButton) view;
			toggle.setTextOn(text);
			toggle.setTextOff(text);
			toggle.setText(text);
		} else if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	/**
	 * Shows the message with an OK button.
	 */
	public static void showAlert(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.ok), null);
		show(context, builder);
	}

	/**
	 * Shows the text with two buttons; an empty title is left out. The
	 * dialog can be closed only with the buttons.
	 */
	public static void showAlert(Activity activity, String title, String text, String negativeText,
			DialogInterface.OnClickListener negativeListener, String positiveText,
			DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(text);
		builder.setCancelable(false);
		builder.setNegativeButton(negativeText, negativeListener);
		builder.setPositiveButton(positiveText, positiveListener);
		show(activity, builder);
	}

	public static void showNoNetworkError(Context context) {
		showAlert(context, context.getString(R.string.util_nonetwork));
	}

	/**
	 * Tells that the location service is off, and offers its settings.
	 */
	public static void showNoGPSError(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(R.string.nogpssignwarning));
		builder.setPositiveButton(context.getString(R.string.util_settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		builder.setNegativeButton(context.getString(R.string.ok), null);
		show(context, builder);
	}

	/**
	 * Tells that the typed city is not in the list of cities.
	 */
	public static void showNotCorrectCity(Context context) {
		showAlert(context, context.getString(R.string.util_notcorrectcity));
	}

	/**
	 * Asks whether to leave the app, and finishes the activity on yes.
	 */
	public static void exitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.util_exitquestion));
		builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setNegativeButton(activity.getString(R.string.no), null);
		show(activity, builder);
	}

	/**
	 * Opens the store page of the package: in the store app if there is one,
	 * otherwise on the web.
	 */
	public static void navigateToStore(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			} catch (ActivityNotFoundException e2) {
				Log.e("GUIUtil", "No app to open the store page of " + packageName, e2);
			}
		}
	}

	/**
	 * @return the text with the Hungarian accented letters (also the
	 *         mis-encoded o and u with tilde and circumflex) replaced by plain
	 *         ones, for matching city names as typed
	 */
	public static String removeSpecialCharsFromString(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int index = ACCENTED.indexOf(c);
			sb.append(index >= 0 ? PLAIN.charAt(index) : c);
		}
		return sb.toString();
	}

	/**
	 * @return the text with the mis-encoded o with tilde, u with circumflex
	 *         and their capitals replaced by the Hungarian o and u with double
	 *         acute (as Parser_CityList does)
	 */
	public static String changeSpecialOU(String text) {
		if (text == null) {
			return null;
		}
		return text.replace('\u00f5', '\u0151').replace('\u00fb', '\u0171').replace('\u00d5', '\u0150')
				.replace('\u00db', '\u0170');
	}

	/** Shows the dialog, unless the activity is closing. */
	static void show(Context context, AlertDialog.Builder builder) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		builder.create().show();
	}
}
