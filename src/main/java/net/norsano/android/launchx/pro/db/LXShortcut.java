/*
 * A shortcut as a widget item. Its stored icon bytes become the icon, and its stored intent URI is
 * parsed back into the launch intent. The icons pack argument is not used for shortcuts.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.norsano.android.launchx.pro.reflection.IntentUtils;
import net.norsano.android.launchx.pro.utils.LXUtils;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

/**
 * A shortcut, by its intent URI, with the icon stored in its table.
 */
public class LXShortcut extends LXItem {
	private final String mIntentUri;
	private final byte[] mIcon;
	
	public LXShortcut(long itemId, String displayName, String intentUri, byte[] icon) {
		super(itemId, TYPE_SHORTCUT, null, null, true);
		mDisplayName = displayName;
		mIntentUri = intentUri;
		mIcon = icon;
	}
	
	@Override
	public Bitmap loadIcon(Context context, int iconSize, LXIconsPack iconsPack) {
		// The icon bytes are decoded anew on every call and scaled to the square icon size.
		return LXUtils.resizeBitmap(BitmapFactory.decodeByteArray(mIcon, 0, mIcon.length), LXWidgetProviderMain.getIconSizePx(context, iconSize));
	}
	
	@Override
	public Intent getLaunchIntent(Context context) {
		// Null when the stored URI is null or malformed, as IntentUtils.parseUri returns in both
		// cases.
		return IntentUtils.parseUri(mIntentUri);
	}
}
