/*
 * Keeps compressed payload bytes as BLOB rows and works as a first-in, first-out queue. add
 * appends a row, getFirst returns the row with the smallest id, and delete removes a row by the id
 * that getFirst returned.
 */
package com.galdetor.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdetor.analytics.database.record.PayloadRecord;

/**
 * SQLite store of compressed payloads waiting for upload, oldest first.
 */
public class PayloadDatabase extends SQLiteOpenHelper implements BoundedQueue.Store<byte[]> {
    private static final String TABLE = "payloads";

    public PayloadDatabase(Context context) {
        super(context, "sphere_payloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, even after rows are deleted, so a newer payload always
        // sorts after every older one.
        db.execSQL("CREATE TABLE payloads (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean add(byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public PayloadRecord getFirst() {
        // The limit "1" fetches only the oldest row, and an empty table gives null.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "data"}, null, null, null, null, "id", "1")) {
            return cursor.moveToFirst() ? new PayloadRecord(cursor.getLong(0), cursor.getBlob(1)) : null;
        }
    }

    public boolean delete(long id) {
        // False when no row had that id, for example because it was already deleted.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }
}
