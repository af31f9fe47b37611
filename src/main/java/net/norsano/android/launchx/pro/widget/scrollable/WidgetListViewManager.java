/*
 * Maps a widget to the item layout used by list widgets; every widget gets the same layout
 * resource, whatever its settings.
 */
package net.norsano.android.launchx.pro.widget.scrollable;

import net.norsano.android.launchx.pro.R;
import net.norsano.android.launchx.pro.db.LXWidget;

public class WidgetListViewManager {

	/**
	 * The layout of one item of a list widget; it holds both vertical-spacing images.
	 */
	public static int getGridElementLayout(LXWidget widget) {
		return R.layout.scrollable_grid_element;
	}
}
