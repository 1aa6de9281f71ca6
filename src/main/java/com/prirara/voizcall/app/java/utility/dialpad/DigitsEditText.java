package com.prirara.voizcall.app.java.utility.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The dialer's number field. In dial-pad mode the soft keyboard stays away and the keys of the
 * dial pad type; otherwise it is a plain text field.
 */
public class DigitsEditText extends AppCompatEditText {
    private boolean isDigit = true;

    public DigitsEditText(Context context) {
        super(context);
    }

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DigitsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param force apply the mode even when it is unchanged
     */
    public void setIsDigit(boolean isDigit, boolean force) {
        if (!force && this.isDigit == isDigit) {
            return;
        }
        this.isDigit = isDigit;
        setShowSoftInputOnFocus(!isDigit);
        if (isDigit) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
