/*
 * Room data access for the offline_pkg_res_record table, which holds resource rows keyed by app id
 * and package id. Reads run a SELECT through a pooled RoomSQLiteQuery and map each cursor row with
 * readRecord. Writes bind parameters onto a reusable insert adapter or one of two shared delete
 * statements, and run them inside a database transaction. The two replace methods wrap the
 * interface's default logic in one transaction. Every query or statement acquired is closed or
 * released in a finally block, even when execution throws.
 */
package app.offlinedb;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.braratra.lanvidex.db.entity.LanviDexResRecord;

import java.util.ArrayList;
import java.util.List;

public final class LanviDexResDaoImpl implements LanviDexResDao {

    private final RoomDatabase database;

    /**
     * Compiles the INSERT OR REPLACE once and binds each entity's nine columns in the order of its
     * column list.
     */
    private final EntityInsertionAdapter<LanviDexResRecord> insertAdapter;

    /**
     * A SharedSQLiteStatement reuses one compiled statement, so each acquire must be paired with a
     * release after use.
     */
    private final SharedSQLiteStatement deleteByAppAndPkgStatement;

    private final SharedSQLiteStatement deleteByAppStatement;

    public LanviDexResDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<LanviDexResRecord>(database) {

            @Override
            public String createQuery() {
                // OR REPLACE means that a row clashing with an existing one on a primary key or
                // unique constraint replaces that row instead of failing the insert.
                return "INSERT OR REPLACE INTO `offline_pkg_res_record` (`id`,`appId`,`pkgId`,`pkgVersion`,`url`,`name`,`md5`,`type`,`headers`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LanviDexResRecord entity) {
                // Placeholders are numbered from 1 and follow the column list: id, appId, pkgId,
                // pkgVersion, url, name, md5, type, headers.
                statement.bindLong(1, entity.getId());
                // Nullable text fields are bound with bindNull, because Android's bindString
                // rejects null.
                if (entity.getAppId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getAppId());
                }
                statement.bindLong(3, entity.getPkgId());
                statement.bindLong(4, entity.getPkgVersion());
                if (entity.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getUrl());
                }
                if (entity.getName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getName());
                }
                if (entity.getMd5() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getMd5());
                }
                if (entity.getType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getType());
                }
                if (entity.getHeaders() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getHeaders());
                }
            }
        };
        this.deleteByAppAndPkgStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM  offline_pkg_res_record WHERE appId = ? and pkgId = ?";
            }
        };
        this.deleteByAppStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM offline_pkg_res_record WHERE appId = ?";
            }
        };
    }

    /**
     * Column indexes are looked up by name, so the mapping works with any column order. A missing
     * column (index -1) yields 0 for numbers and null for text.
     */
    private LanviDexResRecord readRecord(Cursor cursor) {
        final int cursorIndexOfId = cursor.getColumnIndex("id");
        final int cursorIndexOfAppId = cursor.getColumnIndex("appId");
        final int cursorIndexOfPkgId = cursor.getColumnIndex("pkgId");
        final int cursorIndexOfPkgVersion = cursor.getColumnIndex("pkgVersion");
        final int cursorIndexOfUrl = cursor.getColumnIndex("url");
        final int cursorIndexOfName = cursor.getColumnIndex("name");
        final int cursorIndexOfMd5 = cursor.getColumnIndex("md5");
        final int cursorIndexOfType = cursor.getColumnIndex("type");
        final int cursorIndexOfHeaders = cursor.getColumnIndex("headers");
        return new LanviDexResRecord(cursorIndexOfId == -1 ? 0 : cursor.getLong(cursorIndexOfId),
                cursorIndexOfAppId == -1 ? null : cursor.getString(cursorIndexOfAppId),
                cursorIndexOfPkgId == -1 ? 0 : cursor.getInt(cursorIndexOfPkgId),
                cursorIndexOfPkgVersion == -1 ? 0 : cursor.getInt(cursorIndexOfPkgVersion),
                cursorIndexOfUrl == -1 ? null : cursor.getString(cursorIndexOfUrl),
                cursorIndexOfName == -1 ? null : cursor.getString(cursorIndexOfName),
                cursorIndexOfMd5 == -1 ? null : cursor.getString(cursorIndexOfMd5),
                cursorIndexOfType == -1 ? null : cursor.getString(cursorIndexOfType),
                cursorIndexOfHeaders == -1 ? null : cursor.getString(cursorIndexOfHeaders));
    }

    @Override
    public List<LanviDexResRecord> queryByAppAndPkg(String appId, int pkgId) {
        final String query = "SELECT * FROM offline_pkg_res_record WHERE appId = ? and pkgId = ?";
        final RoomSQLiteQuery positiveList = RoomSQLiteQuery.acquire(query, 2);
        // A null appId is bound as NULL. In SQL, "appId = NULL" is never true, so the result is an
        // empty list, not the rows whose appId is null.
        if (appId == null) {
            positiveList.bindNull(1);
        } else {
            positiveList.bindString(1, appId);
        }
        positiveList.bindLong(2, pkgId);
        // This is Room's check that a blocking query is not run from inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        final Cursor cursorObject = DBUtil.query(database, positiveList, false, null);
        try {
            // The list is sized from the row count, so no matches gives an empty list, never null.
            final List<LanviDexResRecord> recordList = new ArrayList<>(cursorObject.getCount());
            while (cursorObject.moveToNext()) {
                final LanviDexResRecord record = readRecord(cursorObject);
                recordList.add(record);
            }
            return recordList;
        }
        finally {
            // The cursor is closed before the query object goes back to Room's pool, and both
            // steps run even when reading throws.
            cursorObject.close();
            positiveList.release();
        }
    }

    @Override
    public void replaceByAppAndPkg(String appId, int pkgId) {
        // Unlike the other writes, this method skips the suspending-transaction check. The default
        // implementation's database work is committed only if it returns normally; otherwise
        // endTransaction rolls it back.
        database.beginTransaction();
        try {
            LanviDexResDao.DefaultImpls.replaceByAppAndPkg(this, appId, pkgId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<LanviDexResRecord> recordList) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The whole list is written in one transaction: either every record is stored or, if
            // any insert throws, none is.
            insertAdapter.insert(recordList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByAppAndPkg(String appId, int pkgId) {
        database.assertNotSuspendingTransaction();
        // Parameters are bound before the transaction begins. The release in finally returns the
        // statement for reuse whether or not the delete succeeds.
        final SupportSQLiteStatement statement = deleteByAppAndPkgStatement.acquire();
        if (appId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, appId);
        }
        statement.bindLong(2, pkgId);
        database.beginTransaction();
        try {
            // The number of deleted rows that executeUpdateDelete returns is discarded.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByAppAndPkgStatement.release(statement);
        }
    }

    @Override
    public void deleteByAppId(String appId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = deleteByAppStatement.acquire();
        // As with the queries, a null appId is bound as NULL and matches no rows, so nothing is
        // deleted.
        if(appId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, appId);
        }
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByAppStatement.release(statement);
        }

    }

    @Override
    public LanviDexResRecord queryFirstByAppAndPkg(String appId, int pkgId) {
        // LIMIT 1 without ORDER BY picks whichever matching row SQLite returns first.
        final String query = "SELECT * FROM offline_pkg_res_record WHERE appId = ? and pkgId = ? limit 1";
        final RoomSQLiteQuery positiveList = RoomSQLiteQuery.acquire(query, 2);
        if (appId == null) {
            positiveList.bindNull(1);
        } else {
            positiveList.bindString(1, appId);
        }
        positiveList.bindLong(2, pkgId);
        database.assertNotSuspendingTransaction();
        final Cursor cursorObject = DBUtil.query(database, positiveList, false, null);
        try {
            // Returns null when no row matches.
            if (cursorObject.moveToFirst()) {
                return readRecord(cursorObject);
            } else {
                return null;
            }
        } finally {
            cursorObject.close();
            positiveList.release();
        }
    }

    @Override
    public void replaceAllByAppAndPkg(String appId, int pkgId, List<LanviDexResRecord> recordList) {
        // Uses the same transaction wrapping as replaceByAppAndPkg, and passes the record list
        // through to the default implementation.
        database.beginTransaction();
        try {
            LanviDexResDao.DefaultImpls.replaceAllByAppAndPkg(this, appId, pkgId, recordList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<LanviDexResRecord> queryByAppId(String appId) {
        // Matches on appId alone, so it returns the records for every package of that app.
        final String query = "SELECT * FROM offline_pkg_res_record WHERE appId = ?";
        final RoomSQLiteQuery positiveList = RoomSQLiteQuery.acquire(query, 1);
        if (appId == null) {
            positiveList.bindNull(1);
        } else {
            positiveList.bindString(1, appId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursorObject = DBUtil.query(database, positiveList, false, null);
        try {
            final List<LanviDexResRecord> recordList = new ArrayList<>(cursorObject.getCount());
            while (cursorObject.moveToNext()) {
                final LanviDexResRecord record = readRecord(cursorObject);
                recordList.add(record);
            }
            return recordList;
        } finally {
            cursorObject.close();
            positiveList.release();
        }
    }
}
