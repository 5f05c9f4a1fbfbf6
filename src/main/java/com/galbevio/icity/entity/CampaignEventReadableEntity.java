/*
 * Records whether a campaign event of a given type has been read, together with its start and end
 * time strings and a temp string, as one row of a greenDAO table. CampaignEventTypeConverter turns
 * the type enum into its constant name and back, so the DAO can store it as text. sqliteId is the
 * row key; both non-default constructors can leave it null, and the DAO writes the new row id back
 * into it after an insert.
 */
package com.galbevio.icity.entity;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 运营活动实体类。
 */
public class CampaignEventReadableEntity {
    public enum CampaignEventType {
        BELL,

        CELL,
        ANNOTATION,
        EVENT,
        LAUNCH,
    }

    /**
     * Stores the enum's name() and reads it back with valueOf. valueOf throws
     * IllegalArgumentException for stored text that matches no constant, so renaming or removing a
     * constant breaks rows already saved. The DAO checks for null before calling either method.
     */
    public static class CampaignEventTypeConverter implements PropertyConverter<CampaignEventType, String> {

        @Override
        public CampaignEventType convertToEntityProperty(String databaseValue) {
            return CampaignEventType.valueOf(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(CampaignEventType entityProperty) {
            return entityProperty.name();
        }
    }

    private Long sqliteId;
    private long eventId;
    private boolean isRead;
    private String startTime;
    private String endTime;
    private String temp;

    //标识运营活动类型
    private CampaignEventType type;
    public CampaignEventReadableEntity(Long sqliteId, long eventId, boolean isRead,
            String startTime, String endTime, String temp, CampaignEventType type) {
        this.sqliteId = sqliteId;
        this.eventId = eventId;
        this.isRead = isRead;
        this.startTime = startTime;
        this.endTime = endTime;
        this.temp = temp;
        this.type = type;
    }
    public CampaignEventReadableEntity() {
    }
    public long getEventId() {
        return this.eventId;
    }
    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
    public boolean getIsRead() {
        return this.isRead;
    }
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
    public String getStartTime() {
        return this.startTime;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getEndTime() {
        return this.endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getTemp() {
        return this.temp;
    }
    public void setTemp(String temp) {
        this.temp = temp;
    }
    /**
     * Leaves sqliteId and temp null. An entity built this way is inserted as a new row whose key
     * SQLite assigns.
     */
    public CampaignEventReadableEntity(CampaignEventType type, long eventId, boolean isRead, String startTime, String endTime) {
        this.type = type;
        this.eventId = eventId;
        this.isRead = isRead;
        this.startTime = startTime;
        this.endTime = endTime;
    }
    /**
     * isRead/setRead and getIsRead/setIsRead read and write the same field; the DAO uses getIsRead
     * and setIsRead.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public CampaignEventType getType() {
        return type;
    }

    public void setType(CampaignEventType type) {
        this.type = type;
    }

    public Long getSqliteId() {
        return this.sqliteId;
    }

    public void setSqliteId(Long sqliteId) {
        this.sqliteId = sqliteId;
    }

}
