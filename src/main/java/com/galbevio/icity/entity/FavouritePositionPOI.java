/*
 * Models a saved place with name, coordinates, address, type and an extra string, and can be
 * listed in sections by its name. compressExtra packs extraCityId into the extra string as JSON,
 * and extractExtra unpacks it back. PoiTypeConverter stores the type enum by its constant name for
 * greenDAO.
 */
package com.galbevio.icity.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galbevio.icity.ui.Sectionable;

import java.io.Serializable;
import java.util.HashMap;

import org.greenrobot.greendao.converter.PropertyConverter;

public class FavouritePositionPOI implements Sectionable, Serializable {
    private static final long serialVersionUID = 362498820763181264L;
    private Long id;
    private String name;
    /**
     * Until set, latitude and longitude hold Double.MIN_VALUE, the smallest positive double (about
     * 4.9e-324), not zero or a negative number.
     */
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String baiduUID;
    private String locationAddress;

    private FavouritePOIType poiType;

    private String extra;

    /**
     * Reaches the extra string only through compressExtra.
     */
    private String extraCityId;

    public FavouritePositionPOI() {

    }

    public FavouritePositionPOI(Long id, String name, double latitude,
            double longitude, String baiduUID, String locationAddress,
            String extra, FavouritePOIType poiType) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.baiduUID = baiduUID;
        this.locationAddress = locationAddress;
        this.extra = extra;
        this.poiType = poiType;
    }


    /**
     * With extraCityId "42", extra becomes {"extraCityId":"42"}; with extraCityId null the map
     * stays empty and extra keeps its old value. Any exception sets extra to null.
     */
    public void compressExtra() {
        try {
            HashMap<String, String> extraMap = new HashMap<String, String>();
            if(extraCityId != null) {
                extraMap.put("extraCityId", extraCityId);
            }
            if(!extraMap.isEmpty()) {
                Gson gson = new Gson();
                this.extra = gson.toJson(extraMap);
            }
        } catch (Exception e) {
            this.extra = null;
            e.printStackTrace();
        }
    }

    public void extractExtra() {
        try {
            // A null extra leaves extraCityId unchanged. Text that is not a JSON object, or an
            // object without extraCityId, throws inside the try, so the error is printed and
            // extraCityId also stays unchanged.
            if (extra != null){
                JsonParser parser = new JsonParser();
                JsonElement jsonObject = parser.parse(extra).getAsJsonObject().get("extraCityId");
                this.extraCityId = jsonObject.getAsString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getBaiduUID() {
        return baiduUID;
    }

    public void setBaiduUID(String baiduUID) {
        this.baiduUID = baiduUID;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public FavouritePOIType getPoiType() {
        return poiType;
    }

    public void setPoiType(FavouritePOIType poiType) {
        this.poiType = poiType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtraCityId() {
        return extraCityId;
    }

    public void setExtraCityId(String extraCityId) {
        this.extraCityId = extraCityId;
    }

    public enum FavouritePOIType {
        COMMON, HOME, WORK
    }

    public static class PoiTypeConverter implements PropertyConverter<FavouritePOIType, String> {

        @Override
        public FavouritePOIType convertToEntityProperty(String databaseValue) {
            // valueOf needs the exact constant name, e.g. "HOME"; an unknown or null string
            // throws.
            return FavouritePOIType.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(FavouritePOIType entityProperty) {
            // WORK becomes "WORK", which convertToEntityProperty maps back; a null type throws
            // NullPointerException.
            return entityProperty.name();
        }
    }

    @Override
    public String getSectionName() {
        return getName();
    }

    @Override
    public boolean equals(Object object) {
        // Equal when both share the same non-null id, or else when name, both coordinates and type
        // all match; e.g. two HOME entries with null ids, name "Home" and the same coordinates are
        // equal. The fallback calls getName() on this object, so it needs a non-null name there.
        // Other objects get identity comparison.
        if (object instanceof FavouritePositionPOI) {
            FavouritePositionPOI another = (FavouritePositionPOI) object;
            return (this.getId() != null && this.getId().equals(another.getId()))
                    || (this.getName().equals(another.getName()) && this.getLatitude() == another.getLatitude() && this.getLongitude() == another.getLongitude() && this.getPoiType() == another.getPoiType());
        }
        return super.equals(object);
    }
}
