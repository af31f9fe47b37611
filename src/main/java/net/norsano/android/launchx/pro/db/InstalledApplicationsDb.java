/*
 * Reads applications rows into LXApplication objects by id, optionally with icons and sorted by
 * name. open() must come first and close() after. A single lookup reuses the list query.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstalledApplicationsDb extends LXDb {
	
	public InstalledApplicationsDb(Context context) {
		super(context, "CREATE TABLE IF NOT EXISTS applications (_id INTEGER PRIMARY KEY, name TEXT, package TEXT, activity TEXT, icon BLOB)");
	}
	
	/**
	 * Null when no application has that id.
	 */
	public LXApplication getApplication(long id, boolean withIcon) {
		// A single lookup never sorts. withIcon decides whether the returned item already holds
		// its bitmap.
		List<LXApplication> applications = getApplications(Collections.singletonList(id), withIcon, false);
		return applications.isEmpty() ? null : applications.get(0);
	}
	
	/**
	 * Without icons the blobs stay unread until LXApplication.loadIcon needs its own. Unsorted
	 * lists come in id order.
	 */
	public List<LXApplication> getApplications(List<Long> ids, boolean withIcons, boolean sortByName) {
		// The icon column is added only when withIcons is set, so index 4 exists and is read only
		// then. Otherwise each item's icon stays null.
		Cursor c = queryIds("applications", "_id, name, package, activity" + (withIcons ? ", icon" : ""), ids, sortByName ? "name" : "_id");
		List<LXApplication> applications = new ArrayList<LXApplication>();
		while (c.moveToNext()) {
			applications.add(new LXApplication(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), withIcons ? c.getBlob(4) : null));
		}
		c.close();
		return applications;
	}
}
