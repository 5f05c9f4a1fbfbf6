/*
 * Immutable row of a sectioned list. getSectionName, from Sectionable, tells the list which header
 * group the row belongs to, while the icon resource, title and description fill the row itself.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.ui.Sectionable;

/**
 * One row of the search result list; originData is the found PoiInfo, station or line.
 */
public class POIResult implements Sectionable {
    /**
     * An Android resource id, resolved by whoever draws the row.
     */
    private final int imageResourceId;
    private final String title;
    private final String description;
    private final String sectionName;
    /**
     * Typed as Object, so consumers must check or know its runtime type before casting it back.
     */
    private final Object originData;

    public POIResult(int imageResourceId, String title, String description, String sectionName, Object originData) {
        this.imageResourceId = imageResourceId;
        this.title = title;
        this.description = description;
        this.sectionName = sectionName;
        this.originData = originData;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getSectionName() {
        return sectionName;
    }

    public Object getOriginData() {
        return originData;
    }

    @Override
    public String toString() {
        // Prints as section:title, for example "Stations:People's Square", which is handy in logs.
        return sectionName + ":" + title;
    }
}
