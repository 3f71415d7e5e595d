// Stand-in for the TapDatabase library (com.heytap.baselib.database, not served): a small object
// store on SQLite. Each entity class is a table named after the class; each instance field is a
// column named in snake_case (postCount -> post_count), and a field named "id" is the row id _id.
// Values are written and read as parameters, never spliced into SQL.
package com.heytap.baselib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import tapdb.DbQuery;

public class TapDatabase implements ITapDatabase {
    private final DatabaseConfig config;
    private final SQLiteOpenHelper helper;

    public TapDatabase(Context context, DatabaseConfig config) {
        this.config = config;
        this.helper = new SQLiteOpenHelper(context, config.getDbName(), null, config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> type : config.getEntityClasses()) {
                    db.execSQL(createSql(type));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                recreate(db);
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                recreate(db);
            }

            private void recreate(SQLiteDatabase db) {
                for (Class<?> type : config.getEntityClasses()) {
                    db.execSQL("DROP TABLE IF EXISTS " + table(type));
                }
                onCreate(db);
            }
        };
    }

    public SQLiteOpenHelper getOpenHelper() {
        return helper;
    }

    static String table(Class<?> type) {
        return type.getSimpleName();
    }

    static String column(Field field) {
        if (field.getName().equals("id")) {
            return "_id";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : field.getName().toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int m = field.getModifiers();
            if (Modifier.isStatic(m) || Modifier.isTransient(m) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return t == byte[].class ? "BLOB" : "TEXT";
    }

    static String createSql(Class<?> type) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type)).append(" (");
        boolean hasId = false;
        List<String> cols = new ArrayList<>();
        for (Field field : fields(type)) {
            String col = column(field);
            if (col.equals("_id")) {
                hasId = true;
                cols.add(0, "_id INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                cols.add(col + " " + sqlType(field.getType()));
            }
        }
        if (!hasId) {
            cols.add(0, "_id INTEGER PRIMARY KEY AUTOINCREMENT");
        }
        return sb.append(String.join(", ", cols)).append(")").toString();
    }

    private static ContentValues toValues(Object bean) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields(bean.getClass())) {
            String col = column(field);
            Object v = field.get(bean);
            if (v == null || (col.equals("_id") && v instanceof Number && ((Number) v).longValue() == 0)) {
                continue;
            }
            if (v instanceof Boolean) {
                values.put(col, (Boolean) v ? 1 : 0);
            } else if (v instanceof Number) {
                if (v instanceof Float || v instanceof Double) {
                    values.put(col, ((Number) v).doubleValue());
                } else {
                    values.put(col, ((Number) v).longValue());
                }
            } else if (v instanceof byte[]) {
                values.put(col, (byte[]) v);
            } else {
                values.put(col, v.toString());
            }
        }
        return values;
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            Class<?> unsafeType = Class.forName("sun.misc.Unsafe");
            Field f = unsafeType.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            return type.cast(unsafeType.getMethod("allocateInstance", Class.class).invoke(unsafe, type));
        }
    }

    private static void read(Cursor cursor, Object bean, Field field, int index) throws IllegalAccessException {
        if (cursor.isNull(index)) {
            return;
        }
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class) {
            field.set(bean, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(bean, cursor.getLong(index));
        } else if (t == short.class || t == Short.class) {
            field.set(bean, cursor.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            field.set(bean, (byte) cursor.getInt(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(bean, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            field.set(bean, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            field.set(bean, cursor.getDouble(index));
        } else if (t == byte[].class) {
            field.set(bean, cursor.getBlob(index));
        } else if (t == String.class) {
            field.set(bean, cursor.getString(index));
        }
    }

    @Override
    public <T> List<T> query(DbQuery query, Class<T> type) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(query.getDistinct(), table(type), query.getColumns(), query.getWhereClause(),
                query.getWhereArgs(), query.getGroupBy(), query.getHaving(), query.getOrderBy(), query.getLimit())) {
            List<Field> fields = fields(type);
            while (cursor.moveToNext()) {
                T bean = newInstance(type);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(column(field));
                    if (index >= 0) {
                        read(cursor, bean, field, index);
                    }
                }
                result.add(bean);
            }
        } catch (Exception e) {
            throw new IllegalStateException("query " + table(type) + " failed", e);
        }
        // no row gives null: the callers' DAOs insert on null and update otherwise
        return result.isEmpty() ? null : result;
    }

    @Override
    public void insert(List<?> beans, InsertType type) {
        int conflict;
        switch (type) {
            case TYPE_INSERT_IGNORE_ON_CONFLICT:
                conflict = SQLiteDatabase.CONFLICT_IGNORE;
                break;
            case TYPE_INSERT_REPLACE_ON_CONFLICT:
                conflict = SQLiteDatabase.CONFLICT_REPLACE;
                break;
            default:
                conflict = SQLiteDatabase.CONFLICT_ABORT;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            for (Object bean : beans) {
                db.insertWithOnConflict(table(bean.getClass()), null, toValues(bean), conflict);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int update(ContentValues values, String whereClause, Class<?> type) {
        return helper.getWritableDatabase().update(table(type), values, whereClause, null);
    }

    @Override
    public int delete(String whereClause, Class<?> type) {
        return helper.getWritableDatabase().delete(table(type), whereClause, null);
    }

    @Override
    public void execSql(String sql) {
        helper.getWritableDatabase().execSQL(sql);
    }

    /** Runs the callback in one transaction, committed only when it returns true. */
    public void doTransaction(IDbTransactionCallback callback) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (callback.onTransaction(this)) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /** Empties every table. */
    public void clear() {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Class<?> type : config.getEntityClasses()) {
            db.delete(table(type), null, null);
        }
    }

    public <T> List<T> b(DbQuery query, Class<T> type) {
        return query(query, type);
    }

    public int a(ContentValues values, String whereClause, Class<?> type) {
        return update(values, whereClause, type);
    }

    public void d(List<?> beans, InsertType type) {
        insert(beans, type);
    }
}
