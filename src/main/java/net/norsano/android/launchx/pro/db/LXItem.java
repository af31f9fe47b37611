/*
 * Base model for an entry shown in a launcher widget: an application, contact or shortcut,
 * identified by item id plus type. A cached item is built from a stored name, intent URI and icon
 * bytes and answers its name, icon and launch intent from them. A non-cached item carries only
 * per-widget overrides (renamed label, custom icon) and builds its icon on demand from the custom
 * bytes or from loadIcon, which returns null here. getFilledWidgetItems reads a widget's rows,
 * swaps each placeholder for the full record from the applications, shortcuts or contacts database
 * while copying the overrides, then deletes rows left unfilled.
 */
package net.norsano.android.launchx.pro.db;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norsano.android.launchx.pro.R;
import net.norsano.android.launchx.pro.reflection.IntentUtils;
import net.norsano.android.launchx.pro.utils.LXUtils;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

public class LXItem {
	public static final int TYPE_APPLICATION = 0;
	public static final int TYPE_CONTACT = 1;
	public static final int TYPE_SHORTCUT = 2;
	
	public static final int FILTER_TYPE_ALL = 0;
	public static final int FILTER_TYPE_APPLICATIONS = 1;
	public static final int FILTER_TYPE_CONTACTS = 2;
	public static final int FILTER_TYPE_SHORTCUTS = 3;
	
	protected long mItemId;
	protected int mItemType;
	protected String mDisplayName;
	protected Intent mIntent;
	protected byte[] mDisplayIconByteArray;
	protected Bitmap mDisplayIcon;
	protected boolean mIsFilled;
	/**
	 * True only for items made by the intent-URI constructor; every getter below branches on it.
	 */
	protected boolean mIsCachedItem;
	
	protected String mRenamedDisplayName;
	
	/**
	 * Record the size and pack that built mDisplayIcon; getDisplayIcon rebuilds when either
	 * differs from the request.
	 */
	protected int mDisplayIconSize;
	protected LXIconsPack mIconsPack;
	
	/**
	 * -1 means not yet computed; the value is computed once per process from the
	 * widgetIconMaxSizeDp resource.
	 */
	private static int sMaxIconSizePx = -1;
	private byte[] mCustomIconByteArray;
	/**
	 * Starts true so the first getDisplayIcon on a non-cached item always builds its icon.
	 */
	private boolean mCustomIconChanged = true;
	
	/**
	 * Cached-item constructor; null icon bytes leave the bitmap null and no rebuild ever happens
	 * for such an item.
	 */
	public LXItem(long itemId, int itemType, String displayName, String intentUri, byte[] displayIcon) {
		mItemId = itemId;
		mItemType = itemType;
		mDisplayName = displayName;
		
		mIntent = IntentUtils.parseUri(intentUri);
		
		mDisplayIconByteArray = displayIcon;
		mDisplayIcon = null;
		if (mDisplayIconByteArray != null) {
			mDisplayIcon = BitmapFactory.decodeByteArray( mDisplayIconByteArray, 0, mDisplayIconByteArray.length );
		}
		
		mIsFilled = false;
		mIsCachedItem = true;
		
		mRenamedDisplayName = null;
	}
	
	/**
	 * Non-cached constructor; it leaves mDisplayName and mIntent null, and isFilled marks whether
	 * the row already holds full data.
	 */
	public LXItem(long itemId, int itemType, String renamedDisplayName, byte[] customIconByteArray, boolean isFilled) {
		mItemId = itemId;
		mItemType = itemType;
		mIsFilled = isFilled;
		
		mIsCachedItem = false;
		
		mDisplayIcon = null;
		mDisplayIconSize = -1;
		mDisplayIconByteArray = null;
		mIconsPack = null;
		
		mRenamedDisplayName = renamedDisplayName;
		mCustomIconByteArray = customIconByteArray;
	}
	
	public LXItem(long itemId, int itemType, String renamedDisplayName, byte[] customIconByteArray) {
		this(itemId, itemType, renamedDisplayName, customIconByteArray, false);
	}
	
	public static int getMaxIconSizePx(Context context) {
		if (sMaxIconSizePx == -1) {
			sMaxIconSizePx = LXUtils.dpToPx(context, context.getResources().getInteger(R.integer.widgetIconMaxSizeDp));
		}
		
		return sMaxIconSizePx;
	}
	
	public byte[] getCustomIconByteArray() {
		return mCustomIconByteArray;
	}
	
	public void setCustomIconByteArray(byte[] customIconByteArray) {
		mCustomIconByteArray = customIconByteArray;
		// Marks the icon stale so the next getDisplayIcon rebuilds it even at the same size and
		// pack.
		mCustomIconChanged = true;
	}
	
	public void setRenamedDisplayName(String displayName) {
		mRenamedDisplayName = displayName;
	}
	
	public String getRenamedDisplayName() {
		return mRenamedDisplayName;
	}
	
