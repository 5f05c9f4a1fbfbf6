/*
 * Wraps a user-info result holding a map of profile items, a login time and a number.
 * sortUserInfoSections turns that item map into a list of sections: items are grouped by item
 * section, the groups are ordered by ascending section number with null last, and each group is
 * sorted by the items' own ordering. toGalbevioUser reads the number, the "profile_image" item and
 * the "user_name" item into a new GalbevioUser.
 */
package com.galbevio.icity.entity;

import android.support.annotation.WorkerThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserInfoResponse extends GalbevioResponse implements Serializable{
    UserInfoResult result;

    @WorkerThread
    public static ArrayList<ArrayList<UserInfoItem>> sortUserInfoSections(HashMap<String, UserInfoItem> user_info) {
        ArrayList<ArrayList<UserInfoItem>> sortedLists = new ArrayList<ArrayList<UserInfoItem>>();
        HashMap<Integer, ArrayList<UserInfoItem>> temp = new HashMap<Integer, ArrayList<UserInfoItem>>();
        Iterator<Map.Entry<String, UserInfoItem>> itr = user_info.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, UserInfoItem> entry = itr.next();
            UserInfoItem value = entry.getValue();
            // Copies the map key into the item, so the key is still available once the item sits
            // in a plain list.
            value.setItem_key(entry.getKey());
            // A null section is grouped like any other key, and its list is placed after the
            // numbered sections.
            Integer itemSection = value.getItem_section();
            ArrayList<UserInfoItem> items = temp.get(itemSection);
            if (items == null) {
                items = new ArrayList<UserInfoItem>();
                temp.put(itemSection, items);
            }
            items.add(value);
        }
        // An empty input map returns an empty list.
        if (!temp.isEmpty()) {
            ArrayList<Integer> keys = new ArrayList<Integer>(temp.keySet());
            java.util.Collections.sort(keys, new java.util.Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    // Puts a null section after every numbered section, and treats two null
                    // sections as equal.
                    if (a == null) return b == null ? 0 : 1;
                    if (b == null) return -1;
                    return a.compareTo(b);
                }
            });
            for (Integer key : keys) {
                ArrayList<UserInfoItem> items = temp.get(key);
                // Relies on UserInfoItem's natural ordering to order the items inside each
                // section.
                Collections.sort(items);
                sortedLists.add(items);
            }
        }
        return sortedLists;
    }


    @Override
    public UserInfoResult getResult() {
        return result;
    }

    public void setResult(UserInfoResult result) {
        this.result = result;
    }

    /**
     * Holds the info map keyed by item key, plus the login time and number strings.
     */
    public static class UserInfoResult{
        HashMap<String,UserInfoItem> info;
        String login_time;
        String num;

        public HashMap<String, UserInfoItem> getInfo() {
            return info;
        }

        public void setInfo(HashMap<String, UserInfoItem> info) {
            this.info = info;
        }

        public String getLogin_time() {
            return login_time;
        }

        public void setLogin_time(String login_time) {
            this.login_time = login_time;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }

    public GalbevioUser toGalbevioUser(){
        // Fields are read in order: number, then portrait, then nickname. An exception partway,
        // such as a null result or a missing item, is caught, so the fields already read keep
        // their values and the rest stay null.
        GalbevioUser user = new GalbevioUser();

        String postrait = null;
        String nickname = null;
        String name = null;

        try {
            // The result's number becomes the user's username.
            name = getResult().getNum();
            HashMap<String, UserInfoItem> info = getResult().getInfo();

            postrait = info.get("profile_image").getItem_value();
            nickname = info.get("user_name").getItem_value();
        }catch (Exception e){
            e.printStackTrace();
        }

        user.setUsername(name);
        user.setUserPortrait(postrait);
        user.setNickname(nickname);
        return user;
    }


}
