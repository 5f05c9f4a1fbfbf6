/*
 * Response whose getResult override narrows the base result to a list of EventAnnotation objects.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

public class EventAnnotationResponse extends GalbevioResponse implements Serializable {

    List<EventAnnotation> result;

    @Override
    public List<EventAnnotation> getResult() {
        return result;
    }

    public void setResult(List<EventAnnotation> result) {
        this.result = result;
    }
}
