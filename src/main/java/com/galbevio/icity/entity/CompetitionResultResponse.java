/*
 * Response whose getResult override returns one team's CompetitionResultResult instead of the base
 * result type; the nested result is Serializable so it can be passed around whole.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class CompetitionResultResponse extends GalbevioResponse {
    CompetitionResultResult result;

    @Override
    public CompetitionResultResult getResult() {
        return result;
    }

    /**
     * A team's result; rank and finish_time (seconds) are -1 while unknown.
     */
    public static class CompetitionResultResult implements Serializable {
        String profile_image;
        String team_name;
        String slogan;
        /**
         * Unlike rank and finish_time, team_id has no -1 default and reads 0 when nothing sets it.
         */
        long team_id;
        int rank = -1;
        long finish_time = -1;

        public String getProfile_image() {
            return profile_image;
        }

        public String getTeam_name() {
            return team_name;
        }

        public String getSlogan() {
            return slogan;
        }

        public long getTeam_id() {
            return team_id;
        }

        public int getRank() {
            return rank;
        }

        public long getFinish_time() {
            return finish_time;
        }
    }
}
