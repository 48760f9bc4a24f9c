/*
 * Dismisses the dialog that delivered the click, whichever button was pressed; the activity passed
 * to the constructor is kept in a field.
 */
package com.dorrovo.batterycharger;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	
	final HomeScreenActivity homeScreenActivity;

	DismissDialogListener(HomeScreenActivity homeScreenActivity) {
		this.homeScreenActivity = homeScreenActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
