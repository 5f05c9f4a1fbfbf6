/*
 * Turns a team result from the competition response into a flat, serializable object holding team
 * info, two players and the competition status. All the work is in the static from(), which reads
 * string values out of the result's info map under fixed keys, then copies the team id and status
 * across. The fields are otherwise set only through the plain setters. Any field whose key is
 * missing from the map stays null.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.util.HashMap;

public class CompetitionTeamDetail implements Serializable {

    /**
     * All fields are package-private and start null; from() fills only those whose source key or
     * value is present.
     */
    String name;
    String icon;
    String teamId;
    String slogan;
    String player1Name;
    String player1Icon;
    String player1Phone;
    String player2Name;
    String player2Icon;
    String player2Phone;
    /**
     * from() stores the same CompetitionStatus object the source result holds, so changes made
     * through either object are seen by both.
     */
    CompetitionTeamResp.CompetitionStatus competition_status;

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public String getIcon(){
        return icon;
    }

    public void setIcon(String i) {
        icon = i;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getPlayer1Name() {
        return player1Name;
    }

    public void setPlayer1Name(String player1Name) {
        this.player1Name = player1Name;
    }

    public String getPlayer1Icon() {
        return player1Icon;
    }

    public void setPlayer1Icon(String player1Icon) {
        this.player1Icon = player1Icon;
    }

    public String getPlayer1Phone() {
        return player1Phone;
    }

    public void setPlayer1Phone(String player1Phone) {
        this.player1Phone = player1Phone;
    }

    public String getPlayer2Name() {
        return player2Name;
    }

    public void setPlayer2Name(String player2Name) {
        this.player2Name = player2Name;
    }

    public String getPlayer2Icon() {
        return player2Icon;
    }

    public void setPlayer2Icon(String player2Icon) {
        this.player2Icon = player2Icon;
    }

    public String getPlayer2Phone() {
        return player2Phone;
    }

    public void setPlayer2Phone(String player2Phone) {
        this.player2Phone = player2Phone;
    }

    public CompetitionTeamResp.CompetitionStatus getCompetition_status() {
        return competition_status;
    }

    public void setCompetition_status(CompetitionTeamResp.CompetitionStatus competition_status) {
        this.competition_status = competition_status;
    }

    /**
     * Returns null when the result is null or GalbevioUtils.isEmpty reports its info map empty, so
     * callers must check before use; otherwise it always returns a new instance, even if no key
     * matches.
     */
    public static CompetitionTeamDetail from(CompetitionTeamResp.CompetitionTeamResult competitionTeamResult) {
        CompetitionTeamDetail competitionTeamDetail = null;

        // The info map is only read after this null and empty check, so the infoMap.get calls
        // below cannot hit a null map.
        if (competitionTeamResult != null && !GalbevioUtils.isEmpty(competitionTeamResult.getInfo())) {
            HashMap<String, UserInfoItem> infoMap = competitionTeamResult.getInfo();
            competitionTeamDetail = new CompetitionTeamDetail();

            // Each lookup copies getItem_value only when the key exists; a missing key such as
            // "slogan" leaves that field null rather than empty.
            UserInfoItem icon = infoMap.get("profile_image");
            if (icon != null) {
                competitionTeamDetail.setIcon(icon.getItem_value());
            }

            UserInfoItem name = infoMap.get("team_name");
            if (name != null) {
                competitionTeamDetail.setName(name.getItem_value());
            }

            // A team_id of 0, the int default when none was set, counts as no id and leaves teamId
            // null; for example, 42 becomes "42".
            if (competitionTeamResult.getTeam_id() != 0) {
                competitionTeamDetail.setTeamId(String.valueOf(competitionTeamResult.getTeam_id()));
            }

            UserInfoItem slogan = infoMap.get("slogan");
            if (slogan != null) {
                competitionTeamDetail.setSlogan(slogan.getItem_value());
            }

            // Player keys end in 1 or 2 to pick the player, so "name2" fills player2Name and
            // "phone_num1" fills player1Phone.
            UserInfoItem player1Icon = infoMap.get("profile_image1");
            if (player1Icon != null) {
                competitionTeamDetail.setPlayer1Icon(player1Icon.getItem_value());
            }

            UserInfoItem player1Name = infoMap.get("name1");
            if (player1Name != null) {
                competitionTeamDetail.setPlayer1Name(player1Name.getItem_value());
            }

            UserInfoItem player1Phone = infoMap.get("phone_num1");
            if (player1Phone != null) {
                competitionTeamDetail.setPlayer1Phone(player1Phone.getItem_value());
            }

            UserInfoItem player2Icon = infoMap.get("profile_image2");
            if (player2Icon != null) {
                competitionTeamDetail.setPlayer2Icon(player2Icon.getItem_value());
            }

            UserInfoItem player2Name = infoMap.get("name2");
            if (player2Name != null) {
                competitionTeamDetail.setPlayer2Name(player2Name.getItem_value());
            }

            UserInfoItem player2Phone = infoMap.get("phone_num2");
            if (player2Phone != null) {
                competitionTeamDetail.setPlayer2Phone(player2Phone.getItem_value());
            }

            // The vote count on the result is not copied into the detail.
            if (competitionTeamResult.getCompetition_status() != null) {
                competitionTeamDetail.setCompetition_status(competitionTeamResult.getCompetition_status());
            }
        }

        return competitionTeamDetail;
    }
}
