/*
 * Thin wrapper over one private SharedPreferences file named APP_PREFS. Each save method writes a
 * single key and commits, and each get method reads it back with either a caller default or a
 * fixed fallback. Nothing is cached: every call fetches the preferences from the stored Context,
 * so values written through one instance are read through any other on the same app.
 */
package com.weldelia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

    /**
     * Constant despite being an instance field; every method passes it with MODE_PRIVATE, so all
     * keys share one file.
     */
    private final String APP_PREFS = "APP_PREFS";
    /**
     * Held for the helper's whole lifetime, so the given Context stays reachable as long as this
     * helper is.
     */
    private Context mContext;

    public SPHelper(Context context) {
        mContext = context;
    }

    public void saveToPrefsString(String _key, String _value) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString(_key, _value);
        // commit writes synchronously on the calling thread before returning, so a later read sees
        // the value; its boolean success result is not passed back to the caller.
        prefsEdit.commit();
    }

    public void saveToPrefsInt(String _key, int _value) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putInt(_key, _value);
        prefsEdit.commit();
    }

    public void saveToPrefsLong(String _key, long _value) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putLong(_key, _value);
        prefsEdit.commit();
    }

    public void saveToPrefsFloat(String _key, float _value) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putFloat(_key, _value);
        prefsEdit.commit();
    }

    public void saveToPrefsBoolean(String _key, boolean _value) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putBoolean(_key, _value);
        prefsEdit.commit();
    }

    /**
     * A missing key yields the empty string, not null, so an absent key looks like a stored empty
     * value; the overload with a default can tell them apart.
     */
    public String getFromPrefsString(String _key) {
        String value = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE).getString(_key, "");
        return value;
    }

    public String getFromPrefsString(String _key, String _default) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        String value = prefs.getString(_key, _default);
        return value;
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException here instead
     * of returning the default.
     */
    public int getFromPrefsInt(String _key) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        int value = prefs.getInt(_key, 0);
        return value;
    }

    public int getFromPrefsInt(String _key, int _default) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        int value = prefs.getInt(_key, _default);
        return value;
    }

    public long getFromPrefsLong(String _key) {
        long value = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE).getLong(_key, 0);
        return value;
    }

    public long getFromPrefsLong(String _key, long _default) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        long value = prefs.getLong(_key, _default);
        return value;
    }

    /**
     * The fallback is the int literal 0 widened to 0f. The long overload without a default also
     * falls back to 0, and the boolean one to false.
     */
    public float getFromPrefsFloat(String _key) {
        float value = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE).getFloat(_key, 0);
        return value;
    }

    public float getFromPrefsFloat(String _key, float _default) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        float value = prefs.getFloat(_key, _default);
        return value;
    }

    public boolean getFromPrefsBoolean(String _key) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        boolean value = prefs.getBoolean(_key, false);
        return value;
    }

    public boolean getFromPrefsBoolean(String _key, boolean _default) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                APP_PREFS, Context.MODE_PRIVATE );
        boolean value = prefs.getBoolean(_key, _default);
        return value;
    }
}
