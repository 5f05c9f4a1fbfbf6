/*
 * A button of a campaign cell or map marker: its label, outlet and icon.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class EventButton implements Serializable {
    String name;
    String outlet;
    String icon;

    public String getName() {
        return name;
    }

    public String getOutlet() {
        return outlet;
    }

    public String getIcon() {
        return icon;
    }
}
