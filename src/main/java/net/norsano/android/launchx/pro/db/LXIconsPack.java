/*
 * Describes an installed icon theme by package name, type code and label, and looks up
 * per-activity icon drawables inside that theme package's resources. The static getAvailable*
 * methods query the PackageManager with theme intents, wrap each resolved activity in an instance
 * tagged with the type of that query, merge the lists and sort them by label. An instance is saved
 * and restored as a small JSON string. Icon lookup needs the theme package's Resources, which
 * preprocess() loads once on first use, also parsing an asset mapping file for TYPE_GO_LAUNCHER
 * packs; later lookups reuse that state.
 */
package net.norsano.android.launchx.pro.db;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.norsano.android.launchx.pro.LaunchXApplication;
import net.norsano.android.launchx.pro.reflection.SdkReflect;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LXIconsPack implements Comparable<LXIconsPack> {

	private String mPackageName;
	private int mType;
	private String mDisplayName;
	
	/**
	 * Set at the very start of preprocess, so a failed resources load is not retried and later
	 * lookups simply return null.
	 */
	private boolean isPreProcessed;
	private Resources resources;
	private PackageManager packageManager;
	/**
	 * Maps the lowercased text between the first '/' and the following '}' of each appfilter.xml
	 * component attribute to its drawable resource name; only filled for TYPE_GO_LAUNCHER packs.
	 */
	private Map<String, String> golauncherAppFilterMap;
	
	/**
	 * These codes are stored under the JSON key "t", so their values must stay stable; TYPE_NONE
	 * also means "no filter" in getAvailableIconsPacks.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_ADW_LAUNCHER = 1;
	public static final int TYPE_LAUNCHERPRO = 2;
	public static final int TYPE_GO_LAUNCHER = 3;
	public static final int TYPE_ADW_LAUNCHER_ICON_PICK = 4;
	
	public static final LXIconsPack NONE_ICONS_PACK;
	static {
		// Shared sentinel with an empty package name; the static equals matches it to any other
		// TYPE_NONE pack whose package name is also empty.
		NONE_ICONS_PACK = new LXIconsPack("", TYPE_NONE, "None (default icons)");
	}
	
	public LXIconsPack(String packageName, int type, String displayName) {
		mPackageName = packageName;
		mType = type;
		mDisplayName = displayName;
		
		isPreProcessed = false;
	}
	
	/**
	 * Inverse of toJSONString; returns null for null input or when parsing fails, for example when
	 * any of the keys "p", "t" or "n" is missing.
	 */
	public static LXIconsPack createFromJSON(String jsonObjectStr) {
		if (jsonObjectStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonObjectStr);
				String packageName = jsonObject.getString("p");
				int type = jsonObject.getInt("t");
				String name = jsonObject.getString("n");
				return new LXIconsPack(packageName, type, name);
			} catch(Exception e) {
				Log.e("LaunchX", "LXIconsPack.createFromJSON()", e);
			}
		}
		return null;
	}
	
	/**
	 * A put failure is only logged, so the result may lack that key and createFromJSON would then
	 * return null for it.
	 */
	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("p", mPackageName);
			jsonObject.put("t", mType);
			jsonObject.put("n", mDisplayName);
		} catch (JSONException je) {
			Log.e("LaunchX", "LXIconsPack.toJSONString()", je);
		}
		return jsonObject.toString();
	}
	
	/**
	 * TYPE_NONE and any unknown code fall through the switch and yield an empty string.
	 */
	public String getDisplayTypeName() {
		String s = "";
		
		switch (mType) {
			case TYPE_ADW_LAUNCHER:
				s = "[ADW Theme]";
				break;
			case TYPE_LAUNCHERPRO:
				s = "[LauncherPro Theme]";
				break;
			case TYPE_GO_LAUNCHER:
				s = "[GO Launcher Theme]";
				break;
			case TYPE_ADW_LAUNCHER_ICON_PICK:
				s = "[ADW Icon Pick]";
				break;
		}
		
		return s;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	public int getType() {
		return mType;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	
	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}
	
	@Override
	public int compareTo(LXIconsPack another) {
		// Case-insensitive label order; this is the order Collections.sort gives the lists built
		// below.
		return mDisplayName.compareToIgnoreCase(another.getDisplayName());
	}
	
	@Override
	public String toString() {
		return mDisplayName;
	}
	
	/**
	 * Loads the theme package's Resources once and, for TYPE_GO_LAUNCHER, builds the
	 * component-to-drawable map; getDrawableForPackageActivity calls it lazily.
	 */
	public void preprocess(Context context) {
		isPreProcessed = true;
		
		packageManager = context.getPackageManager();
		 
        try {
        	resources = packageManager.getResourcesForApplication(mPackageName);
        } catch (PackageManager.NameNotFoundException e) {
        	// A package that is no longer installed leaves resources null, which makes every later
        	// drawable lookup return null.
        	this.resources = null; 
        }
        
        if (resources != null) {
        	if (mType == TYPE_GO_LAUNCHER) {
        		golauncherAppFilterMap = new HashMap<String, String>();
        		try (InputStream is = resources.getAssets().open("appfilter.xml")) {
		            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		            // The file comes from another package, so entity references are not expanded
		            factory.setExpandEntityReferences(false);
		            DocumentBuilder builder = factory.newDocumentBuilder();
		            Document dom = builder.parse(is);
		            Element root = dom.getDocumentElement();
		            NodeList items = root.getElementsByTagName("item");
		            for (int i = 0; i < items.getLength(); i++) {
		                Node item = items.item(i);
		                NamedNodeMap map = item.getAttributes();
		                Node componentNode = map.getNamedItem("component");
		                if (componentNode != null) {
		                	String componentValue = componentNode.getNodeValue();
		                	// Example: component="ComponentInfo{com.a/com.a.Main}" gives
		                	// startIndex just past '/', endIndex at '}', and key "com.a.main".
		                	// Items lacking a component, a '/' after position 0, a closing '}' or
		                	// a drawable attribute are skipped.
		                	int startIndex = componentValue.indexOf("/");
		                	if (startIndex > 0) {
		                		startIndex++;
		                		int endIndex = componentValue.indexOf("}", startIndex);
		                		if (endIndex > 0) {
		                			String appPackageActivityName = componentValue.substring(startIndex, endIndex);
			                		
			                		Node drawableNode = map.getNamedItem("drawable");
			                		if (drawableNode != null) {
			                			String drawableValue = drawableNode.getNodeValue();
			                			// Lowercased to match the lowercased lookup key; a
			                			// repeated key keeps the drawable of the later item.
			                			golauncherAppFilterMap.put(appPackageActivityName.toLowerCase(), drawableValue);
			                		}
		                		}
		                	}
		                }
		            }
		        } catch (Exception e) {
		        	// Any I/O or parse failure is logged and the map keeps whatever entries were
		        	// added before it.
		        	Log.e("LaunchX", "LXIconsPack.preprocess()", e);
		        }
        	}
        }
	}
	
	/**
	 * Returns null when the package's resources are missing, no resource name matches, or
	 * getIdentifier yields 0 (not found).
	 */
	public Drawable getDrawableForPackageActivity(Context context, String packageActivityName) {
		Drawable drawable = null;
		
		if (!isPreProcessed) {
			preprocess(context);
		}
		
		if (resources != null) {
			packageActivityName = packageActivityName.toLowerCase();
			int drawableResId = 0;
			String appPackageActivityName = "";
			
			switch (mType) {
				case TYPE_ADW_LAUNCHER:	
				case TYPE_LAUNCHERPRO:
				case TYPE_ADW_LAUNCHER_ICON_PICK:
					// Example: "com.a.Main" becomes "com_a_main", looked up as "<pack
					// package>:drawable/com_a_main".
					appPackageActivityName = packageActivityName.replace(".", "_");
					
					drawableResId = resources.getIdentifier(mPackageName
							+ ":drawable/" + appPackageActivityName, null, null);
					break;
				// Reached for TYPE_GO_LAUNCHER: the drawable name comes from the map built in
				// preprocess.
				default:
					String drawableName = golauncherAppFilterMap.get(packageActivityName);
					if (drawableName != null) {
						drawableResId = resources.getIdentifier(mPackageName + ":drawable/" + drawableName, null, null);
					}
					break;
			}
			
			if (drawableResId != 0) {
				// On MDPI tablets the high-density variant is requested through the reflection
				// helper instead of the default density.
				if (LaunchXApplication.CONFIG_IS_TABLET_MDPI) {
					drawable = SdkReflect.getDrawableForDensity(resources, drawableResId, DisplayMetrics.DENSITY_HIGH);
				} else {
					drawable = resources.getDrawable(drawableResId);
				}
			}
		}
		return drawable;
	}
	
	/**
	 * Null-safe match on type and package name only; the label is ignored and two nulls count as
	 * equal.
	 */
	public static boolean equals(LXIconsPack iconsPack1, LXIconsPack iconsPack2) {
		boolean result;
		
		if (iconsPack1 == iconsPack2) {
			result = true;
		} else if (iconsPack1 != null && iconsPack2 != null) {
			if (iconsPack1.getType() == iconsPack2.getType()) {
				result = iconsPack1.getPackageName()
						.equals(iconsPack2.getPackageName());
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		
		return result;
	}
	
	public static List<LXIconsPack> getAvailableGoLauncherIconsPacks(Context context) {
		return getAvailableIconsPacks(context, TYPE_GO_LAUNCHER);
	}
	
	public static List<LXIconsPack> getAvailableIconsPacks(Context context) {
		return getAvailableIconsPacks(context, TYPE_NONE);
	}
	
	/**
	 * TYPE_NONE queries all three theme intents; any other code runs only its own query and leaves
	 * the other lists empty, so they add nothing. A package answering several intents appears once
	 * per type.
	 */
	public static List<LXIconsPack> getAvailableIconsPacks(Context context, int onlyType) {
		PackageManager pm = context.getPackageManager();
	    
	    Intent adwThemesIntent = new Intent("org.adw.launcher.THEMES");
	    Intent launcherProThemesIntent = new Intent(Intent.ACTION_MAIN);
	    launcherProThemesIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
	    Intent goLauncherThemesIntent = new Intent("com.gau.go.launcherex.theme");
		
	    List<ResolveInfo> adwResolveInfoList = new ArrayList<ResolveInfo>();
        List<ResolveInfo> launcherproResolveInfoList = new ArrayList<ResolveInfo>();
        List<ResolveInfo> golauncherResolveInfoList = new ArrayList<ResolveInfo>();
	    
	    if (onlyType == TYPE_NONE || onlyType == TYPE_ADW_LAUNCHER) {
	    	adwResolveInfoList = pm.queryIntentActivities(adwThemesIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    }
	    if (onlyType == TYPE_NONE || onlyType == TYPE_LAUNCHERPRO) {
	    	// This query uses flags 0 rather than MATCH_DEFAULT_ONLY.
	    	launcherproResolveInfoList = pm.queryIntentActivities(launcherProThemesIntent, 0);
	    }
	    if (onlyType == TYPE_NONE || onlyType == TYPE_GO_LAUNCHER) {
	    	golauncherResolveInfoList = pm.queryIntentActivities(goLauncherThemesIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    }
		        
	    List<LXIconsPack> adwIconsPacks = getAvailableIconsPacks(pm, adwResolveInfoList, TYPE_ADW_LAUNCHER);
	    List<LXIconsPack> launcherproIconsPacks = getAvailableIconsPacks(pm, launcherproResolveInfoList, TYPE_LAUNCHERPRO);
	    List<LXIconsPack> golauncherIconsPacks = getAvailableIconsPacks(pm, golauncherResolveInfoList, TYPE_GO_LAUNCHER);
	
	    // The first list is reused as the accumulator for the merged, sorted result.
	    adwIconsPacks.addAll(launcherproIconsPacks);
	    adwIconsPacks.addAll(golauncherIconsPacks);
	    Collections.sort(adwIconsPacks);
	    
	    return adwIconsPacks;
	}
	
	private static List<LXIconsPack> getAvailableIconsPacks(PackageManager pm, List<ResolveInfo> resolveInfoList, int iconsPackType) {
		return getAvailableIconsPacks(pm, resolveInfoList, iconsPackType, null);
	}
	
	/**
	 * Creates one pack per resolved activity with its trimmed label; when packageNamesSet is
	 * given, each package name is also collected there for later filtering.
	 */
	private static List<LXIconsPack> getAvailableIconsPacks(PackageManager pm, List<ResolveInfo> resolveInfoList, int iconsPackType, Set<String> packageNamesSet) {
		List<LXIconsPack> iconsPacks = new ArrayList<LXIconsPack>();
		
		for (ResolveInfo resolveInfo : resolveInfoList) {
			String themeName = resolveInfo.activityInfo.loadLabel(pm).toString().trim();
			String themePackageName = resolveInfo.activityInfo.packageName;
			if (packageNamesSet != null) {
				packageNamesSet.add(themePackageName);
			}
			LXIconsPack iconsPack = new LXIconsPack(themePackageName, iconsPackType, themeName);
			iconsPacks.add(iconsPack);
		}
		
		return iconsPacks;
	}
	
	/**
	 * Adds the icon-pick intent to the three theme queries, and drops theme entries whose package
	 * also answers icon pick, so such a package is listed as TYPE_ADW_LAUNCHER_ICON_PICK instead.
	 */
	public static List<LXIconsPack> getAvailableIconsPacksForIconPicker(Context context) {
		PackageManager pm = context.getPackageManager();
	    
	    Intent adwThemesIntent = new Intent("org.adw.launcher.THEMES");
	    Intent adwIconPickIntent = new Intent("org.adw.launcher.icons.ACTION_PICK_ICON");
	    Intent launcherProThemesIntent = new Intent(Intent.ACTION_MAIN);
	    launcherProThemesIntent.addCategory("com.fede.launcher.THEME_ICONPACK");
	    Intent goLauncherThemesIntent = new Intent("com.gau.go.launcherex.theme");
	    
    	List<ResolveInfo> adwResolveInfoList = pm.queryIntentActivities(adwThemesIntent, PackageManager.MATCH_DEFAULT_ONLY);
    	List<ResolveInfo> adwIconPickResolveInfoList = pm.queryIntentActivities(adwIconPickIntent, PackageManager.MATCH_DEFAULT_ONLY);
    	List<ResolveInfo> launcherproResolveInfoList = pm.queryIntentActivities(launcherProThemesIntent, 0);
    	List<ResolveInfo> golauncherResolveInfoList = pm.queryIntentActivities(goLauncherThemesIntent, PackageManager.MATCH_DEFAULT_ONLY);
		 
    	Set<String> adwIconPickPackageNames = new HashSet<String>();
	    List<LXIconsPack> adwIconsPacks = getAvailableIconsPacks(pm, adwResolveInfoList, TYPE_ADW_LAUNCHER);
	    List<LXIconsPack> adwIconPickIconsPacks = getAvailableIconsPacks(pm, adwIconPickResolveInfoList, TYPE_ADW_LAUNCHER_ICON_PICK, adwIconPickPackageNames);
	    List<LXIconsPack> launcherproIconsPacks = getAvailableIconsPacks(pm, launcherproResolveInfoList, TYPE_LAUNCHERPRO);
	    List<LXIconsPack> golauncherIconsPacks = getAvailableIconsPacks(pm, golauncherResolveInfoList, TYPE_GO_LAUNCHER);
	
	    // Remove ADW themes that are also listed as ADW icon pickers
	    for (int i = 0; i < adwIconsPacks.size(); i++) {
	    	LXIconsPack iconsPack = adwIconsPacks.get(i);
	    	if (adwIconPickPackageNames.contains(iconsPack.getPackageName())) {
	    		adwIconsPacks.remove(i);
	    		// Step back after removal so the element shifted into slot i is not skipped.
	    		i--;
	    	}
	    }
	    
	    adwIconsPacks.addAll(adwIconPickIconsPacks);
	    adwIconsPacks.addAll(launcherproIconsPacks);
	    adwIconsPacks.addAll(golauncherIconsPacks);
	    Collections.sort(adwIconsPacks);
	    
	    return adwIconsPacks;	
	}
}
