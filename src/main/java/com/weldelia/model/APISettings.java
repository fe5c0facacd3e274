/*
 * Reads account settings from one flat JSON object: name, email and mobile, plus message and code.
 * Each field has its own default when absent.
 */
package com.weldelia.model;

import org.json.JSONObject;

public class APISettings extends APIModel {

    public APISettings(JSONObject _data) {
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
     * Defaults to 400 when "code" is missing or not numeric, so a missing code looks the same as
     * an explicit 400.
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
    /**
     * Returns an empty string for a missing key, the same as for an email that is present but
     * empty.
     */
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
