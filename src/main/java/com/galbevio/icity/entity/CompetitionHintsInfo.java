/*
 * One hint of a competition place, holding only its text.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class CompetitionHintsInfo implements Serializable {
    String content;

    public String getContent() {
        return content;
    }
}
