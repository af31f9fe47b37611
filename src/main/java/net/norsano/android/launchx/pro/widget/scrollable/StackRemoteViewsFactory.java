/*
 * Builds every RemoteViews for one app widget's collection up front and serves them to the host by
 * position. The constructor and onDataSetChanged both load the widget (memory cache first, then
 * the database plus its cached items), choose the list item layout and call cacheRemoteViews,
 * which fills remoteViewsArray through getRemoteViewsAt. A stack widget gets one full screen per
 * position, assembled row by row through createWidgetScreenRemoteViews and createRowRemoteViews. A
 * list widget gets one item view per position, carrying a fill-in click intent. getViewAt only
 * reads the array, so the array must be rebuilt whenever getCount can change.
 */
package net.norsano.android.launchx.pro.widget.scrollable;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.List;

import net.norsano.android.launchx.pro.R;
import net.norsano.android.launchx.pro.db.LXIconsPack;
import net.norsano.android.launchx.pro.db.LXItem;
import net.norsano.android.launchx.pro.db.LXWidget;
import net.norsano.android.launchx.pro.db.WidgetsCacheDb;
import net.norsano.android.launchx.pro.reflection.IntentUtils;
import net.norsano.android.launchx.pro.widget.LXWidgetConfigure;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;
import net.norsano.android.launchx.pro.widget.LXWidgetResources;

