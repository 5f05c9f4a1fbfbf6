package com.galbevio.icity.entity;

public class CompetitionCompleteResponse extends GalbevioResponse {
    /**
     * Status codes compared with the response status. These are non-final statics, so they can be
     * reassigned at runtime.
     */
    public static int STATUS_CUR_CLEAR = 200; //通关，并等待其余组结算
    public static int STATUS_ALL_CLEAR = 202; //全组通关，比赛结束

    public static int STATUS_WAIT_OTHER_BUDDY = 2001; //等待其余组通关

    public static int STATUS_CODE_STRING_ERROR = 416; //口令错误

    long time;

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }
}
