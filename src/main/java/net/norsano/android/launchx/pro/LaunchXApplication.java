/*
 * Runs at process start: reads the tablet flags from resources into static fields and sets the ad
 * and analytics helper library's static configuration.
 */
package net.norsano.android.launchx.pro;

import android.app.Application;
import android.content.res.Resources;

import com.droidahead.lib.utils.DroidAheadUtils;
import com.droidahead.lib.utils.FlurryUtils;

public class LaunchXApplication extends Application {
    public static boolean CONFIG_IS_TABLET_MDPI;
    public static boolean CONFIG_IS_TABLET;
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        Resources res = getResources();
        CONFIG_IS_TABLET_MDPI = res.getBoolean(R.bool.is_tablet_mdpi);
        CONFIG_IS_TABLET = res.getBoolean(R.bool.is_tablet);
        
        FlurryUtils.FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
        // 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms.
        DroidAheadUtils.SHOW_AD_EVERY_MS = 6L * 24L * 60L * 60L * 1000L; //6 days
        DroidAheadUtils.IS_P = true;
        // This is set after CONFIG_IS_TABLET is read, so the library receives the resource value.
        DroidAheadUtils.IS_TABLET = CONFIG_IS_TABLET;
        DroidAheadUtils.MARKET_CODE = "GO";
    }
}
