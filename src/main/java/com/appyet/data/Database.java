/*
 * Opens app.db at schema version 1 and creates its four tables when the file is first made.
 */
package com.appyet.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's store: synced forums and topics, their sync dates, and the feeds' items. */
public class Database extends SQLiteOpenHelper {
    public Database(Context context) {
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when app.db does not exist yet. forum_sync is keyed on module_id, so each
        // module has one sync row. feed_item's UNIQUE (feed_id, link) makes a second insert of the
        // same link in one feed a conflict, and new items start unread and unstarred.
        db.execSQL("CREATE TABLE forum (module_id INTEGER, id TEXT, parent_id TEXT, title TEXT, url TEXT, hidden INTEGER, pinned INTEGER)");
        db.execSQL("CREATE TABLE forum_topic (module_id INTEGER, forum_id TEXT, id TEXT, title TEXT)");
        db.execSQL("CREATE TABLE forum_sync (module_id INTEGER PRIMARY KEY, last_sync INTEGER, previous_sync INTEGER)");
        db.execSQL("CREATE TABLE feed_item (id INTEGER PRIMARY KEY AUTOINCREMENT, feed_id INTEGER, link TEXT, title TEXT, snippet TEXT,"
                + " pub_date INTEGER, enclosure_link TEXT, enclosure_type TEXT, enclosure_duration INTEGER,"
                + " thumbnail TEXT, thumbnail1 TEXT, thumbnail2 TEXT, is_read INTEGER DEFAULT 0, is_star INTEGER DEFAULT 0, UNIQUE (feed_id, link))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
