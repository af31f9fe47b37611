/*
 * Stores each item's displayed name, launch intent URI and icon bytes, per widget and position,
 * and reads them back as LXItem objects. Both methods are static and open and close their own
 * handle, so callers never open this class.
 */
package net.norsano.android.launchx.pro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.norsano.android.launchx.pro.reflection.IntentUtils;

/**
 * What a widget shows of each item (name, launch intent, icon), so it can be drawn again without
 * filling its items from their tables.
 */
public class WidgetsCacheDb extends LXDb {
	
	public WidgetsCacheDb(Context context) {
		super(context, "CREATE TABLE IF NOT EXISTS widgets_cache (widget_id INTEGER, position INTEGER, item_id INTEGER, item_type INTEGER, name TEXT, intent_uri TEXT, icon BLOB)");
	}
	
	/**
	 * Cached items in position order; empty when the widget has none.
	 */
	public static List<LXItem> fetchCachedItemsWithIcons(Context context, long widgetId) {
		WidgetsCacheDb cacheDb = new WidgetsCacheDb(context);
		cacheDb.open();
		// Ordered by position, the index that cacheWidget gave each item.
		Cursor c = cacheDb.mDb.rawQuery("SELECT item_id, item_type, name, intent_uri, icon FROM widgets_cache WHERE widget_id = ? ORDER BY position",
				new String[] { Long.toString(widgetId) });
		List<LXItem> items = new ArrayList<LXItem>();
		while (c.moveToNext()) {
			// Each row becomes an item through LXItem's five-value constructor. The item holds the
			// cached values rather than a row of its own table.
			items.add(new LXItem(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3), c.getBlob(4)));
		}
		c.close();
		cacheDb.close();
		return items;
	}
	
	/**
	 * Replaces the widget's cached rows with what its items show now.
	 */
	public static void cacheWidget(Context context, LXWidget widget) {
		WidgetsCacheDb cacheDb = new WidgetsCacheDb(context);
		cacheDb.open();
		// The old rows are deleted first, so a widget that now has fewer items keeps no stale
		// positions.
		cacheDb.mDb.delete("widgets_cache", "widget_id = ?", new String[] { Long.toString(widget.getId()) });
		// Fills the items from their tables if the widget holds none yet. A widget already holding
		// cached items writes those back.
		List<LXItem> items = widget.getItemsList(context);
		for (int i = 0; i < items.size(); i++) {
			LXItem item = items.get(i);
			ContentValues values = new ContentValues();
			values.put("widget_id", widget.getId());
			values.put("position", i);
			values.put("item_id", item.getItemId());
			values.put("item_type", item.getItemType());
			values.put("name", item.getDisplayName());
			// A null launch intent is stored as a null URI.
			values.put("intent_uri", IntentUtils.toUri(item.getLaunchIntent(context)));
			values.put("icon", item.getDisplayIconAsByteArray(context, widget.getIconsSize(), widget.getIconsPack()));
			cacheDb.mDb.insert("widgets_cache", null, values);
		}
		cacheDb.close();
	}
}
