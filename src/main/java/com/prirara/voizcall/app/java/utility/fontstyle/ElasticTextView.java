/*
 * A plain AppCompat text view with only the context constructor, so instances are made in code;
 * layout inflation needs the two-argument constructor.
 */
package com.prirara.voizcall.app.java.utility.fontstyle;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A page dot of the welcome guide; the guide scales it when it takes focus.
 */
public class ElasticTextView extends AppCompatTextView {
    public ElasticTextView(Context context) {
        super(context);
    }
}
