/*
 * Reads contacts rows into LXContact objects by id. open() must be called before a read and
 * close() after. A single lookup goes through the list query with a one-element list.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsDb extends LXDb {
	
	public ContactsDb(Context context) {
		super(context, "CREATE TABLE IF NOT EXISTS contacts (_id INTEGER PRIMARY KEY, name TEXT, lookup_uri TEXT, photo BLOB)");
	}
	
	/**
	 * Null when no contact has that id.
	 */
	public LXContact getContact(long id) {
		List<LXContact> contacts = getContacts(Collections.singletonList(id));
		return contacts.isEmpty() ? null : contacts.get(0);
	}
	
	public List<LXContact> getContacts(List<Long> ids) {
		// The columns are selected in the order the get calls below read them, indexes 0 to 3.
		Cursor c = queryIds("contacts", "_id, name, lookup_uri, photo", ids, "_id");
		List<LXContact> contacts = new ArrayList<LXContact>();
		while (c.moveToNext()) {
			contacts.add(new LXContact(c.getLong(0), c.getString(1), c.getString(2), c.getBlob(3)));
		}
		c.close();
		return contacts;
	}
}
