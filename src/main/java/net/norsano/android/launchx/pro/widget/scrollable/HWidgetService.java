/*
 * Bound by the widget host, it gives each collection view a StackRemoteViewsFactory built from the
 * requesting intent.
 */
package net.norsano.android.launchx.pro.widget.scrollable;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class HWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new StackRemoteViewsFactory(this.getApplicationContext(), intent);
	}

}
