package com.prirara.voizcall.app.java.utility.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dialer's container. It keeps whether a side list may be shown; on a phone the list stays
 * under the digits.
 */
public class DialerLayout extends LinearLayout {
    private boolean forceNoList;
    private boolean canShowList;

    public DialerLayout(Context context) {
        super(context);
    }

    public DialerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceNoList(boolean forceNoList) {
        this.forceNoList = forceNoList;
    }

    public void setCanShowList(boolean canShowList) {
        this.canShowList = canShowList;
    }
}
