/*
 * Robolectric tests of icon packs. They cover how installed packs are found through intent
 * queries, how a pack is stored as JSON, how icons are looked up in a pack's resources, and how
 * packs compare. installPack must run before any lookup that is expected to succeed, because it
 * registers the pack's resources and package with the shadow package manager.
 */
package net.norsano.android.launchx.pro.db;

import static net.norsano.android.launchx.pro.TestData.context;
import static net.norsano.android.launchx.pro.TestData.png;
import static net.norsano.android.launchx.pro.TestData.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The pack com.example.pack is built by aapt from src/test/pack into target/test-pack.apk.
 */
@RunWith(RobolectricTestRunner.class)
public class IconsPackTest {
	private static final String PACK = "com.example.pack";
	
	private static void installPack() throws Exception {
		// An AssetManager made by reflection is pointed at the built pack apk, and Resources over
		// it are registered under the pack's package name for the package manager to return.
		AssetManager assets = AssetManager.class.newInstance();
		assets.addAssetPath(new File("target/test-pack.apk").getAbsolutePath());
		Resources appResources = context().getResources();
		ShadowPackageManager.resources.put(PACK, new Resources(assets, appResources.getDisplayMetrics(), appResources.getConfiguration()));
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = PACK;
		shadowOf(context().getPackageManager()).installPackage(packageInfo);
	}
	
	private static int color(Drawable drawable) {
		// Assumes a BitmapDrawable and reads its top-left pixel.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}
	
	private static void addTheme(Intent intent, String packageName, String label) {
		// Registers one activity for the intent, so queries for that intent return this package
		// with the given label.
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = new ActivityInfo();
		resolveInfo.activityInfo.packageName = packageName;
		resolveInfo.activityInfo.name = packageName + ".Theme";
		resolveInfo.activityInfo.nonLocalizedLabel = label;
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
	}
	
	@Test
	public void listsPacks() {
		Intent launcherPro = new Intent(Intent.ACTION_MAIN);
		launcherPro.addCategory("com.fede.launcher.THEME_ICONPACK");
		// The themes and pick-icon actions are both registered for a.adw, the iconpack category on
		// MAIN for b.lp, and the theme action for c.go.
		addTheme(new Intent("org.adw.launcher.THEMES"), "a.adw", " Zeta ");
		addTheme(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), "a.adw", "Zeta picker");
		addTheme(launcherPro, "b.lp", "beta");
		addTheme(new Intent("com.gau.go.launcherex.theme"), "c.go", "Alpha");
		
		// Packs come back sorted by label ignoring case, with the spaces around " Zeta " trimmed,
		// and each carries the type of the intent that found it.
		List<LXIconsPack> all = LXIconsPack.getAvailableIconsPacks(context());
		assertEquals("[Alpha, beta, Zeta]", all.toString());
		assertEquals(LXIconsPack.TYPE_GO_LAUNCHER, all.get(0).getType());
		assertEquals(LXIconsPack.TYPE_LAUNCHERPRO, all.get(1).getType());
		assertEquals("a.adw", all.get(2).getPackageName());
		assertEquals("[Alpha]", LXIconsPack.getAvailableGoLauncherIconsPacks(context()).toString());
		// The picker list takes a.adw from its pick-icon registration instead, so its label and
		// type differ from those in the full list.
		List<LXIconsPack> picker = LXIconsPack.getAvailableIconsPacksForIconPicker(context());
		assertEquals("[Alpha, beta, Zeta picker]", picker.toString());
		assertEquals(LXIconsPack.TYPE_ADW_LAUNCHER_ICON_PICK, picker.get(2).getType());
	}
	
	@Test
	public void storesPackAsJson() {
		LXIconsPack pack = LXIconsPack.createFromJSON(new LXIconsPack(PACK, LXIconsPack.TYPE_LAUNCHERPRO, "Pack").toJSONString());
		assertEquals(PACK, pack.getPackageName());
		assertEquals(LXIconsPack.TYPE_LAUNCHERPRO, pack.getType());
		assertEquals("Pack", pack.getDisplayName());
		// A missing display name, a non-integer type or a null string gives null instead of a
		// pack.
		assertNull(LXIconsPack.createFromJSON("{\"p\":\"x\",\"t\":1}"));
		assertNull(LXIconsPack.createFromJSON("{\"p\":\"x\",\"t\":\"one\",\"n\":\"X\"}"));
		assertNull(LXIconsPack.createFromJSON(null));
	}
	
