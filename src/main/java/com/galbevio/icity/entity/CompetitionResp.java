/*
 * Carries team_id and competition_id directly on the response instead of in a nested result; both
 * read 0 until they are set.
 */
package com.galbevio.icity.entity;

public class CompetitionResp extends GalbevioResponse {
    int team_id;
    int competition_id;

    public int getCompetition_id() {
        return competition_id;
    }

    public void setCompetition_id(int competition_id) {
        this.competition_id = competition_id;
    }

    public int getTeam_id() {
        return team_id;
    }

    public void setTeam_id(int team_id) {
        this.team_id = team_id;
    }

}
