/*
 * Response wrapper that returns its payload as a list of CompetitionPlaceResult entries through
 * the overridden getResult.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

public class CompetitionPlaceResponse extends GalbevioResponse implements Serializable {
    List<CompetitionPlaceResult> result;

    @Override
    public List<CompetitionPlaceResult> getResult() {
        return result;
    }

    public void setResult(List<CompetitionPlaceResult> result) {
        this.result = result;
    }

}
