package net.norsano.android.launchx.pro.widget.scrollable;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.norsano.android.launchx.pro.db.LXIconsPack;
import net.norsano.android.launchx.pro.db.LXItem;
import net.norsano.android.launchx.pro.db.LXWidget;
import net.norsano.android.launchx.pro.db.WidgetsCacheDb;
import net.norsano.android.launchx.pro.widget.LXWidgetConfigure;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

public class WidgetDataProvider extends ContentProvider {	
	
	/**
	 * Column names are these constants' toString values, which are their declared names.
	 */
	public enum DataProviderGridColumns {
		itemIcon,
		itemName,
		itemVerticalSpacingPortrait,
		itemVerticalSpacingLandscape,
	}	
	
	public static final String AUTHORITY =
		    "net.example.android.launchx.pro.provider";
	public static final Uri CONTENT_URI =
		    Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI_DATA =
		    CONTENT_URI.buildUpon().appendEncodedPath("data").build();
	
	private static final int URI_DATA = 0;

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// The wildcard matches any single segment after data, numeric or not.
		URI_MATCHER.addURI(AUTHORITY, "data/*", URI_DATA);
	}	
		
	/**
	 * Full projection with the spacing columns first. Values are placed by name, so this order
	 * fixes only the cursor's column order.
	 */
	public static final String[] PROJECTION_GRID_ELEMENT = {
			DataProviderGridColumns.itemVerticalSpacingPortrait.toString(),
			DataProviderGridColumns.itemVerticalSpacingLandscape.toString(),
			DataProviderGridColumns.itemIcon.toString(),
			DataProviderGridColumns.itemName.toString()
		};
	

	/**
	 * Projection for widgets without vertical spacing, holding only the icon and name columns.
	 */
	public static final String[] PROJECTION_GRID_ELEMENT_NO_VSPACING = {
			DataProviderGridColumns.itemIcon.toString(),
			DataProviderGridColumns.itemName.toString()
		};
	
	private static Context sContext;
	

	@Override
	public boolean onCreate() {
		sContext = getContext();
		return false;
	}	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		
		switch (URI_MATCHER.match(uri)) {
		case URI_DATA: {			
			final int appWidgetId = Integer.parseInt(uri.getPathSegments().get(1));
			final long widgetId = LXWidgetConfigure.getWidgetId(sContext, appWidgetId);	        	        
						
			// The result is null when the widget is in neither the memory cache nor the database.
			return loadNewData(this, appWidgetId, widgetId, projection);
		}
		default:
			throw new IllegalStateException("Unrecognized URI:" + uri);
		}
	}	
	
	public static void notifyDatabaseModification(int appWidgetId) {		
        // Builds the same data/<appWidgetId> URI that query matches, for example data/42 for app
        // widget 42.
        final Uri widgetUri = CONTENT_URI_DATA.buildUpon().appendEncodedPath(Integer.toString(appWidgetId)).build();
		sContext.getContentResolver().notifyChange(widgetUri, null);		
	}		
	
    public static Cursor loadNewData(
    		ContentProvider provider, 
    		int appWidgetId, 
    		long widgetId, 
    		final String[] projection 
    		) {		
    	
    	// Loads the widget the same way as the remote views factory does. In addition, a freshly
    	// filled item list is written to the widget cache database, so the next cold load finds it
    	// there.
    	LXWidget widget = LXWidgetProviderMain.getMemoryCacheWidget(widgetId);
    	if (widget == null) {    		
    		widget = LXWidget.getWidgetFromDb(sContext, widgetId);
    		if (widget == null) {
    			return null;
    		}
    		List<LXItem> widgetItemsListTemp = WidgetsCacheDb.fetchCachedItemsWithIcons(sContext, widget.getId());    		
    		if (widgetItemsListTemp.isEmpty()) {
    			widget.updateFilledItemsList(sContext);
    			WidgetsCacheDb.cacheWidget(sContext, widget);
    		} else {
    			widget.setCachedItemsList(widgetItemsListTemp);
    		}
    		LXWidgetProviderMain.memoryCacheAddWidget(appWidgetId, widget);
    	}    	
    	
		// Check if items icons are compatible with system resources (such as orientation)
		if (widget.hasCachedItems()) {
			List<LXItem> widgetItemsListTemp = widget.getItemsList();
			if ((!widgetItemsListTemp.isEmpty()) && 
					(widgetItemsListTemp.get(0).getCurrentDisplayIcon() == null)) {
				// Items icons are not compatible with system, fetch cached items and update widget
	    		widgetItemsListTemp = WidgetsCacheDb.fetchCachedItemsWithIcons(sContext, widget.getId());
	    		widget.setCachedItemsList(widgetItemsListTemp);
			}
		} 
		
    	final int widgetIconSize = widget.getIconsSize();
    	final LXIconsPack widgetIconsPack = widget.getIconsPack();    	
    	final List<LXItem> widgetItemsList = widget.getItemsList();
    	final int numItems = widgetItemsList.size();    	
    	final boolean widgetHasVerticalSpacing = widget.hasScrollableVerticalSpacing();
    	// The spacing images are read once and shared by every row.
    	byte[] spacingPortrait = null;
    	byte[] spacingLandscape = null;
    	if (widgetHasVerticalSpacing) {
    		spacingPortrait = widget.getScrollableVerticalSpacingPortraitImage();
    		spacingLandscape = widget.getScrollableVerticalSpacingLandscapeImage();
    	}
			
	    ExtMatrixCursor ret = new ExtMatrixCursor(projection);
	    	    
	    // Any exception while building an item ends the loop, so the cursor keeps only the rows
	    // added before it.
	    for (int i = 0; i < numItems; i++) {
	    	try {
				LXItem lxItem = widgetItemsList.get(i);					
				  
				// Values are placed by column name, so they follow the projection's order. Without
				// spacing, those slots are left unset.
				Object[] values = new Object[projection.length];
				// Icons go into the cursor as byte arrays. With the no-spacing projection the icon
				// lands in slot 0 and the name in slot 1.
				values[ret.getColumnIndex(DataProviderGridColumns.itemIcon.toString())] = lxItem.getDisplayIconAsByteArray(sContext, widgetIconSize, widgetIconsPack);
				values[ret.getColumnIndex(DataProviderGridColumns.itemName.toString())] = lxItem.getDisplayName();
				if (widgetHasVerticalSpacing) {
					values[ret.getColumnIndex(DataProviderGridColumns.itemVerticalSpacingPortrait.toString())] = spacingPortrait;
					values[ret.getColumnIndex(DataProviderGridColumns.itemVerticalSpacingLandscape.toString())] = spacingLandscape;				
				}
				ret.addRow(values);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		break;
	    	}
	    }
	
	    return (ret);	    
    }	
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return (0);
	}		
	
	@Override
	public String getType(Uri uri) {		
		return (null);
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		return null;
	}	

}
