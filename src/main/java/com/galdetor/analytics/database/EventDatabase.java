/*
 * Keeps events as JSON text rows in a SQLite table and serves as the overflow store of a
 * BoundedQueue. add appends one row, getAll reads every row back in id order, deleteAll empties
 * the table and getCount counts the rows. A row whose text no longer parses is logged and skipped,
 * so the other events are still returned.
 */
package com.galdetor.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdetor.core.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store of event JSON, oldest first.
 */
public class EventDatabase extends SQLiteOpenHelper implements BoundedQueue.Store<JSONObject> {
    private static final String TABLE = "events";

    public EventDatabase(Context context) {
        // Raising the version number would run onUpgrade, which does nothing here, so the table
        // would stay as first created.
        super(context, "sphere_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY is the rowid, so an insert that leaves id out gets one more than
        // the largest id, and ordering by id follows the order of insertion.
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY, event TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean add(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("event", event.toString());
        // insert returns -1 on failure, and that false tells BoundedQueue to keep its oldest item
        // in memory.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public JSONArray getAll() {
        JSONArray events = new JSONArray();
        // The try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"event"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                try {
                    events.put(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    // The bad row is skipped, so the array can hold fewer events than getCount
                    // reports.
                    Logger.exception(e);
                }
            }
        }
        return events;
    }

    public void deleteAll() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }
}
