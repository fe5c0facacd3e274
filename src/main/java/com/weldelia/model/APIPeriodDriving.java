/*
 * Reads a driving-period summary nested under "data": totals sit under "total", and a distance and
 * a percentage sit under each of "day_pic", "day" and "night". Every getter walks the path from
 * the root on each call. If any level is missing, it returns an empty string.
 */
package com.weldelia.model;

import org.json.JSONObject;

public class APIPeriodDriving extends APIModel {

    public APIPeriodDriving(JSONObject _data) {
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
     * Values stay strings as sent, and no unit or number conversion happens here.
     */
    public String getTotalTime() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("total").getString("total_time");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getTotalMileage() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("total").getString("total_mileage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getDayPicDistance() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("day_pic").getString("distance");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Removes the "%" sign and keeps only the number, so "37.5%" becomes "37.5". If the lookup
     * fails, the empty default comes back unchanged.
     */
    public String getDayPicProcent() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("day_pic").getString("procent");
            value = value.replace("%","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getDayDistance() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("day").getString("distance");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Same stripping as getDayPicProcent but under "day". Every "%" in the text is removed, not
     * only a trailing one.
     */
    public String getDayProcent() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("day").getString("procent");
            value = value.replace("%","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getNightDistance() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("night").getString("distance");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Reads data.night.procent. A missing night group yields an empty string rather than "0", so
     * callers that parse it must handle empty input.
     */
    public String getNightProcent() {
        String value = "";
        try {
            value = mData.getJSONObject("data").getJSONObject("night").getString("procent");
            value = value.replace("%","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
