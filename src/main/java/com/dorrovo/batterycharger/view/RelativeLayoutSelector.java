/*
 * A RelativeLayout that passes a selection to a caller-supplied ISelection callback. It adds this
 * layout's own view id, so one listener can tell several selectors apart.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutSelector extends RelativeLayout {
	public RelativeLayoutSelector(Context context) {
		super(context);
	}

	public RelativeLayoutSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeLayoutSelector(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public static interface ISelection {
		public void onSelected(int id, View v, int position);
	}

	/**
	 * The view and position pass through unchanged; isSelection must not be null, or this throws
	 * NullPointerException.
	 */
	public void onSelected(ISelection isSelection, View v, int position) {
		isSelection.onSelected(getId(), v, position);
	}

}
