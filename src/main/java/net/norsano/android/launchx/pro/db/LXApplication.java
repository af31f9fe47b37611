/*
 * One launcher activity as a widget item, launched by its explicit package and activity name. Its
 * icon comes from the icons pack when the pack has a drawable for the activity, otherwise from the
 * stored bitmap. That bitmap is decoded once in the constructor, or fetched from
 * InstalledApplicationsDb on the first loadIcon and kept for later calls.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import net.norsano.android.launchx.pro.utils.LXUtils;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

/**
 * An application's launcher activity, with the icon stored in its table.
 */
public class LXApplication extends LXItem {
	private final String mPackageName;
	private final String mActivityName;
	/**
	 * Not final, because loadIcon fills it when the item was read without its icon.
	 */
	private Bitmap mIcon;
	
	public LXApplication(long itemId, String displayName, String packageName, String activityName, byte[] icon) {
		super(itemId, TYPE_APPLICATION, null, null, true);
		mDisplayName = displayName;
		mPackageName = packageName;
		mActivityName = activityName;
		if (icon != null) {
			mIcon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
		}
	}
	
	public Bitmap getIcon() {
		return mIcon;
	}
	
	/**
	 * The icons pack's drawable for this activity, else the application's own icon, read from its
	 * table if this item was loaded without it.
	 */
	@Override
	public Bitmap loadIcon(Context context, int iconSize, LXIconsPack iconsPack) {
		int iconSizePx = LXWidgetProviderMain.getIconSizePx(context, iconSize);
		Drawable packDrawable = iconsPack == null ? null : iconsPack.getDrawableForPackageActivity(context, mActivityName);
		if (packDrawable != null) {
			// The pack drawable is drawn onto a new square bitmap of the target size, so no resize
			// follows.
			Bitmap icon = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888);
			packDrawable.setBounds(0, 0, iconSizePx, iconSizePx);
			packDrawable.draw(new Canvas(icon));
			return icon;
		}
		if (mIcon == null) {
			// A separate database handle is opened and closed just for this one icon. Later calls
			// reuse mIcon and skip the database.
			InstalledApplicationsDb applicationsDb = new InstalledApplicationsDb(context);
			applicationsDb.open();
			mIcon = applicationsDb.getApplication(mItemId, true).getIcon();
			applicationsDb.close();
		}
		// Scaled to a square of iconSizePx, whether the stored icon is larger or smaller.
		return LXUtils.resizeBitmap(mIcon, iconSizePx);
	}
	
	@Override
	public Intent getLaunchIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// An explicit component, so only that activity can receive the intent.
		intent.setClassName(mPackageName, mActivityName);
		return intent;
	}
}
