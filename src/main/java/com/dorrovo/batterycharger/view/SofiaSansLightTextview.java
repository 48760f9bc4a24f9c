/*
 * A TextView built only from code, since it has no XML-attribute constructor, whose text uses the
 * bundled SofiaSans-Light font.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class SofiaSansLightTextview extends TextView {

    public SofiaSansLightTextview(Context context) {
        super(context);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "SofiaSans-Light.ttf");
        this.setTypeface(font, Typeface.NORMAL);
    }
}
