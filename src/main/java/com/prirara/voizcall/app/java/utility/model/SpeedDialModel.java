/*
 * Immutable speed-dial entry; readers can call isEmpty on the name, number and image directly,
 * because null is never stored.
 */
package com.prirara.voizcall.app.java.utility.model;

/**
 * One speed-dial slot (1 to 9). An empty name means an empty slot; null values are kept as "".
 */
public class SpeedDialModel {
    private final int id;
    private final String name;
    private final String number;
    private final String image;

    public SpeedDialModel(int id, String name, String number, String image) {
        // The slot number is stored without a range check.
        this.id = id;
        this.name = name == null ? "" : name;
        this.number = number == null ? "" : number;
        this.image = image == null ? "" : image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getImage() {
        return image;
    }
}
