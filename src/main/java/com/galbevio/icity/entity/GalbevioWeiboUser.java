/*
 * Adds a third-party userId to the inherited user fields and serialization.
 */
package com.galbevio.icity.entity;

public class GalbevioWeiboUser extends GalbevioUser {
    String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
