/*
 * greenDAO mapping between TransportationCard and the TRANSPORTATION_CARD table. Unlike the city
 * table, the key is a nullable Long on an AUTOINCREMENT column, so SQLite assigns ids to new
 * cards, and updateKeyAfterInsert writes each id back. The card type is stored as text through
 * TransportationCard.CardTypeConverter. isDefault is kept as an INTEGER 0 or 1. bindValues and
 * readEntity rely on the same column order as createTable and Properties, and the two bindValues
 * overloads must stay identical.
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
 * DAO for table "TRANSPORTATION_CARD".
*/
public class TransportationCardDao extends AbstractDao<TransportationCard, Long> {

    /**
     * Table name shared with the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "TRANSPORTATION_CARD";

    /**
     * Properties of entity TransportationCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Boxed Long: null marks a card that has not been inserted yet, which hasKey relies on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NickName = new Property(1, String.class, "nickName", false, "NICK_NAME");
        public final static Property CardNumber = new Property(2, String.class, "cardNumber", false, "CARD_NUMBER");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        public final static Property Extra = new Property(4, String.class, "extra", false, "EXTRA");
        /**
         * Boxed Double, so an unknown balance stays NULL rather than becoming 0.0.
         */
        public final static Property Balance = new Property(5, Double.class, "balance", false, "BALANCE");
        /**
         * The only NOT NULL column besides the key; a primitive boolean stored as 1 or 0.
         */
        public final static Property IsDefault = new Property(6, boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property CityId = new Property(7, String.class, "cityId", false, "CITY_ID");
    }

    /**
     * One converter per DAO instance, used both when binding the TYPE column and when reading it
     * back.
     */
    private final TransportationCard.CardTypeConverter typeConverter = new TransportationCard.CardTypeConverter();

    public TransportationCardDao(DaoConfig config) {
        super(config);
    }
    
    public TransportationCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Lets createTable run against an existing schema without failing when ifNotExists is
        // true.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted cards; a NULL bound to _id makes
        // it pick the next one.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSPORTATION_CARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NICK_NAME\" TEXT," + // 1: nickName
                "\"CARD_NUMBER\" TEXT," + // 2: cardNumber
                "\"TYPE\" TEXT," + // 3: type
                "\"EXTRA\" TEXT," + // 4: extra
                "\"BALANCE\" REAL," + // 5: balance
                "\"IS_DEFAULT\" INTEGER NOT NULL ," + // 6: isDefault
                "\"CITY_ID\" TEXT);"); // 7: cityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSPORTATION_CARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TransportationCard entity) {
        // Every nullable field below is skipped when null. Clearing first makes those slots NULL
        // instead of leftovers from the previous card bound to the same statement.
        stmt.clearBindings();
 
        // A new card with a null id leaves slot 1 unbound, so the insert gets a fresh id that
        // updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(3, cardNumber);
        }
 
        // The enum goes in as the converter's string form; a null type is stored as NULL without
        // calling the converter.
        TransportationCard.CardType type = entity.getType();
        if (type != null) {
            stmt.bindString(4, typeConverter.convertToDatabaseValue(type));
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(5, extra);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            stmt.bindDouble(6, balance);
        }
        // true becomes 1 and false becomes 0, matching the getShort != 0 test on reading.
        stmt.bindLong(7, entity.getIsDefault() ? 1L: 0L);
 
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(8, cityId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TransportationCard entity) {
        // Same binding as the DatabaseStatement overload, for the native SQLiteStatement path.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(3, cardNumber);
        }
 
        TransportationCard.CardType type = entity.getType();
        if (type != null) {
            stmt.bindString(4, typeConverter.convertToDatabaseValue(type));
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(5, extra);
        }
 
        Double balance = entity.getBalance();
        if (balance != null) {
            stmt.bindDouble(6, balance);
        }
        stmt.bindLong(7, entity.getIsDefault() ? 1L: 0L);
 
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(8, cityId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null-checked because the key column may be NULL, unlike the city table's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TransportationCard readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order. Any
        // nonzero IS_DEFAULT reads as true, so a stored 2 also counts as default.
        TransportationCard entity = new TransportationCard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cardNumber
            cursor.isNull(offset + 3) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 3)), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // extra
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // balance
            cursor.getShort(offset + 6) != 0, // isDefault
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // cityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransportationCard entity, int offset) {
        // Refills an existing card in place, with the same null handling as the constructing
        // variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNickName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCardNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // A stored NULL stays a null type; only non-null text goes through the converter.
        entity.setType(cursor.isNull(offset + 3) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setExtra(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBalance(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setIsDefault(cursor.getShort(offset + 6) != 0);
        entity.setCityId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TransportationCard entity, long rowId) {
        // After an insert, the row id SQLite assigned becomes the card's id, which turns hasKey
        // true.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransportationCard entity) {
        // Null only for a null entity; an unsaved card also yields null through its own id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TransportationCard entity) {
        // Tells greenDAO whether the card already has a row key, for example to choose between
        // insert and update. A null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows in-place refresh and update of cards by key.
        return true;
    }
    
}
