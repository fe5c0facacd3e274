/*
 * Reads hourly driving values stored under "data" as strings keyed "hour_1" through "hour_24".
 * getHour fetches one hour by zero-based index, and getMax scans all twenty-four keys in order for
 * the largest value. The numbers arrive as text that may contain whitespace, so both methods strip
 * it before parsing.
 */
package com.weldelia.model;

import org.json.JSONObject;

public class APIWhileDriving extends APIModel {

    public APIWhileDriving(JSONObject _data) {
        super(_data);
    }


    /**
     * Returns an empty string when "message" is absent.
     */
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
     * The index is zero-based while the keys are one-based: getHour(0) reads "hour_1" and
     * getHour(23) reads "hour_24". Any other index, a missing key or unparseable text returns 0.
     */
    public float getHour(int _hour) {
        float value = 0;
        // i is the one-based key suffix, so _hour 5 gives "hour_6".
        int i = _hour+1;
        try {
            // Removing whitespace lets grouped text such as "1 250.5" parse as 1250.5.
            value = Float.parseFloat(mData.getJSONObject("data").getString("hour_"+i).replaceAll("\\s", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Starts at 0 and replaces it only with a larger reading, so negative values never win and 0
     * is returned when nothing can be read. Unlike APIMileage.getMax, which counts a bad entry as
     * 0 and keeps going, this method stops at the first bad entry.
     */
    public float getMax() {
        float value = 0;
        float tempFloat;
        try {
            // All 24 reads share one try block, so the first missing or unparseable hour ends the
            // scan. The maximum of the hours read before it is returned: for example, if hour_1 is
            // "3", hour_2 is "5" and hour_3 is missing, the result is 5 even when later hours are
            // higher.
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_1").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_2").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_3").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_4").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_5").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_6").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_7").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_8").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_9").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_10").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_11").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_12").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_13").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_14").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_15").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_16").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_17").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_18").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_19").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_20").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_21").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_22").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_23").replaceAll("\\s", ""));
            if (tempFloat > value) value = tempFloat;
            tempFloat = Float.parseFloat(mData.getJSONObject("data").getString("hour_24").replaceAll("\\s", ""));
            // hour_24 is the last key checked, and any keys beyond it are ignored.
            if (tempFloat > value) value = tempFloat;

        } catch (Exception e) {
            // The failure is logged, and the method goes on to return whatever maximum it had
            // reached.
            e.printStackTrace();
        }
        return value;
    }


}
