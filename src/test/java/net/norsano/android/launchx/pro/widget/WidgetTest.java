/*
 * Exercises the launcher's widgets end to end under Robolectric: configuring a placed widget,
 * drawing it through LXWidgetProviderMain, building stack and list items through HWidgetService's
 * factory, serving rows through WidgetDataProvider, and choosing background drawables. TestData
 * helpers put a widget and its apps in the database, and place returns the app widget id that the
 * rest of each test uses. The helpers here then act as the host would, creating the views service
 * and applying item views the way its adapter does. Ids whose widget was never defined (97, 98,
 * 99) exercise the missing-widget paths.
 */
package net.norsano.android.launchx.pro.widget;

import static net.norsano.android.launchx.pro.TestData.apps;
import static net.norsano.android.launchx.pro.TestData.context;
import static net.norsano.android.launchx.pro.TestData.place;
import static net.norsano.android.launchx.pro.TestData.png;
import static net.norsano.android.launchx.pro.TestData.sql;
import static net.norsano.android.launchx.pro.TestData.widget;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.Arrays;

import net.norsano.android.launchx.pro.LXSettings;
import net.norsano.android.launchx.pro.R;
import net.norsano.android.launchx.pro.db.WidgetsCacheDb;
import net.norsano.android.launchx.pro.widget.scrollable.HWidgetService;
import net.norsano.android.launchx.pro.widget.scrollable.WidgetDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher's part (app widget ids, binding the views service, querying the provider) is
 * played by Robolectric; widget ids differ per test as the app's memory cache outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	
	private static AppWidgetManager manager() {
		return AppWidgetManager.getInstance(context());
	}
	
	/**
	 * A fresh service is built on every call, so the factory learns which widget it serves only
	 * from the id extra in the intent, the same extra that drawing finds in the collection's
	 * service intent.
	 */
	private static RemoteViewsService.RemoteViewsFactory factory(int appWidgetId) {
		HWidgetService service = Robolectric.buildService(HWidgetService.class).create().get();
		return service.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
	}
	
	/** As the launcher's adapter shows a collection's item. */
	private static View apply(RemoteViewsService.RemoteViewsFactory factory, int position) {
		RemoteViews item = factory.getViewAt(position);
		// Without this flag RemoteViews does not store fill-in click responses on the view, so the
		// fillInIntent tag read in listWidgetViewsAndLaunching would be missing.
		item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		// The FrameLayout parent gives the inflated item layout params, as a real collection
		// parent would.
		return item.apply(context(), new FrameLayout(context()));
	}
	
	@Test
	public void placingAWidget() {
		widget(11, "Games", true, 4, 1, true);
		// The manager starts this id on the loading layout, so the check below that the collection
		// appears proves that choosing a widget redrew it.
		int appWidgetId = shadowOf(manager()).createWidget(LXWidgetProviderMain.class, R.layout.widget_loading);
		Intent configureIntent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		ActivityController<LXWidgetConfigure> controller = Robolectric.buildActivity(LXWidgetConfigure.class, configureIntent).setup();
		LXWidgetConfigure configure = controller.get();
		// The list shows exactly one entry, widget 11, which the click below picks by position 0.
		assertEquals(1, configure.getListAdapter().getCount());
		
		shadowOf(configure.getListView()).performItemClick(0);
		
		ShadowActivity shadow = shadowOf(configure);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(appWidgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(11, LXWidgetConfigure.getWidgetId(context(), appWidgetId));
		// Choosing records widget 11 as alive with the value 1.
		assertEquals(Integer.valueOf(1), LXWidgetConfigure.getAliveWidgetsIds(context()).get(11L));
		assertTrue(shadowOf(manager()).getViewFor(appWidgetId).findViewById(R.id.widget_collection) != null);
		
		// A second configuration of the same id that is left with back must report
		// RESULT_CANCELED, which tells the host not to keep the widget.
		LXWidgetConfigure left = Robolectric.buildActivity(LXWidgetConfigure.class, configureIntent).setup().get();
		left.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
	}
	
	@Test
	public void drawing() {
		widget(21, "Stack", true, 4, 2, true);
		apps(21, 1, 2, Color.RED);
		int appWidgetId = place(21);
		int unplacedId = place(99);
		// Enabled before the update so that drawing stores widget 21's two apps, with icons, in
		// the cache checked next.
		LXSettings.setDiskCacheEnabled(context(), true);
		
		LXWidgetProviderMain.updateWidgets(context(), Arrays.asList(appWidgetId, unplacedId));
		
		assertEquals(2, WidgetsCacheDb.fetchCachedItemsWithIcons(context(), 21).size());		
		View view = shadowOf(manager()).getViewFor(appWidgetId);
		// The corner pixel of the drawn background bitmap must carry exactly this colour and
		// alpha.
		assertEquals(Color.argb(128, 0, 0, 100), ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0));
		AdapterView<?> collection = (AdapterView<?>) view.findViewById(R.id.widget_collection);
		// The adapter being a RemoteViewsAdapter shows the collection was bound remotely; its
		// intent must name HWidgetService and carry this widget's id.
		Intent serviceIntent = ((RemoteViewsAdapter) collection.getAdapter()).getRemoteViewsServiceIntent();
		assertEquals(HWidgetService.class.getName(), serviceIntent.getComponent().getClassName());
		assertEquals(appWidgetId, serviceIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		View loading = shadowOf(manager()).getViewFor(unplacedId);
		// Id 99 has no widget defined, so the update leaves it on the loading view.
		assertEquals("Loading...", ((TextView) ((ViewGroup) loading).getChildAt(0)).getText().toString());
	}
	
	@Test
	public void stackWidgetViews() {
		widget(31, "Stack", true, 4, 2, false);
		apps(31, 1, 10, Color.RED);
		RemoteViewsService.RemoteViewsFactory factory = factory(place(31));
		
		// Ten apps on screens whose rows hold 4 cells, with 2 rows per screen, give 2 pages: apps
		// 1–8 on page 0 and apps 9–10 on page 1.
		assertEquals(2, factory.getCount());
		View screen = apply(factory, 1);
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.h_widget_rows);
		assertEquals(2, rows.getChildCount());
		ViewGroup firstRow = (ViewGroup) rows.getChildAt(0);
		assertEquals(4, firstRow.getChildCount());
		// On page 1 cell 0 holds app 9 and cell 1 holds app 10; their names are gone, which the
		// GONE check below confirms.
		assertEquals(View.VISIBLE, firstRow.getChildAt(1).getVisibility());
		assertEquals(View.GONE, firstRow.getChildAt(1).findViewById(R.id.h_widget_item_name).getVisibility());
		View emptyCell = firstRow.getChildAt(2);
		// Slots past the last app stay laid out but INVISIBLE, so the grid keeps its shape; the
		// second row, which is wholly empty, is hidden the same way.
		assertEquals(View.INVISIBLE, emptyCell.getVisibility());
		assertEquals("Empty", ((TextView) emptyCell.findViewById(R.id.h_widget_item_name)).getText().toString());
		assertEquals(View.INVISIBLE, ((ViewGroup) rows.getChildAt(1)).getChildAt(0).getVisibility());
		
		firstRow.getChildAt(1).findViewById(R.id.h_widget_item).performClick();
		Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Clicking app 10's cell must start its own activity.
		assertEquals("com.example.Main10", launched.getComponent().getClassName());
		
		RemoteViewsService.RemoteViewsFactory deleted = factory(place(97));
		// Widget 97 was never defined, so a refresh leaves zero pages rather than failing.
		deleted.onDataSetChanged();
		assertEquals(0, deleted.getCount());
	}
	
	@Test
	public void listWidgetViewsAndLaunching() {
		widget(41, "List", false, 4, 1, true);
		apps(41, 1, 3, Color.RED);
		RemoteViewsService.RemoteViewsFactory factory = factory(place(41));
		
		assertEquals(3, factory.getCount());
		// Positions are zero-based, so position 2 is the third app.
		View element = apply(factory, 2);
		assertEquals("App 3", ((TextView) element.findViewById(R.id.scrollable_grid_element_name)).getText().toString());
		ImageView icon = (ImageView) element.findViewById(R.id.scrollable_grid_element_icon);
		assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
		View layout = element.findViewById(R.id.scrollable_grid_element_layout);
		// The tag is read under Android's internal fillInIntent id, where RemoteViews keeps the
		// click response for a collection child.
		RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) layout.getTag(Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
		Intent fillIn = response.getLaunchOptions(layout).first;
		// The extra is a string that must name the clicked app's component.
		assertTrue(fillIn.getStringExtra("MY_EXTRA_ITEM").contains("component=com.example/.Main3"));
		
		Intent template = new Intent(context(), LXWidgetProviderMain.class);
		// This merges the item's fill-in into a template aimed at the provider, as the host does
		// with the collection's pending intent template, so the broadcast carries MY_EXTRA_ITEM.
		template.fillIn(fillIn, 0);
		context().sendBroadcast(template);
		// Idling the main looper delivers the broadcast, and the provider's receiver then starts
		// Main3.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.example.Main3", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
	
	@Test
	public void dataProvider() {
		widget(51, "Provided", false, 4, 1, true);
		apps(51, 1, 2, Color.RED);
		int appWidgetId = place(51);
		Uri uri = Uri.parse("content://" + WidgetDataProvider.AUTHORITY + "/data/" + appWidgetId);
		
		Cursor cursor = context().getContentResolver().query(uri, WidgetDataProvider.PROJECTION_GRID_ELEMENT_NO_VSPACING, null, null, null);
		
		// In this projection column 0 is the icon PNG and column 1 the name, so the last of the
		// two rows is App 2.
		assertEquals(2, cursor.getCount());
		cursor.moveToLast();
		byte[] png = cursor.getBlob(0);
		assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));
		assertEquals("App 2", cursor.getString(1));
		cursor.close();
		// Serving the query also leaves both items, with icons, in the widget cache.
		assertEquals(2, WidgetsCacheDb.fetchCachedItemsWithIcons(context(), 51).size());
		widget(52, "Spaced", false, 4, 1, true);
		apps(52, 1, 1, Color.RED);
		// Only the widget's stored spacing images differ; PROJECTION_GRID_ELEMENT must return the
		// landscape one under itemVerticalSpacingLandscape for every row.
		sql("UPDATE widgets SET vspacing_portrait = ?, vspacing_landscape = ? WHERE _id = 52", png(Color.BLUE), png(Color.GREEN));
		Cursor spaced = context().getContentResolver().query(Uri.parse("content://" + WidgetDataProvider.AUTHORITY + "/data/" + place(52)), WidgetDataProvider.PROJECTION_GRID_ELEMENT, null, null, null);
		spaced.moveToFirst();
		assertEquals("App 1", spaced.getString(spaced.getColumnIndex("itemName")));
		assertArrayEquals(png(Color.GREEN), spaced.getBlob(spaced.getColumnIndex("itemVerticalSpacingLandscape")));
		spaced.close();
		// An app widget id whose widget 98 was never defined yields a null cursor rather than an
		// empty one.
		assertNull(context().getContentResolver().query(Uri.parse("content://" + WidgetDataProvider.AUTHORITY + "/data/" + place(98)), null, null, null, null));
		try {
			// A path other than /data/<id> must throw IllegalStateException; reaching the next
			// line fails the test.
			context().getContentResolver().query(Uri.parse("content://" + WidgetDataProvider.AUTHORITY + "/other"), null, null, null, null);
			assertTrue(false);
		} catch (IllegalStateException expected) {
		}
		
		// A one-element array, because the anonymous observer cannot assign a local variable.
		final boolean[] changed = { false };
		context().getContentResolver().registerContentObserver(uri, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed[0] = true;
			}
		});
		WidgetDataProvider.notifyDatabaseModification(appWidgetId);
		// Idling lets any notification posted to the main looper reach the observer before the
		// flag is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(changed[0]);
	}
	
	@Test
	public void backgrounds() {
		// The second argument picks the opacity variant: 5 gives the op50 drawable and 3 the op30
		// one, and the old-background type maps to the black gradient set.
		assertEquals(R.drawable.widget_bg_dark_blue_op50, LXWidgetResources.getWidgetBackgroundDrawable(LXWidgetResources.WIDGET_BG_DARK_BLUE, 5));
		assertEquals(R.drawable.widget_bg_black_grad_op30, LXWidgetResources.getWidgetBackgroundDrawable(LXWidgetResources.WIDGET_BG_OLD_BACKGROUND, 3));
		// Black at 0 gives 0, which is no drawable.
		assertEquals(0, LXWidgetResources.getWidgetBackgroundDrawable(LXWidgetResources.WIDGET_BG_BLACK, 0));
	}
}
