/*
 * Reverse-geocodes a location string with one blocking GET, sending key, location and output
 * format as query parameters.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.BaiduGeoResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface BaiduLBSService {

    @GET("/geocoder/v2/")
    BaiduGeoResponse geocoder(@Query("ak") String key, @Query("location") String location,
                              @Query("output") String output);
}
