/*
 * Immutable holder for the environment response, with SerializedName mapping the snake_case JSON
 * keys callback_phone and dtp_alert onto camelCase fields.
 */
package com.weldelia.model.api;

import com.google.gson.annotations.SerializedName;

public class DtpEnvironment {

    public final String result;
    public final String message;
    public final int code;

    @SerializedName("callback_phone")
    public final String callbackPhone;

    @SerializedName("dtp_alert")
    public final String dtpAlert;

    public DtpEnvironment(String result, String message, int code, String callbackPhone, String dtpAlert) {
        this.result = result;
        this.message = message;
        this.code = code;
        this.callbackPhone = callbackPhone;
        this.dtpAlert = dtpAlert;
    }
}
