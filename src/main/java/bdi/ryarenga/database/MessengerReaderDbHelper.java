/*
 * SQLiteOpenHelper for Messenger.db. The table is created from MessengerContent's SQL, and an
 * upgrade recreates it.
 */
package bdi.ryarenga.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local message store; an upgrade drops the table and creates it again.
 */
public class MessengerReaderDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * loses every stored message.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Messenger.db";

    public MessengerReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MessengerContent.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate keeps no rows; stored messages are not migrated.
        db.execSQL(MessengerContent.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}
