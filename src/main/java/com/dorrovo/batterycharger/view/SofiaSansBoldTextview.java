/*
 * A TextView built only from code, since it has no XML-attribute constructor, whose text uses the
 * bundled SofiaSans-Bold font.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class SofiaSansBoldTextview extends TextView {

    public SofiaSansBoldTextview(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "SofiaSans-Bold.ttf");
        this.setTypeface(font, Typeface.NORMAL);
    }
}
