package provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Queries a content uri for all its columns and rows.
 */
public final class ContentQuery {

    private ContentQuery() {
    }

    public static Cursor query(Context context, Uri uri) {
        return context.getContentResolver().query(uri, null, null, null, null);
    }
}