	/**
	 * Does not update the recorded size or pack, so a non-cached item may still rebuild over this
	 * bitmap.
	 */
	public void setDisplayIcon(byte[] iconByteArray) {
		mDisplayIconByteArray = iconByteArray;
		mDisplayIcon = BitmapFactory.decodeByteArray( mDisplayIconByteArray, 0, mDisplayIconByteArray.length );
	}
	
	public boolean hasAnySizeDisplayIconLoaded() {
		return mDisplayIcon != null;
	}
	
	public Bitmap getCurrentDisplayIcon() {
		return mDisplayIcon;
	}
	
	/**
	 * Cached items ignore any rename; for others a blank rename such as "  " falls back to
	 * mDisplayName.
	 */
	public String getDisplayName() {
		String displayName;
		if (mIsCachedItem) {
			displayName = mDisplayName;
		} else if (mRenamedDisplayName != null
				&& !mRenamedDisplayName.trim().equals("")) {
			displayName = mRenamedDisplayName;
		} else {
			displayName = mDisplayName;
		}
		return displayName;
	}
	
	/**
	 * For non-cached items the bitmap is rebuilt when missing, when size or pack changed, or after
	 * a custom icon change; e.g. two calls with size 48 and the same pack reuse one bitmap, a call
	 * with 64 rebuilds. A custom icon takes priority over the pack and is resized to the widget's
	 * pixel size.
	 */
	public Bitmap getDisplayIcon(Context context, int iconSize, LXIconsPack iconsPack) {
		Bitmap displayIcon;
		if (mIsCachedItem) {
			displayIcon = mDisplayIcon;
		} else if (mDisplayIcon == null 
				|| mDisplayIconSize != iconSize 
				|| !LXIconsPack.equals(iconsPack, mIconsPack)
				|| mCustomIconChanged) {
			if (mCustomIconByteArray != null) {
				mDisplayIcon = BitmapFactory.decodeByteArray(mCustomIconByteArray, 0, mCustomIconByteArray.length);
				mDisplayIcon = LXUtils.resizeBitmap(mDisplayIcon, LXWidgetProviderMain.getIconSizePx(context, iconSize));
			} else {
				mDisplayIcon = loadIcon(context, iconSize, iconsPack);
			}
			mDisplayIconSize = iconSize;
			mIconsPack = iconsPack;
			mCustomIconChanged = false;
			displayIcon = mDisplayIcon;
		} else {
			displayIcon = mDisplayIcon;
		}
		return displayIcon;
	}
	
