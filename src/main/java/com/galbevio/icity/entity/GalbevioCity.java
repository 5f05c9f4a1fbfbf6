/*
 * A city entry with coordinates and a transit flag, plus a lazily derived index letter. The letter
 * comes from the pinyin and is not persisted. Instances come from JSON: the SerializedName maps
 * the snake_case key to transitAvailability. They are also rebuilt row by row by GalbevioCityDao
 * through the six-argument constructor, whose parameter order matches the table columns. Cloneable
 * with a public clone lets callers copy an entry before editing it.
 */
package com.galbevio.icity.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A city of the city list; id is the city's administrative code (上海市 310000). searchKey is the
 * client-side index letter of the list (the first letter of the pinyin unless set).
 */
public class GalbevioCity implements Serializable, Cloneable {
    private long id;
    private String name;
    private String pinyin;
    private double latitude;
    private double longitude;
    /**
     * Without this annotation the JSON key transit_availability would not reach this camelCase
     * field.
     */
    @SerializedName("transit_availability")
    private int transitAvailability;

    /**
     * transient keeps the letter out of Java serialization, and Gson skips transient fields by
     * default, so after either kind of load it is null until getSearchKey or format recomputes it.
     */
    private transient Character searchKey;

    public GalbevioCity() {
    }

    public GalbevioCity(long id, String name, String pinyin, double latitude, double longitude, int transitAvailability) {
        this.id = id;
        this.name = name;
        this.pinyin = pinyin;
        this.latitude = latitude;
        this.longitude = longitude;
        this.transitAvailability = transitAvailability;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getTransitAvailability() {
        return transitAvailability;
    }

    public void setTransitAvailability(int transitAvailability) {
        this.transitAvailability = transitAvailability;
    }

    /**
     * Computes the letter only on the first call. If the pinyin changes later, the old letter
     * stays until format or setSearchKey is called.
     */
    public Character getSearchKey() {
        if (searchKey == null) {
            format();
        }
        return searchKey;
    }

    public void setSearchKey(Character searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Sets the index letter from the pinyin: "shang hai" gives 'S', no pinyin gives '#'.
     */
    public void format() {
        String trimmed = pinyin == null ? "" : pinyin.trim();
        // Characters without case pass through toUpperCase unchanged, so a pinyin of "3d" gives
        // '3' rather than '#'.
        searchKey = trimmed.isEmpty() ? '#' : Character.toUpperCase(trimmed.charAt(0));
    }

    /**
     * Turns "shang hai" into "shanghai". The index letter is unaffected, since format trims and
     * takes the first non-space character either way.
     */
    public void removeSpaceInPinyin() {
        if (pinyin != null) {
            pinyin = pinyin.replace(" ", "");
        }
    }

    /**
     * Shallow copy: super.clone copies the fields, sharing the same immutable Strings and the
     * Character. It succeeds because the class implements Cloneable.
     */
    @Override
    public GalbevioCity clone() throws CloneNotSupportedException {
        return (GalbevioCity) super.clone();
    }
}
