/*
 * Login result carrying a num string, plus the status code constants it is checked against.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class LoginResponse extends GalbevioResponse implements Serializable {
    /**
     * The 1xx pair marks new users and the 2xx pair existing ones; the last digit tells the two
     * account kinds apart.
     */
    public static final int GALBEVIO_NEW_USER_STATUS = 100;
    public static final int WECHAT_NEW_USER_STATUS = 101;

    public static final int GALBEVIO_OLD_USER_STATUS = 200;
    public static final int WECHAT_OLD_USER_STATUS = 201;

    String num;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
