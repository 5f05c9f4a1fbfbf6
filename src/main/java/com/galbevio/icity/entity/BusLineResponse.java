/*
 * Response wrapper that returns its payload as one BusLineResult through the overridden getResult.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class BusLineResponse extends GalbevioResponse implements Serializable {
    BusLineResult result;

    @Override
    public BusLineResult getResult() {
        return result;
    }

    public void setResult(BusLineResult result) {
        this.result = result;
    }
}
