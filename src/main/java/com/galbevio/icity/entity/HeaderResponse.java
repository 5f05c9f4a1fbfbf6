/*
 * Response payload describing a city: a configuration map, id, pinyin, a location list, name,
 * transit availability and a real-time block. The real-time block holds an active_api map,
 * expiration and update times, and a url map of ApiDefine entries. Field names follow JSON keys,
 * matched by Gson. Every nested class is Serializable, so the whole response can go through Java
 * serialization.
 */
package com.galbevio.icity.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class HeaderResponse extends GalbevioResponse implements Serializable {
    HeaderResult result;

    public HeaderResponse.HeaderResult getResult() {
        return result;
    }

    public void setResult(HeaderResponse.HeaderResult result) {
        this.result = result;
    }

    public static class HeaderResult implements Serializable {
        /**
         * Raw HashMap, so keys and values are untyped and callers must cast what they read.
         */
        HashMap configuration;
        long city_id;
        String pinyin;
        List<Double> location;
        String city_name;
        int transit_availability;
        RealTimeHead real_time;

        public HashMap getConfiguration() {
            return configuration;
        }

        public void setConfiguration(HashMap configuration) {
            this.configuration = configuration;
        }

        public long getCity_id() {
            return city_id;
        }

        public void setCity_id(long city_id) {
            this.city_id = city_id;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public List<Double> getLocation() {
            return location;
        }

        public void setLocation(List<Double> location) {
            this.location = location;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public int getTransit_availability() {
            return transit_availability;
        }

        public void setTransit_availability(int transit_availability) {
            this.transit_availability = transit_availability;
        }

        public RealTimeHead getReal_time() {
            return real_time;
        }

        public void setReal_time(RealTimeHead real_time) {
            this.real_time = real_time;
        }
    }

    /**
     * Has no accessors; Gson fills these package-private fields by reflection, and only code in
     * this package can read them directly.
     */
    public static class KeyValueEntry implements Serializable {
        String key;
        String value;
    }

    public static class RealTimeHead implements Serializable {

        HashMap<String, String> active_api;
        String expiration;
        /**
         * The JSON key update-time contains a hyphen, which a Java field name cannot, so the
         * annotation maps it onto update_time.
         */
        @SerializedName("update-time")
        String update_time;
        HashMap<String, ApiDefine> url;

        public HashMap<String, String> getActive_api() {
            return active_api;
        }

        public void setActive_api(HashMap<String, String> active_api) {
            this.active_api = active_api;
        }

        public String getExpiration() {
            return expiration;
        }

        public void setExpiration(String expiration) {
            this.expiration = expiration;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public HashMap<String, ApiDefine> getUrl() {
            return url;
        }

        public void setUrl(HashMap<String, ApiDefine> url) {
            this.url = url;
        }
    }

    /**
     * Like KeyValueEntry, it has no accessors and is read only through its package-private fields.
     */
    public static class ApiDefine implements Serializable {
        String api;
        String address;
        List<KeyValueEntry> parameters;
    }
}
