/*
 * Creates the local SQLite schema when the database file is first opened: one table for period
 * records, one for daily notes and one for user accounts, at schema version 1. Every table has an
 * autoincrement _id, a uid column defaulting to 0 and three spare text columns temp1 to temp3.
 * onUpgrade leaves existing tables as they are.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PeriodDbHelper extends SQLiteOpenHelper {
    public PeriodDbHelper(Context context) {
        // Passing null as the factory uses the default cursor factory; the version number 1 is
        // what Android compares against the stored version to decide whether onUpgrade runs.
        super(context, "APP.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates and lengths are INTEGER columns with default 0, so a row inserted without them
        // reads back 0 rather than null.
        db.execSQL("CREATE TABLE period (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," +
                "uid INTEGER DEFAULT 0," +
                "menses_start INTEGER DEFAULT 0," +
                "menses_length INTEGER DEFAULT 0," +
                "period_length INTEGER DEFAULT 0," +
                "pregnancy INTEGER DEFAULT 0," +
                "pregnancy_date INTEGER DEFAULT 0," +
                "temp1 TEXT," +
                "temp2 TEXT," +
                "temp3 TEXT)");

        // Flow, height, weight and temperature are REAL numbers defaulting to 0; every other note
        // field is free TEXT with no default.
        db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," +
                "uid INTEGER DEFAULT 0," +
                "date INTEGER DEFAULT 0," +
                "note TEXT," +
                "pill TEXT," +
                "flow REAL DEFAULT 0," +
                "height REAL DEFAULT 0," +
                "weight REAL DEFAULT 0," +
                "temperature REAL DEFAULT 0," +
                "sleep TEXT," +
                "water TEXT," +
                "symptoms TEXT," +
                "moods TEXT," +
                "sex TEXT," +
                "test TEXT," +
                "cervix TEXT," +
                "temp1 TEXT," +
                "temp2 TEXT," +
                "temp3 TEXT)");

        db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL," +
                "uid INTEGER DEFAULT 0," +
                "username TEXT," +
                "avatar TEXT," +
                "password TEXT," +
                "pwd_type INTEGER DEFAULT 0," +
                "email TEXT," +
                "setting TEXT," +
                "temp1 TEXT," +
                "temp2 TEXT," +
                "temp3 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
