/*
 * Maps EventBell objects to the EVENT_BELL table for greenDAO. DaoMaster calls createTable and
 * dropTable. bindValues writes a bell's six fields into numbered statement slots for insert and
 * update, and the two readEntity methods turn a cursor row into a new bell or back into an
 * existing one. The ordinals in Properties match both the CREATE column order and the cursor
 * offsets used below.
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
 * DAO for table "EVENT_BELL".
*/
public class EventBellDao extends AbstractDao<EventBell, Long> {

    public static final String TABLENAME = "EVENT_BELL";

    /**
     * Properties of entity EventBell.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark id as the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property City = new Property(1, String.class, "city", false, "CITY");
        public final static Property Start_time = new Property(2, String.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(3, String.class, "end_time", false, "END_TIME");
        public final static Property Image = new Property(4, String.class, "image", false, "IMAGE");
        public final static Property Outlet = new Property(5, String.class, "outlet", false, "OUTLET");
    };


    public EventBellDao(DaoConfig config) {
        super(config);
    }
    
    public EventBellDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so it is the SQLite rowid. Because the id is always bound, a
        // new bell keeps its own id, 0 included, instead of getting one from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_BELL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CITY\" TEXT," + // 1: city
                "\"START_TIME\" TEXT," + // 2: start_time
                "\"END_TIME\" TEXT," + // 3: end_time
                "\"IMAGE\" TEXT," + // 4: image
                "\"OUTLET\" TEXT);"); // 5: outlet
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_BELL\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, EventBell entity) {
        // Bindings are cleared first because greenDAO reuses statements. A null field is then left
        // unbound and written as SQL NULL instead of the previous bell's value.
        stmt.clearBindings();
        // Slots are 1-based while Properties ordinals are 0-based, so ordinal n binds at slot n +
        // 1.
        stmt.bindLong(1, entity.getId());
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(2, city);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(3, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(4, end_time);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
 
        String outlet = entity.getOutlet();
        if (outlet != null) {
            stmt.bindString(6, outlet);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EventBell entity) {
        // Same binding as the DatabaseStatement overload above, for the SQLiteStatement path.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(2, city);
        }
 
        String start_time = entity.getStart_time();
        if (start_time != null) {
            stmt.bindString(3, start_time);
        }
 
        String end_time = entity.getEnd_time();
        if (end_time != null) {
            stmt.bindString(4, end_time);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(5, image);
        }
 
        String outlet = entity.getOutlet();
        if (outlet != null) {
            stmt.bindString(6, outlet);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity starts in the cursor, so one row can hold several
        // entities.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventBell readEntity(Cursor cursor, int offset) {
        // Text columns that may be NULL are checked with isNull and become null; the NOT NULL id
        // is read directly.
        EventBell entity = new EventBell( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // city
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // start_time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // end_time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // image
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // outlet
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventBell entity, int offset) {
        // Overwrites every field of an existing bell, for example when greenDAO refreshes an
        // object it already holds.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart_time(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnd_time(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOutlet(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EventBell entity, long rowId) {
        // After an insert, the row id SQLite reports is written back into the bell; since the id
        // is always bound, this equals the id the bell already had.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventBell entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(EventBell entity) {
        // Throws on every call, since a primitive id gives no way to mark a bell as not yet
        // stored.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write the key back through updateKeyAfterInsert and refresh
        // fields in place.
        return true;
    }
    
}
