/*
 * Response type that adds a single PoiSearchResult, held in result, to GalbevioResponse.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class PoiSearchResponse extends GalbevioResponse implements Serializable {
    PoiSearchResult result;

    public PoiSearchResult getResult() {
        return result;
    }

    public void setResult(PoiSearchResult result) {
        this.result = result;
    }
}
