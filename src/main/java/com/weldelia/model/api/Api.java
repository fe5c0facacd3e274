/*
 * Declares the asynchronous Retrofit scoring endpoints. Each method returns void and hands the
 * parsed JSON body, or the failure, to its Callback, sending arguments as the query parameters
 * named below.
 */
package com.weldelia.model.api;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface Api {
	final String SCORING = "/api/scoring";
	final String DTP_ENVIRONMENT = "/api/getdtpenvironment";
	final String SCORING_CALENDAR = "/api/scoringcalendar";
	final String PERIOD_DRIVING = "/perioddriving";

	/**
	 * Both dates are sent as strings exactly as given.
	 */
	@GET(SCORING)
	void getScoring(@Query(KEY_TOKEN) String token, @Query(KEY_AGR_START_DATE) String agrDate, @Query(KEY_SCORE_DATE) String score_date, Callback<JsonObject> callback);

	@GET(DTP_ENVIRONMENT)
	void getDtpEnvironment(@Query(KEY_TOKEN) String token, Callback<JsonObject> callback);
	@GET(SCORING_CALENDAR)
	void getScoringCalendar(@Query(KEY_TOKEN) String token, Callback<JsonObject> callback);

	/**
	 * Interface fields are implicitly static final constants, so the annotations above may use
	 * them.
	 */
	final String KEY_TOKEN = "token";
	final String KEY_AGR_START_DATE = "agr_start_date";
	final String KEY_SCORE_DATE = "score_date";
}
