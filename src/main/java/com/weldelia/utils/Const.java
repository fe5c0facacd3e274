/*
 * Shared constants: preference keys, error identifiers, intent extra keys, a date pattern, a
 * database version and a support mail address. Every string constant except DATE_FORMAT and
 * MAIN_MAIL holds its own name as its value, so keys stay distinct as long as names do.
 */
package com.weldelia.utils;

public class Const {
    public static final String SP_LAST_START_DATE = "SP_LAST_START_DATE";
    public static final String SP_LAST_END_DATE = "SP_LAST_END_DATE";

    public static final String WEB_ERROR_DTP_ERROR = "WEB_ERROR_DTP_ERROR";
    public static final String WEB_ERROR_MILEAGE = "WEB_ERROR_MILEAGE";
    public static final String WEB_ERROR_WHILE_DRIVING = "WEB_ERROR_WHILE_DRIVING";
    public static final String WEB_ERROR_PERIOD_DRIVING = "WEB_ERROR_PERIOD_DRIVING";
    public static final String WEB_ERROR_MANEUVERS_ERROR = "WEB_ERROR_MANEUVERS_ERROR";
    public static final String WEB_ERROR_NO_INTERTET = "WEB_ERROR_NO_INTERTET";
    public static final String WEB_ERROR_SEARCH_ADDRESS = "WEB_ERROR_SEARCH_ADDRESS";
    public static final String WEB_ERROR_LOGIN_ERROR = "WEB_ERROR_LOGIN_ERROR";
    public static final String WEB_ERROR_FORGOT_PASSWORD_ERROR = "WEB_ERROR_FORGOT_PASSWORD_ERROR";
    public static final String WEB_ERROR_EDIT_PROFILE_ERROR = "WEB_ERROR_EDIT_PROFILE_ERROR";
    public static final String WEB_ERROR_REGISTRATION_ERROR = "WEB_ERROR_REGISTRATION_ERROR";
    public static final String WEB_ERROR_SEARCH_LOCATION = "WEB_ERROR_SEARCH_LOCATION";
    public static final String WEB_ERROR_SERVER_PROBLEM = "WEB_ERROR_SERVER_PROBLEM";

    public static final String SP_TOKEN = "SP_TOKEN";
    public static final String SP_NAME = "SP_NAME";
    public static final String SP_MOBILE = "SP_MOBILE";
    public static final String SP_EMAIL = "SP_EMAIL";

    public static final String INTENT_START_DATE = "INTENT_START_DATE";
    public static final String INTENT_END_DATE = "INTENT_END_DATE";

    /**
     * SimpleDateFormat pattern where HH is the 24-hour clock, MM the month and mm minutes, so
     * changing letter case changes the meaning.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Compile-time constant, so classes that use it inline the value and must be recompiled if it
     * changes.
     */
    public static final int DB_VERSION = 1;
    public static final String MAIN_MAIL = "support@company.example";

}
