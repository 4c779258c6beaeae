package bdi.ryarenga.database;

import android.provider.BaseColumns;

/**
 * Names of the messenger table and its columns, and the SQL to create and drop it.
 */
public class MessengerContent {
    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private MessengerContent() {
    }

    /**
     * _ID declared as INTEGER PRIMARY KEY is SQLite's rowid alias, so the id returned by insert
     * equals _ID. Dates are day-first TEXT and do not sort chronologically, and the queries sort
     * by _ID.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " (" +
                    FeedEntry._ID + " INTEGER PRIMARY KEY," +
                    FeedEntry.COLUMN_NAME_SENDER + " TEXT," +
                    FeedEntry.COLUMN_NAME_RECEIVER + " TEXT," +
                    FeedEntry.COLUMN_NAME_MESSAGE + " TEXT," +
                    FeedEntry.COLUMN_NAME_PHOTO_SENDER + " TEXT," +
                    FeedEntry.COLUMN_NAME_DATE + " TEXT," +
                    FeedEntry.COLUMN_NAME_REF + " TEXT," +
                    FeedEntry.COLUMN_NAME_SENT + " TEXT," +
                    FeedEntry.COLUMN_NAME_READ + " INTEGER" + ")";

    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    /* Inner class that defines the table contents */
    public static class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "messenger";
        protected static final String COLUMN_NAME_SENDER = "sender";
        public static final String COLUMN_NAME_RECEIVER = "receiver";
        public static final String COLUMN_NAME_MESSAGE = "message";
        public static final String COLUMN_NAME_DATE = "date_message";
        public static final String COLUMN_NAME_REF = "ref";
        public static final String COLUMN_NAME_PHOTO_SENDER = "photo_sender";
        public static final String COLUMN_NAME_SENT = "sent";
        public static final String COLUMN_NAME_READ = "read";


    }


}
