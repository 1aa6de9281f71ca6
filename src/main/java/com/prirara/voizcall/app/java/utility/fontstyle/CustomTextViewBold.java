/*
 * Forces the platform's default bold typeface onto an AppCompat text view in all three
 * constructors. It is set after super, so it wins over any font or style that the layout
 * attributes chose.
 */
package com.prirara.voizcall.app.java.utility.fontstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the app's bold weight.
 */
public class CustomTextViewBold extends AppCompatTextView {
    public CustomTextViewBold(Context context) {
        super(context);
        // DEFAULT_BOLD is a shared constant, so no typeface is created per view.
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public CustomTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
