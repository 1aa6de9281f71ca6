/*
 * Checks that ContactItemComparator ignores case when sorting and puts names without a leading
 * letter under "#". It also checks that ContactsSectionIndexer marks the first item of each letter
 * section and sorts an entry with no name first.
 */
package com.prirara.voizcall.app.java.utility.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirara.voizcall.app.java.utility.model.ContactItemModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsSectionIndexerTest {
    @Test
    public void sectionsStartAtEachNewLetterAndOthersFallInHash() {
        List<ContactItemInterface> contacts = new ArrayList<>();
        for (String name : new String[]{"bob", "Alice", "123 Taxi", "Anna", "Bea"}) {
            contacts.add(new ContactItemModel(name, name));
        }
        // After sorting, the order is "123 Taxi", then the two A names, then the two B names,
        // whatever their case.
        Collections.sort(contacts, new ContactItemComparator());
        ContactsSectionIndexer indexer = new ContactsSectionIndexer(contacts);

        // Titles are looked up with upper-case text. A name starting with a digit falls in "#".
        assertEquals("#", indexer.getSectionTitle("123 TAXI"));
        assertEquals("A", indexer.getSectionTitle("ALICE"));
        // Positions 0, 1 and 3 start the "#", A and B sections, while 2 and 4 follow an item with
        // the same letter.
        assertTrue(indexer.isFirstItemInSection(0));
        assertTrue(indexer.isFirstItemInSection(1));
        assertFalse(indexer.isFirstItemInSection(2));
        assertTrue(indexer.isFirstItemInSection(3));
        assertFalse(indexer.isFirstItemInSection(4));
        // A position past the end returns false instead of throwing.
        assertFalse(indexer.isFirstItemInSection(7));
    }

    @Test
    public void itemsWithoutAnIndexSortFirstFromEitherPlace() {
        // A contact built with null name and index fields.
        ContactItemInterface unnamed = new ContactItemModel(null, null);
        ContactItemInterface bob = new ContactItemModel("bob", "bob");
        // Both input orders are sorted so the comparator is tested with the null entry on either
        // side.
        List<ContactItemInterface> contacts = new ArrayList<>(java.util.Arrays.asList(bob, unnamed));
        Collections.sort(contacts, new ContactItemComparator());
        assertEquals(unnamed, contacts.get(0));
        contacts = new ArrayList<>(java.util.Arrays.asList(unnamed, bob));
        Collections.sort(contacts, new ContactItemComparator());
        assertEquals(unnamed, contacts.get(0));
    }
}
