/*
 * Main menu: four tiles open their screens directly, and the rating tile first fetches the user's
 * scoring calendar. That request sends the stored token through a Retrofit Api. A response code of
 * 200 is parsed with Gson into ScoringCalendar and handed to RatingActivity, any other code goes
 * to ifError, and a transport failure only hides the progress. onResume returns to login whenever
 * the stored token is empty.
 */
package com.weldelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.weldelia.model.api.Api;
import com.weldelia.model.api.ScoringCalendar;
import com.weldelia.utils.ProgressHelper;
import com.weldelia.utils.Utils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuActivity extends Activity {

	/**
	 * Created on each rating tap and shared by the callback and ifError, which both hide it.
	 */
	private ProgressHelper mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		// Driving style
		LinearLayout mDrivingStyle 	= (LinearLayout) findViewById(R.id.menu_driving_style);
		mDrivingStyle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this,
						DrivingStyleActivity.class);
				startActivity(intent);
			}
		});

		// My data
		LinearLayout mMyData = (LinearLayout) findViewById(R.id.menu_my_data);
		mMyData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this,
						MyDataActivity.class);
				startActivity(intent);
			}
		});

		// About
		LinearLayout mAbout = (LinearLayout) findViewById(R.id.menu_about);
		mAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this, AboutActivity.class);
				startActivity(intent);
			}
		});

		// Crash
		LinearLayout mCrash = (LinearLayout) findViewById(R.id.menu_crash);
		mCrash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this, CrashActivity.class);
				startActivity(intent);
			}
		});
		
		//Rating
        LinearLayout mRating = (LinearLayout) findViewById(R.id.menu_rating);
        mRating.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mProgress = new ProgressHelper(MenuActivity.this);
				// A new adapter is built on each tap. The endpoint comes from the system property
				// weldelia.api when it is set, and otherwise from the built-in default.
				RestAdapter restAdapter = new RestAdapter.Builder()
						.setLogLevel(RestAdapter.LogLevel.NONE)
						.setEndpoint(System.getProperty("weldelia.api", "https://prod.telematics.example/services/MobileService/MobileService.svc"))
						.build();

				Api api = restAdapter.create(Api.class);

				mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
				
				// Asynchronous; the callback reads the code field of the JSON body, not the HTTP
				// status, to choose between success and error.
				api.getScoringCalendar(Utils.getToken(MenuActivity.this), new Callback<JsonObject>() {

					@Override
					public void failure(RetrofitError error) {
						if (mProgress.isShowing()) {
							mProgress.hideProgress();
						}
					}

					@Override
					public void success(JsonObject jsonObject, final Response response) {
						int code = jsonObject.get("code").getAsInt();
						Log.d("api", "code " + code);
						switch (code) {
							case 200:
								Gson gson = new GsonBuilder().create();
								ScoringCalendar scoringCalendar = gson.fromJson(jsonObject, ScoringCalendar.class);
								// The progress is hidden after the rating screen is started.
								RatingActivity.startActivity(MenuActivity.this, scoringCalendar);
								mProgress.hideProgress();
								break;
							default:
								ifError(jsonObject);
								break;
						}
					}
				});
				
			}
		});
	}

	private void ifError(JsonObject jsonObject) {
		// The code is read again from the body, so this method depends only on the JSON it is
		// given.
		int code = jsonObject.get("code").getAsInt();
		// Every code ends the progress. 400 shows the server's message in a non-cancelable dialog,
		// or nothing if there is no message. 401 and 402 use the shared token and API dialogs.
		// Other codes show nothing.
		if (mProgress.isShowing()) {
			mProgress.hideProgress();
		}
		switch (code) {
			case 400:
				// Also covers a message value that Gson cannot return as a string; in that case no
				// dialog appears.
				try {
					if (jsonObject.has("message")) {

						String mess = jsonObject.get("message").getAsString();
						final Dialog dialog = new Dialog(MenuActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dialog_token_incorrect);
						// Non-cancelable, so only the OK button closes it.
						dialog.setCancelable(false);

						TextView text = (TextView) dialog.findViewById(R.id.text);
						text.setText(mess);

						Button mOk = (Button) dialog.findViewById(R.id.token_incorrect_ok);
						mOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				} catch (Exception e) {
					// Malformed message is ignored
				}
				break;
			case 401:
				Utils.tokenIncorrectDialog(MenuActivity.this);
				break;
			case 402:
				Utils.apiDeprecatedDialog(MenuActivity.this);
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only at creation, so a token emptied while another screen
		// was open sends the user back to login and closes the menu.
		if (Utils.getToken(this).equals("")) {
			Intent intent = new Intent(MenuActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
