package com.prirara.voizcall.app.java.utility.widget;

import java.util.Comparator;

/**
 * Compares index strings case-insensitively; an item whose string is null sorts first.
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	public int compare(ContactItemInterface right, ContactItemInterface left) {

		if (right.getItemForIndex() == null || left.getItemForIndex() == null)
			return right.getItemForIndex() == null ? (left.getItemForIndex() == null ? 0 : -1) : 1;

		return right.getItemForIndex().toUpperCase().compareTo(left.getItemForIndex().toUpperCase());
	}
}
