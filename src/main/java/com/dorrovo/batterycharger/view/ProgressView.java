/*
 * A modal progress dialog. One constructor shows an indeterminate spinner, and the other shows a
 * horizontal bar that starts at x out of 100. Both ignore back-press cancelling and keep the soft
 * keyboard hidden.
 */
package com.dorrovo.batterycharger.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

public class ProgressView extends ProgressDialog {

	public ProgressView(Context context, String message) {
		super(context);
		setProgressStyle(STYLE_SPINNER);
		setMessage(message);
		setCancelable(false);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public ProgressView(Context context, int x, String message) {
		super(context);
		setProgressStyle(STYLE_HORIZONTAL);
		setMessage(message);
		setProgress(x);
		setMax(100);
		setCancelable(false);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * cancel() runs any cancel listener first, then dismiss() closes the dialog.
	 */
	public void closeDialog() {
		cancel();
		dismiss();
	}
}
