package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * Base of the server's JSON responses: every body carries a status code.
 */
public class GalbevioResponse implements Serializable {
    public static final int STATUS_OK = 200;
    public static final int STATUS_USER_LOGGED_OUT = 4010;
    public static final int STATUS_USER_NOT_FOUND = 4040;

    int status;

    public int getStatus() {
        return status;
    }

    /**
     * Subclasses carrying a list override this; for any other body it returns null.
     */
    public Object getResult() {
        return null;
    }
}
