/*
 * Adds the openId and unionId of a third-party account to the user fields. Because it extends
 * GalbevioUser, it is Serializable like its parent.
 */
package com.galbevio.icity.entity;

public class GalbevioWechatUser extends GalbevioUser {
    String openId;
    String unionId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
