/*
 * Sets the light sans-serif family on a Material text view right after construction, in each of
 * the three constructors that code and layout inflation use, so every instance shows that weight.
 */
package com.prirara.voizcall.app.java.utility.fontstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textview.MaterialTextView;

/**
 * A text view in the app's light weight.
 */
public class CustomMaterialTextLight extends MaterialTextView {
    public CustomMaterialTextLight(Context context) {
        super(context);
        // Runs after super, so it replaces any typeface or text style that XML attributes or the
        // style had applied.
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public CustomMaterialTextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public CustomMaterialTextLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
