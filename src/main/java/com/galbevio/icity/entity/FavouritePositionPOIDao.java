/*
 * Maps FavouritePositionPOI objects to the FAVOURITE_POSITION_POI table for greenDAO. DaoMaster
 * calls createTable and dropTable, bindValues writes an entity into statement slots 1 to 8, and
 * the two readEntity methods rebuild an entity from a cursor row. Unlike EventBellDao, the key is
 * a nullable Long with AUTOINCREMENT, so a new favourite can be inserted without an id and gets
 * one afterwards. The POI type is stored as text through a converter that the DAO holds.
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
 * DAO for table "FAVOURITE_POSITION_POI".
*/
public class FavouritePositionPOIDao extends AbstractDao<FavouritePositionPOI, Long> {

    public static final String TABLENAME = "FAVOURITE_POSITION_POI";

    /**
     * Properties of entity FavouritePositionPOI.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Long rather than long allows a null id, which hasKey uses to tell a stored favourite
         * from a new one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Latitude and longitude are primitive doubles with no null state, and they map to NOT
         * NULL columns.
         */
        public final static Property Latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, double.class, "longitude", false, "LONGITUDE");
        public final static Property BaiduUID = new Property(4, String.class, "baiduUID", false, "BAIDU_UID");
        public final static Property LocationAddress = new Property(5, String.class, "locationAddress", false, "LOCATION_ADDRESS");
        public final static Property Extra = new Property(6, String.class, "extra", false, "EXTRA");
        /**
         * Declared as String because that is the stored type; the entity itself holds a
         * FavouritePOIType.
         */
        public final static Property PoiType = new Property(7, String.class, "poiType", false, "POI_TYPE");
    }

    /**
     * Converts between FavouritePOIType and its stored text. A null type skips the converter and
     * stays SQL NULL in both directions.
     */
    private final FavouritePositionPOI.PoiTypeConverter poiTypeConverter = new FavouritePositionPOI.PoiTypeConverter();

    public FavouritePositionPOIDao(DaoConfig config) {
        super(config);
    }
    
    public FavouritePositionPOIDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row, so a removed favourite's
        // id is never given to a later one.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVOURITE_POSITION_POI\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LATITUDE\" REAL NOT NULL ," + // 2: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 3: longitude
                "\"BAIDU_UID\" TEXT," + // 4: baiduUID
                "\"LOCATION_ADDRESS\" TEXT," + // 5: locationAddress
                "\"EXTRA\" TEXT," + // 6: extra
                "\"POI_TYPE\" TEXT);"); // 7: poiType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVOURITE_POSITION_POI\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FavouritePositionPOI entity) {
        // Bindings are cleared first because the statement is reused. A null id then leaves slot 1
        // as NULL, and SQLite assigns the next id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The coordinates are bound on every call, since neither can be null.
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getLongitude());
 
        String baiduUID = entity.getBaiduUID();
        if (baiduUID != null) {
            stmt.bindString(5, baiduUID);
        }
 
        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(6, locationAddress);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(7, extra);
        }
 
        // The enum is converted to text only when present, so a favourite with no type is stored
        // as NULL.
        FavouritePositionPOI.FavouritePOIType poiType = entity.getPoiType();
        if (poiType != null) {
            stmt.bindString(8, poiTypeConverter.convertToDatabaseValue(poiType));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FavouritePositionPOI entity) {
        // Same binding as the DatabaseStatement overload, for the SQLiteStatement path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindDouble(3, entity.getLatitude());
        stmt.bindDouble(4, entity.getLongitude());
 
        String baiduUID = entity.getBaiduUID();
        if (baiduUID != null) {
            stmt.bindString(5, baiduUID);
        }
 
        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(6, locationAddress);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(7, extra);
        }
 
        FavouritePositionPOI.FavouritePOIType poiType = entity.getPoiType();
        if (poiType != null) {
            stmt.bindString(8, poiTypeConverter.convertToDatabaseValue(poiType));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key as a nullable Long to match this DAO's key type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavouritePositionPOI readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first. The coordinates are read directly
        // because their columns are NOT NULL, and a stored type string goes back through the
        // converter.
        FavouritePositionPOI entity = new FavouritePositionPOI( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getDouble(offset + 2), // latitude
            cursor.getDouble(offset + 3), // longitude
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // baiduUID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // locationAddress
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // extra
            cursor.isNull(offset + 7) ? null : poiTypeConverter.convertToEntityProperty(cursor.getString(offset + 7)) // poiType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavouritePositionPOI entity, int offset) {
        // Refreshes an existing object in place, field by field, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLatitude(cursor.getDouble(offset + 2));
        entity.setLongitude(cursor.getDouble(offset + 3));
        entity.setBaiduUID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocationAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPoiType(cursor.isNull(offset + 7) ? null : poiTypeConverter.convertToEntityProperty(cursor.getString(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FavouritePositionPOI entity, long rowId) {
        // The row id from SQLite is stored in the entity, so an object inserted with a null id now
        // holds its key. For example, it gets 4 when ids 1 to 3 are the only ones ever used.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FavouritePositionPOI entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FavouritePositionPOI entity) {
        // A favourite counts as stored once it has an id; greenDAO's save uses this check to
        // choose between insert and update.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
