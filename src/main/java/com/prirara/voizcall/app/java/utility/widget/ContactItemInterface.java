/*
 * Provides the string that ContactItemComparator sorts items by.
 */
package com.prirara.voizcall.app.java.utility.widget;

public interface ContactItemInterface {
	String getItemForIndex();
}
