/*
 * Maps CampaignEventReadableEntity to the CAMPAIGN_EVENT_READABLE_ENTITY SQLite table through
 * greenDAO's AbstractDao. Each column's ordinal in Properties fixes its position everywhere.
 * createTable declares the columns in that order, bindValues binds ordinal n to parameter n+1, and
 * readEntity reads ordinal n at column offset+n. The type enum is stored as text through the
 * entity's converter. The key is the autoincrement _id, which the entity holds in sqliteId.
 */
package com.galbevio.icity.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * 运营活动已读实体的Dao类。 
*/
public class CampaignEventReadableEntityDao extends AbstractDao<CampaignEventReadableEntity, Long> {

    public static final String TABLENAME = "CAMPAIGN_EVENT_READABLE_ENTITY";

    /**
     * Properties of entity CampaignEventReadableEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property SqliteId = new Property(0, Long.class, "sqliteId", true, "_id");
        public final static Property EventId = new Property(1, long.class, "eventId", false, "EVENT_ID");
        public final static Property IsRead = new Property(2, boolean.class, "isRead", false, "IS_READ");
        public final static Property StartTime = new Property(3, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, String.class, "endTime", false, "END_TIME");
        public final static Property Temp = new Property(5, String.class, "temp", false, "TEMP");
        /**
         * Declared as String because the column holds the converter's text, not the enum itself.
         */
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
    }

    /**
     * One converter instance serves every bind and read done by this DAO.
     */
    private final CampaignEventReadableEntity.CampaignEventTypeConverter typeConverter = new CampaignEventReadableEntity.CampaignEventTypeConverter();

    public CampaignEventReadableEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CampaignEventReadableEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so leaving it NULL on insert lets SQLite
        // assign the next id. EVENT_ID and IS_READ are NOT NULL and are bound on every insert; the
        // text columns accept NULL. With ifNotExists true, an existing table is left as it is.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAMPAIGN_EVENT_READABLE_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: sqliteId
                "\"EVENT_ID\" INTEGER NOT NULL ," + // 1: eventId
                "\"IS_READ\" INTEGER NOT NULL ," + // 2: isRead
                "\"START_TIME\" TEXT," + // 3: startTime
                "\"END_TIME\" TEXT," + // 4: endTime
                "\"TEMP\" TEXT," + // 5: temp
                "\"TYPE\" TEXT);"); // 6: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAMPAIGN_EVENT_READABLE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CampaignEventReadableEntity entity) {
        // A reused statement keeps its earlier bindings, so they are cleared first. Null fields
        // are then skipped rather than bound, which leaves those parameters NULL.
        stmt.clearBindings();
 
        Long sqliteId = entity.getSqliteId();
        if (sqliteId != null) {
            stmt.bindLong(1, sqliteId);
        }
        stmt.bindLong(2, entity.getEventId());
        // Stored as 1 or 0, because SQLite has no boolean column type.
        stmt.bindLong(3, entity.getIsRead() ? 1L: 0L);
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }
 
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(6, temp);
        }
 
        CampaignEventReadableEntity.CampaignEventType type = entity.getType();
        if (type != null) {
            // The enum is stored as its constant name; for example, BELL is stored as "BELL".
            stmt.bindString(7, typeConverter.convertToDatabaseValue(type));
        }
    }

    /**
     * Binds the same way as the DatabaseStatement overload above, but for a raw Android
     * SQLiteStatement. A change to one overload must also be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CampaignEventReadableEntity entity) {
        stmt.clearBindings();
 
        Long sqliteId = entity.getSqliteId();
        if (sqliteId != null) {
            stmt.bindLong(1, sqliteId);
        }
        stmt.bindLong(2, entity.getEventId());
        stmt.bindLong(3, entity.getIsRead() ? 1L: 0L);
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(4, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(5, endTime);
        }
 
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(6, temp);
        }
 
        CampaignEventReadableEntity.CampaignEventType type = entity.getType();
        if (type != null) {
            stmt.bindString(7, typeConverter.convertToDatabaseValue(type));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Cursor.getLong returns 0 for NULL, so the column is checked first and a NULL _id reads
        // back as a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CampaignEventReadableEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so ordinal n is read at
        // offset + n. NULL in any nullable column becomes null rather than the getter's default
        // value.
        CampaignEventReadableEntity entity = new CampaignEventReadableEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // sqliteId
            cursor.getLong(offset + 1), // eventId
            cursor.getShort(offset + 2) != 0, // isRead
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // temp
            cursor.isNull(offset + 6) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 6)) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CampaignEventReadableEntity entity, int offset) {
        // Fills an existing entity from the row and overwrites every field, setting a field to
        // null wherever the row holds NULL.
        entity.setSqliteId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventId(cursor.getLong(offset + 1));
        // Any non-zero stored value reads as true.
        entity.setIsRead(cursor.getShort(offset + 2) != 0);
        entity.setStartTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTemp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CampaignEventReadableEntity entity, long rowId) {
        // Writes the new row id into the entity, so hasKey becomes true and later updates and
        // deletes can find the row.
        entity.setSqliteId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CampaignEventReadableEntity entity) {
        // A null entity gives a null key, while hasKey below calls getSqliteId directly and throws
        // NullPointerException on null.
        if(entity != null) {
            return entity.getSqliteId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CampaignEventReadableEntity entity) {
        return entity.getSqliteId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
