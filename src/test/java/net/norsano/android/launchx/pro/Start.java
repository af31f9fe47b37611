/*
 * Boots the app under Robolectric and prints the widget list and any open dialog, asserting
 * nothing. It builds the main activity, binds every row through the list's adapter to read its
 * name, and then reports the title of the latest dialog if it is still showing.
 */
package net.norsano.android.launchx.pro;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, not a test: Robolectric hosts the app (creating LaunchXApplication from the
 * manifest), opens LaunchX and prints what the screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        LaunchX launchX = Robolectric.buildActivity(LaunchX.class).setup().get();
        ListView list = launchX.getListView();
        System.out.println("LaunchX: " + list.getCount() + " widget(s)");
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.widgets_list_row_name)).getText());
        }
        // Null when no dialog was ever created; a dismissed dialog is skipped by isShowing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
        }
    }
}
