/*
 * Holds one user profile item: its key, two label texts, a type string with ITEM_TYPE_IMAGE and
 * ITEM_TYPE_TEXTFIELD as named values, and an item_modified value with ITEM_CAN_BE_MODIFIED (1)
 * and ITEM_CAN_not_BE_MODIFIED (0) as named values. It also carries a position given by section
 * and number, its value, and an optional ItemLimit. compareTo sorts items by section and then by
 * number.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.Map;

public class UserInfoItem implements Serializable,Comparable<UserInfoItem> {
    public static final String ITEM_TYPE_IMAGE="image";
    public static final String ITEM_TYPE_TEXTFIELD="textfield";
    String item_key;
    String item_text_ch;
    String item_text_eg;
    String item_type;
    Integer item_modified;
    public static int ITEM_CAN_BE_MODIFIED=1;
    public static int ITEM_CAN_not_BE_MODIFIED=0;
    Integer item_num;
    Integer item_section;
    String item_value;
    /**
     * Both limits are kept as unparsed strings; nothing in this class applies them.
     */
    public static class ItemLimit implements Serializable{

        String length;

        String regular;

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getRegular() {
            return regular;
        }

        public void setRegular(String regular) {
            this.regular = regular;
        }
    }
    ItemLimit limit;

    public Integer getItem_section() {
        return item_section;
    }

    public void setItem_section(Integer item_section) {
        this.item_section = item_section;
    }

    public String getItem_text_ch() {
        return item_text_ch;
    }

    public void setItem_text_ch(String item_text_ch) {
        this.item_text_ch = item_text_ch;
    }

    public String getItem_value() {
        return item_value;
    }

    public void setItem_value(String item_value) {
        this.item_value = item_value;
    }

    public String getItem_text_eg() {
        return item_text_eg;
    }

    public void setItem_text_eg(String item_text_eg) {
        this.item_text_eg = item_text_eg;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public Integer getItem_num() {
        return item_num;
    }

    public void setItem_num(Integer item_num) {
        this.item_num = item_num;
    }

    public String getItem_key() {
        return item_key;
    }

    public void setItem_key(String item_key) {
        this.item_key = item_key;
    }

    public Integer getItem_modified() {
        return item_modified;
    }

    public void setItem_modified(Integer item_modified) {
        this.item_modified = item_modified;
    }

    public ItemLimit getLimit() {
        return limit;
    }

    public void setLimit(ItemLimit limit) {
        this.limit = limit;
    }

    /**
     * Sorts ascending by item_section, then by item_num, with a null in either treated as -1, so
     * unnumbered items come first. Example: if this item is in section 1 and the other in section
     * 2, the result is -1 and this item comes first; equal sections fall through to the numbers,
     * and equal numbers give 0. A null argument returns 1, placing this item after it.
     */
    @Override
    public int compareTo(UserInfoItem another) {
        int result=1;
        if(another!=null){
            Integer np1=another.getItem_section();
            Integer np2=another.getItem_num();
            Integer tp1=getItem_section();
            Integer tp2=getItem_num();
            np1=np1==null?-1:np1;
            np2=np2==null?-1:np2;
            tp1=tp1==null?-1:tp1;
            tp2=tp2==null?-1:tp2;
            if(np1.intValue()>tp1.intValue()){
                result=-1;
            }
            else if(np1.intValue()<tp1.intValue()){
                result=1;
            }else{
                if(np2.intValue()>tp2.intValue()){
                    result=-1;
                }else if(np2.intValue()<tp2.intValue()){
                    result=1;
                }else{
                    result=0;
                }
            }
        }
        return result;
    }

    public static UserInfoItem fromMap(Map data){
        return null;

    }
}
