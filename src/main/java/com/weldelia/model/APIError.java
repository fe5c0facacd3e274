/*
 * Wraps an error response as a JSON object, built from an existing object, from raw JSON text, or
 * from a message and code. Getters fall back to defaults instead of throwing.
 */
package com.weldelia.model;

import org.json.JSONException;
import org.json.JSONObject;

public class APIError extends APIModel {

    /**
     * Leaves mData null and the instance invalid, so getMessage returns "" and getCode returns
     * 400.
     */
    public APIError() {
        super();
    }

    public APIError(JSONObject _data) {
        super(_data);
    }

    /**
     * Stores result "error" next to the message and code, which are the fields the getters read
     * back.
     */
    public APIError(String _message, int _code) {
        try {
            mData = new JSONObject();
            mData.put("result", "error");
            mData.put("message", _message);
            mData.put("code", _code);
            mValid = true;
        } catch (JSONException e) {
            e.printStackTrace();
            mData = null;
            mValid = false;
        }
    }

    /**
     * Text that does not parse leaves mData null and the instance invalid.
     */
    public APIError(String _data) {
        try {
            mData = new JSONObject(_data);
            mValid = true;
        } catch (Exception e) {
            e.printStackTrace();
            mData = null;
            mValid = false;
        }
    }

    public String getMessage() {
        String value = "";
        try {
            value = mData.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    public int getCode() {
        int value = 400;
        try {
            value = mData.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }




}
