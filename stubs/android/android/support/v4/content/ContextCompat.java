/*
 * Stand-in: support-v4 r7 (the one served) has no ContextCompat; this holds the one
 * member the app calls, answered by the Context's own permission check.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
