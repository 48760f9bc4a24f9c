/*
 * A TextView that can be created from code or from XML layouts; every constructor ends by loading
 * the bundled SofiaSans-Medium font.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SofiaSansMediumTextview extends TextView {

	public SofiaSansMediumTextview(Context context) {
		super(context);
		init(context);
	}

	public SofiaSansMediumTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SofiaSansMediumTextview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called after the superclass constructor, so this font overrides any typeface set from XML.
	 */
	public void init(Context context) {
		setTypeface(Typeface.createFromAsset(context.getAssets(),
				"SofiaSans-Medium.ttf"));
	}
}
