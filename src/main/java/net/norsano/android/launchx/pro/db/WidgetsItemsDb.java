/*
 * Reads and deletes a widget's entries in widgets_items. Each entry names an item by id and type,
 * with an optional new name and icon. open() must be called before either method and close()
 * after.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * The items each widget holds, by position, with their rename and custom icon.
 */
public class WidgetsItemsDb extends LXDb {
	
	public WidgetsItemsDb(Context context) {
		super(context, "CREATE TABLE IF NOT EXISTS widgets_items (widget_id INTEGER, position INTEGER, item_id INTEGER, item_type INTEGER, renamed_name TEXT, custom_icon BLOB)");
	}
	
	/**
	 * Unfilled items in position order; without custom icons their blobs stay unread.
	 */
	public ArrayList<LXItem> getWidgetItems(long widgetId, boolean withCustomIcons) {
		Cursor c = mDb.rawQuery("SELECT item_id, item_type, renamed_name, custom_icon FROM widgets_items WHERE widget_id = ? ORDER BY position",
				new String[] { Long.toString(widgetId) });
		ArrayList<LXItem> items = new ArrayList<LXItem>();
		while (c.moveToNext()) {
			// The four-value LXItem constructor gets only the stored id, type, renamed name and
			// optional custom icon. Nothing from the item's own table is read here.
			items.add(new LXItem(c.getLong(0), c.getInt(1), c.getString(2), withCustomIcons ? c.getBlob(3) : null));
		}
		c.close();
		return items;
	}
	
	public void deleteItem(long widgetId, long itemId, int itemType) {
		// Every row matching that widget, id and type is removed, duplicates included. The
		// remaining rows keep their position numbers, which still sort in order with a gap.
		mDb.delete("widgets_items", "widget_id = ? AND item_id = ? AND item_type = ?",
				new String[] { Long.toString(widgetId), Long.toString(itemId), Integer.toString(itemType) });
	}
}
