/*
 * Campaign row parsed for the home list. As a Scoreable, its score is compared against
 * ConnectingLine scores, which places the cell above, between or below the lines.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.model.Scoreable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A campaign row of the home list; score places it among the line rows (higher comes first).
 */
public class EventCell implements Scoreable, Serializable {
    String title;
    String subtitle;
    String background_image;
    String theme_colour;
    String tint_colour;
    /**
     * Starts as an empty list, so a cell that no one fills with buttons returns an empty list
     * rather than null.
     */
    List<EventButton> buttons = new ArrayList<>();
    String expandable;
    String outlet;
    String start_time;
    String end_time;
    /**
     * For example, score 10 sorts before every line. Score -5000 sorts after a favourite 100 m
     * away (-100) and before any non-favourite (at most -10000).
     */
    int score;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getTheme_colour() {
        return theme_colour;
    }

    public String getTint_colour() {
        return tint_colour;
    }

    public List<EventButton> getButtons() {
        return buttons;
    }

    public String getExpandable() {
        return expandable;
    }

    public String getOutlet() {
        return outlet;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    @Override
    public int getCompareScore() {
        return score;
    }
}
