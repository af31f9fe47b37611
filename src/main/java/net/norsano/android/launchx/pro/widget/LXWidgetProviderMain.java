/*
 * Receives app widget updates and item taps, and sets up each app widget's collection view.
 * updateWidgets maps each app widget to its widget through LXWidgetConfigure and, when the setting
 * is on, refreshes the disk cache. It then binds a list or stack layout to the service class from
 * HWidgetServiceClassLoader and asks the platform to refetch the data. A tap arrives as a
 * broadcast carrying the item's intent URI in EXTRA_ITEM, which onReceive launches; every other
 * broadcast gets the usual update dispatch. A static map keeps loaded widgets by widget id for the
 * life of the process.
 */
package net.norsano.android.launchx.pro.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norsano.android.launchx.pro.LXSettings;
import net.norsano.android.launchx.pro.R;
import net.norsano.android.launchx.pro.db.LXItem;
import net.norsano.android.launchx.pro.db.LXWidget;
import net.norsano.android.launchx.pro.db.WidgetsCacheDb;
import net.norsano.android.launchx.pro.reflection.IntentUtils;
import net.norsano.android.launchx.pro.utils.LXUtils;
import net.norsano.android.launchx.pro.widget.scrollable.HWidgetServiceClassLoader;

/**
 * Draws the app widgets. Their views come from HWidgetService; a tap on a list widget's item
 * comes back here with the item's launch intent.
 */
public class LXWidgetProviderMain extends AppWidgetProvider {
	public static final String EXTRA_ITEM = "MY_EXTRA_ITEM";
	
	/**
	 * Widgets loaded in this process, by widget id.
	 */
	private static final Map<Long, LXWidget> sMemoryCache = new HashMap<Long, LXWidget>();
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The platform's int array is boxed into a list so that the configure screen and this
		// callback share one updateWidgets.
		List<Integer> appWidgetIdsList = new ArrayList<Integer>();
		for (int appWidgetId : appWidgetIds) {
			appWidgetIdsList.add(appWidgetId);
		}
		updateWidgets(context, appWidgetIdsList);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String itemIntentUri = intent.getStringExtra(EXTRA_ITEM);
		if (itemIntentUri != null) {
			Intent itemIntent = IntentUtils.parseUri(itemIntentUri);
			// A broadcast receiver has no activity task, so the activity needs a new task to
			// start.
			itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(itemIntent);
		} else {
			// Without the extra this is an ordinary app widget broadcast. The superclass turns it
			// into onUpdate and the other callbacks.
			super.onReceive(context, intent);
		}
	}
	
	/**
	 * An app widget that shows no widget gets the loading layout.
	 */
	public static void updateWidgets(Context context, List<Integer> appWidgetIds) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (int appWidgetId : appWidgetIds) {
			// An unconfigured app widget gets -1 from getWidgetId. When no row is found, as with
			// -1 or a deleted widget, it gets the loading layout.
			LXWidget widget = LXWidget.getWidgetFromDb(context, LXWidgetConfigure.getWidgetId(context, appWidgetId));
			if (widget == null) {
				appWidgetManager.updateAppWidget(appWidgetId, new RemoteViews(context.getPackageName(), LXWidgetResources.LAYOUT_WIDGET_LOADING));
				continue;
			}
			if (LXSettings.isDiskCacheEnabled(context)) {
				// While the setting is on, the cache is rewritten on every update. That first
				// fills the widget's items from their tables.
				WidgetsCacheDb.cacheWidget(context, widget);
			}
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), widget.isStackWidget() ? R.layout.widget_stack : R.layout.widget_list);
			Intent serviceIntent = new Intent(context, HWidgetServiceClassLoader.getCls());
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data makes each app widget's intent distinct, so each gets its own factory.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			remoteViews.setRemoteAdapter(R.id.widget_collection, serviceIntent);
			Intent templateIntent = new Intent(context, LXWidgetProviderMain.class);
			// The request code is the app widget id, so each app widget gets its own pending
			// intent instead of sharing one built from equal intents. Taps add their own extras to
			// this template.
			remoteViews.setPendingIntentTemplate(R.id.widget_collection, PendingIntent.getBroadcast(context, appWidgetId, templateIntent, 0));
			setWidgetBackground(widget, remoteViews);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			// Makes the collection ask the service's factory for its rows again.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_collection);
		}
	}
	
	/**
	 * A transparent square of the icon size.
	 */
	public static Bitmap getDummyIcon(Context context, int iconSize) {
		int iconSizePx = getIconSizePx(context, iconSize);
		// A new ARGB_8888 bitmap starts fully transparent.
		return Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Size 0 means the largest icon; larger sizes are capped at it.
	 */
	public static int getIconSizePx(Context context, int iconSize) {
		int maxIconSizePx = LXItem.getMaxIconSizePx(context);
		// Example: size 48 at density 2 gives 96 px, unless LXItem's maximum is smaller.
		return iconSize == 0 ? maxIconSizePx : Math.min(LXUtils.dpToPx(context, iconSize), maxIconSizePx);
	}
	
	public static void setWidgetBackground(LXWidget widget, RemoteViews remoteViews) {
		// LXWidgetResources chooses the background resource from the background and opacity pair.
		remoteViews.setInt(R.id.widget_layout, "setBackgroundResource",
				LXWidgetResources.getWidgetBackgroundDrawable(widget.getBackground(), widget.getOpacity()));
	}
	
	public static LXWidget getMemoryCacheWidget(long widgetId) {
		return sMemoryCache.get(widgetId);
	}
	
	public static void memoryCacheAddWidget(int appWidgetId, LXWidget widget) {
		// Keyed by the widget's own id, so a later widget with the same id replaces the earlier
		// one.
		sMemoryCache.put(widget.getId(), widget);
	}
}
