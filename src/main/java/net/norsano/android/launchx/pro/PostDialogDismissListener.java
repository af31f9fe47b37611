/*
 * Runs follow-up steps when a dialog closes. On first run it shows the disk caching message if
 * disk caching is off, passing the newsletter flag along, and backdates the stored last-ad time.
 * Otherwise, if asked, it shows the newsletter dialog once its reminder time has passed. Only one
 * of the two messages is opened directly from a single dismissal.
 */
package net.norsano.android.launchx.pro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.droidahead.lib.utils.DroidAheadUtils;

import java.util.Calendar;

class PostDialogDismissListener implements DialogInterface.OnDismissListener {
    private final boolean isFirstRun;
    private final Context context;
    private final boolean showNewsletterDialog;
    
    PostDialogDismissListener(boolean isFirstRun, Context context, boolean showNewsletterDialog){
        this.isFirstRun = isFirstRun;
        this.context = context;
        this.showNewsletterDialog = showNewsletterDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        boolean diskCachingMsgShown = false;
        if(isFirstRun){
            if(!LXSettings.isDiskCacheEnabled(context)){
                LaunchX.showDiskCachingMsg(context, false, showNewsletterDialog);
                diskCachingMsgShown = true;
            }
            
            //Store a last-shown time so that the next ad is due in one day
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    Calendar cal = Calendar.getInstance();
                    long timeNowMs = cal.getTimeInMillis();
                    // SHOW_AD_EVERY_MS is 6 days as set at startup, so diff is 5 days (432,000,000
                    // ms). The saved time is therefore now minus 5 days.
                    long diff = DroidAheadUtils.SHOW_AD_EVERY_MS - DateUtils.DAY_IN_MILLIS;
                    DroidAheadUtils.saveLST(context, timeNowMs - diff);
                    return null;
                }
            }.execute();
        }
        // This is skipped when the disk caching message was just shown, since that call already
        // received the newsletter flag.
        if(showNewsletterDialog && !diskCachingMsgShown){
            if(LaunchX.isNewsletterReminderTimeElapsed(context, false)){
                LaunchX.showNewsletterSubscriptionDialog(context, null, false);
            }                                                            
        }
    }
}
