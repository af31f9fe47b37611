/*
 * Base for the table classes. Each instance holds a context and its table's CREATE statement, and
 * open() opens the shared database file and runs that statement. Subclasses query through mDb,
 * which only open() sets. A matching close() must follow.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * The app's one SQLite file. Each Db class opens it for its own table, which open() creates if
 * absent.
 */
public class LXDb {
	public static final String DATABASE_NAME = "launchx.db";
	
	protected final Context mContext;
	protected SQLiteDatabase mDb;
	private final String mCreateTableSql;
	
	public LXDb(Context context, String createTableSql) {
		mContext = context;
		mCreateTableSql = createTableSql;
	}
	
	public void open() {
		mDb = mContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		// IF NOT EXISTS makes this a no-op once the table exists, so every open can run it.
		mDb.execSQL(mCreateTableSql);
	}
	
	public void close() {
		mDb.close();
	}
	
	/**
	 * The rows whose _id is in ids; an id with no row gives nothing.
	 */
	protected Cursor queryIds(String table, String columns, List<Long> ids, String orderBy) {
		StringBuilder placeholders = new StringBuilder();
		// Example: ids [3, 7] give placeholders "?,?" and args {"3", "7"}. Only the ids are bound;
		// table, columns and order go into the SQL text as given.
		String[] args = new String[ids.size()];
		for (int i = 0; i < args.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
			args[i] = Long.toString(ids.get(i));
		}
		return mDb.rawQuery("SELECT " + columns + " FROM " + table + " WHERE _id IN (" + placeholders + ") ORDER BY " + orderBy, args);
	}
}
