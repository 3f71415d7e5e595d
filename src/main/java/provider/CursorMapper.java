package provider;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the first row of a cursor into a map of column name to value, and closes the cursor.
 * Integer columns come out as Long, floats as Double, text as String, blobs as byte[].
 */
public final class CursorMapper {

    private CursorMapper() {
    }

    /** Null for a null cursor or one with no rows. */
    public static Map<String, Object> toMap(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Object value;
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        value = cursor.getLong(i);
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        value = cursor.getDouble(i);
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        value = cursor.getBlob(i);
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        value = cursor.getString(i);
                        break;
                    default:
                        value = null;
                }
                map.put(cursor.getColumnName(i), value);
            }
            return map;
        } finally {
            cursor.close();
        }
    }
}
