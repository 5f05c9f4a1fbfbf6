/*
 * Holds a third-party profile's display name and high-resolution avatar. The fields keep the
 * answer's snake_case key spelling and have only getters.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class WeiboUserInfoResponse implements Serializable {
    String screen_name;
    String avatar_hd;

    public String getScreen_name() {
        return screen_name;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }
}
