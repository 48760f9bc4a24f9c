/*
 * A TextView that can be created from code or from XML layouts. Each constructor calls init, which
 * sets the bundled SofiaSans-Regular asset font.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/***
 * @description this class is using for setting the Regular type of font.
 */
public class SofiaSansRegularTextView extends TextView {
	public SofiaSansRegularTextView(Context context) {
		super(context);
		init(context);
	}

	public SofiaSansRegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SofiaSansRegularTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs after the superclass has applied XML attributes, so this typeface wins over any
	 * typeface given there.
	 */
	public void init(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"SofiaSans-Regular.ttf"));
	}
}
