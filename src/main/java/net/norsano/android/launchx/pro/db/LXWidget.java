/*
 * Holds one widget's settings, read from a row of the widgets table, plus the list of items it
 * shows. queryWidgets opens the database, creates the table if needed, and builds one LXWidget per
 * row in id order. The items list starts null. updateFilledItemsList fills it from the item tables
 * through LXItem, or setCachedItemsList fills it with rows from WidgetsCacheDb; hasCachedItems
 * tells which. The screen and row methods then cut that list into rows of icons and screens of
 * rows.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget as stored in the widgets table, with the items it shows. The items are either filled
 * from their tables or cached ones from WidgetsCacheDb.
 */
public class LXWidget {
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS widgets (_id INTEGER PRIMARY KEY, name TEXT, icons_pack TEXT,"
			+ " is_stack INTEGER, icons INTEGER, rows INTEGER, icons_size INTEGER, show_names INTEGER, background INTEGER, opacity INTEGER,"
			+ " vspacing_portrait BLOB, vspacing_landscape BLOB)";
	
	private final long mId;
	private final String mName;
	private final LXIconsPack mIconsPack;
	private final boolean mIsStackWidget;
	private final int mNumberOfIcons;
	private final int mNumberOfRows;
	private final int mIconsSize;
	private final boolean mShowItemsNames;
	private final int mBackground;
	private final int mOpacity;
	private final byte[] mVerticalSpacingPortraitImage;
	private final byte[] mVerticalSpacingLandscapeImage;
	
	private List<LXItem> mItemsList;
	private boolean mHasCachedItems;
	
	/**
	 * Columns are read by index in CREATE_TABLE_SQL order, which is the order a query for all
	 * columns returns. Any change to the table must keep these indexes in step.
	 */
	private LXWidget(Cursor c) {
		mId = c.getLong(0);
		mName = c.getString(1);
		mIconsPack = LXIconsPack.createFromJSON(c.getString(2));
		// Integer flags: any non-zero value counts as true.
		mIsStackWidget = c.getInt(3) != 0;
		mNumberOfIcons = c.getInt(4);
		mNumberOfRows = c.getInt(5);
		mIconsSize = c.getInt(6);
		mShowItemsNames = c.getInt(7) != 0;
		mBackground = c.getInt(8);
		mOpacity = c.getInt(9);
		mVerticalSpacingPortraitImage = c.getBlob(10);
		mVerticalSpacingLandscapeImage = c.getBlob(11);
	}
	
	/**
	 * Null when no widget has that id.
	 */
	public static LXWidget getWidgetFromDb(Context context, long widgetId) {
		// The id is bound as an argument. The list holds at most one widget because _id is the
		// primary key.
		List<LXWidget> widgets = queryWidgets(context, "_id = ?", new String[] { Long.toString(widgetId) });
		return widgets.isEmpty() ? null : widgets.get(0);
	}
	
	public static ArrayList<LXWidget> getWidgets(Context context) {
		return queryWidgets(context, null, null);
	}
	
	private static ArrayList<LXWidget> queryWidgets(Context context, String selection, String[] selectionArgs) {
		// A handle is opened only for this query and closed once the cursor is read, so the
		// returned widgets hold no database resources.
		LXDb db = new LXDb(context, CREATE_TABLE_SQL);
		db.open();
		Cursor c = db.mDb.query("widgets", null, selection, selectionArgs, null, null, "_id");
		ArrayList<LXWidget> widgets = new ArrayList<LXWidget>();
		while (c.moveToNext()) {
			widgets.add(new LXWidget(c));
		}
		c.close();
		db.close();
		return widgets;
	}
	
	/**
	 * By id, so that a widget read again replaces its older copy in a list.
	 */
	@Override
	public boolean equals(Object o) {
		// Two reads of the same row compare equal even when their settings differ.
		return o instanceof LXWidget && ((LXWidget) o).getId() == mId;
	}
	
	public long getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public LXIconsPack getIconsPack() {
		return mIconsPack;
	}
	
	public boolean isStackWidget() {
		return mIsStackWidget;
	}
	
	public int getNumberOfIcons() {
		return mNumberOfIcons;
	}
	
	public int getNumberOfRows() {
		return mNumberOfRows;
	}
	
	public int getIconsSize() {
		return mIconsSize;
	}
	
	public boolean isShowItemsNames() {
		return mShowItemsNames;
	}
	
	public int getBackground() {
		return mBackground;
	}
	
	public int getOpacity() {
		return mOpacity;
	}
	
	public boolean hasScrollableVerticalSpacing() {
		// Only the portrait image is checked; the landscape image is returned as stored.
		return mVerticalSpacingPortraitImage != null;
	}
	
	public byte[] getScrollableVerticalSpacingPortraitImage() {
		return mVerticalSpacingPortraitImage;
	}
	
	public byte[] getScrollableVerticalSpacingLandscapeImage() {
		return mVerticalSpacingLandscapeImage;
	}
	
	public Bitmap getScrollableVerticalSpacingPortraitImageBitmap() {
		// Decoded again on every call. Callers check hasScrollableVerticalSpacing first, since a
		// null array cannot be decoded.
		return BitmapFactory.decodeByteArray(mVerticalSpacingPortraitImage, 0, mVerticalSpacingPortraitImage.length);
	}
	
	public Bitmap getScrollableVerticalSpacingLandscapeImageBitmap() {
		return BitmapFactory.decodeByteArray(mVerticalSpacingLandscapeImage, 0, mVerticalSpacingLandscapeImage.length);
	}
	
	public List<LXItem> getItemsList() {
		// Null until one of the fill methods has run.
		return mItemsList;
	}
	
	/**
	 * Fills the items from their tables the first time.
	 */
	public List<LXItem> getItemsList(Context context) {
		if (mItemsList == null) {
			updateFilledItemsList(context);
		}
		return mItemsList;
	}
	
	public void updateFilledItemsList(Context context) {
		mItemsList = LXItem.getFilledWidgetItems(context, mId, mIconsSize);
		// The flag is cleared so that hasCachedItems reports a list filled from the tables.
		mHasCachedItems = false;
	}
	
	public void setCachedItemsList(List<LXItem> itemsList) {
		mItemsList = itemsList;
		// Cached items replace any filled list until updateFilledItemsList runs again.
		mHasCachedItems = true;
	}
	
	public boolean hasCachedItems() {
		return mHasCachedItems;
	}
	
	/**
	 * Screens of icons x rows that the items fill, at least one.
	 */
	public int getNumberOfScreens() {
		int itemsPerScreen = mNumberOfIcons * mNumberOfRows;
		// Ceiling division. With 4 icons and 2 rows, a screen holds 8, so 17 items give (17 + 7) /
		// 8 = 3 screens. Zero items give 0, which is raised to 1.
		return Math.max(1, (mItemsList.size() + itemsPerScreen - 1) / itemsPerScreen);
	}
	
	/**
	 * That row's slice of the items, empty past the end.
	 */
	public List<LXItem> getWidgetItemsForScreenAndRow(int screen, int row, int numberOfIcons, int numberOfRows) {
		// Example: screen 1, row 1, with 4 icons and 2 rows starts at (1 * 2 + 1) * 4 = 12. With
		// 14 items that yields items 12 and 13. With 12 items the start clamps to 12 and the slice
		// is empty.
		int start = Math.min((screen * numberOfRows + row) * numberOfIcons, mItemsList.size());
		// subList is a view of the current list, not a copy.
		return mItemsList.subList(start, Math.min(start + numberOfIcons, mItemsList.size()));
	}
}
