/*
 * Reads shortcuts rows into LXShortcut objects by id. open() must be called before a read and
 * close() after. A single lookup goes through the list query with a one-element list.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutsDb extends LXDb {
	
	public ShortcutsDb(Context context) {
		super(context, "CREATE TABLE IF NOT EXISTS shortcuts (_id INTEGER PRIMARY KEY, name TEXT, intent_uri TEXT, icon BLOB)");
	}
	
	/**
	 * Null when no shortcut has that id.
	 */
	public LXShortcut getShortcut(long id) {
		List<LXShortcut> shortcuts = getShortcuts(Collections.singletonList(id));
		return shortcuts.isEmpty() ? null : shortcuts.get(0);
	}
	
	public List<LXShortcut> getShortcuts(List<Long> ids) {
		// The columns are selected in the order the get calls below read them, indexes 0 to 3.
		Cursor c = queryIds("shortcuts", "_id, name, intent_uri, icon", ids, "_id");
		List<LXShortcut> shortcuts = new ArrayList<LXShortcut>();
		while (c.moveToNext()) {
			shortcuts.add(new LXShortcut(c.getLong(0), c.getString(1), c.getString(2), c.getBlob(3)));
		}
		c.close();
		return shortcuts;
	}
}
