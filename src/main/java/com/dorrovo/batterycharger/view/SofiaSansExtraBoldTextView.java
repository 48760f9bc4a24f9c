/*
 * A TextView that can be created from code or from XML layouts; every constructor ends by loading
 * the bundled SofiaSans-ExtraBold font.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SofiaSansExtraBoldTextView extends TextView {
	public SofiaSansExtraBoldTextView(Context context) {
		super(context);
		init(context);
	}

	public SofiaSansExtraBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SofiaSansExtraBoldTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs after the superclass constructor, so this font replaces any typeface applied from XML
	 * attributes.
	 */
	public void init(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"SofiaSans-ExtraBold.ttf"));
	}
}
