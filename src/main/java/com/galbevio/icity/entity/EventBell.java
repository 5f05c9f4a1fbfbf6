/*
 * Entity behind the EVENT_BELL table. EventBellDao builds it with the six-argument constructor
 * when it reads a row, and uses the setters when it refreshes an existing bell. The no-argument
 * constructor leaves id at 0.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * Bell event of a city: an image shown once in a dialog within its time window. Ordered by id,
 * highest first.
 */
public class EventBell implements Comparable<EventBell>, Serializable {

    /**
     * Primary key stored in _id; as a primitive it is never null, so the DAO always binds it.
     */
    long id;
    String city;
    String start_time;
    String end_time;
    String image;
    String outlet;

    public EventBell() {
    }

    public EventBell(long id, String city, String start_time, String end_time, String image, String outlet) {
        this.id = id;
        this.city = city;
        this.start_time = start_time;
        this.end_time = end_time;
        this.image = image;
        this.outlet = outlet;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOutlet() {
        return outlet;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    @Override
    public int compareTo(EventBell another) {
        // Returns 1 for a null argument, so this bell counts as greater than null.
        if (another == null) {
            return 1;
        }
        // The arguments are swapped to sort by id in descending order. For bell 5 compared with
        // bell 9, compare(9, 5) gives 1, so bell 9 goes first.
        return Long.compare(another.getId(), this.getId());
    }
}
