/*
 * Robolectric tests of the main activity. Each test seeds the database and home-screen placements
 * through TestData, starts the activity, and then inspects list rows or drives the chain of
 * dialogs the activity shows. The helpers below idle the main looper, so a dialog posted by a
 * click exists before a test reads it. Unless a test sets first_run_done, a start opens with the
 * About dialog, so the first button click lands on that dialog.
 */
package net.norsano.android.launchx.pro;

import static net.norsano.android.launchx.pro.TestData.apps;
import static net.norsano.android.launchx.pro.TestData.context;
import static net.norsano.android.launchx.pro.TestData.place;
import static net.norsano.android.launchx.pro.TestData.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.droidahead.lib.utils.DroidAheadUtils;

import net.norsano.android.launchx.pro.db.LXWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Creates, starts and resumes the activity, so onCreate has filled the list and posted any
     * start-up dialog before the test looks.
     */
    private static LaunchX start() {
        return Robolectric.buildActivity(LaunchX.class).setup().get();
    }

    /**
     * Passes no view to reuse, so every call inflates and binds a new row from the adapter's
     * current data; these rows are not the ones attached to the ListView.
     */
    private static View row(LaunchX launchX, int position) {
        return launchX.getListAdapter().getView(position, null, launchX.getListView());
    }

    /**
     * Idling first runs any pending dialog show; the result is the most recently created dialog,
     * which may already be dismissed.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        // Runs the work the click handler posted, such as a follow-up dialog or a started intent,
        // before the test's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int color(ImageView imageView) {
        // Reads the top-left pixel and assumes the image holds a BitmapDrawable; any other
        // drawable throws ClassCastException.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    @Config(qualifiers = "large-mdpi")
    public void applicationSetsConfigFromResources() {
        // On a large-mdpi screen, both tablet flags and the utility class's settings are expected
        // to come out as read from resources.
        assertTrue(LaunchXApplication.CONFIG_IS_TABLET);
        assertTrue(LaunchXApplication.CONFIG_IS_TABLET_MDPI);
        assertTrue(DroidAheadUtils.IS_TABLET);
        assertTrue(DroidAheadUtils.IS_P);
        assertEquals(518400000L, DroidAheadUtils.SHOW_AD_EVERY_MS);
        assertEquals("GO", DroidAheadUtils.MARKET_CODE);
    }

    @Test
    @Config(qualifiers = "large-hdpi")
    public void largeScreenOfHigherDensityIsNoMdpiTablet() {
        assertTrue(LaunchXApplication.CONFIG_IS_TABLET);
        // A large hdpi screen still counts as a tablet but not as an mdpi tablet, so the second
        // flag depends on density as well as size.
        assertFalse(LaunchXApplication.CONFIG_IS_TABLET_MDPI);
    }

    @Test
    public void listsWidgetsByNameWithPreviewsAndStars() {
        // Widget 5 gets ten apps, widget 4 none and widget 2 one; widget 5 is placed twice and the
        // others never.
        widget(5, "beta", true, 4, 2, true);
        apps(5, 1, 10, Color.RED);
        widget(4, "Alpha", true, 4, 2, true);
        widget(2, "alpha", true, 4, 2, true);
        apps(2, 11, 11, Color.RED);
        place(5);
        place(5);
        LaunchX launchX = start();

        assertEquals(3, launchX.getListAdapter().getCount());
        // Lowercase alpha (id 2) comes before Alpha (id 4), so rows are not in insertion order 5,
        // 4, 2.
        String[] names = { "alpha", "Alpha", "beta" };
        // One icon for alpha, one placeholder for the empty Alpha, and nine children for beta,
        // whose ten apps show as eight icons plus a trailing ".." text.
        int[] previewViews = { 1, 1, 9 };
        for (int i = 0; i < 3; i++) {
            View row = row(launchX, i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.widgets_list_row_name)).getText().toString());
            assertEquals(previewViews[i], ((LinearLayout) row.findViewById(R.id.widgets_list_row_preview_icons_layout)).getChildCount());
        }
        ViewGroup emptyPreview = (ViewGroup) row(launchX, 1).findViewById(R.id.widgets_list_row_preview_icons_layout);
        // The empty widget's only child is INVISIBLE, which keeps its layout space.
        assertEquals(View.INVISIBLE, emptyPreview.getChildAt(0).getVisibility());
        ViewGroup fullPreview = (ViewGroup) row(launchX, 2).findViewById(R.id.widgets_list_row_preview_icons_layout);
        assertEquals("..", ((TextView) fullPreview.getChildAt(8)).getText().toString());
        // A widget that was never placed gets a grey star and no count text; widget 5, placed
        // twice, gets the rgb(255, 200, 0) star and the text x2.
        assertEquals(Color.rgb(128, 128, 128), color((ImageView) row(launchX, 0).findViewById(R.id.widgets_list_row_star)));
        assertEquals(View.GONE, row(launchX, 0).findViewById(R.id.widgets_list_row_star_text).getVisibility());
        assertEquals(Color.rgb(255, 200, 0), color((ImageView) row(launchX, 2).findViewById(R.id.widgets_list_row_star)));
        assertEquals("x2", ((TextView) row(launchX, 2).findViewById(R.id.widgets_list_row_star_text)).getText().toString());
    }

    @Test
    public void clearsWidgetInfo() {
        widget(1, "Tools", true, 4, 1, true);
        int appWidgetId = place(1);
        // Setting first_run_done keeps About closed, so the first dialog read is the one the star
        // opens.
        context().getSharedPreferences("settings", 0).edit().putBoolean("first_run_done", true).commit();
        LaunchX launchX = start();

        row(launchX, 0).findViewById(R.id.widgets_list_row_star_clickbg).performClick();
        assertEquals("This widget is on your home screen 1 time(s).", shadowOf(dialog()).getMessage().toString());
        // NEUTRAL then NEGATIVE must land back on the same count message, so backing out clears
        // nothing; the later NEUTRAL then POSITIVE does the clearing.
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("This widget is on your home screen 1 time(s).", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEUTRAL);
        click(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Widget Info successfully cleared.", shadowOf(dialog()).getMessage().toString());
        // Clearing resets the placed app widget to the loading layout's text, and the rebuilt row
        // shows the grey star of an unplaced widget.
        View appWidgetView = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(appWidgetId);
        assertEquals("Loading...", ((TextView) ((ViewGroup) appWidgetView).getChildAt(0)).getText().toString());
        assertEquals(Color.rgb(128, 128, 128), color((ImageView) row(launchX, 0).findViewById(R.id.widgets_list_row_star)));
    }

    @Test
    public void aboutSectionsToggle() {
        start();
        AlertDialog about = dialog();
        assertEquals("About", shadowOf(about).getTitle().toString());
        ViewGroup section = (ViewGroup) ((ViewGroup) about.findViewById(R.id.dialog_about_sections)).getChildAt(1);
        View header = section.getChildAt(0);
        View content = section.findViewById(R.id.dialog_about_content);
        ImageView arrow = (ImageView) header.findViewById(R.id.dialog_about_icon);

        // Each header click flips the content between VISIBLE and GONE and recolours the arrow:
        // blue while open, green while closed.
        header.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(Color.rgb(0, 100, 255), color(arrow));
        header.performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(Color.rgb(0, 160, 0), color(arrow));
    }

    @Test
    public void firstRunFollowUps() throws Exception {
        start();
        // Taken before the click, so the saved time can be bounded from both sides.
        long before = System.currentTimeMillis();
        click(DialogInterface.BUTTON_POSITIVE);
        // The last-shown time is saved on AsyncTask's serial executor: wait for it.
        FutureTask<Void> saved = new FutureTask<Void>(new Runnable() { public void run() {} }, null);
        // The serial executor runs tasks one at a time in order, so this empty task finishes only
        // after the save queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(saved);
        saved.get(10, TimeUnit.SECONDS);
        long lastShown = context().getSharedPreferences(DroidAheadUtils.PREFS_NAME, 0).getLong(DroidAheadUtils.PREF_LAST_SHOWN_TIME, 0);
        // The stored time is backdated by 432000000 ms: it lies between before minus that amount
        // and now minus that amount.
        assertTrue(lastShown >= before - 432000000L && lastShown <= System.currentTimeMillis() - 432000000L);

        assertEquals("Disk caching", shadowOf(dialog()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(LXSettings.isDiskCacheEnabled(context()));
        // Once caching is on, the About dialog on a first run leads to the newsletter.
        assertEquals("Newsletter", shadowOf(dialog()).getTitle().toString());
        dialog().dismiss();
        // Clearing first_run_done makes the second start a first run again, while the disk-cache
        // setting saved above stays on.
        context().getSharedPreferences("settings", 0).edit().putBoolean("first_run_done", false).commit();
        start();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Newsletter", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void newsletterLaterAndSubscribe() {
        LaunchX launchX = start();
        LaunchX.showNewsletterSubscriptionDialog(launchX, null, false);
        // POSITIVE opens the newsletter page through an ACTION_VIEW intent.
        click(DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(launchX).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.norsano.net/newsletter", page.getDataString());
        // After subscribing, the check with false reports not elapsed while the check with true
        // still reports elapsed; NEGATIVE then resets the check with true.
        assertFalse(LaunchX.isNewsletterReminderTimeElapsed(launchX, false));

        assertTrue(LaunchX.isNewsletterReminderTimeElapsed(launchX, true));
        LaunchX.showNewsletterSubscriptionDialog(launchX, null, false);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(LaunchX.isNewsletterReminderTimeElapsed(launchX, true));
    }

    @Test
    public void proVersionDialog() {
        DroidAheadUtils.IS_P = false;
        LaunchX launchX = start();
        // With IS_P cleared, POSITIVE on the first dialog opens a list of stores.
        click(DialogInterface.BUTTON_POSITIVE);
        AlertDialog storeList = dialog();
        // Item 0 opens the store page for the pro package and keeps the activity running; item 1
        // opens another VIEW intent.
        shadowOf(storeList).clickOnItem(0);
        assertEquals("market://details?id=net.norsano.android.launchx.pro", shadowOf(launchX).getNextStartedActivity().getDataString());
        assertFalse(launchX.isFinishing());
        shadowOf(storeList).clickOnItem(1);
        assertEquals(Intent.ACTION_VIEW, shadowOf(launchX).getNextStartedActivity().getAction());
        // Dismissing the store list finishes the activity once the looper runs.
        storeList.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launchX.isFinishing());

        launchX = start();
        // Dismissing the first dialog without a choice also finishes the activity, and no activity
        // is started.
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launchX.isFinishing());
        assertNull(shadowOf(launchX).getNextStartedActivity());
    }

    @Test
    public void adapterEditing() {
        widget(1, "b", true, 4, 1, true);
        widget(2, "c", true, 4, 1, true);
        apps(1, 1, 1, Color.RED);
        LXWidgetAdapter adapter = new LXWidgetAdapter(context(), R.layout.widgets_list_row, new ArrayList<LXWidget>(), false);
        adapter.add(LXWidget.getWidgetFromDb(context(), 2));
        adapter.add(LXWidget.getWidgetFromDb(context(), 1));
        // Widget 1 (name b) sits at position 0 although it was added second, so add does not
        // simply append.
        assertEquals(1, adapter.getItemId(0));
        View row = adapter.getView(0, null, null);
        ViewGroup preview = (ViewGroup) row.findViewById(R.id.widgets_list_row_preview_icons_layout);
        assertEquals(1, preview.getChildCount());

        apps(1, 2, 3, Color.RED);
        // Widget 1 now has three apps; replace swaps in the reloaded widget under the same id and
        // position.
        adapter.replace(LXWidget.getWidgetFromDb(context(), 1));
        assertEquals(1, adapter.getItemId(0));
        // Rebinding into the earlier row view refreshes that same preview group to three children.
        adapter.getView(0, row, null);
        assertEquals(3, preview.getChildCount());

        // remove takes a position: 2 and -1 fall outside 0..1 and change nothing, while 1 drops
        // widget 2 and leaves widget 1.
        adapter.remove(2);
        adapter.remove(-1);
        assertEquals(2, adapter.getCount());
        adapter.remove(1);
        assertEquals(1, adapter.getCount());
        assertEquals(1, adapter.getItemId(0));
    }
}
