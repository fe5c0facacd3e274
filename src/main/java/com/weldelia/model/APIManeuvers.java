/*
 * Reads driving-maneuver scores from one flat JSON object. Braking, maneuvering, speed and
 * acceleration each expose a decimal value, an integer "_proc" field and a decimal "_A50" field,
 * and a separate speed maximum sits beside them. Each getter looks up its own key on its own. A
 * missing or mistyped field therefore zeroes only that one result and logs the stack trace.
 */
package com.weldelia.model;

import org.json.JSONObject;

public class APIManeuvers extends APIModel {

    public APIManeuvers(JSONObject _data) {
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
     * The JSON number is read as a double and narrowed to float, so very precise server values
     * lose digits.
     */
    public float getBraking() {
        float value = 0;
        try {
            value = (float)mData.getDouble("braking");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Returns 0 when "braking_proc" is absent or cannot be read as an int, so callers cannot tell
     * that case from a real 0.
     */
    public int getBrakingProc() {
        int value = 0;
        try {
            value = mData.getInt("braking_proc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * speed_max has no "_proc" or "_A50" companions, unlike the four grouped metrics.
     */
    public float getSpeedMax() {
        float value = 0;
        try {
            value = (float)mData.getDouble("speed_max");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The "_A50" getters use the same read-and-narrow step as the plain values, and a missing key
     * yields 0.
     */
    public float getBrakingA50() {
        float value = 0;
        try {
            value = (float)mData.getDouble("braking_A50");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public float getManeuvering() {
        float value = 0;
        try {
            value = (float)mData.getDouble("maneuvering");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    public int getManeuveringProc() {
        int value = 0;
        try {
            value = mData.getInt("maneuvering_proc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * If mData is null, the NullPointerException is caught like any other failure and 0 is
     * returned.
     */
    public float getManeuveringA50() {
        float value = 0;
        try {
            value = (float)mData.getDouble("maneuvering_A50");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public float getSpeed() {
        float value = 0;
        try {
            value = (float)mData.getDouble("speed");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Same zero fallback as the other "_proc" getters.
     */
    public int getSpeedProc() {
        int value = 0;
        try {
            value = mData.getInt("speed_proc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public float getSpeedA50() {
        float value = 0;
        try {
            value = (float)mData.getDouble("speed_A50");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Read as a double and narrowed to float, with 0 when "acceleration" is absent.
     */
    public float getAcceleration() {
        float value = 0;
        try {
            value = (float)mData.getDouble("acceleration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    public int getAccelerationProc() {
        int value = 0;
        try {
            value = mData.getInt("acceleration_proc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    public float getAccelerationA50() {
        float value = 0;
        try {
            value = (float)mData.getDouble("acceleration_A50");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
