/*
 * Shows the list of widgets and the app's dialogs, and offers static helpers that other classes
 * call with their own context. onCreate shows one of two dialogs. Without IS_P it shows the Pro
 * dialog, which ends the activity when dismissed without Get Pro. On the first run it shows the
 * About dialog instead. The disk-caching dialog hands off to PostDialogDismissListener when it
 * closes. The newsletter dialog's buttons either set the subscribed flag or push the next reminder
 * out. Every flag lives in the preferences file from LXSettings.getPrefs.
 */
package net.norsano.android.launchx.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.droidahead.lib.utils.DroidAheadUtils;

import net.norsano.android.launchx.pro.db.LXWidget;

/**
 * The main screen: the widgets, each with a star that tells whether it is on the home screen.
 */
public class LaunchX extends ListActivity {
    private static final String PREF_FIRST_RUN_DONE = "first_run_done";
    private static final String PREF_NEWSLETTER_SUBSCRIBED = "newsletter_subscribed";
    private static final String PREF_NEWSLETTER_REMINDER_MS = "newsletter_reminder_ms";
    /**
     * Fourteen days in milliseconds, 1,209,600,000. The first factor is long, so the whole product
     * is computed in long.
     */
    private static final long NEWSLETTER_REMIND_EVERY_MS = 14L * 24L * 60L * 60L * 1000L;
    private static final String NEWSLETTER_URL = "http://www.norsano.net/newsletter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every widget row is read from the database each time the activity is created.
        setListAdapter(new LXWidgetAdapter(this, R.layout.widgets_list_row, LXWidget.getWidgets(this), false));

