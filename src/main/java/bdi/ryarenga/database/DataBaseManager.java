/*
 * Stores chat messages in one SQLite table and reads them back as Messenger objects, either as one
 * latest row per conversation reference or as every row of one reference. Each public method gets
 * a database from the shared helper, runs a single insert, query, update or delete, and closes it
 * before returning, so no connection is held between calls. Dates are stored as text. When read,
 * they are parsed with the pattern dd-MM-yyyy HH:mm:ss and turned by getTime into a short display
 * string.
 */
package bdi.ryarenga.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import bdi.ryarenga.database.MessengerContent.FeedEntry;
import bdi.ryarenga.model.Messenger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataBaseManager {
    /**
     * Public and reassignable; each method reads it at call time, so a replaced helper takes
     * effect on the next call.
     */
    public MessengerReaderDbHelper mDbHelper;
    /**
     * 1000 * 3600 * 24 is evaluated in int arithmetic as 86,400,000, which fits in int range, and
     * is then widened to long.
     */
    public static final long JOUR = 1000 * 3600 * 24;

    public DataBaseManager(MessengerReaderDbHelper mDbHelper) {
        this.mDbHelper = mDbHelper;

    }

    /**
     * Adds one message row and returns the row ID from SQLiteDatabase.insert, or -1 if the insert
     * fails. The date must follow dd-MM-yyyy HH:mm:ss, because both readers parse it with that
     * pattern and show an empty time otherwise.
     */
    public long insertMessage(String sender, String receiver, String message, String date, int read, String ref, String photo_sender) {
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_SENDER, sender);
        values.put(FeedEntry.COLUMN_NAME_RECEIVER, receiver);
        values.put(FeedEntry.COLUMN_NAME_MESSAGE, message);
        values.put(FeedEntry.COLUMN_NAME_DATE, date);
        values.put(FeedEntry.COLUMN_NAME_READ, read);
        values.put(FeedEntry.COLUMN_NAME_REF, ref);
        values.put(FeedEntry.COLUMN_NAME_PHOTO_SENDER, photo_sender);

        long id = db.insert(FeedEntry.TABLE_NAME, null, values);
        db.close();
        return id;

    }

    /**
     * Lists conversations: rows are grouped by ref, each group yields its row with the highest
     * _ID, and groups are ordered by that ID descending. The conversation with the newest message
     * therefore comes first. Unlike getConversation, this also returns the sender photo.
     */
    public ArrayList<Messenger> getMessengers() {
        // Gets the data repository in read mode
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projections = {
                // With MAX, SQLite takes the other columns of each group from its newest row.
                "MAX(" + FeedEntry._ID + ") AS " + FeedEntry._ID,
                FeedEntry.COLUMN_NAME_SENDER,
                FeedEntry.COLUMN_NAME_RECEIVER,
                FeedEntry.COLUMN_NAME_MESSAGE,
                FeedEntry.COLUMN_NAME_READ,
                FeedEntry.COLUMN_NAME_REF,
                FeedEntry.COLUMN_NAME_PHOTO_SENDER,
                FeedEntry.COLUMN_NAME_DATE
        };

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                FeedEntry._ID + " DESC";
        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,   // The table to query
                projections,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                FeedEntry.COLUMN_NAME_REF,                   // one row per conversation
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        ArrayList<Messenger> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String message = cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_MESSAGE));

            String date_brut = cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_DATE));

            String sender = cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_SENDER));
            String receiver = cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_RECEIVER));
            int read = cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_READ));
            String ref = cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_REF));
            String photo = cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_PHOTO_SENDER));
            // The MAX expression is aliased back to _ID, so the column can be looked up by that
            // name here.
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry._ID));
            // A new formatter is built per row. If parsing fails, the stack trace is printed, date
            // stays null and getTime yields an empty string, so the row is still listed.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = simpleDateFormat.parse(date_brut);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Messenger messenger = new Messenger(id, sender, receiver, message, getTime(date), ref, read, photo);
            list.add(messenger);


        }
        cursor.close();
        db.close();

        return list;

    }

    /**
     * Returns every message whose ref equals the argument, newest first by _ID. The photo column
     * is not projected, so each Messenger gets null for it.
     */
    public ArrayList<Messenger> getConversation(String ref) {
        // Gets the data repository in read mode
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projections = {
                FeedEntry._ID,
                FeedEntry.COLUMN_NAME_SENDER,
                FeedEntry.COLUMN_NAME_RECEIVER,
                FeedEntry.COLUMN_NAME_MESSAGE,
                FeedEntry.COLUMN_NAME_READ,
                FeedEntry.COLUMN_NAME_REF,
                FeedEntry.COLUMN_NAME_DATE
        };

// Filter results by conversation reference
        String selection = FeedEntry.COLUMN_NAME_REF + " = ?";
        String[] selectionArgs = {ref};

// How you want the results sorted in the resulting Cursor
        String sortOrder =
                FeedEntry._ID + " DESC";
        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,   // The table to query
                projections,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                sortOrder               // The sort order
        );
        ArrayList<Messenger> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry._ID));
            String message = cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_MESSAGE)
            );
            String date_brut = cursor.getString(
                    cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_DATE)
            );

            String sender = cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_SENDER));
            String receiver = cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_RECEIVER));
            int read = cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_READ));
            String ref2 = cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_NAME_REF));
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date date = null;
            try {
                date = simpleDateFormat.parse(date_brut);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Messenger messenger = new Messenger(id, sender, receiver, message, getTime(date), ref2, read, null);
            list.add(messenger);


        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Removes all rows and returns true only if at least one was deleted, so an already empty
     * table gives false.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
// Issue SQL statement.
        int res = db.delete(FeedEntry.TABLE_NAME, null, null);
        db.close();
        return res != 0;
    }

    /**
     * Deletes every row of the conversation whose ref equals tag; returns false when no row
     * matched.
     */
    public boolean deleteCoversation(String tag) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

