/*
 * Holds the schema of one SQLite table whose records carry text fields plus an autoincrement id,
 * and exposes its column names, content URI and URI match codes as constants. The open helper
 * builds the table when the database file is first created and rebuilds it empty on upgrade.
 */
package com.weldelia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Data db helper class
 *
 */
public class DataDbHelper extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Data table
     */
    public static final String TABLE_DATA = "data";

    /**
     * Email column
     */
    public static final String COL_EMAIL = "email";

    /**
     * Start date column
     */
    public static final String COL_START_DATE = "start_date";
    
    /**
     * End date column
     */
    public static final String COL_END_DATE = "end_date";
    
    /**
     * COL_WHILE_DRIVING column
     */
    public static final String COL_WHILE_DRIVING = "while_driving";
    
    /**
     * COL_PERIOD_DRIVING column
     */
    public static final String COL_PERIOD_DRIVING = "period_driving";
    
    /**
     * COL_MILEAGE column
     */
    public static final String COL_MILEAGE = "mileage";
    
    /**
     * COL_MANEUVERS column
     */
    public static final String COL_MANEUVERS = "maneuvers";
    
    /**
     * Data db version
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Data db name
     */
    private static final String DATABASE_NAME = "data.db";
    
    /**
     * Data authority
     */
    private static final String URI_AUTHORITY =
		"com.weldelia.db.data";

    /**
     * URI data path
     */
    private static final String URI_PATH_DATA = "data";

    /**
     * URI data content
     */
    public static final Uri URI_DATA_CONTENT =
        Uri.parse("content://" + URI_AUTHORITY + "/" + URI_PATH_DATA);

    /**
     * Uri code
     */
    public static final int URI_CODE = 1;

    /**
     * Uri code with id
     */
    public static final int URI_CODE_ID = 2;

    /**
     * A null cursor factory gives default cursors; raising DATABASE_VERSION above 1 makes the next
     * open call onUpgrade.
     */
    public DataDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Create data table in database
     */
    @Override
    public void onCreate(SQLiteDatabase _db) {
        // Dropping first means the sqlite_master lookup below finds no such table, so the create
        // statement runs and starts from an empty table.
        _db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
        // The cursor from this catalog query is closed in the finally block, even if the create
        // statement throws.
        Cursor c = _db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type='table' AND name='" + TABLE_DATA + "'", null);
        try {
            if (c.getCount() == 0) {
            	// Every column but the id is TEXT, so dates and numeric readings are stored and
            	// read back as strings; _ID comes from BaseColumns.
            	_db.execSQL("CREATE TABLE " + TABLE_DATA + 
                " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
            		 + COL_EMAIL + " TEXT, "
            		 + COL_START_DATE + " TEXT, "
                     + COL_END_DATE + " TEXT,  "
            		 + COL_WHILE_DRIVING + " TEXT, "
            		 + COL_PERIOD_DRIVING + " TEXT, "
            		 + COL_MILEAGE + " TEXT, "
            		 + COL_MANEUVERS + " TEXT" +
            		 ");");
            }

        } finally {
            c.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA);
        // Rows are discarded, not migrated: the table is dropped here and onCreate recreates it
        // with the current schema.
        onCreate(db);
    }
}
