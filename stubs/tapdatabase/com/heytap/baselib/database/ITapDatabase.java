// Stand-in for the TapDatabase library's table access (com.heytap.baselib.database, not served).
package com.heytap.baselib.database;

import android.content.ContentValues;

import java.util.List;

import tapdb.DbQuery;

public interface ITapDatabase {
    enum InsertType {
        TYPE_INSERT_ABORT_ON_CONFLICT,
        TYPE_INSERT_IGNORE_ON_CONFLICT,
        TYPE_INSERT_REPLACE_ON_CONFLICT
    }

    <T> List<T> query(DbQuery query, Class<T> type);

    void insert(List<?> beans, InsertType type);

    int update(ContentValues values, String whereClause, Class<?> type);

    int delete(String whereClause, Class<?> type);

    void execSql(String sql);
}
