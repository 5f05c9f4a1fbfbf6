/*
 * Holds the access token, openid and unionid from a token answer. The underscore and lowercase
 * field names keep the answer's own key spelling, and the class has only getters.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class WechatAccessTokenResponse implements Serializable {
    String access_token;
    String openid;
    String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
