/*
 * Typed response for a competition team, with a result that carries an info map of UserInfoItem
 * entries, a vote count, a numeric team id and a competition status. The status in turn holds a
 * button with an action and text, a badge icon, share info with title, link and image, and a hint.
 * CompetitionTeamDetail.from reads the info map, team id and status from the result, but not the
 * vote.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.HashMap;

public class CompetitionTeamResp extends GalbevioResponse implements Serializable {

    CompetitionTeamResult result;

    /**
     * Narrows the base response's result to the typed CompetitionTeamResult, so callers need no
     * cast.
     */
    @Override
    public CompetitionTeamResult getResult() {
        return result;
    }

    public void setResult(CompetitionTeamResult result) {
        this.result = result;
    }

    public static class CompetitionTeamResult implements Serializable {
        /**
         * Keyed by item name; CompetitionTeamDetail.from looks up profile_image, team_name,
         * slogan, and the numbered name, phone_num and profile_image keys for each player.
         */
        HashMap<String, UserInfoItem> info;

        int vote;

        public int getVote() {
            return vote;
        }

        public void setVote(int vote) {
            this.vote = vote;
        }

        public HashMap<String, UserInfoItem> getInfo() {
            return info;
        }
        /**
         * Left at 0 when never set, which CompetitionTeamDetail.from reads as no team id.
         */
        int team_id;
        CompetitionStatus competition_status;

        public void setInfo(HashMap<String, UserInfoItem> info) {
            this.info = info;
        }

        public int getTeam_id() {
            return team_id;
        }

        public void setTeam_id(int team_id) {
            this.team_id = team_id;
        }

        public CompetitionStatus getCompetition_status() {
            return competition_status;
        }

        public void setCompetition_status(CompetitionStatus competition_status) {
            this.competition_status = competition_status;
        }
    }

    public static class CompetitionStatus implements Serializable {
        String current;
        CompetitionButton button;
        String badge_icon;
        /**
         * The field name is snake_case while its accessors are getWechatShareInfo and
         * setWechatShareInfo, so renaming either side breaks the pairing.
         */
        WechatShareInfo wechat_share_info;
        String hint;

        public String getCurrent() {
            return current;
        }

        public void setCurrent(String current) {
            this.current = current;
        }

        public CompetitionButton getButton() {
            return button;
        }

        public void setButton(CompetitionButton button) {
            this.button = button;
        }

        public String getBadge_icon() {
            return badge_icon;
        }

        public void setBadge_icon(String badge_icon) {
            this.badge_icon = badge_icon;
        }

        public WechatShareInfo getWechatShareInfo() {
            return wechat_share_info;
        }

        public void setWechatShareInfo(WechatShareInfo wechatShareInfo) {
            this.wechat_share_info = wechatShareInfo;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }
    }

    /**
     * The four ACTION_ constants give the action strings a caller can compare against the action
     * field; nothing here checks that action holds one of them.
     */
    public static class CompetitionButton implements Serializable {

        public static final String ACTION_COMPETE = "compete";
        public static final String ACTION_SHARE = "share";
        public static final String ACTION_DELETE = "delete";
        public static final String ACTION_RESULT = "result";

        String action;
        String text;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * 微信分享
     */
    public static class WechatShareInfo implements Serializable {
        /**
         * Three plain string fields for the share title, the link and the image.
         */
        String title, link, image;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
