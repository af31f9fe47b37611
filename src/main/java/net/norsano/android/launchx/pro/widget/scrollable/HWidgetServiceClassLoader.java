/*
 * Looks up HWidgetService by name in its own package once, at class load; getCls returns that
 * class, or null if the lookup failed.
 */
package net.norsano.android.launchx.pro.widget.scrollable;

public class HWidgetServiceClassLoader {
	
	private static Class<?> cls = null;
	
	static {
		try {
			cls = Class.forName(HWidgetServiceClassLoader.class.getPackage().getName() + ".HWidgetService");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static final Class<?> getCls() {
		return cls;
	}

}
