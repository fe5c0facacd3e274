/*
 * Reads a user response from a flat JSON object: message, token, code and the name, email and
 * mobile fields. It uses the same keys and defaults as the settings model, plus the token.
 */
package com.weldelia.model;

import org.json.JSONObject;

public class APIUser extends APIModel {

    public APIUser(JSONObject _data) {
        super(_data);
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

    /**
     * An empty string comes back when "token" is absent, so callers must check for empty rather
     * than null.
     */
    public String getToken() {
        String value = "";
        try {
            value = mData.getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Falls back to 400 on a missing or non-numeric "code", matching the error and settings
     * models.
     */
    public int getCode() {
        int value = 400;
        try {
            value = mData.getInt("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getName() {
        String value = "";
        try {
            value = mData.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    public String getEmail() {
        String value = "";
        try {
            value = mData.getString("email");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getMobile() {
        String value = "";
        try {
            value = mData.getString("mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
