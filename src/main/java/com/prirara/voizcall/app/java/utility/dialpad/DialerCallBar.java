/*
 * Inflates the call-bar layout into itself and routes each button to one method of a single
 * listener that the dialer sets. Taps are dropped while no listener is set.
 */
package com.prirara.voizcall.app.java.utility.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.prirara.voizcall.R;

/**
 * The bar under the dial keys: call, video call, contacts, plus, and delete (a long press clears
 * all).
 */
public class DialerCallBar extends LinearLayout {
    public interface OnDialActionListener {
        void placeCall();

        void placeVideoCall();

        void deleteChar();

        void deleteAll();

        void addPlus();

        void openContactListLayout();
    }

    /**
     * Setting a listener replaces the previous one rather than adding to it; the last one set gets
     * every action.
     */
    private OnDialActionListener listener;

    public DialerCallBar(Context context) {
        this(context, null);
    }

    public DialerCallBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The layout must contain all five button ids; otherwise findViewById returns null and the
        // constructor fails.
        LayoutInflater.from(context).inflate(R.layout.dialer_call_bar, this, true);
        findViewById(R.id.callbar_call).setOnClickListener(v -> {
            if (listener != null) listener.placeCall();
        });
        findViewById(R.id.callbar_video).setOnClickListener(v -> {
            if (listener != null) listener.placeVideoCall();
        });
        findViewById(R.id.callbar_contacts).setOnClickListener(v -> {
            if (listener != null) listener.openContactListLayout();
        });
        findViewById(R.id.callbar_plus).setOnClickListener(v -> {
            if (listener != null) listener.addPlus();
        });
        findViewById(R.id.callbar_delete).setOnClickListener(v -> {
            if (listener != null) listener.deleteChar();
        });
        findViewById(R.id.callbar_delete).setOnLongClickListener(v -> {
            if (listener != null) listener.deleteAll();
            // Returning true consumes the long press, so the plain delete tap does not fire as
            // well.
            return true;
        });
    }

    public void setOnDialActionListener(OnDialActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the call button follows the enabled state; the other buttons stay usable.
        findViewById(R.id.callbar_call).setEnabled(enabled);
    }
}
