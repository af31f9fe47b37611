/*
 * Test fixtures that write rows straight into the app database and register home-screen
 * placements, so each test starts from a known state.
 */
package net.norsano.android.launchx.pro;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import net.norsano.android.launchx.pro.db.ContactsDb;
import net.norsano.android.launchx.pro.db.InstalledApplicationsDb;
import net.norsano.android.launchx.pro.db.LXDb;
import net.norsano.android.launchx.pro.db.LXWidget;
import net.norsano.android.launchx.pro.db.ShortcutsDb;
import net.norsano.android.launchx.pro.db.WidgetsCacheDb;
import net.norsano.android.launchx.pro.db.WidgetsItemsDb;

import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Nothing in the app fills its tables, so tests put their rows in with SQL.
 */
public class TestData {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each call opens and closes every Db helper before running a single statement on the same
     * database file, with the arguments bound in order to the statement's ? marks.
     */
    public static void sql(String sql, Object... args) {
        Context c = context();
        // Opening each Db class creates its table.
        LXDb[] dbs = { new InstalledApplicationsDb(c), new ContactsDb(c), new ShortcutsDb(c), new WidgetsItemsDb(c), new WidgetsCacheDb(c), new LXDb(c, LXWidget.CREATE_TABLE_SQL) };
        for (LXDb db : dbs) {
            db.open();
            db.close();
        }
        SQLiteDatabase db = c.openOrCreateDatabase(LXDb.DATABASE_NAME, 0, null);
        db.execSQL(sql, args);
        db.close();
    }

    /**
     * Encodes a 4x4 bitmap of one colour as PNG; PNG is lossless, so reading pixel (0, 0) after
     * decoding gives the colour back.
     */
    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A widget with background 2 at opacity 5, no pack, no vertical spacing. */
    public static void widget(long id, String name, boolean stack, int icons, int rows, boolean showNames) {
        sql("INSERT INTO widgets (_id, name, is_stack, icons, rows, icons_size, show_names, background, opacity) VALUES (?,?,?,?,?,48,?,2,5)",
                id, name, stack ? 1 : 0, icons, rows, showNames ? 1 : 0);
    }

    /** Applications with ids first..last, named "App <id>", each at position id of the widget. */
    public static void apps(long widgetId, int first, int last, int color) {
        for (int i = first; i <= last; i++) {
            // A repeated application id rewrites that row rather than failing; the columns are id,
            // name, package, class and icon.
            sql("INSERT OR REPLACE INTO applications VALUES (?,?,?,?,?)", i, "App " + i, "com.example", "com.example.Main" + i, png(color));
            sql("INSERT INTO widgets_items (widget_id, position, item_id, item_type) VALUES (?,?,?,0)", widgetId, i, i);
        }
    }

    /** An app widget on the home screen that shows the widget, as the configure screen leaves it. */
    public static int place(long widgetId) {
        // Creates an app widget showing the loading layout, then records in the appwidgets
        // preferences which LXWidget id it shows, keyed by the app widget id as a string.
        int appWidgetId = Shadows.shadowOf(AppWidgetManager.getInstance(context())).createWidget(LXWidgetProviderMain.class, R.layout.widget_loading);
        context().getSharedPreferences("appwidgets", 0).edit().putLong(Integer.toString(appWidgetId), widgetId).commit();
        return appWidgetId;
    }
}
