/*
 * Extends ConnectingLine with a city id, and clonefrom builds one from a plain ConnectingLine
 * through a JSON round trip.
 */
package com.galbevio.icity.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

public class FavouriteLine extends ConnectingLine {
    @Expose public String cityId;

    public static FavouriteLine clonefrom(ConnectingLine connectingLine, String cityId) {
        if (connectingLine == null)
            return null;

        try {
            // This Gson skips every field without @Expose when writing and reading, so only
            // exposed ConnectingLine fields carry over. A JsonSyntaxException is printed and also
            // yields null.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String jsonString = gson.toJson(connectingLine);

            FavouriteLine result = gson.fromJson(jsonString, FavouriteLine.class);
            result.setCityId(cityId);

            return result;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
