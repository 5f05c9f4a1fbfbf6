/*
 * Two blocking WeChat OAuth GETs. requestAccessToken sends appid, secret, code and grant_type.
 * requestUserInfo needs an access token and an openid, so it can only run once a token has been
 * obtained.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.WechatAccessTokenResponse;
import com.galbevio.icity.entity.WechatUserInfoResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface WechatAPIService {

    @GET("/sns/oauth2/access_token")
    WechatAccessTokenResponse requestAccessToken(@Query("appid") String appId,
            @Query("secret") String secret,
            @Query("code") String code,
            @Query("grant_type") String grantType);

    @GET("/sns/userinfo")
    WechatUserInfoResponse requestUserInfo(@Query("access_token") String accessToken,
                                           @Query("openid") String openId);
}
