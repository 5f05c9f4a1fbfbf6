package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A place of the competition: location [lat, lng], hints, icon URL and its downloaded file.
 */
public class CompetitionPlaceResult implements Serializable {
    String title;
    /**
     * The location holds exactly two values, with index 0 read as latitude and index 1 as
     * longitude.
     */
    List<Double> location;
    List<CompetitionHintsInfo> info;
    String icon;
    /**
     * This is set by setIconFilePath once the icon is stored, and stays null until then.
     */
    String iconFilePath;

    public String getTitle() {
        return title;
    }

    public List<Double> getLocation() {
        return location;
    }

    public List<CompetitionHintsInfo> getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }
}
