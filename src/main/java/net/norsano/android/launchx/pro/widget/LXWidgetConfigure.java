/*
 * Lets the user pick which widget a newly placed app widget shows. The mapping is kept in its own
 * preferences file, keyed by the app widget id as text, with the widget id as a long. After a pick
 * it draws the app widget through LXWidgetProviderMain and returns OK. The static methods read the
 * mapping back, count app widgets per widget, and remove every mapping to a widget.
 */
package net.norsano.android.launchx.pro.widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norsano.android.launchx.pro.LXWidgetAdapter;
import net.norsano.android.launchx.pro.R;
import net.norsano.android.launchx.pro.db.LXWidget;

/**
 * Started by the launcher when an app widget is placed: the pick stores which widget that app
 * widget shows (app widget id -> widget id).
 */
public class LXWidgetConfigure extends ListActivity {
	private static final String PREFS_NAME = "appwidgets";
	
	/**
	 * INVALID_APPWIDGET_ID when the launching intent carries no id.
	 */
	private int mAppWidgetId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Leaving without a pick tells the launcher to drop the app widget.
		setResult(RESULT_CANCELED);
		setListAdapter(new LXWidgetAdapter(this, R.layout.widgets_list_row, LXWidget.getWidgets(this), true));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row id the adapter reports is stored as the widget id. It is committed before the
		// update, because updateWidgets looks the widget up through getWidgetId.
		getPrefs(this).edit().putLong(Integer.toString(mAppWidgetId), id).commit();
		LXWidgetProviderMain.updateWidgets(this, Collections.singletonList(mAppWidgetId));
		// The app widget id goes back with RESULT_OK so the launcher keeps the app widget.
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
		finish();
	}
	
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * -1 when the app widget shows no widget.
	 */
	public static long getWidgetId(Context context, int appWidgetId) {
		// Keys are the app widget id as text, the same form onListItemClick writes.
		return getPrefs(context).getLong(Integer.toString(appWidgetId), -1);
	}
	
	/**
	 * Widget id -> how many app widgets still on the home screen show it.
	 */
	public static Map<Long, Integer> getAliveWidgetsIds(Context context) {
		Map<Long, Integer> aliveWidgetsIds = new HashMap<Long, Integer>();
		// Only app widgets the platform still lists for this provider are counted. Mappings left
		// from removed ones are ignored.
		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, LXWidgetProviderMain.class));
		for (int appWidgetId : appWidgetIds) {
			long widgetId = getWidgetId(context, appWidgetId);
			if (widgetId != -1) {
				Integer count = aliveWidgetsIds.get(widgetId);
				// Example: app widgets 5 and 6 show widget 2 and app widget 7 has no mapping,
				// which gives {2: 2}.
				aliveWidgetsIds.put(widgetId, count == null ? 1 : count + 1);
			}
		}
		return aliveWidgetsIds;
	}
	
	/**
	 * Returns the app widget ids that showed the widget.
	 */
	public static List<Integer> removeAppWidgetPrefsOfWidgetId(Context context, long widgetId) {
		List<Integer> appWidgetIds = new ArrayList<Integer>();
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			// The values are the Long ids that onListItemClick writes, so equals against the boxed
			// widgetId matches them.
			if (entry.getValue().equals(widgetId)) {
				appWidgetIds.add(Integer.valueOf(entry.getKey()));
				// Removals gather in the editor and apply at commit, after the loop over the map
				// from getAll has ended.
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
		return appWidgetIds;
	}
}
