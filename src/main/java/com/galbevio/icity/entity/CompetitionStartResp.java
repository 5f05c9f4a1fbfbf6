/*
 * Response holding a competition start time as an unparsed string, alongside five public static
 * int status codes.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class CompetitionStartResp extends GalbevioResponse implements Serializable {
    public static int STATUS_START = 100;
    public static int STATUS_STARTED = 200;
    public static int STATUS_FINISHED = 202;
    public static int STATUS_TEAM_NOT_FOUND = 404;
    public static int STATUS_GAME_NOT_START = 424;

    String  start_time;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