// Define 'where' part of query.
        String selection = FeedEntry.COLUMN_NAME_REF + " = ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = {tag};
// Issue SQL statement.

        int res = db.delete(FeedEntry.TABLE_NAME, selection, selectionArgs);
        db.close();
        return res != 0;
    }

    /**
     * Marks every message of the conversation as read by setting the flag to 1. SQLite counts
     * matched rows, so the result is true even if all of them were already read, and false only
     * when the ref has no rows.
     */
    public boolean updateRead(String tag) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
// Define 'where' part of query.
        String selection = FeedEntry.COLUMN_NAME_REF + " = ?";
// Specify arguments in placeholder order.
        String[] selectionArgs = {tag};
// New value for one column
        ContentValues values = new ContentValues();
        values.put(FeedEntry.COLUMN_NAME_READ, 1);

        int res = db.update(
                FeedEntry.TABLE_NAME,
                values,
                selection,
                selectionArgs);

        db.close();
        return res != 0;
    }

    /**
     * Formats a message time relative to now. The same day gives HH:mm, such as 14:05. The
     * previous calendar day gives the relative span plus the time. Anything else gives day, short
     * month, year and time. A null date, from a failed parse, gives an empty string.
     */
    private String getTime(Date date) {
        if (date == null) return "";

        Calendar yesterday = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(date.getTime());
        // Yesterday is found by stepping the current calendar back one day, which also crosses
        // month and year ends. It is then matched on year, month and day fields, not on a fixed
        // 24-hour span.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (DateUtils.isToday(date.getTime())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return simpleDateFormat.format(date);
        } else if (yesterday.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR)
                && yesterday.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH)
                && yesterday.get(Calendar.DAY_OF_MONTH) == dateCal.get(Calendar.DAY_OF_MONTH)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Example: a message sent at 23:50 and read at 00:10 the next day is 20 minutes old,
            // so in English this gives 20 minutes ago, 23:50.
            return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString()
                    + ", " + simpleDateFormat.format(date);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
            return simpleDateFormat.format(date);
        }


    }
}
