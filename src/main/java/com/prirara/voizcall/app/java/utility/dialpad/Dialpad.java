/*
 * Inflates the twelve-key layout and wires each key so that a tap reports its Android key code and
 * its ToneGenerator DTMF tone to one listener. The in-call key dialog builds one of these and
 * listens to it.
 */
package com.prirara.voizcall.app.java.utility.dialpad;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.prirara.voizcall.R;

/**
 * The 12 dial keys. A tap on a key sends its key code and DTMF tone to the listener.
 */
public class Dialpad extends LinearLayout {
    /**
     * Each row holds a view id, a key code and a tone, in that order; the click handler reads the
     * three columns by index.
     */
    private static final int[][] KEYS = {
            {R.id.button0, KeyEvent.KEYCODE_0, ToneGenerator.TONE_DTMF_0},
            {R.id.button1, KeyEvent.KEYCODE_1, ToneGenerator.TONE_DTMF_1},
            {R.id.button2, KeyEvent.KEYCODE_2, ToneGenerator.TONE_DTMF_2},
            {R.id.button3, KeyEvent.KEYCODE_3, ToneGenerator.TONE_DTMF_3},
            {R.id.button4, KeyEvent.KEYCODE_4, ToneGenerator.TONE_DTMF_4},
            {R.id.button5, KeyEvent.KEYCODE_5, ToneGenerator.TONE_DTMF_5},
            {R.id.button6, KeyEvent.KEYCODE_6, ToneGenerator.TONE_DTMF_6},
            {R.id.button7, KeyEvent.KEYCODE_7, ToneGenerator.TONE_DTMF_7},
            {R.id.button8, KeyEvent.KEYCODE_8, ToneGenerator.TONE_DTMF_8},
            {R.id.button9, KeyEvent.KEYCODE_9, ToneGenerator.TONE_DTMF_9},
            {R.id.buttonstar, KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S},
            {R.id.buttonpound, KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P},
    };

    public interface OnDialKeyListener {
        void onTrigger(int keyCode, int dialTone);
    }

    private OnDialKeyListener onDialKeyListener;

    public Dialpad(Context context) {
        this(context, null);
    }

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.dialpad, this, true);
        for (int[] key : KEYS) {
            // Each click handler captures its own row, so key 7 always reports KEYCODE_7 with
            // TONE_DTMF_7.
            findViewById(key[0]).setOnClickListener(v -> {
                // The listener is read at tap time. One set after construction still gets taps,
                // and taps made before any is set are dropped.
                if (onDialKeyListener != null) {
                    onDialKeyListener.onTrigger(key[1], key[2]);
                }
            });
        }
    }

    public void setOnDialKeyListener(OnDialKeyListener listener) {
        this.onDialKeyListener = listener;
    }
}
