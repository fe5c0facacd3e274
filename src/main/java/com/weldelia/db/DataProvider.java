/*
 * Exposes the DataDbHelper table through a ContentProvider. The UriMatcher maps the table uri to
 * URI_CODE and a uri with a trailing numeric id to URI_CODE_ID. query and update act on the whole
 * table, or, for an id uri, narrow the caller's selection by _ID. insert accepts only the table
 * uri, and delete always throws. The DataDbHelper made in onCreate serves every call, and each
 * call fetches the readable or writable database it needs.
 */
package com.weldelia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Data provider class, serving DataDbHelper.URI_DATA_CONTENT ("data") and one row of it
 * ("data/#")
 *
 */
public class DataProvider extends ContentProvider {
    /**
     * Data authority, com.weldelia.db.data
     */
    private static final String URI_AUTHORITY = DataDbHelper.URI_DATA_CONTENT.getAuthority();

    /**
     * Uri matcher
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The '#' pattern matches one numeric segment, so data/12 gives URI_CODE_ID. A non-numeric
        // tail gives NO_MATCH, which query, insert and update reject.
        sUriMatcher.addURI(URI_AUTHORITY, DataDbHelper.TABLE_DATA, DataDbHelper.URI_CODE);
        sUriMatcher.addURI(URI_AUTHORITY, DataDbHelper.TABLE_DATA + "/#", DataDbHelper.URI_CODE_ID);
    }

    /**
     * Data db helper
     */
    private DataDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new DataDbHelper(getContext());
        return true;
    }

    /**
     * Projection, selection, arguments and sort order are passed through; the cursor is never
     * null.
     */
    @Override
    public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _selectionArgs, String _sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        switch (sUriMatcher.match(_uri)) {
            case DataDbHelper.URI_CODE:
                return db.query(DataDbHelper.TABLE_DATA, _projection, _selection, _selectionArgs, null, null, _sortOrder);
            case DataDbHelper.URI_CODE_ID:
                // For data/12 with selection "start_date = ?" and args {"x"}, the query runs with
                // "(start_date = ?) AND (_ID = ?)" and args {"x", "12"}. The id clause goes last
                // and the id arg goes last, so the id fills the final placeholder.
                return db.query(DataDbHelper.TABLE_DATA, _projection, whereId(_selection),
                        argsId(_uri, _selectionArgs), null, null, _sortOrder);
            default:
                throw new IllegalArgumentException("Unknown uri " + _uri);
        }
    }

    /**
     * Returns the uri of the new row
     */
    @Override
    public Uri insert(Uri _uri, ContentValues _values) {
        if (sUriMatcher.match(_uri) != DataDbHelper.URI_CODE) {
            throw new IllegalArgumentException("Unknown uri " + _uri);
        }
        // SQLiteDatabase.insert returns -1 when the row can't be inserted, so such an insert
        // yields a uri ending in -1 rather than an exception.
        long id = mDbHelper.getWritableDatabase().insert(DataDbHelper.TABLE_DATA, null, _values);
        return ContentUris.withAppendedId(DataDbHelper.URI_DATA_CONTENT, id);
    }

    /**
     * Returns the number of rows updated
     */
    @Override
    public int update(Uri _uri, ContentValues _values, String _selection, String[] _selectionArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        switch (sUriMatcher.match(_uri)) {
            case DataDbHelper.URI_CODE:
                return db.update(DataDbHelper.TABLE_DATA, _values, _selection, _selectionArgs);
            case DataDbHelper.URI_CODE_ID:
                return db.update(DataDbHelper.TABLE_DATA, _values, whereId(_selection), argsId(_uri, _selectionArgs));
            default:
                throw new IllegalArgumentException("Unknown uri " + _uri);
        }
    }

    /**
     * Nothing deletes rows
     */
    @Override
    public int delete(Uri _uri, String _selection, String[] _selectionArgs) {
        throw new UnsupportedOperationException("delete " + _uri);
    }

    @Override
    public String getType(Uri _uri) {
        return null;
    }

    /**
     * Adds the row id to the selection as a parameter
     */
    private String whereId(String _selection) {
        // concatenateWhere joins both parts in parentheses with AND. When the caller's selection
        // is null or empty, it returns the id clause alone, so the id narrows whatever else was
        // asked.
        return DatabaseUtils.concatenateWhere(_selection, DataDbHelper._ID + " = ?");
    }

    private String[] argsId(Uri _uri, String[] _selectionArgs) {
        // The id is the uri's last path segment, appended after the caller's args to match the
        // placeholder that whereId puts last.
        return DatabaseUtils.appendSelectionArgs(_selectionArgs, new String[] { _uri.getLastPathSegment() });
    }
}
