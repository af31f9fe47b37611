/*
 * Responds to a dialog button by setting a flag in a caller-owned one-element array. It then shows
 * a non-cancelable list of two purchase channels, where each choice launches that store or web
 * page. Dismissing the list finishes the activity.
 */
package net.norsano.android.launchx.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class GetProVersionClickListener implements DialogInterface.OnClickListener {
	/**
	 * The single-slot array lets the code that created it see, after the dialog, that this button
	 * was pressed.
	 */
	private final boolean[] clickedArr; 
	private final Activity activity;
	
	GetProVersionClickListener(boolean[] clickedArr, Activity activity){
		this.clickedArr = clickedArr;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		clickedArr[0] = true;
        
        AlertDialog.Builder listBuilder = new AlertDialog.Builder(activity);
        // The list holds two entries, so which is 0 for the market and 1 for the web page.
        listBuilder.setItems(new String[]{"Android Market", "AndroidPIT (PayPal accepted)"}, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        LaunchX.launchMarketForProVersion(activity);
                        break;
                    case 1:
                        LaunchX.launchBrowserAndroidPIT(activity);
                        break;
                    case 2:
                        LaunchX.launchBrowserAndAppStore(activity);
                        break;
                }
            }
        });
        
        listBuilder.setCancelable(false);
        AlertDialog listAlert = listBuilder.create();
        // The list cannot be cancelled, so it closes only when an item is tapped. That dismissal
        // then ends the activity, whichever item was picked.
        listAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        listAlert.show();
	}
	
}
