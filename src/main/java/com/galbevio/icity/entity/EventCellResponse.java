/*
 * Response whose getResult override narrows the result to a list of EventCell.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class EventCellResponse extends GalbevioResponse {

    List<EventCell> result;

    @Override
    public List<EventCell> getResult() {
        return result;
    }

    public void setResult(List<EventCell> result) {
        this.result = result;
    }

}
