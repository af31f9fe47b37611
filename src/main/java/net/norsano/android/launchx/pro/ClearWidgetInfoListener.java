/*
 * Asks the user to confirm clearing a widget's stored info, triggered from a dialog button. On Yes
 * it removes the app widget preferences tied to the widget id, redraws the home-screen app widgets
 * that used them, reloads the adapter's alive counts and reports success. On No it reopens the
 * widget info dialog with the same widget, count and adapter.
 */
package net.norsano.android.launchx.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

import net.norsano.android.launchx.pro.db.LXWidget;
import net.norsano.android.launchx.pro.widget.LXWidgetConfigure;
import net.norsano.android.launchx.pro.widget.LXWidgetProviderMain;

class ClearWidgetInfoListener implements DialogInterface.OnClickListener {
	private final LXWidget lxWidget;
	private final Context context;
	private final LXWidgetAdapter widgetAdapter;
	/**
	 * This is the instance count passed in by the caller. It is only handed back when the info
	 * dialog is reopened.
	 */
	private final int aliveCount;
	
	ClearWidgetInfoListener(Context context, LXWidget lxWidget, LXWidgetAdapter widgetAdapter, int aliveCount) {
		this.context = context;
		this.lxWidget = lxWidget;
		this.widgetAdapter = widgetAdapter;
		this.aliveCount = aliveCount;
	}
	
	public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
            .setTitle("Clear Widget Info")
            .setMessage("This widget's info will be now cleared from Launch-X. Continue?\n\nNote: the widget itself will NOT be deleted.")
        .setCancelable(false)
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                long widgetId = lxWidget.getId();
                // The call returns the app widget ids whose preferences pointed at this widget id.
                // Only those are redrawn, so they stop showing the cleared widget.
                List<Integer> appWidgetIdsRemoved = LXWidgetConfigure.removeAppWidgetPrefsOfWidgetId(context, widgetId);
                //Update appwidgets on homescreens, so they won't display invalid widgetId
                LXWidgetProviderMain.updateWidgets(context, appWidgetIdsRemoved);
                // Reloading the counts and invalidating the list updates the star markers in every
                // row.
                widgetAdapter.refreshAliveWidgetsCounts();
                
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder
                    .setMessage("Widget Info successfully cleared.")
                    .setPositiveButton("Ok", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining reopens the info dialog instead of leaving the user with no dialog.
                LaunchX.showWidgetOnHomescreenInfo(context, lxWidget, aliveCount, widgetAdapter);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}
}
