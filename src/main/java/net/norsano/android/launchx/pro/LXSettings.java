/*
 * Keeps the app's settings in one private preferences file. Other classes also get that file
 * through getPrefs and store their own keys in it. The disk-cache flag is read and written through
 * the same file.
 */
package net.norsano.android.launchx.pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings and remembered choices.
 */
public class LXSettings {
    private static final String PREF_DISK_CACHE_ENABLED = "disk_cache_enabled";

    /**
     * Package-private, so only classes in this package can share the file directly.
     */
    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Off until the disk-caching message turns it on.
     */
    public static boolean isDiskCacheEnabled(Context context) {
        return getPrefs(context).getBoolean(PREF_DISK_CACHE_ENABLED, false);
    }

    public static void setDiskCacheEnabled(Context context, boolean enabled) {
        // commit writes synchronously, so a read made right after returns the new value.
        getPrefs(context).edit().putBoolean(PREF_DISK_CACHE_ENABLED, enabled).commit();
    }
}
