/*
 * Response whose getResult override narrows the base result to a list of EventBell.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

public class EventBellResponse extends GalbevioResponse implements Serializable{
    List<EventBell> result;

    @Override
    public List<EventBell> getResult() {
        return result;
    }

    public void setResult(List<EventBell> result) {
        this.result = result;
    }
}
