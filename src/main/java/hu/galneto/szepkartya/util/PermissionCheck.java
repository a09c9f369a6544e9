package hu.galneto.szepkartya.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import hu.galneto.szepkartya.R;

public class PermissionCheck {

	/**
	 * @return true when the permission is granted; otherwise asks for it and
	 *         returns false, and the activity's onRequestPermissionsResult
	 *         gets the answer with the request code
	 */
	public static boolean isPermissionGrantedAndAskIfNot(Activity activity, String permission, int requestCode) {
		// Runtime permissions start with API 23 (M); below it they are granted at install.
		// requestPermissions exists only from API 23, so this check must come first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The answer comes later and asynchronously. The caller must wait for
		// onRequestPermissionsResult with this requestCode, not retry at once.
		activity.requestPermissions(new String[] { permission }, requestCode);
		return false;
	}

	/**
	 * Tells why the permission is needed; the listener is called when the
	 * user closes it.
	 */
	public static void showRationale(Activity activity, String title, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A null or empty title leaves the dialog without a title row.
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// Not cancelable, so back or an outside touch cannot close it; only the button does.
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.ok), listener);
		GUIUtil.show(activity, builder);
	}

	/**
	 * Offers the app's system settings page, where a permission denied for
	 * good can be granted; the listener is called when the user closes it,
	 * either way.
	 */
	public static void showGoToSettingDialog(final Activity activity, String title, String message,
			final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(activity.getString(R.string.util_settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The "package:<name>" URI selects this app's own details page, e.g.
				// "package:hu.galneto.szepkartya".
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null));
				// Lets the settings page start in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With no settings screen to handle the intent, nothing opens, but the listener
				// below still runs.
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
		// Both buttons reach the same listener; its "which" argument tells them apart.
		builder.setNegativeButton(activity.getString(R.string.util_cancel), listener);
		GUIUtil.show(activity, builder);
	}
}
