/*
 * Immutable holder of one account-screen row; the icon is kept as the int it was given, and the
 * constructor stores every argument as passed, nulls included.
 */
package com.prirara.voizcall.app.java.utility.model;

/**
 * A row of the account screen: title, description and icon.
 */
public class AccountModel {
    private final String title;
    private final String description;
    private final int icon;

    public AccountModel(String title, String description, int icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }
}
