/*
 * Blocking form POST whose Java names differ from the wire names: linName is sent as lineid,
 * searchStr as name, stopName as stopid and direction_id as direction.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.XXGResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface XXGService {

    @FormUrlEncoded
    @POST("/weixinpage/HandlerThree.ashx")
    XXGResponse xxg(@Field("direction") final int direction_id,
                    @Field("lineid") String linName,
                    @Field("name") String searchStr,
                    @Field("stopid") String stopName);
}
