/*
 * Holds the signed-in user's username, nickname and portrait as mutable strings. It is
 * Serializable so it can pass through Java serialization, and two subclasses add the identifiers
 * of third-party accounts on top of these fields.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * The logged-in user: username is the phone number.
 */
public class GalbevioUser implements Serializable {
    String username;
    String nickname;
    String userPortrait;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public void setUserPortrait(String userPortrait) {
        this.userPortrait = userPortrait;
    }
}
