/*
 * Stand-in for the SwipeRevealLayout library's ViewBinderHelper, which no registry here serves:
 * it keeps each row's open state by id across RecyclerView rebinding, and can keep only one row
 * open at a time.
 */
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    /**
     * Open ids live only in memory, unlike the library's ViewBinderHelper, which can also save and
     * restore them through a Bundle.
     */
    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setOnOpenChangeListener(null);
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setOnOpenChangeListener((changed, open) -> {
            if (!open) {
                openIds.remove(id);
                return;
            }
            if (openOnlyOne) {
                for (String other : new HashSet<>(openIds)) {
                    SwipeRevealLayout otherLayout = layouts.get(other);
                    if (otherLayout != null && otherLayout != changed) {
                        otherLayout.close(true);
                    }
                }
                openIds.clear();
            }
            openIds.add(id);
        });
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
