/*
 * Holds a third-party profile's nickname and avatar image URL. The fields keep the answer's key
 * spelling and are exposed only through getters.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class WechatUserInfoResponse implements Serializable {
    String nickname;
    String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