/**
 * This class is responsible for managing all the widget's {@link RemoteViews}.
 * The widget's {@link RemoteViews} are pre-cached.
 *
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	
	private Context mContext;
    /**
     * Host-side app widget id read from the intent; it is INVALID_APPWIDGET_ID when the extra is
     * absent.
     */
    private int mAppWidgetId;
    /**
     * Internal widget id mapped from mAppWidgetId, kept so onDataSetChanged can reload the same
     * widget.
     */
    private long mWidgetId;
	private LXWidget mWidget;
	/**
	 * Icons pack read once per cache build in cacheRemoteViews and reused for every item icon.
	 */
	private LXIconsPack mWidgetIconsPack;
	/**
	 * Layout resource for list items, chosen from the widget's settings and refreshed on each
	 * reload.
	 */
	private int mItemViewId;
	
	/*
	 * The widget's RemoteViews array, for optimized access
	 */
	private RemoteViews[] remoteViewsArray;
	
	
	/**
	 * All views are built here, before onCreate. When no widget is found, remoteViewsArray stays
	 * null and getCount returns 0, so the host never asks for a view.
	 */
	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);		
		mWidgetId = LXWidgetConfigure.getWidgetId(mContext, mAppWidgetId);		
		mWidget = getLoadedWidget(mWidgetId);		
		if (mWidget == null) {
			Log.w("LaunchX", "HWidgetService.StackRemoteViewsFactory(): mWidget is null..returning.");
		} else {
			mItemViewId = WidgetListViewManager.getGridElementLayout(mWidget);
			cacheRemoteViews();
		}
	}
	
	
	/**
	 * Caches (after loading) the {@link RemoteViews} 
	 */
	private void cacheRemoteViews() {
		mWidgetIconsPack = mWidget.getIconsPack();
		// The array is sized from getCount at build time, so the screen count and the items list
		// must not change before the next rebuild, or getViewAt would index past the array.
		remoteViewsArray = new RemoteViews[getCount()];
		for (int i = 0; i < remoteViewsArray.length; i++) {
			remoteViewsArray[i] = getRemoteViewsAt(i);
		}
	}
	

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		// A stack widget shows one view per screen, a list one view per item; no widget, none.
		if (mWidget == null) {
			return 0;
		}
		return mWidget.isStackWidget()?mWidget.getNumberOfScreens():mWidget.getItemsList().size();
	}

    
    /**
     * Looks in the memory cache first. On a miss it reads the widget from the database and takes
     * its items from the widget cache database; when that holds none, it fills the items anew. It
     * then adds the widget to the memory cache under mAppWidgetId. Returns null only when the
     * database has no such widget.
     */
    private LXWidget getLoadedWidget(long widgetId) {    	
    	LXWidget widget = LXWidgetProviderMain.getMemoryCacheWidget(widgetId);
    	if (widget == null) {
    		widget = LXWidget.getWidgetFromDb(mContext, widgetId);    		
    		if (widget == null) {
    			return null;
    		}    		
    		List<LXItem> widgetItemsListTemp = WidgetsCacheDb.fetchCachedItemsWithIcons(mContext, widget.getId());    		
    		if (widgetItemsListTemp.isEmpty()) {
    			widget.updateFilledItemsList(mContext);
    		} else {
    			widget.setCachedItemsList(widgetItemsListTemp);
    		}    		
    		LXWidgetProviderMain.memoryCacheAddWidget(mAppWidgetId, widget);    		
    	} 
    	
		// Check if items icons are compatible with system resources (such as orientation)
		if (widget.hasCachedItems()) {
			List<LXItem> widgetItemsListTemp = widget.getItemsList();
			// Only the first item's icon is checked; a null current icon there triggers a reload
			// of all items from the cache database.
			if ((!widgetItemsListTemp.isEmpty()) && 
					(widgetItemsListTemp.get(0).getCurrentDisplayIcon() == null)) {
				// Items icons are not compatible with system, fetch cached items and update widget
	    		widgetItemsListTemp = WidgetsCacheDb.fetchCachedItemsWithIcons(mContext, widget.getId());
	    		widget.setCachedItemsList(widgetItemsListTemp);
			}
		}    	
		
    	return widget;
    }
    
    
    /**
     * Create a single row {@link RemoteViews}
     * 
     * @param currentScreen
     * @param row
     * @param nextPendingIntentId
     * @param dummyIcon
     * @return {@link RemoteViews}
     */
    private RemoteViews createRowRemoteViews(int currentScreen, int row, Integer nextPendingIntentId, Bitmap dummyIcon) {
    	
    	RemoteViews rowRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.inc_h_widget_row);
    	// Clears the row layout's children so that only the cells added below appear.
    	rowRemoteViews.removeAllViews(R.id.h_widget_row);
    	
    	int widgetNumberOfIcons = mWidget.getNumberOfIcons();
    	int widgetNumberOfRows = mWidget.getNumberOfRows();
    	int widgetIconsSize = mWidget.getIconsSize();
    	// Items for this screen and row, picked using the icons per row and rows per screen; the
    	// list may be shorter than a full row.
    	List<LXItem> widgetItemsList = mWidget.getWidgetItemsForScreenAndRow(
    			currentScreen, 
    			row, 
    			widgetNumberOfIcons,
    			widgetNumberOfRows
    			); 
    	int widgetItemsLength = widgetItemsList.size();    	
    	
    	int maxNumberOfCells = LXWidgetResources.W_ROW_1_CELL_IDS.length; // Num of predefined cells    	
    	// Cells are capped at the number of predefined cells, and only the first
    	// widgetNumberOfIcons of them are built. Example: with 4 icons per row and 2 items, the
    	// row gets 2 visible cells and 2 invisible placeholders.
    	for (int i = 0; i < maxNumberOfCells; i++) {
    		if (i < widgetNumberOfIcons) {
        		RemoteViews itemRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.inc_h_widget_item); 
        		if (i < widgetItemsLength) {
            		LXItem lxItem = widgetItemsList.get(i);
            		
            		Bitmap icon = lxItem.getDisplayIcon(mContext, widgetIconsSize, mWidgetIconsPack);            		
            		itemRemoteViews.setImageViewBitmap(R.id.h_widget_item_icon, icon);
            		
            		if (mWidget.isShowItemsNames()) {
                		itemRemoteViews.setTextViewText(R.id.h_widget_item_name, lxItem.getDisplayName());
            		}
            		
            		// Each filled cell takes the current id and then advances it, so the cells in
            		// this row get consecutive request ids.
            		PendingIntent pendingIntent = lxItem.getPendingIntent(mContext, nextPendingIntentId);
            		nextPendingIntentId += 1;
            		itemRemoteViews.setOnClickPendingIntent(R.id.h_widget_item, pendingIntent);
            		itemRemoteViews.setViewVisibility(R.id.h_widget_item_layout, View.VISIBLE);
        		} else {
            		itemRemoteViews.setImageViewBitmap(R.id.h_widget_item_icon, dummyIcon);
            		// INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells
            		// stay in their grid positions; the dummy icon is made at the widget's icon
            		// size.
            		itemRemoteViews.setViewVisibility(R.id.h_widget_item_layout, View.INVISIBLE);
            		// Placeholder text for the hidden cell
            		itemRemoteViews.setTextViewText(R.id.h_widget_item_name, "Empty");
        		}        		
        		// Name visibility is set for filled and empty cells alike, so both kinds share the
        		// same name layout.
        		if (mWidget.isShowItemsNames()) {
            		itemRemoteViews.setViewVisibility(R.id.h_widget_item_name, View.VISIBLE);
        		} else {
            		itemRemoteViews.setViewVisibility(R.id.h_widget_item_name, View.GONE);
        		}
        		rowRemoteViews.addView(R.id.h_widget_row, itemRemoteViews);	        	    			
    		}
    	}    	
    	
    	return rowRemoteViews;
    }    
    
    
    /**
     * Creates a full screen (containing rows) {@link RemoteViews}
     * 
     * @param currentScreen
     * @param nextPendingIntentId
     * @return
     */
	public RemoteViews createWidgetScreenRemoteViews(int currentScreen, Integer nextPendingIntentId) {        
    	
        RemoteViews remoteViews = new RemoteViews(
                mContext.getPackageName(), R.layout.h_widget_base);
        remoteViews.removeAllViews(R.id.h_widget_rows);
        
        int widgetIconsSize = mWidget.getIconsSize();   
        // One dummy icon is made per screen and shared by every empty cell in all its rows.
        Bitmap dummyIcon = LXWidgetProviderMain.getDummyIcon(mContext, widgetIconsSize);        
        
    	int widgetNumberOfRows = mWidget.getNumberOfRows();    	
    	// Rows are added top to bottom, and each is built by createRowRemoteViews from the same
    	// base request id.
    	for (int row = 0; row < widgetNumberOfRows; row++) {    		
        	RemoteViews rowRemoteViews = createRowRemoteViews(currentScreen, row, nextPendingIntentId, dummyIcon);        	
        	remoteViews.addView(R.id.h_widget_rows, rowRemoteViews);    		
    	}    
    	
		// The background is applied to the screen container after all rows are in place.
		LXWidgetProviderMain.setWidgetBackground(mWidget, remoteViews);		
		
        return remoteViews;
    }    

    
	/**
	 * Creates the RemoteViews at a specified position
	 * 
	 * @param position
	 */
	private RemoteViews getRemoteViewsAt(int position) {

		RemoteViews rv;

		if (mWidget.isStackWidget()) {

			// Pending intent ids start at mAppWidgetId * 500 + position. For app widget 3 on
			// screen 2 that base is 1502, and the filled cells count up from it.
			rv = createWidgetScreenRemoteViews(position, (mAppWidgetId * 500) + position);

		} else { // List View

			// List positions index straight into the items list, so a position must be below the
			// list's size.
			rv = new RemoteViews(mContext.getPackageName(), mItemViewId);

			LXItem item = mWidget.getItemsList().get(position);

			String itemName = item.getDisplayName();

			Bitmap icon = item.getDisplayIcon(mContext,
					mWidget.getIconsSize(),
					mWidgetIconsPack);

			rv.setImageViewBitmap(R.id.scrollable_grid_element_icon, icon);

			rv.setTextViewText(R.id.scrollable_grid_element_name, itemName);
			
			// Both spacing images are set only when the widget has vertical spacing; otherwise
			// those views keep whatever the layout gives them.
			if (mWidget.hasScrollableVerticalSpacing()) {
				rv.setImageViewBitmap(R.id.scrollableWidgetVerticalSpacingPortraitImageView, mWidget.getScrollableVerticalSpacingPortraitImageBitmap());
				rv.setImageViewBitmap(R.id.scrollableWidgetVerticalSpacingLandscapeImageView, mWidget.getScrollableVerticalSpacingLandscapeImageBitmap());				
			}			

			// The launch intent travels as a URI string under the EXTRA_ITEM extra. A fill-in
			// intent only takes effect when merged with the collection's pending intent template.
			Intent launchIntent = item.getLaunchIntent(mContext);
			String intentUri = IntentUtils.toUri(launchIntent);
			Bundle extras = new Bundle();
			extras.putString(LXWidgetProviderMain.EXTRA_ITEM, intentUri);
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			rv.setOnClickFillInIntent(R.id.scrollable_grid_element_layout, fillInIntent);

		}

		return rv;

	}
	

	@Override
	public RemoteViews getViewAt(int position) {
		// Returns the prebuilt view without further work; this is valid only for positions below
		// the count used at the last cache build.
		return remoteViewsArray[position];
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, and with hasStableIds false the host does not rely on
		// ids across data changes.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onDataSetChanged() {
		// Reloads the widget and rebuilds the whole cache, every view included. A deleted widget
		// leaves getCount at 0, so there is nothing to rebuild.
		mWidget = getLoadedWidget(mWidgetId);
		if (mWidget == null) {
			return;
		}
		// The list item layout is chosen again because the reloaded widget's settings may differ.
		mItemViewId = WidgetListViewManager.getGridElementLayout(mWidget);
		cacheRemoteViews();
	}

}
