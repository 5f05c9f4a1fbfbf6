/*
 * Lets an object report the name of the section it belongs under.
 */
package com.galbevio.icity.ui;

public interface Sectionable {
    public String getSectionName();
}
