/*
 * A single-column MatrixCursor that carries an IBinder in its extras Bundle under the key
 * "IBinder", so a binder can travel with a cursor. getInstance keeps one shared cursor.
 */
package ipc.cursor;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;

public class BinderCursor extends MatrixCursor {
    public static final String[] columns = { "col" };
    private Bundle extras = new Bundle();
    private static volatile BinderCursor instance = null;

    public BinderCursor(String []columns, IBinder iBinder) {
        super(columns);
        extras.putBinder("IBinder", iBinder);
    }

    public static BinderCursor getInstance(IBinder iBinder) {
        if (null == instance) {
            synchronized (BinderCursor.class) {
                if (null == instance) {
                    // Only the first call's binder is stored. Later calls return this same cursor
                    // and ignore their argument.
                    instance = new BinderCursor(columns, iBinder);
                }
            }
        }
        return instance;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }
}
