/*
 * Decides section headers from the first character of each item's index string, comparing each row
 * with the row before it.
 */
package com.prirara.voizcall.app.java.utility.widget;

import java.util.List;

/**
 * Sections of a sorted contact list by the first letter of each item; anything else falls in "#".
 */
public class ContactsSectionIndexer {
    private static final String OTHER_SECTION = "#";
    private final List<ContactItemInterface> items;

    public ContactsSectionIndexer(List<ContactItemInterface> sortedList) {
        this.items = sortedList;
    }

    public String getSectionTitle(String indexableItem) {
        // "anna" gives "A", while "3M" and "" give "#". Any Unicode letter counts, so "Émile"
        // gives "É".
        if (indexableItem == null || indexableItem.isEmpty() || !Character.isLetter(indexableItem.charAt(0))) {
            return OTHER_SECTION;
        }
        return indexableItem.substring(0, 1).toUpperCase();
    }

    /** Positions past the indexed list start no section. */
    public boolean isFirstItemInSection(int position) {
        if (position < 0 || position >= items.size()) {
            return false;
        }
        if (position == 0) {
            return true;
        }
        // Only adjacent rows are compared, so each section must be contiguous in the list. For
        // Adam, Alice and Bob the results are true, false, true.
        return !sectionOf(position).equals(sectionOf(position - 1));
    }

    private String sectionOf(int position) {
        return getSectionTitle(items.get(position).getItemForIndex());
    }
}
