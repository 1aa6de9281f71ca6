/*
 * Applies the medium sans-serif family to an AppCompat text view from every constructor. This runs
 * after the superclass has read the layout attributes, so the family here always replaces one
 * named in XML.
 */
package com.prirara.voizcall.app.java.utility.fontstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's medium weight.
 */
public class CustomTextViewMedium extends AppCompatTextView {
    public CustomTextViewMedium(Context context) {
        super(context);
        // Same family and style as the Material medium text view, so both view kinds render the
        // same weight.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public CustomTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public CustomTextViewMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
