/*
 * Robolectric tests of the database layer. Rows go in through TestData as raw SQL, and the tests
 * check what LXItem, LXWidget and WidgetsCacheDb read back. The VALUES lists are positional:
 * widgets_items takes widget id, position, item id, item type (0 application, 1 contact, 2
 * shortcut), renamed name and custom icon.
 */
package net.norsano.android.launchx.pro.db;

import static net.norsano.android.launchx.pro.TestData.apps;
import static net.norsano.android.launchx.pro.TestData.context;
import static net.norsano.android.launchx.pro.TestData.png;
import static net.norsano.android.launchx.pro.TestData.sql;
import static net.norsano.android.launchx.pro.TestData.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
	
	@Test
	public void fillsWidgetItemsInOrderAndDropsGoneOnes() {
		Context c = context();
		sql("INSERT INTO applications VALUES (1, 'Mail', 'com.example', 'com.example.Mail', ?)", png(Color.RED));
		sql("INSERT INTO contacts VALUES (2, 'Ann', 'content://com.android.contacts/contacts/lookup/ann', ?)", png(Color.GREEN));
		sql("INSERT INTO shortcuts VALUES (3, 'Call Ann', 'tel:123#Intent;action=android.intent.action.CALL;end', ?)", png(Color.GREEN));
		// Position 0 points at shortcut 3 with a custom blue icon; position 1 names application
		// 99, which does not exist.
		sql("INSERT INTO widgets_items VALUES (7, 0, 3, 2, NULL, ?)", png(Color.BLUE));
		sql("INSERT INTO widgets_items VALUES (7, 1, 99, 0, NULL, NULL)");
		sql("INSERT INTO widgets_items VALUES (7, 2, 1, 0, 'My mail', NULL)");
		sql("INSERT INTO widgets_items VALUES (7, 3, 2, 1, NULL, NULL)");
		
		// Items keep position order and the dangling item is dropped, leaving shortcut,
		// application and contact.
		List<LXItem> items = LXItem.getFilledWidgetItems(c, 7, 0);
		
		assertEquals(3, items.size());
		assertEquals("Call Ann", items.get(0).getDisplayName());
		// The custom icon wins over the shortcut's green one, and the launch intent is parsed from
		// the stored intent URI, giving ACTION_CALL.
		assertEquals(Color.BLUE, items.get(0).getDisplayIcon(c, 0, null).getPixel(0, 0));
		assertEquals(Intent.ACTION_CALL, items.get(0).getLaunchIntent(c).getAction());
		// The renamed name from widgets_items replaces the application's own name.
		assertEquals("My mail", items.get(1).getDisplayName());
		assertEquals(Color.RED, items.get(1).getDisplayIcon(c, 0, null).getPixel(0, 0));
		assertEquals("com.example.Mail", items.get(1).getLaunchIntent(c).getComponent().getClassName());
		assertEquals("Ann", items.get(2).getDisplayName());
		assertEquals(Intent.ACTION_VIEW, items.get(2).getLaunchIntent(c).getAction());
		WidgetsItemsDb itemsDb = new WidgetsItemsDb(c);
		itemsDb.open();
		// Three rows remain, so filling the items also deleted the row for the missing
		// application.
		assertEquals(3, itemsDb.getWidgetItems(7, false).size());
		itemsDb.close();
	}
	
	@Test
	public void cachedItemsServeStoredNameIntentAndIcon() {
		Context c = context();
		widget(1, "W", true, 4, 1, true);
		apps(1, 1, 2, Color.RED);
		LXWidget widget = LXWidget.getWidgetFromDb(c, 1);
		
		WidgetsCacheDb.cacheWidget(c, widget);
		List<LXItem> cached = WidgetsCacheDb.fetchCachedItemsWithIcons(c, 1);
		
		assertEquals(2, cached.size());
		LXItem item = cached.get(1);
		assertEquals("App 2", item.getDisplayName());
		assertEquals("com.example.Main2", item.getLaunchIntent(c).getComponent().getClassName());
		// The cached application rebuilds its launcher intent, with component class and
		// CATEGORY_LAUNCHER.
		assertTrue(item.getLaunchIntent(c).hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(Color.RED, item.getDisplayIcon(c, 10, null).getPixel(0, 0));
		// A widget id with nothing cached yields an empty list, not null.
		assertTrue(WidgetsCacheDb.fetchCachedItemsWithIcons(c, 2).isEmpty());
	}
	
	@Test
	public void readsWidgetAndSlicesItsItemsIntoScreens() {
		Context c = context();
		LXIconsPack pack = new LXIconsPack("com.example.pack", LXIconsPack.TYPE_GO_LAUNCHER, "Pack");
		// Columns in order: id, name, icons pack JSON, stack flag, icons, rows, icon size, show
		// names, background, opacity, then the portrait and landscape spacing images.
		sql("INSERT INTO widgets VALUES (3, 'Games', ?, 1, 4, 2, 36, 0, 4, 7, ?, ?)", pack.toJSONString(), png(Color.RED), png(Color.BLUE));
		
		LXWidget widget = LXWidget.getWidgetFromDb(c, 3);
		
		assertEquals("Games", widget.getName());
		assertTrue(LXIconsPack.equals(pack, widget.getIconsPack()));
		assertTrue(widget.isStackWidget());
		assertEquals(4, widget.getNumberOfIcons());
		assertEquals(2, widget.getNumberOfRows());
		assertEquals(36, widget.getIconsSize());
		assertFalse(widget.isShowItemsNames());
		assertEquals(4, widget.getBackground());
		assertEquals(7, widget.getOpacity());
		// Both spacing images are present, so the widget reports scrollable vertical spacing.
		assertTrue(widget.hasScrollableVerticalSpacing());
		assertEquals(Color.RED, widget.getScrollableVerticalSpacingPortraitImageBitmap().getPixel(0, 0));
		assertEquals(Color.BLUE, widget.getScrollableVerticalSpacingLandscapeImageBitmap().getPixel(0, 0));
		// A missing id gives null.
		assertNull(LXWidget.getWidgetFromDb(c, 4));
		
		List<LXItem> items = new ArrayList<LXItem>();
		for (int i = 0; i < 10; i++) {
			items.add(new LXItem(i, LXItem.TYPE_APPLICATION, "Item " + i, null, null));
		}
		widget.setCachedItemsList(items);
		// 4 icons by 2 rows is 8 items per screen, so 10 items round up to 2 screens.
		assertEquals(2, widget.getNumberOfScreens());
		// A slice starts at screen times 8 plus row times 4: screen 0 row 1 takes items 4 to 7,
		// screen 1 row 0 takes the 2 left at 8, and screen 1 row 1 would start at 12 and is empty.
		assertEquals(items.subList(4, 8), widget.getWidgetItemsForScreenAndRow(0, 1, 4, 2));
		assertEquals(items.subList(8, 10), widget.getWidgetItemsForScreenAndRow(1, 0, 4, 2));
		assertTrue(widget.getWidgetItemsForScreenAndRow(1, 1, 4, 2).isEmpty());
		widget.setCachedItemsList(new ArrayList<LXItem>());
		// An empty list still counts as one screen.
		assertEquals(1, widget.getNumberOfScreens());
	}
	
	@Test
	public void itemRules() {
		Context c = context();
		LXItem cached = new LXItem(1, LXItem.TYPE_CONTACT, "Ann", null, null);
		// A plain LXItem ignores renaming and keeps its stored name.
		cached.setRenamedDisplayName("Annie");
		assertEquals("Ann", cached.getDisplayName());
		LXShortcut live = new LXShortcut(1, "Call", "tel:1", png(Color.RED));
		// A blank rename is ignored; a non-blank one replaces the name.
		live.setRenamedDisplayName("  ");
		assertEquals("Call", live.getDisplayName());
		live.setRenamedDisplayName("Ring");
		assertEquals("Ring", live.getDisplayName());
		
		Bitmap icon = live.getDisplayIcon(c, 20, null);
		// Icons are cached by size and pack. The same size returns the same Bitmap, while a new
		// size or an added pack builds a new one. A pack with the same package and type but
		// another display name reuses the cached icon.
		assertSame(icon, live.getDisplayIcon(c, 20, null));
		Bitmap resized = live.getDisplayIcon(c, 30, null);
		assertNotSame(icon, resized);
		LXIconsPack pack = new LXIconsPack("com.example.pack", LXIconsPack.TYPE_ADW_LAUNCHER, "Pack");
		Bitmap withPack = live.getDisplayIcon(c, 30, pack);
		assertNotSame(resized, withPack);
		assertSame(withPack, live.getDisplayIcon(c, 30, new LXIconsPack("com.example.pack", LXIconsPack.TYPE_ADW_LAUNCHER, "Renamed")));
		// Setting a custom icon replaces the cached one, and the custom icon is shown even when a
		// pack is given.
		live.setCustomIconByteArray(png(Color.BLUE));
		assertEquals(Color.BLUE, live.getDisplayIcon(c, 30, pack).getPixel(0, 0));
		
		// Applications use flag 0; plain items and shortcuts use FLAG_CANCEL_CURRENT.
		assertEquals(0, new LXApplication(1, "A", "p", "p.A", null).getPendingIntentFlag());
		assertEquals(PendingIntent.FLAG_CANCEL_CURRENT, cached.getPendingIntentFlag());
		assertEquals(PendingIntent.FLAG_CANCEL_CURRENT, live.getPendingIntentFlag());
		
		// Equality follows id and item type only: a contact item equals an LXContact with the same
		// id and another name, but not a shortcut with the same id or a contact with another id.
		assertTrue(cached.equals(new LXContact(1, "Other", "content://x", null)));
		assertFalse(cached.equals(live));
		assertFalse(cached.equals(new LXItem(2, LXItem.TYPE_CONTACT, null, null)));
	}
}
