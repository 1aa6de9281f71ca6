/*
 * Declares an empty public final class that has no members.
 */
package com.prirara.voizcall.ui.fragments;

public final class KeypadFragment$$ExternalSyntheticBackport0 {
}