	@Test
	public void looksUpIcons() throws Exception {
		installPack();
		// The first three types resolve com.example.Main to the blue drawable, while the fourth
		// type reads a different entry and gets green.
		assertEquals(Color.BLUE, color(new LXIconsPack(PACK, LXIconsPack.TYPE_ADW_LAUNCHER, "A").getDrawableForPackageActivity(context(), "com.example.Main")));
		assertEquals(Color.BLUE, color(new LXIconsPack(PACK, LXIconsPack.TYPE_LAUNCHERPRO, "L").getDrawableForPackageActivity(context(), "com.example.Main")));
		assertEquals(Color.BLUE, color(new LXIconsPack(PACK, LXIconsPack.TYPE_ADW_LAUNCHER_ICON_PICK, "P").getDrawableForPackageActivity(context(), "com.example.Main")));
		LXIconsPack go = new LXIconsPack(PACK, LXIconsPack.TYPE_GO_LAUNCHER, "G");
		assertEquals(Color.GREEN, color(go.getDrawableForPackageActivity(context(), "com.example.Main")));
		// That type finds nothing for Open or Other, and a pack naming an uninstalled package
		// returns null.
		assertNull(go.getDrawableForPackageActivity(context(), "com.example.Open"));
		assertNull(go.getDrawableForPackageActivity(context(), "com.example.Other"));
		assertNull(new LXIconsPack("not.installed", LXIconsPack.TYPE_ADW_LAUNCHER, "N").getDrawableForPackageActivity(context(), "com.example.Main"));
		
		// A widget using that pack, with icon size 0, holds Main at position 0 and Open at
		// position 1.
		sql("INSERT INTO widgets (_id, name, icons_pack, icons, rows, icons_size) VALUES (1, 'W', ?, 4, 1, 0)", go.toJSONString());
		sql("INSERT INTO applications VALUES (1, 'Main', 'com.example', 'com.example.Main', ?)", png(Color.RED));
		sql("INSERT INTO applications VALUES (2, 'Open', 'com.example', 'com.example.Open', ?)", png(Color.RED));
		sql("INSERT INTO widgets_items (widget_id, position, item_id, item_type) VALUES (1, 0, 1, 0), (1, 1, 2, 0)");
		LXWidget widget = LXWidget.getWidgetFromDb(context(), 1);
		List<LXItem> items = widget.getItemsList(context());
		// Main takes the pack's green icon; Open, which the pack lacks, falls back to its stored
		// red icon.
		assertEquals(Color.GREEN, items.get(0).getDisplayIcon(context(), 0, widget.getIconsPack()).getPixel(0, 0));
		assertEquals(Color.RED, items.get(1).getDisplayIcon(context(), 0, widget.getIconsPack()).getPixel(0, 0));
	}
	
	@Test
	public void packEquality() {
		LXIconsPack pack = new LXIconsPack(PACK, LXIconsPack.TYPE_ADW_LAUNCHER, "A");
		// Packs are equal when package name and type match, and the display name is ignored. Null
		// is handled on either side, and two nulls count as equal.
		assertTrue(LXIconsPack.equals(pack, new LXIconsPack(PACK, LXIconsPack.TYPE_ADW_LAUNCHER, "Renamed")));
		assertFalse(LXIconsPack.equals(pack, new LXIconsPack(PACK, LXIconsPack.TYPE_GO_LAUNCHER, "A")));
		assertFalse(LXIconsPack.equals(pack, new LXIconsPack("other", LXIconsPack.TYPE_ADW_LAUNCHER, "A")));
		assertFalse(LXIconsPack.equals(pack, null));
		assertFalse(LXIconsPack.equals(null, pack));
		assertTrue(LXIconsPack.equals(null, null));
	}
}
