/*
 * Blocking GET in which the boolean direction is sent as true or false, and aStatic and aBlank go
 * out as my and t.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.SHBResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface SHBService {

    @GET("/Project/Ver2/carMonitor.ashx")
    SHBResponse shb(@Query("direction") boolean direction, @Query("lineid") String lineID,
                    @Query("my") String aStatic, @Query("stopid") int stopID,
                    @Query("t") String aBlank);

}
