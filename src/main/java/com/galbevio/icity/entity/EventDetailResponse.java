/*
 * Response carrying the list of event-centre events as its result.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class EventDetailResponse extends GalbevioResponse {
    List<EventDetail> result;

    @Override
    public List<EventDetail> getResult() {
        return result;
    }
}
