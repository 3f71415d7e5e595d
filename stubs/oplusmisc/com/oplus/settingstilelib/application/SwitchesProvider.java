// Stand-in for the Settings tile library's switch provider (not served). The Settings app reads
// the switches with query() (columns key, category, checked, summary) and sets one with update()
// (selection = key, value "checked").
package com.oplus.settingstilelib.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

public abstract class SwitchesProvider extends ContentProvider {
    private static final String[] COLUMNS = {"key", "category", "checked", "summary"};

    public abstract List<b_2> b();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (b_2 item : b()) {
            if (item == null) {
                continue;
            }
            boolean checked = item.e();
            b_2.a_2 category = item.c();
            cursor.addRow(new Object[]{item.d(), category == null ? null : category.category, checked ? 1 : 0, item.b(checked)});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null || !values.containsKey("checked")) {
            return 0;
        }
        boolean checked = Boolean.TRUE.equals(values.getAsBoolean("checked"));
        int changed = 0;
        for (b_2 item : b()) {
            if (item != null && item.d() != null && item.d().equals(selection) && item.h(checked)) {
                changed++;
            }
        }
        return changed;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
