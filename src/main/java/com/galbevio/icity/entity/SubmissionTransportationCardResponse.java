/*
 * Holds the reply to a transportation card submission: the inherited GalbevioResponse envelope
 * plus a typed result carrying reg_time, uid, num, login_time and a list of TransportationCard
 * entries.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

public class SubmissionTransportationCardResponse extends GalbevioResponse implements Serializable {

    SubmissionTransportationCardResponseResult result;

    /**
     * Plain holder read and written through its accessors; uid is 0 and the other fields are null
     * until set.
     */
    public static class SubmissionTransportationCardResponseResult {

        String reg_time;
        long uid;
        String num;
        String login_time;
        List<TransportationCard> info;

        public String getReg_time() {
            return reg_time;
        }

        public void setReg_time(String reg_time) {
            this.reg_time = reg_time;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getLogin_time() {
            return login_time;
        }

        public void setLogin_time(String login_time) {
            this.login_time = login_time;
        }

        public List<TransportationCard> getInfo() {
            return info;
        }

        public void setInfo(List<TransportationCard> info) {
            this.info = info;
        }
    }

    /**
     * Overrides the inherited getResult to return this typed result, so callers need no cast; it
     * is null until setResult or deserialization fills it.
     */
    @Override
    public SubmissionTransportationCardResponseResult getResult() {
        return result;
    }

    public void setResult(SubmissionTransportationCardResponseResult result) {
        this.result = result;
    }
}