        SharedPreferences prefs = LXSettings.getPrefs(this);
        // Without IS_P only the Pro dialog is shown and the first-run flag stays unset. The About
        // dialog therefore still appears on the first run once IS_P holds.
        if (!DroidAheadUtils.IS_P) {
            showProVersionDialog();
        } else if (!prefs.getBoolean(PREF_FIRST_RUN_DONE, false)) {
            // The flag is written before the dialog shows. About thus appears by itself only once,
            // even if the activity is left while the dialog is open.
            prefs.edit().putBoolean(PREF_FIRST_RUN_DONE, true).commit();
            showAboutDialog(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has only this item, so onOptionsItemSelected shows About for any selection.
        menu.add("About");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        showAboutDialog(false);
        return true;
    }

    private void showAboutDialog(boolean isFirstRun) {
        ViewGroup aboutView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_about, null);
        ViewGroup sections = (ViewGroup) aboutView.findViewById(R.id.dialog_about_sections);
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Each section is its header followed by its content.
            ViewGroup section = (ViewGroup) sections.getChildAt(i);
            // Only the header, child 0, gets a listener. That listener is handed both its own
            // section and the whole about view.
            section.getChildAt(0).setOnClickListener(new AboutToggleClickListener(section, aboutView, this));
        }
        AlertDialog aboutDialog = new AlertDialog.Builder(this)
            .setTitle("About")
            .setView(aboutView)
            .setPositiveButton("Ok", null)
            .create();
        // The dismiss listener runs for Ok, back and outside taps alike. It is told whether this
        // showing was the first run.
        aboutDialog.setOnDismissListener(new PostDialogDismissListener(isFirstRun, this, true));
        aboutDialog.show();
    }

    private void showProVersionDialog() {
        // A one-element array, because the anonymous dismiss listener can only capture final
        // locals. The same array is handed to GetProVersionClickListener, so both see one flag.
        final boolean[] clickedArr = { false };
        AlertDialog proDialog = new AlertDialog.Builder(this)
            .setTitle("Pro version")
            .setMessage("This screen is part of the Pro version.")
            .setPositiveButton("Get Pro", new GetProVersionClickListener(clickedArr, this))
            .create();
        proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After Get Pro the store list finishes the activity when it closes.
                if (!clickedArr[0]) {
                    // When the dialog closes without the flag set, such as by back or an outside
                    // tap, the activity finishes. Without IS_P the activity therefore does not
                    // stay open past this dialog.
                    finish();
                }
            }
        });
        proDialog.show();
    }

    /**
     * Static and taking any context, so code outside this activity can show it. Clear hands the
     * widget, adapter and count to ClearWidgetInfoListener.
     */
    public static void showWidgetOnHomescreenInfo(Context context, LXWidget lxWidget, int aliveCount, LXWidgetAdapter widgetAdapter) {
        new AlertDialog.Builder(context)
            .setTitle(lxWidget.getName())
            .setMessage("This widget is on your home screen " + aliveCount + " time(s).")
            .setPositiveButton("Ok", null)
            .setNeutralButton("Clear", new ClearWidgetInfoListener(context, lxWidget, widgetAdapter, aliveCount))
            .create()
            .show();
    }

    public static void launchMarketForProVersion(Activity activity) {
        // Each launch helper builds a view URI from this app's package name and passes it to
        // startViewIntent. Which app opens depends on what handles that URI.
        startViewIntent(activity, "market://details?id=" + activity.getPackageName());
    }

    public static void launchBrowserAndroidPIT(Activity activity) {
        startViewIntent(activity, "http://www.androidpit.com/en/android/market/apps/app/" + activity.getPackageName());
    }

    public static void launchBrowserAndAppStore(Activity activity) {
        startViewIntent(activity, "http://www.andappstore.com/AndroidApplications/apps/" + activity.getPackageName());
    }

    private static void startViewIntent(Context context, String uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Offers to turn disk caching on; afterwards the newsletter dialog, when asked for and due.
     */
    public static void showDiskCachingMsg(final Context context, boolean cancelable, boolean showNewsletterDialog) {
        // cancelable decides whether back or an outside tap may close the dialog. The dismiss
        // listener runs after Yes, No or a cancel.
        AlertDialog diskCachingDialog = new AlertDialog.Builder(context)
            .setTitle("Disk caching")
            .setMessage("With disk caching the widgets keep their names and icons on disk and show them faster after a restart. Turn it on?")
            .setCancelable(cancelable)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only Yes writes the setting. No and a cancel leave the stored value, which
                    // is off by default.
                    LXSettings.setDiskCacheEnabled(context, true);
                }
            })
            .setNegativeButton("No", null)
            .create();
        // The dismiss listener gets false as its first-run flag plus showNewsletterDialog. It is
        // the same listener class that About uses with its own flag and true.
        diskCachingDialog.setOnDismissListener(new PostDialogDismissListener(false, context, showNewsletterDialog));
        diskCachingDialog.show();
    }

    /**
     * An unset reminder time counts as due; once subscribed it is never due, unless that is
     * ignored.
     */
    public static boolean isNewsletterReminderTimeElapsed(Context context, boolean ignoreSubscription) {
        SharedPreferences prefs = LXSettings.getPrefs(context);
        // ignoreSubscription lets a caller ask about the time alone, even for a user who has
        // subscribed.
        if (!ignoreSubscription && prefs.getBoolean(PREF_NEWSLETTER_SUBSCRIBED, false)) {
            return false;
        }
        // Example: Later tapped at time T stores T + 1,209,600,000, so this turns true 14 days
        // later. With no stored time the default 0 makes it true at once.
        return System.currentTimeMillis() >= prefs.getLong(PREF_NEWSLETTER_REMINDER_MS, 0);
    }

    public static void showNewsletterSubscriptionDialog(final Context context, DialogInterface.OnDismissListener onDismissListener, boolean cancelable) {
        final SharedPreferences prefs = LXSettings.getPrefs(context);
        AlertDialog newsletterDialog = new AlertDialog.Builder(context)
            .setTitle("Newsletter")
            .setMessage("Subscribe to the newsletter to hear of new versions and widgets?")
            .setCancelable(cancelable)
            .setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is committed before the page opens, so reminders stop even if the
                    // page is never read.
                    prefs.edit().putBoolean(PREF_NEWSLETTER_SUBSCRIBED, true).commit();
                    startViewIntent(context, NEWSLETTER_URL);
                }
            })
            .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only Later moves the reminder. Closing the dialog with back, when
                    // cancelable, changes nothing, so the reminder stays due.
                    prefs.edit().putLong(PREF_NEWSLETTER_REMINDER_MS, System.currentTimeMillis() + NEWSLETTER_REMIND_EVERY_MS).commit();
                }
            })
            .create();
        // The caller's listener runs after either button or a cancel.
        newsletterDialog.setOnDismissListener(onDismissListener);
        newsletterDialog.show();
    }
}
