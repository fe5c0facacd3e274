/*
 * Reads a mileage report. Scale, expected mileage and total mileage are top-level strings. A
 * "data" array holds entries with a time, a numeric value and a holiday flag, each read by
 * position. getMax scans that array through getCount and getDataValue.
 */
package com.weldelia.model;

import org.json.JSONObject;

public class APIMileage extends APIModel {

    public APIMileage(JSONObject _data) {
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

    public String getScale() {
        String value = "";
        try {
            value = mData.getString("scale");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getExpectedMileage() {
        String value = "";
        try {
            value = mData.getString("expected_mileage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getTotalMileage() {
        String value = "";
        try {
            value = mData.getString("total_mileage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getDataTime(int _position) {
        String value = "";
        try {
            value = mData.getJSONArray("data").getJSONObject(_position).getString("time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Whitespace is stripped before parsing, so "1 234.5" becomes 1234.5. An out-of-range
     * position, a missing key or unparseable text yields 0.
     */
    public float getDataValue(int _position) {
        float value = 0;
        try {
            value = Float.parseFloat(mData.getJSONArray("data").getJSONObject(_position).getString("value").replaceAll("\\s", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns false when the entry or its "holiday" key is missing.
     */
    public boolean getDataHoliday(int _position) {
        boolean value = false;
        try {
            value = mData.getJSONArray("data").getJSONObject(_position).getBoolean("holiday");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    public int getCount() {
        int value = 0;
        try {
            value = mData.getJSONArray("data").length();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Starts from 0 and keeps the largest value, so a missing or empty array gives 0, and so do
     * all-negative values. Entries that fail to parse count as 0 and do not stop the scan; for
     * example, values 3, "x", 7 give 7.
     */
    public float getMax() {
        float maxResult = 0;
        for (int i = 0; i < getCount(); i++) {
            float temp = getDataValue(i);
            if (maxResult < temp) {
                maxResult = temp;
            }
        }
        return maxResult;
    }
}
