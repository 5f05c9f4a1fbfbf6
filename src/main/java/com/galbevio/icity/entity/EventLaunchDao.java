/*
 * Maps EventLaunch objects to rows of the EVENT_LAUNCH SQLite table for greenDAO's AbstractDao,
 * which drives the calls. Writes go through bindValues, which copies entity fields into a prepared
 * statement by 1-based position. Reads go through readEntity and readKey, which pull the fields
 * back by column offset. Both sides rely on the column order fixed in createTable and Properties,
 * where ordinal N is cursor offset N and bind index N+1. The key is the primitive id stored in
 * _id, and after an insert updateKeyAfterInsert writes the new row id back into the entity.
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
 * DAO for table "EVENT_LAUNCH".
*/
public class EventLaunchDao extends AbstractDao<EventLaunch, Long> {

    /**
     * Table name; the SQL in createTable and dropTable spells it out again, so a rename must
     * change those strings too.
     */
    public static final String TABLENAME = "EVENT_LAUNCH";

    /**
     * Properties of entity EventLaunch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give column positions: the ordinal is the cursor offset in readEntity and one
         * less than the bind index in bindValues, e.g. Skip_time is ordinal 2, read at offset + 2
         * and bound at index 3. Reordering here means changing createTable, both bindValues and
         * both readEntity methods together.
         */
        public final static Property City = new Property(0, String.class, "city", false, "CITY");
        /**
         * The only primary key, mapped to the _id column; it is a primitive long, so every entity
         * carries some id value.
         */
        public final static Property Id = new Property(1, long.class, "id", true, "_id");
        public final static Property Skip_time = new Property(2, long.class, "skip_time", false, "SKIP_TIME");
        public final static Property Repeatable = new Property(3, String.class, "repeatable", false, "REPEATABLE");
        public final static Property Skippable = new Property(4, String.class, "skippable", false, "SKIPPABLE");
        public final static Property Start_time = new Property(5, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(6, String.class, "end_time", false, "END_TIME");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Outlet = new Property(8, String.class, "outlet", false, "OUTLET");
        /**
         * Stored as INTEGER 1 or 0, since SQLite has no boolean type.
         */
        public final static Property HasRead = new Property(9, boolean.class, "hasRead", false, "HAS_READ");
        public final static Property LocalImagePath = new Property(10, String.class, "localImagePath", false, "LOCAL_IMAGE_PATH");
        public final static Property Temp = new Property(11, String.class, "temp", false, "TEMP");
    };


    public EventLaunchDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Constructor that also hands the DaoSession to AbstractDao along with the table config.
     */
    public EventLaunchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow Properties order; SKIP_TIME and HAS_READ are NOT NULL because they back
        // primitive long and boolean fields, while the TEXT columns accept NULL for null strings.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_LAUNCH\" (" + //
                "\"CITY\" TEXT," + // 0: city
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 1: id
                "\"SKIP_TIME\" INTEGER NOT NULL ," + // 2: skip_time
                "\"REPEATABLE\" TEXT," + // 3: repeatable
                "\"SKIPPABLE\" TEXT," + // 4: skippable
                "\"START_TIME\" TEXT," + // 5: start_time
                "\"END_TIME\" TEXT," + // 6: end_time
                "\"IMAGE\" TEXT," + // 7: image
                "\"OUTLET\" TEXT," + // 8: outlet
                "\"HAS_READ\" INTEGER NOT NULL ," + // 9: hasRead
                "\"LOCAL_IMAGE_PATH\" TEXT," + // 10: localImagePath
                "\"TEMP\" TEXT);"); // 11: temp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail with an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_LAUNCH\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EventLaunch entity) {
        // Clearing first matters because null strings are skipped below; without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(1, city);
        }
        // Id and skip_time are primitives and are always bound, so an insert stores the entity's
        // current id in _id.
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getSkip_time());
 
        String repeatable = entity.getRepeatable();
        if (repeatable != null) {
            stmt.bindString(4, repeatable);
        }
 
        String skippable = entity.getSkippable();
        if (skippable != null) {
            stmt.bindString(5, skippable);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(6, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(7, end_time);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String outlet = entity.getOutlet();
        if (outlet != null) {
            stmt.bindString(9, outlet);
        }
        // Boolean becomes 1L or 0L, the inverse of the getShort(...) != 0 test in readEntity.
        stmt.bindLong(10, entity.getHasRead() ? 1L: 0L);
 
        String localImagePath = entity.getLocalImagePath();
        if (localImagePath != null) {
            stmt.bindString(11, localImagePath);
        }
 
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(12, temp);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EventLaunch entity) {
        // Same binding as the DatabaseStatement overload, for the raw Android SQLiteStatement
        // path; the two must stay in step.
        stmt.clearBindings();
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(1, city);
        }
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getSkip_time());
 
        String repeatable = entity.getRepeatable();
        if (repeatable != null) {
            stmt.bindString(4, repeatable);
        }
 
        String skippable = entity.getSkippable();
        if (skippable != null) {
            stmt.bindString(5, skippable);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(6, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(7, end_time);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String outlet = entity.getOutlet();
        if (outlet != null) {
            stmt.bindString(9, outlet);
        }
        stmt.bindLong(10, entity.getHasRead() ? 1L: 0L);
 
        String localImagePath = entity.getLocalImagePath();
        if (localImagePath != null) {
            stmt.bindString(11, localImagePath);
        }
 
        String temp = entity.getTemp();
        if (temp != null) {
            stmt.bindString(12, temp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Id is column 1 because CITY comes first; offset shifts every column when this entity's
        // columns start later in the row.
        return cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public EventLaunch readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor in table order; each TEXT column
        // is checked with isNull so SQL NULL becomes a Java null, id and skip_time are read
        // directly, and a nonzero HAS_READ means true.
        EventLaunch entity = new EventLaunch( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // city
            cursor.getLong(offset + 1), // id
            cursor.getLong(offset + 2), // skip_time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // repeatable
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // skippable
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // start_time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // end_time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // outlet
            cursor.getShort(offset + 9) != 0, // hasRead
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // localImagePath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // temp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventLaunch entity, int offset) {
        // Overwrites every field of an existing entity from the row, with the same offsets and
        // null handling as the constructing readEntity.
        entity.setCity(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setSkip_time(cursor.getLong(offset + 2));
        entity.setRepeatable(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSkippable(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStart_time(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEnd_time(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOutlet(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHasRead(cursor.getShort(offset + 9) != 0);
        entity.setLocalImagePath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTemp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EventLaunch entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, SQLite uses it as the rowid, so rowId is the stored
        // id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventLaunch entity) {
        // A null entity gives null; otherwise the primitive id is boxed, so a non-null entity
        // never yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EventLaunch entity) {
        // Always throws, since the id is a primitive long with no unset state to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base DAO call updateKeyAfterInsert after inserts to set the entity's id.
        return true;
    }
    
}
