/*
 * greenDAO mapping between GalbevioCity and the GALBEVIO_CITY table. Writes go through bindValues,
 * which fills 1-based statement parameters in column order. Reads go through readEntity, which
 * reads 0-based cursor columns starting at the given offset. The Properties ordinals, the CREATE
 * TABLE column order, the bind indexes and the cursor offsets must all stay aligned, so adding or
 * reordering a column means changing all four together. The key is the entity's primitive long id,
 * so it is never null and the table has no autoincrement.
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
 * DAO for table "GALBEVIO_CITY".
*/
public class GalbevioCityDao extends AbstractDao<GalbevioCity, Long> {

    public static final String TABLENAME = "GALBEVIO_CITY";

    /**
     * Properties of entity GalbevioCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. Cursor reads use offset plus this ordinal,
         * and statement binds use this ordinal plus one.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
        public final static Property TransitAvailability = new Property(5, int.class, "transitAvailability", false, "TRANSIT_AVAILABILITY");
    };


    public GalbevioCityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant lets the DAO take part in a DaoSession's identity scope and relations.
     */
    public GalbevioCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated creation on an existing schema does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The _id column has no AUTOINCREMENT, so the id the caller sets is stored as the row key.
        // Inserting a second city with the same id violates the primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"GALBEVIO_CITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PINYIN\" TEXT," + // 2: pinyin
                "\"LATITUDE\" REAL NOT NULL ," + // 3: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 4: longitude
                "\"TRANSIT_AVAILABILITY\" INTEGER NOT NULL );"); // 5: transitAvailability
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GALBEVIO_CITY\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GalbevioCity entity) {
        // Clearing first matters because a null name or pinyin is simply not bound. A reused
        // statement would otherwise keep the previous city's value in that slot instead of writing
        // NULL.
        stmt.clearBindings();
        // The primitive id is always bound, so a city built with the no-argument constructor is
        // stored with id 0.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindLong(6, entity.getTransitAvailability());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GalbevioCity entity) {
        // Same binding as the DatabaseStatement variant, for the native SQLiteStatement path; the
        // two must be changed together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
        stmt.bindLong(6, entity.getTransitAvailability());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is NOT NULL, so the key is read directly without a null check.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalbevioCity readEntity(Cursor cursor, int offset) {
        // Name and pinyin can be NULL in the table and are checked. The NOT NULL numeric columns
        // are read directly, and the searchKey is left to be derived later.
        GalbevioCity entity = new GalbevioCity( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinyin
            cursor.getDouble(offset + 3), // latitude
            cursor.getDouble(offset + 4), // longitude
            cursor.getInt(offset + 5) // transitAvailability
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalbevioCity entity, int offset) {
        // Refills an existing instance in place. The cached searchKey is not reset, so it may
        // still reflect the old pinyin.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPinyin(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
        entity.setTransitAvailability(cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GalbevioCity entity, long rowId) {
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so copying rowId back keeps the
        // entity's id equal to the stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalbevioCity entity) {
        // Returns null only when the entity itself is null; otherwise the primitive id is boxed, 0
        // included.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GalbevioCity entity) {
        // Throws UnsupportedOperationException on every call, so callers must not rely on hasKey
        // for cities.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh entities through readEntity into an existing
        // instance and update rows by key.
        return true;
    }
    
}
