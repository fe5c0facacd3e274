/*
 * Base holder for a parsed JSON response: subclasses read fields from mData, and mValid records
 * whether data was stored.
 */
package com.weldelia.model;

import org.json.JSONObject;

public class APIModel {
    protected JSONObject mData = null;
    protected boolean mValid = false;

    public APIModel() {
    }

    public APIModel(final JSONObject _data) {
        try {
            mData = _data;
            mValid = true;
        } catch (Exception e) {
            e.printStackTrace();
            mData = null;
            mValid = false;
        }
    }

    public boolean isValid() {
        return  mValid;
    }

    /**
     * Invalid instances print as an empty string without touching mData.
     */
    @Override
    public String toString() {
        return isValid() ? mData.toString() : "";
    }

}
