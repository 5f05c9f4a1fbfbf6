/*
 * One blocking GET for a Weibo user's profile, sending the access token and uid as query
 * parameters.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.WeiboUserInfoResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface WeiboAPIService {

    @GET("/2/users/show.json")
    WeiboUserInfoResponse requestUserInfo(@Query("access_token") String accessToken,
                                          @Query("uid") String uid);
}
