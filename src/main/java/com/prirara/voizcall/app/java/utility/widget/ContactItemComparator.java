package com.prirara.voizcall.app.java.utility.widget;

import java.util.Comparator;

/**
 * Compares index strings case-insensitively and returns -1 whenever either side's string is null.
 */
public class ContactItemComparator implements Comparator<ContactItemInterface> {

	public int compare(ContactItemInterface right, ContactItemInterface left) {

		if (right.getItemForIndex() == null || left.getItemForIndex() == null)
			return -1;

		return right.getItemForIndex().toUpperCase().compareTo(left.getItemForIndex().toUpperCase());
	}
}
