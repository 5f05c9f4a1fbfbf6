/*
 * Server-parsed marker data plus two writable file paths. Every other field is read-only through
 * getters, and getUniqueKey joins the id and the location list into one string key.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign marker on the map: location [lat, lng], icon [dot URL, detail URL] and the local
 * files the icons were downloaded to.
 */
public class EventAnnotation implements Serializable {
    /**
     * id has no getter and is read only through getUniqueKey.
     */
    long id;
    String title;
    String subtitle;
    List<Double> location;
    List<String> icon;
    List<EventButton> buttons;
    String start_time;
    String end_time;
    String dotFilePath;
    String detailFilePath;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<Double> getLocation() {
        return location;
    }

    public List<String> getIcon() {
        return icon;
    }

    public List<EventButton> getButtons() {
        return buttons;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getDotFilePath() {
        return dotFilePath;
    }

    public void setDotFilePath(String dotFilePath) {
        this.dotFilePath = dotFilePath;
    }

    public String getDetailFilePath() {
        return detailFilePath;
    }

    public void setDetailFilePath(String detailFilePath) {
        this.detailFilePath = detailFilePath;
    }

    public String getUniqueKey() {
        // The location part is the list's toString. For example, id 7 at [31.2, 121.4] gives
        // "7@[31.2, 121.4]", and a null list gives "7@null".
        return id + "@" + location;
    }
}
