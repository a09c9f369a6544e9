/*
 * Makes a rounded-corner copy of a bitmap. It first paints an opaque round rectangle as a mask on
 * a new ARGB bitmap. It then draws the source through that mask in SRC_IN mode, so only the pixels
 * under the mask are kept.
 */
package hu.galneto.szepkartya.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageRounder {

	/**
	 * @return a copy of the bitmap with its corners rounded by the radius (in
	 *         pixels), transparent outside them
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// This is set only after the mask is drawn, because SRC_IN keeps source pixels just where
		// the mask is already opaque.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
