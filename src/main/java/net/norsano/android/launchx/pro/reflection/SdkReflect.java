/*
 * Fetches a density-specific drawable through reflection, so this code still runs on platforms
 * without that method.
 */
package net.norsano.android.launchx.pro.reflection;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls SDK methods that older platforms lack; without them the plain call is used.
 */
public class SdkReflect {

	public static Drawable getDrawableForDensity(Resources resources, int id, int density) {
		try {
			// Where the method is absent, getMethod throws and control lands in the catch.
			Method method = Resources.class.getMethod("getDrawableForDensity", int.class, int.class);
			return (Drawable) method.invoke(resources, id, density);
		} catch (Exception e) {
			Log.e("LaunchX", "SdkReflect.getDrawableForDensity()", e);
			// Any failure, including one raised inside the call, falls back to the default-density
			// drawable.
			return resources.getDrawable(id);
		}
	}
}
