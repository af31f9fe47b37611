/*
 * Pixel helpers for icon sizing: converting dp to pixels and scaling a bitmap to a square.
 */
package net.norsano.android.launchx.pro.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class LXUtils {

	/**
	 * Rounds to the nearest pixel for the display's density.
	 */
	public static int dpToPx(Context context, float dp) {
		// Example: 48 dp at density 1.5 gives 72 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Bitmap resizeBitmap(Bitmap bitmap, int sizePx) {
		// Both sides become sizePx, so a non-square bitmap is stretched. Filtering smooths the
		// scaling.
		return Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
	}
}
