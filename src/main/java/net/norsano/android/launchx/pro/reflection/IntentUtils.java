/*
 * Converts intents to and from the URI strings kept in the cache and shortcut tables. A null
 * passes through unchanged in both directions.
 */
package net.norsano.android.launchx.pro.reflection;

import android.content.Intent;
import android.util.Log;

import java.net.URISyntaxException;

/**
 * Intents are stored as URI strings; these are the two directions.
 */
public class IntentUtils {

	/**
	 * Returns null for a null or malformed string.
	 */
	public static Intent parseUri(String uri) {
		if (uri == null) {
			return null;
		}
		try {
			// Flags 0, matching the toUri(0) form that toUri writes.
			return Intent.parseUri(uri, 0);
		} catch (URISyntaxException e) {
			// The error is logged and swallowed, so callers see only null.
			Log.e("LaunchX", "IntentUtils.parseUri()", e);
			return null;
		}
	}

	public static String toUri(Intent intent) {
		return intent == null ? null : intent.toUri(0);
	}
}
