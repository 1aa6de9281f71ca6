/*
 * Carries one contact or country row for the lists and the section indexer. The name drives
 * indexing, and the remaining fields have defaults so they read as non-null until a setter changes
 * them. All fields except name and fullName can be changed after construction.
 */
package com.prirara.voizcall.app.java.utility.model;

import com.prirara.voizcall.app.java.utility.widget.ContactItemInterface;

import java.io.Serializable;

/**
 * A device contact, or a row of the country picker (title, dial code as phone, flag icon). It
 * travels in intents and is stored as JSON, so its field names are kept stable.
 */
public class ContactItemModel implements ContactItemInterface, Serializable {
    private String name;
    private String fullName;
    /**
     * With these defaults, an unset field reads as empty text rather than null. name and fullName
     * have no default and keep whatever the constructor received.
     */
    private String id = "";
    private String phone = "";
    private String photo = "";
    /**
     * Favourite flag held as a string, "0" until set.
     */
    private String isFav = "0";
    private String title = "";
    /**
     * Zero until setIcon is called.
     */
    private int icon;

    public ContactItemModel(String name, String fullName) {
        this.name = name;
        this.fullName = fullName;
    }

    @Override
    public String getItemForIndex() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
