/*
 * Subclasses MatrixCursor, passing the column names straight through and adding nothing else.
 */
package net.norsano.android.launchx.pro.widget.scrollable;

import android.database.MatrixCursor;

public class ExtMatrixCursor extends MatrixCursor {

	public ExtMatrixCursor(String[] columnNames) {
		super(columnNames);
	}
}