	/**
	 * A non-cached item encodes the icon to PNG once and keeps the bytes, so later calls return
	 * that first encoding whatever size or pack they pass; if compression fails the result is
	 * null.
	 */
	public byte[] getDisplayIconAsByteArray(Context context, int iconSize, LXIconsPack iconsPack) {
		byte[] displayIconByteArray;
		if (mIsCachedItem) {
			displayIconByteArray = mDisplayIconByteArray;
		} else if (mDisplayIconByteArray == null) {
			Bitmap displayIconBitmap = getDisplayIcon(context, iconSize, iconsPack);		
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			if (displayIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOut)) {
				mDisplayIconByteArray = byteArrayOut.toByteArray();
			}
			displayIconByteArray = mDisplayIconByteArray;
		} else {
			displayIconByteArray = mDisplayIconByteArray;
		}
		return displayIconByteArray;
	}
	
	/**
	 * Non-cached items rebuild on the next getDisplayIcon; cached items then return null.
	 */
	public void forceReloadIcon() {
		mDisplayIcon = null;
	}
	
	/**
	 * Icon source for non-cached items without a custom icon; this base version supplies none.
	 */
	public Bitmap loadIcon(Context context, int iconSize, LXIconsPack iconsPack) {
		return null;
	}
	
	public int getPendingIntentFlag() {
		// Applications use flag 0, so an existing PendingIntent with the same id is reused; other
		// types cancel it and create a new one.
		return mItemType == TYPE_APPLICATION ? 0 : PendingIntent.FLAG_CANCEL_CURRENT;
	}
	
	public PendingIntent getPendingIntent(Context context, int pendingIntentId) {
		return PendingIntent.getActivity(context, pendingIntentId, getLaunchIntent(context), getPendingIntentFlag());
	}
	
	/**
	 * Only cached items carry an intent here; others return null.
	 */
	public Intent getLaunchIntent(Context context) {
		Intent intent;
		if (mIsCachedItem) {
			intent = mIntent;
		} else {
			intent = null;
		}
		return intent;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof LXItem) {
			LXItem lxItem = (LXItem) o;
			if (mItemId == lxItem.getItemId() && mItemType == lxItem.getItemType()) {
				result = true;
			}
		}
		return result;
	}
	
	public void setItemId(long itemId) {
		mItemId = itemId;
	}
	
	public boolean isFilled() {
		return mIsFilled;
	}
	
	public long getItemId() {
		return mItemId;
	}
	
	public int getItemType() {
		return mItemType;
	}
	
	/**
	 * Opens the widget items database for the whole run and closes it before returning; the
	 * returned list keeps the widget's stored order.
	 */
	public static ArrayList<LXItem> getFilledWidgetItems(Context context, long widgetId, int iconsSize) {
		WidgetsItemsDb widgetItemsDb = new WidgetsItemsDb(context);
		widgetItemsDb.open();
		
		ArrayList<LXItem> itemsList = widgetItemsDb.getWidgetItems(widgetId, true);
		int numItems = itemsList.size();
		
		List<Long> lxApplicationsIds = new ArrayList<Long>();
		List<Long> lxShortcutsIds = new ArrayList<Long>();
		List<Long> lxContactsIds = new ArrayList<Long>();
		
		Map<Long, Integer> lxApplicationIdToPositionMap = new HashMap<Long, Integer>();
		Map<Long, Integer> lxShortcutIdToPositionMap = new HashMap<Long, Integer>();
		Map<Long, Integer> lxContactIdToPositionMap = new HashMap<Long, Integer>();
		
		// Records each placeholder's position per type so the records fetched per database can be
		// put back in place.
		for (int i = 0; i < numItems; i++) {
			LXItem lxEmptyItem = itemsList.get(i);
			int itemType = lxEmptyItem.getItemType();
			long itemId = lxEmptyItem.getItemId();
			switch (itemType) {
				case TYPE_APPLICATION:
					lxApplicationsIds.add(itemId);
					lxApplicationIdToPositionMap.put(itemId, i);
				break;
				case TYPE_CONTACT:
					lxContactsIds.add(itemId);
					lxContactIdToPositionMap.put(itemId, i);
				break;
				case TYPE_SHORTCUT:
					lxShortcutsIds.add(itemId);
					lxShortcutIdToPositionMap.put(itemId, i);
				break;
			}			
		}
		
		if (!lxApplicationsIds.isEmpty()) {
			InstalledApplicationsDb applicationsDb = new InstalledApplicationsDb(context);
			applicationsDb.open();
			
			List<LXApplication> lxApplicationsList = applicationsDb.getApplications(lxApplicationsIds, false, false);
			applicationsDb.close();
			int numApps = lxApplicationsList.size();
			for (int i = 0; i < numApps; i++) {
				LXItem lxApp = lxApplicationsList.get(i);
				// Each fetched record replaces its placeholder at the same position after
				// inheriting the widget's rename and custom icon.
				int itemPosition = lxApplicationIdToPositionMap.get(lxApp.getItemId());
				LXItem lxEmptyItem = itemsList.get(itemPosition);
				lxApp.setRenamedDisplayName(lxEmptyItem.getRenamedDisplayName());
				lxApp.setCustomIconByteArray(lxEmptyItem.getCustomIconByteArray());
				itemsList.set(itemPosition, lxApp);
			}
		}
		
		if (!lxShortcutsIds.isEmpty()) {
			ShortcutsDb shortcutsDb = new ShortcutsDb(context);
			shortcutsDb.open();
			
			List<LXShortcut> lxShortcutsList = shortcutsDb.getShortcuts(lxShortcutsIds);
			shortcutsDb.close();
			
			int numShortcuts = lxShortcutsList.size();
			for (int i = 0; i < numShortcuts; i++) {
				LXItem lxItem = lxShortcutsList.get(i);
				int itemPosition = lxShortcutIdToPositionMap.get(lxItem.getItemId());
				LXItem lxEmptyItem = itemsList.get(itemPosition);
				lxItem.setRenamedDisplayName(lxEmptyItem.getRenamedDisplayName());
				lxItem.setCustomIconByteArray(lxEmptyItem.getCustomIconByteArray());
				itemsList.set(itemPosition, lxItem);
			}
		}
		
		if (!lxContactsIds.isEmpty()) {
			ContactsDb contactsDb = new ContactsDb(context);
			contactsDb.open();
			
			List<LXContact> lxContactsList = contactsDb.getContacts(lxContactsIds);
			contactsDb.close();
			
			int numContacts = lxContactsList.size();
			for (int i = 0; i < numContacts; i++) {
				LXItem lxItem = lxContactsList.get(i);
				int itemPosition = lxContactIdToPositionMap.get(lxItem.getItemId());
				LXItem lxEmptyItem = itemsList.get(itemPosition);
				lxItem.setRenamedDisplayName(lxEmptyItem.getRenamedDisplayName());
				lxItem.setCustomIconByteArray(lxEmptyItem.getCustomIconByteArray());
				itemsList.set(itemPosition, lxItem);
			}
		}
		
		// Items whose source no longer exists are dropped from the widget
		for (int i = 0; i < itemsList.size(); i++) {
			LXItem lxItem = itemsList.get(i);
			if (!lxItem.isFilled()) {
				widgetItemsDb.deleteItem(widgetId, lxItem.getItemId(), lxItem.getItemType());
				
				itemsList.remove(i);
				// Step back after removal so the next item, shifted into slot i, is still checked.
				i--;
			}
		}
		
		widgetItemsDb.close();
		
		return itemsList;
	}
}
