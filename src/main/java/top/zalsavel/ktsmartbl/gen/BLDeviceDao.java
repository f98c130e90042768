/*
 * Maps BLDevice objects to rows of the BLDEVICE table for greenDAO. DaoMaster calls createTable
 * and dropTable to build the table. bindValues fills an insert or update statement from an entity,
 * and readEntity fills an entity from a cursor row. Both use the column order of Properties:
 * statement index is ordinal + 1, and cursor column is offset + ordinal. After an insert,
 * updateKeyAfterInsert copies the new row id into the entity, which is how hasKey and getKey later
 * find it.
 */
package top.zalsavel.ktsmartbl.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import top.zalsavel.ktsmartbl.bean.BLDevice;

/**
 * Stores {@link BLDevice} rows in the table "BLDEVICE", keyed by the Long id.
 */
public class BLDeviceDao extends AbstractDao<BLDevice, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "BLDEVICE";

    /**
     * The entity's columns, in the order of the table.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 4 drive both bindValues' indexes (1 to 5) and readEntity's offsets (+0
         * to +4), so reordering a column means changing all three places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bssid = new Property(1, String.class, "bssid", false, "BSSID");
        public final static Property InetAddress = new Property(2, String.class, "inetAddress", false, "INET_ADDRESS");
        /**
         * A primitive boolean, which is why the column is NOT NULL and is bound without a null
         * check.
         */
        public final static Property IsTurnOn = new Property(3, boolean.class, "isTurnOn", false, "IS_TURN_ON");
        public final static Property Alias = new Property(4, String.class, "alias", false, "ALIAS");
    }

    public BLDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLDEVICE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"BSSID\" TEXT," +
                "\"INET_ADDRESS\" TEXT," +
                "\"IS_TURN_ON\" INTEGER NOT NULL ," +
                "\"ALIAS\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLDEVICE\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, BLDevice entity) {
        // The statement can be reused for another entity, so old bindings are cleared first; any
        // field skipped below for being null is then bound as SQL NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite's AUTOINCREMENT assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(2, bssid);
        }
        String inetAddress = entity.getInetAddress();
        if (inetAddress != null) {
            stmt.bindString(3, inetAddress);
        }
        // true is stored as 1 and false as 0.
        stmt.bindLong(4, entity.getIsTurnOn() ? 1L : 0L);
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(5, alias);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BLDevice entity) {
        // Wraps the raw SQLite statement so that both overloads share the one binding path above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL rather than getLong's 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BLDevice readEntity(Cursor cursor, int offset) {
        BLDevice entity = new BLDevice();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BLDevice entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setBssid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInetAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any non-zero value reads as true, and 0 reads as false.
        entity.setIsTurnOn(cursor.getShort(offset + 3) != 0);
        entity.setAlias(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(BLDevice entity, long rowId) {
        // Writes the row id assigned by the insert back into the entity, so a later update or
        // delete can find the row by its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BLDevice entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(BLDevice entity) {
        // Is false for an entity that has not been inserted yet, since its id is still null.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
