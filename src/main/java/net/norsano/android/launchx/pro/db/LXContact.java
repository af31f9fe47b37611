/*
 * A contact as a widget item. Its stored photo becomes the icon, and its lookup URI is opened with
 * a view intent. The icons pack argument is not used for contacts.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import net.norsano.android.launchx.pro.utils.LXUtils;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

/**
 * A contact, by its lookup URI, with the photo stored in its table.
 */
public class LXContact extends LXItem {
	private final String mLookupUri;
	private final byte[] mPhoto;
	
	public LXContact(long itemId, String displayName, String lookupUri, byte[] photo) {
		super(itemId, TYPE_CONTACT, null, null, true);
		mDisplayName = displayName;
		mLookupUri = lookupUri;
		mPhoto = photo;
	}
	
	@Override
	public Bitmap loadIcon(Context context, int iconSize, LXIconsPack iconsPack) {
		// The photo bytes are decoded anew on every call and scaled to the square icon size.
		return LXUtils.resizeBitmap(BitmapFactory.decodeByteArray(mPhoto, 0, mPhoto.length), LXWidgetProviderMain.getIconSizePx(context, iconSize));
	}
	
	@Override
	public Intent getLaunchIntent(Context context) {
		// Which app opens the contact depends on what handles the lookup URI.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(mLookupUri));
	}
}
