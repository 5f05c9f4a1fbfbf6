/*
 * Describes one stored transportation card and how it is serialized, compared and matched. Fields
 * marked @Expose with @SerializedName carry their JSON names, and CardTypeConverter lets greenDAO
 * store the type as its enum name. Equality and hashing rest only on the card number, and sorting
 * puts a default card first and then orders by card number. extraUserId, which the full
 * constructor does not take, travels inside the extra JSON string: compressExtra writes it there
 * and extractExtra reads it back.
 */
package com.galbevio.icity.entity;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TransportationCard implements Comparable<TransportationCard> {
    /**
     * Defaults to the only CardType constant, so a card built with the no-argument constructor
     * still has a type.
     */
    private CardType type = CardType.SHANGHAI_TRANSP_CARD;
    private String extra;
    private Double balance;
    @Expose
    @SerializedName("is_default")
    private boolean isDefault = false;
    @Expose
    @SerializedName("city_id")
    private String cityId;

    @Expose
    @SerializedName("phone_num")
    private String extraUserId;

    private LoadingStatus loadingStatus;


    @Expose
    @SerializedName("card_num")
    private String cardNumber;

    @Expose
    @SerializedName("card_name")
    private String nickName;

    private Long id;


    public TransportationCard() {
    }


    public TransportationCard(Long id, String nickName, String cardNumber,
                                CardType type, String extra, Double balance, boolean isDefault, String cityId) {
        this.id = id;
        this.nickName = nickName;
        this.cardNumber = cardNumber;
        this.type = type;
        this.extra = extra;
        this.balance = balance;
        this.isDefault = isDefault;
        this.cityId = cityId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public CardType getType() {
        return type;
    }

    public void setType(CardType type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public LoadingStatus getLoadingStatus() {
        return loadingStatus;
    }

    public void setLoadingStatus(LoadingStatus loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * This pair and isDefault/setDefault read and write the same field.
     */
    public boolean getIsDefault() { return isDefault;}
    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getExtraUserId() {
        return extraUserId;
    }

    public void setExtraUserId(String extraUserId) {
        this.extraUserId = extraUserId;
    }

    /**
     * If this card is the default it sorts first; otherwise a default other card sorts first;
     * otherwise card numbers compare as strings, so "1002" sorts before "201". In that last case
     * both card numbers must be non-null, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(@NonNull TransportationCard another) {
        // 默认最前
        return isDefault() ? -1 : another.isDefault() ? 1: getCardNumber().compareTo(another.getCardNumber());
    }

    /**
     * Two cards are equal only when both have a non-null card number and the numbers match;
     * nickname, balance and every other field are ignored. Anything that is not a
     * TransportationCard, including null, falls back to Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof TransportationCard) {
            TransportationCard another = (TransportationCard)o;
            result = another.getCardNumber() != null && getCardNumber() != null && another.getCardNumber().equals(getCardNumber());
        } else {
            result = super.equals(o);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return getCardNumber() == null ? super.hashCode() : getCardNumber().hashCode();
    }

    public enum CardType {
        SHANGHAI_TRANSP_CARD
    }

    /**
     * Stores the type by its enum name; valueOf throws IllegalArgumentException for a stored name
     * that no constant matches.
     */
    public static class CardTypeConverter implements PropertyConverter<CardType, String> {
        @Override
        public CardType convertToEntityProperty(String databaseValue) {
            return CardType.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(CardType entityProperty) {
            return entityProperty.name();
        }
    }

    /**
     * Packs extraUserId into extra as JSON, for example {"extraUserId":"abc"}. When extraUserId is
     * null the map stays empty and extra keeps its previous value; any exception sets extra to
     * null.
     */
    public void compressExtra() {
        try {
            /**
             * TODO design better ways to store extra map or avoid it at all
             */
            HashMap<String, String> extraMap = new HashMap<String, String>();
            if (extraUserId != null) {
                extraMap.put("extraUserId", extraUserId);
            }
            if (!extraMap.isEmpty()) {
                Gson gson = new Gson();
                extra = gson.toJson(extraMap);
            }
        } catch (Exception e) {
            extra = null;
            e.printStackTrace();
        }
    }

    /**
     * Reads the extraUserId member back from extra. If extra is not a JSON object or lacks that
     * member, the resulting exception is caught and extraUserId keeps its current value.
     */
    public void extractExtra() {
        try {
            if (extra != null) {
                /**
                 * TODO this logic is invalid since the object may have
                 * other extra nested elements
                 */
                JsonParser parser = new JsonParser();
                JsonElement extraUserIdElement = parser.parse(extra)
                        .getAsJsonObject().get("extraUserId");
                extraUserId = extraUserIdElement.getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
