/*
 * Blocking GET returning the reply as a String; card is sent as arg1.
 */
package com.galbevio.icity.apis;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ShanghaiCardService {

    @GET("/handapp/PGcardAmtServlet")
    String queryBalance(@Query("arg1") String card);
}
