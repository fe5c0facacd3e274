/*
 * Shows driving statistics for one date range in three main areas, switched by tabs: a pie with
 * distance and percentage texts, four maneuver bars with result texts, and a mileage chart, plus a
 * row of 24 hour cells. The range buttons and the period picker set mStartDate and mEndDate.
 * startAllUpdate then takes each of the four results from Utils, or requests it from WebApi when
 * Utils returns none. Each result's handler fills its views and calls requestDone. requestDone
 * counts the round down from four, hides the progress, passes a fully fetched, error-free round to
 * Utils.updateAll, and after errors clears the views and, on the day range, reloads the last good
 * day range.
 */
package com.weldelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.components.HorizontalListView;
import com.weldelia.components.MileageAdapter;
import com.weldelia.components.PieView;
import com.weldelia.components.WeldeliaMileage;
import com.weldelia.components.WeldeliaProgressBar;
import com.weldelia.model.APIError;
import com.weldelia.model.APIManeuvers;
import com.weldelia.model.APIMileage;
import com.weldelia.model.APIPeriodDriving;
import com.weldelia.model.APIWhileDriving;
import com.weldelia.utils.ProgressHelper;
import com.weldelia.utils.SPHelper;
import com.weldelia.utils.Utils;
import com.weldelia.utils.WebApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * onCreate wires the listeners and views and sets the day range, onResume checks the token and
 * loads, and every later reload goes through startAllUpdate.
 */
public class DrivingStyleActivity extends Activity {

	private ProgressHelper mProgress;
	private SPHelper mSPHelper;
	/**
	 * One WebApi instance serves all four requests; its listeners, set once in onCreate, send each
	 * answer to the matching on* handler and every failure to requestDone(true).
	 */
	private WebApi mAPI;

	/**
	 * Answers still due in the current round: startAllUpdate sets it to 4, and requestDone lowers
	 * it once per answer, whether that is a lookup hit, a network success or a failure; the round
	 * ends at 0.
	 */
	private int mCountRequests;
	/**
	 * Failed answers in the current round; any nonzero count at the end blocks the save and makes
	 * requestDone clear the views.
	 */
	private int mCountErrors;
	/**
	 * Set when a reload is asked for while a round is still counting; requestDone then starts the
	 * new round instead of finishing the old one.
	 */
	private boolean mUpdateWaiting;
	/**
	 * Range bounds sent to every lookup and request, in the yyyy-MM-dd HH:mm:ss form that
	 * setFirstPanelValue builds, or as the period picker returns them.
	 */
	private String mStartDate;
	private String mEndDate;

	private Button mDay;
	private Button mWeek;
	private Button mMonth;
	private Button mYear;
	private Button mPeriod;

	/**
	 * Which range button is active, kept in mFirstPanelStatus. Only FIRST_PANEL_DAY changes what
	 * requestDone does: it stores the dates of a good round and falls back to them after a failed
	 * one.
	 */
	private final int FIRST_PANEL_DAY = 1;
	private final int FIRST_PANEL_WEEK = 2;
	private final int FIRST_PANEL_MONTH = 3;
	private final int FIRST_PANEL_YEAR = 4;
	private final int FIRST_PANEL_PERIOD = 5;

	/**
	 * Which of the three main areas setSecondPanelValue shows; switching tabs only changes
	 * visibility and loads nothing, since every round fills all three areas.
	 */
	private final int SECOND_PANEL_WHILE_DRIVING = 1;
	private final int SECOND_PANEL_ABRUPT_MANEUVERS = 2;
	private final int SECOND_PANEL_MILEAGE = 3;

	/**
	 * Range title, set by setFirstPanelValue for the fixed ranges and by onActivityResult for a
	 * picked period.
	 */
	private TextView mSecondPanelTitle;

	private LinearLayout mWhileDriving;
	private ImageView mWhileDrivingImage;
	private TextView mWhileDrivingText;

	private LinearLayout mAbruptManeuvers;
	private ImageView mAbruptManeuversImage;
	private TextView mAbruptManeuversText;

	private LinearLayout mMileage;
	private ImageView mMileageImage;
	private TextView mMileageText;

	private ScrollView mMainAreaWhileDriving;

	private PieView mPieView;
	private TextView mDayPicDistance;
	private TextView mDayDistance;
	private TextView mNightDistance;
	private TextView mDayPicErcentage;
	private TextView mDayErcentage;
	private TextView mNightErcentage;

	private TextView mTotalTime;
	private TextView mTotalMileage;

	private ScrollView mMainAreaAbruptManeuvers;

	private LinearLayout mAccelerationButton;
	private LinearLayout mAccelerationResult;
	private TextView mAccelerationResultText;
	private WeldeliaProgressBar mAccelerationProgressBar;
	private ImageView mAccelerationPointTop;
	private ImageView mAccelerationPointBottom;

	private LinearLayout mBrakingButton;
	private LinearLayout mBrakingResult;
	private TextView mBrakingResultText;
	private WeldeliaProgressBar mBrakingProgressBar;
	private ImageView mBrakingPointTop;
	private ImageView mBrakingPointBottom;

	private LinearLayout mManeuveringButton;
	private LinearLayout mManeuveringResult;
	private TextView mManeuveringResultText;
	private WeldeliaProgressBar mManeuveringProgressBar;
	private ImageView mManeuveringPointTop;
	private ImageView mManeuveringPointBottom;

	private LinearLayout mSpeedButton;
	private LinearLayout mSpeedResult;
	private TextView mSpeedResultText;
	private WeldeliaProgressBar mSpeedProgressBar;
	private ImageView mSpeedPointTop;
	private ImageView mSpeedPointBottom;

	private ScrollView mMainAreaMileage;
	private LinearLayout mLegend3;
	private HorizontalListView mListMileage;
	private TextView mExpectedMileage;
	private TextView mMileageTotal;

	private int mFirstPanelStatus;
	
	/**
	 * Results of the current round that came from WebApi. startAllUpdate sets a field to null when
	 * Utils supplies that result, so the save in requestDone, which also needs zero errors, runs
	 * only when all four came from WebApi in that round.
	 */
	private APIManeuvers mManeuversData = null;
	private APIWhileDriving mWhileDrivingData = null;
	private APIPeriodDriving mPeriodDrivingData = null;
	private APIMileage mMileageData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_style);

		// Created before any listener is set, so every request this screen sends reports through
		// the listeners below.
		mAPI = new WebApi(this);
		mProgress = new ProgressHelper(this);
		mSPHelper = new SPHelper(this);

		// Codes 400, 401 and 402 get a toast or a dialog; any other code shows nothing here but
		// still counts as a failed answer, since requestDone(true) runs for every code.
		mAPI.setOnConnectionErrorListener(new WebApi.OnConnectionErrorListener() {
			@Override
			public void onConnectionError(APIError _error, String _apiCode) {
				if (_error.getCode() == 400) {
					// A 400 with an empty message falls back to the generic server_error text.
					if (!_error.getMessage().equals(""))
						Toast.makeText(DrivingStyleActivity.this, _error.getMessage(), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(DrivingStyleActivity.this, getResources().getString(R.string.server_error),
								Toast.LENGTH_SHORT).show();
				} else if (_error.getCode() == 401) {
					Utils.tokenIncorrectDialog(DrivingStyleActivity.this);
				} else if (_error.getCode() == 402) {
					Utils.apiDeprecatedDialog(DrivingStyleActivity.this);
				}

				requestDone(true);
			}
		});

		// Each success listener keeps its result for the save in requestDone before its handler
		// draws it and counts the answer.
		mAPI.setOnManeuversConnectionSuccessListener(new WebApi.OnManeuversConnectionSuccessListener() {
			@Override
			public void onManeuversConnectionSuccess(APIManeuvers _maneuvers) {
				mManeuversData = _maneuvers;
				onManeuvers(_maneuvers);
			}
		});

		mAPI.setOnWhileDrivingConnectionSuccessListener(new WebApi.OnWhileDrivingConnectionSuccessListener() {
			@Override
			public void onWhileDrivingConnectionSuccess(APIWhileDriving _whileDriving) {
				mWhileDrivingData = _whileDriving;
				onWhileDriving(_whileDriving);
			}
		});

		mAPI.setOnPeriodDrivingConnectionSuccessListener(new WebApi.OnPeriodDrivingConnectionSuccessListener() {
			@Override
			public void onPeriodDrivingConnectionSuccess(APIPeriodDriving _periodDriving) {
				mPeriodDrivingData = _periodDriving;
				onPeriodDriving(_periodDriving);
			}
		});

		mAPI.setOnMileageConnectionSuccessListener(new WebApi.OnMileageConnectionSuccessListener() {
			@Override
			public void onMileageConnectionSuccess(APIMileage _mileage) {
				mMileageData = _mileage;
				onMileage(_mileage);
			}
		});

		ImageButton mHomeButton = (ImageButton) findViewById(R.id.driving_style_home);
		mHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Refresh reloads the current range; during a running round it only marks the reload as
		// waiting.
		ImageButton mRefreshButton = (ImageButton) findViewById(R.id.driving_style_refresh);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAllUpdate();
			}
		});

		// initButtons must run first, because setFirstPanelValue and setSecondPanelValue both use
		// the buttons, title and areas it looks up. No load starts here; onResume, which follows
		// onCreate, loads the day range set here.
		initButtons();
		setFirstPanelValue(FIRST_PANEL_DAY);
		setSecondPanelValue(SECOND_PANEL_WHILE_DRIVING);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With an empty token the screen hands over to LoginActivity and returns before
		// startAllUpdate, so no request goes out.
		if (Utils.getToken(this).equals("")) {
			Intent intent = new Intent(DrivingStyleActivity.this, LoginActivity.class);
			startActivity(intent);

			finish();
			return;
		}

		// Every return to the screen reloads. This includes the return from PeriodActivity, which
		// Android delivers to onActivityResult before onResume, so a picked range is loaded here.
		startAllUpdate();
	}

	private void startAllUpdate() {
		// A round whose progress was closed with Back may still be answering. Its answers cannot be
		// told from a new round's, so the new one waits and requestDone starts it.
		if (mCountRequests > 0) {
			mUpdateWaiting = true;
			return;
		}
		// Set before the lookups, because a lookup hit calls its handler at once and that handler
		// lowers the count through requestDone.
		mCountRequests = 4;
		mCountErrors = 0;
		// Each result is taken from Utils when it returns one for this exact range; otherwise it
		// is requested from WebApi. In the first case the handler runs now, in the second it runs
		// later from the success listener.
		APIPeriodDriving periodDriving = Utils.getPeriodDriving(DrivingStyleActivity.this, mStartDate, mEndDate);
		if (periodDriving != null) {
			// Nulling the field marks this result as not fetched in this round, so requestDone
			// skips Utils.updateAll for the round.
			mPeriodDrivingData = null;
			onPeriodDriving(periodDriving);
		} else {
			mAPI.periodDriving(mStartDate, mEndDate);
		}

		APIMileage mileage = Utils.getMileage(DrivingStyleActivity.this, mStartDate, mEndDate);
		if (mileage != null) {
			mMileageData = null;
			onMileage(mileage);
		} else {
			mAPI.mileage(mStartDate, mEndDate);
		}

		APIManeuvers maneuvers = Utils.getManeuvers(DrivingStyleActivity.this, mStartDate, mEndDate);
		if (maneuvers != null) {
			mManeuversData = null;
			onManeuvers(maneuvers);
		} else {
			mAPI.maneuvers(mStartDate, mEndDate);
		}

		APIWhileDriving whileDriving = Utils.getWhileDriving(DrivingStyleActivity.this, mStartDate, mEndDate);
		if (whileDriving != null) {
			mWhileDrivingData = null;
			onWhileDriving(whileDriving);
		} else {
			mAPI.whileDriving(mStartDate, mEndDate);
		}

		mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
	}

	/**
	 * Called after a failed round. It blanks the pie and the distance, percentage and total texts,
	 * and hides the mileage area, its legend and its list. The hour cells, maneuver bars and
	 * result texts keep what they showed, and the mileage area stays hidden until its tab is
	 * chosen again.
	 */
	private void cleanAll() {
		mPieView.clean();
		mDayPicDistance.setText("");
		mDayDistance.setText("");
		mNightDistance.setText("");
		mDayPicErcentage.setText("");
		mDayErcentage.setText("");
		mNightErcentage.setText("");
		mTotalTime.setText("");
		mTotalMileage.setText("");
		mMainAreaMileage.setVisibility(View.INVISIBLE);
		mLegend3.setVisibility(View.INVISIBLE);
		mListMileage.setVisibility(View.INVISIBLE);
		mExpectedMileage.setText("");
		mMileageTotal.setText("");
	}

	/**
	 * Shows one mileage result: the list adapter, the expected and total mileage texts, and the
	 * gradation header set to the result's max.
	 */
	private void onMileage(APIMileage _mileage) {
		MileageAdapter mAdapter = new MileageAdapter(DrivingStyleActivity.this, _mileage);
		mListMileage.setAdapter(mAdapter);
		mListMileage.setVisibility(View.VISIBLE);
		mExpectedMileage.setText(_mileage.getExpectedMileage());
		mMileageTotal.setText(_mileage.getTotalMileage());

		WeldeliaMileage gradation = (WeldeliaMileage) findViewById(R.id.driving_style_mileage_gradation);
		gradation.setMax(_mileage.getMax());
		gradation.setPosition(-1);
		gradation.setStatus(WeldeliaMileage.HEADER);
		gradation.setVisibility(View.VISIBLE);
		gradation.invalidate();

		// The extra legend appears only when the result's scale is "day"; GONE rather than
		// INVISIBLE frees its space for other scales.
		if (_mileage.getScale().equals("day")) {
			mLegend3.setVisibility(View.VISIBLE);
		} else {
			mLegend3.setVisibility(View.GONE);
		}

		requestDone(false);
	}

	/**
	 * Fills the pie, the three distance texts with the km suffix, the three percentage texts and
	 * the totals, using two separate try blocks so a bad number spoils only the block it is in.
	 */
	private void onPeriodDriving(APIPeriodDriving _periodDriving) {
		// The pie slices take the integer part of each percentage string, so "33.9" gives a 33
		// slice. One that is not a number leaves the pie empty, and the catch below shows the raw
		// strings.
		try {
			mPieView.setGreen((int) Float.parseFloat(_periodDriving.getDayPicProcent()));
			mPieView.setOrange((int) Float.parseFloat(_periodDriving.getDayProcent()));
			mPieView.setBlue((int) Float.parseFloat(_periodDriving.getNightProcent()));
			mPieView.calculate();
			mPieView.invalidate();
		} catch (Exception e) {
			mPieView.clean();
			e.printStackTrace();
		}

		mDayPicDistance.setText(_periodDriving.getDayPicDistance() + getResources().getString(R.string.driving_style_km));
		mDayDistance.setText(_periodDriving.getDayDistance() + getResources().getString(R.string.driving_style_km));
		mNightDistance.setText(_periodDriving.getNightDistance() + getResources().getString(R.string.driving_style_km));
		try {
			// The night share is parsed first; if it throws, the catch runs before the totals are
			// set, so mTotalTime and mTotalMileage keep their previous text.
			int nightValue = (int) Float.parseFloat(_periodDriving.getNightProcent());
			mNightErcentage.setText("" + nightValue);

			mTotalTime.setText(_periodDriving.getTotalTime());
			mTotalMileage.setText(_periodDriving.getTotalMileage());

			int dayPicValue = (int) Float.parseFloat(_periodDriving.getDayPicProcent());
			mDayPicErcentage.setText("" + dayPicValue);

			// For DayPic 33.9, day 46.2 and night 20.5 the texts show 33, 47 and 20; the parsed
			// day value only decides the all-zero case, so DayPic 0, night 0 and day 75 show 100
			// for day.
			int dayValue = (int) Float.parseFloat(_periodDriving.getDayProcent());
            // The day share is the remainder, so the three shown percentages add up to 100.
            if (dayPicValue == 0 && nightValue == 0 && dayValue == 0) {
                mDayErcentage.setText("" + dayValue);
            } else {
            	mDayErcentage.setText("" + (100 - dayPicValue - nightValue));
            }
		} catch (Exception e) {
			// Any parse failure shows the three raw percentage strings, replacing whatever integer
			// texts were set above.
			mDayPicErcentage.setText("" + _periodDriving.getDayPicProcent());
			mDayErcentage.setText("" + _periodDriving.getDayProcent());
			mNightErcentage.setText("" + _periodDriving.getNightProcent());

			e.printStackTrace();
		}

		requestDone(false);
	}

	/**
	 * Colors the 24 hour cells, indexes 0 to 23 from the 0000 cell to the 2300 cell, each from its
	 * own hour value measured against the one max read from the result.
	 */
	private void onWhileDriving(APIWhileDriving _whileDriving) {
		float max = _whileDriving.getMax();

		ImageView hour0000 = (ImageView)findViewById(R.id.driving_style_0000);
		hour0000.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(0), max));
		ImageView hour0100 = (ImageView)findViewById(R.id.driving_style_0100);
		hour0100.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(1), max));
		ImageView hour0200 = (ImageView)findViewById(R.id.driving_style_0200);
		hour0200.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(2), max));
		ImageView hour0300 = (ImageView)findViewById(R.id.driving_style_0300);
		hour0300.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(3), max));
		ImageView hour0400 = (ImageView)findViewById(R.id.driving_style_0400);
		hour0400.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(4), max));
		ImageView hour0500 = (ImageView)findViewById(R.id.driving_style_0500);
		hour0500.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(5), max));
		ImageView hour0600 = (ImageView)findViewById(R.id.driving_style_0600);
		hour0600.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(6), max));
		ImageView hour0700 = (ImageView)findViewById(R.id.driving_style_0700);
		hour0700.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(7), max));
		ImageView hour0800 = (ImageView)findViewById(R.id.driving_style_0800);
		hour0800.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(8), max));
		ImageView hour0900 = (ImageView)findViewById(R.id.driving_style_0900);
		hour0900.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(9), max));

		ImageView hour1000 = (ImageView)findViewById(R.id.driving_style_1000);
		hour1000.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(10), max));
		ImageView hour1100 = (ImageView)findViewById(R.id.driving_style_1100);
		hour1100.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(11), max));
		ImageView hour1200 = (ImageView)findViewById(R.id.driving_style_1200);
		hour1200.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(12), max));
		ImageView hour1300 = (ImageView)findViewById(R.id.driving_style_1300);
		hour1300.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(13), max));
		ImageView hour1400 = (ImageView)findViewById(R.id.driving_style_1400);
		hour1400.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(14), max));
		ImageView hour1500 = (ImageView)findViewById(R.id.driving_style_1500);
		hour1500.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(15), max));
		ImageView hour1600 = (ImageView)findViewById(R.id.driving_style_1600);
		hour1600.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(16), max));
		ImageView hour1700 = (ImageView)findViewById(R.id.driving_style_1700);
		hour1700.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(17), max));
		ImageView hour1800 = (ImageView)findViewById(R.id.driving_style_1800);
		hour1800.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(18), max));
		ImageView hour1900 = (ImageView)findViewById(R.id.driving_style_1900);
		hour1900.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(19), max));

		ImageView hour2000 = (ImageView)findViewById(R.id.driving_style_2000);
		hour2000.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(20), max));
		ImageView hour2100 = (ImageView)findViewById(R.id.driving_style_2100);
		hour2100.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(21), max));
		ImageView hour2200 = (ImageView)findViewById(R.id.driving_style_2200);
		hour2200.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(22), max));
		ImageView hour2300 = (ImageView)findViewById(R.id.driving_style_2300);
		hour2300.setBackgroundColor(Utils.getWhileDrivingTimeColor(this, _whileDriving.getHour(23), max));

		requestDone(false);
	}

	/**
	 * Draws the four maneuver bars and then writes the four result texts. A throw stops the rest
	 * of its own block, so a failing braking value leaves the later rows as before. The blocks are
	 * separate so the texts still update when a bar fails, and requestDone runs in every case.
	 */
	private void onManeuvers(APIManeuvers _maneuvers) {
		try {
			// Each bar gets the result's percentage field and the raw value passed through
			// Utils.round with 1.
			float number = (float) Utils.round(_maneuvers.getAcceleration(), 1);
			mAccelerationProgressBar.setProgress(_maneuvers.getAccelerationProc(), number);
			number = (float) Utils.round(_maneuvers.getBraking(), 1);
			mBrakingProgressBar.setProgress(_maneuvers.getBrakingProc(), number);
			number = (float) Utils.round(_maneuvers.getManeuvering(), 1);
			mManeuveringProgressBar.setProgress(_maneuvers.getManeuveringProc(), number);
			number = (float) Utils.round(_maneuvers.getSpeed(), 1);
			mSpeedProgressBar.setProgress(_maneuvers.getSpeedProc(), number);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			float number_a = (float) Utils.round(_maneuvers.getAcceleration(), 1);
			float number_b = (float) Utils.round(_maneuvers.getAccelerationA50(), 1);
			String tempString;
			// A percentage under 50 picks the _green text and 50 or more picks the _other text, so
			// 49 gives green and 50 other; each text takes the driver's value and the A50 value.
			if (_maneuvers.getAccelerationProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_acceleration_result_green), number_a,
						number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_acceleration_result_other), number_a,
						number_b);
			}
			mAccelerationResultText.setText(tempString);

			number_a = (float) Utils.round(_maneuvers.getBraking(), 1);
			number_b = (float) Utils.round(_maneuvers.getBrakingA50(), 1);
			if (_maneuvers.getBrakingProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_braking_result_green), number_a,
						number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_braking_result_other), number_a,
						number_b);
			}
			mBrakingResultText.setText(tempString);

			number_a = (float) Utils.round(_maneuvers.getManeuvering(), 1);
			number_b = (float) Utils.round(_maneuvers.getManeuveringA50(), 1);
			if (_maneuvers.getManeuveringProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_maneuvering_result_green),
						number_a, number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_maneuvering_result_other), number_a,
						number_b);
			}
			mManeuveringResultText.setText(tempString);

			number_a = (float) Utils.round(_maneuvers.getSpeed(), 1);
			number_b = (float) Utils.round(_maneuvers.getSpeedA50(), 1);
			// speed_max goes through Utils.round and then an int cast, and every speed argument is
			// passed as a String, with speed_max filling the first and third; a %d or %f
			// placeholder in those texts would throw and be caught below.
			int speed_max = (int) Utils.round(_maneuvers.getSpeedMax(), 1);
			if (_maneuvers.getSpeedProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_speed_result_green), "" + speed_max,
						"" + number_a, "" + speed_max, "" + number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_speed_result_other), "" + speed_max,
						"" + number_a, "" + speed_max, "" + number_b);
			}
			mSpeedResultText.setText(tempString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestDone(false);
	}
	
	/**
	 * Counts one answer of the round, success or failure; the work below runs once per round, when
	 * the last answer arrives.
	 */
	private void requestDone(boolean _error) {
		mCountRequests--;
		if (_error) {
			mCountErrors++;
		}

		if (mCountRequests == 0) {
			// A round that a newer one waited for is dropped: not cached, and its errors not shown.
			if (mUpdateWaiting) {
				mUpdateWaiting = false;
				startAllUpdate();
				return;
			}
			// The hide is posted 100 ms later instead of called now. When all four lookups hit,
			// the round ends inside startAllUpdate before its showProgress call, and the delayed
			// hide still comes after that show.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgress.hideProgress();
				}
			}, 100);
			
			// Only a round with no errors and all four results fetched from WebApi is passed to
			// Utils.updateAll, as the toString forms of the results together with the same range
			// that startAllUpdate gives the Utils lookups.
			if (mMileageData != null && mPeriodDrivingData != null && mWhileDrivingData != null && mManeuversData != null
					&& mCountErrors == 0) {
				Utils.updateAll(this, mStartDate, mEndDate, mMileageData.toString(), mPeriodDrivingData.toString(),
						mWhileDrivingData.toString(), mManeuversData.toString());

				// On the day range, the dates of the last good round are kept in preferences for
				// the error fallback below.
				if (mFirstPanelStatus == FIRST_PANEL_DAY) {
					mSPHelper.saveToPrefsString("SP_LAST_START_DATE", mStartDate);
					mSPHelper.saveToPrefsString("SP_LAST_END_DATE", mEndDate);
				}
			}

			// After a failed round the views are cleared. On the day range the screen reloads the
			// range saved by the last good day round, and the server_error toast shows whether or
			// not such a range was saved; other ranges get no fallback.
			if (mCountErrors > 0) {
				cleanAll();
				
				if (mFirstPanelStatus == FIRST_PANEL_DAY) {
					String startDate = mSPHelper.getFromPrefsString("SP_LAST_START_DATE");
					String endDate = mSPHelper.getFromPrefsString("SP_LAST_END_DATE");

					// The saved end date is the time that earlier round ran, so the reloaded range
					// can end before now.
					if (!startDate.equals("") && !endDate.equals("")) {
						
						mStartDate = startDate;
						mEndDate = endDate;
	
						startAllUpdate();
					}
					Toast.makeText(DrivingStyleActivity.this, getResources().getString(R.string.server_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Looks up the panel buttons, the tabs and the three main areas and wires their clicks; it
	 * must run before any method that uses these fields. The areas start INVISIBLE, and the legend
	 * and mileage list stay hidden until a result arrives.
	 */
	private void initButtons() {
		mDay = (Button)findViewById(R.id.driving_style_day);
		mDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each range button sets the dates first and then reloads, so the new round uses
				// the new range; during a running round the reload waits for it.
				setFirstPanelValue(FIRST_PANEL_DAY);
				startAllUpdate();
			}
		});

		mWeek = (Button)findViewById(R.id.driving_style_week);
		mWeek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstPanelValue(FIRST_PANEL_WEEK);
				startAllUpdate();
			}
		});

		mMonth = (Button)findViewById(R.id.driving_style_month);
		mMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstPanelValue(FIRST_PANEL_MONTH);
				startAllUpdate();
			}
		});

		mYear = (Button)findViewById(R.id.driving_style_year);
		mYear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstPanelValue(FIRST_PANEL_YEAR);
				startAllUpdate();
			}
		});

		mPeriod = (Button)findViewById(R.id.driving_style_period);
		mPeriod.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The period picker answers through onActivityResult with PERIOD_RESULT, and
				// onResume loads the picked range when the screen comes back.
				Intent intent = new Intent(DrivingStyleActivity.this, PeriodActivity.class);
				startActivityForResult(intent, PERIOD_RESULT);
			}
		});

		mWhileDriving = (LinearLayout)findViewById(R.id.driving_style_while_driving);
		mWhileDriving.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSecondPanelValue(SECOND_PANEL_WHILE_DRIVING);
			}
		});
		mWhileDrivingImage = (ImageView)findViewById(R.id.driving_style_while_driving_image);
		mWhileDrivingText = (TextView)findViewById(R.id.driving_style_while_driving_text);

		mAbruptManeuvers = (LinearLayout)findViewById(R.id.driving_style_abrupt_maneuvers);
		mAbruptManeuvers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSecondPanelValue(SECOND_PANEL_ABRUPT_MANEUVERS);
			}
		});
		mAbruptManeuversImage = (ImageView)findViewById(R.id.driving_style_abrupt_maneuvers_image);
		mAbruptManeuversText = (TextView)findViewById(R.id.driving_style_abrupt_maneuvers_text);

		mMileage = (LinearLayout)findViewById(R.id.driving_style_mileage);
		mMileage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSecondPanelValue(SECOND_PANEL_MILEAGE);
			}
		});
		mMileageImage = (ImageView)findViewById(R.id.driving_style_mileage_image);
		mMileageText = (TextView)findViewById(R.id.driving_style_mileage_text);

		mSecondPanelTitle = (TextView)findViewById(R.id.driving_style_time);

		// Main area 1
		mMainAreaWhileDriving = (ScrollView)findViewById(R.id.activity_driving_style_1);
		mMainAreaWhileDriving.setVisibility(View.INVISIBLE);

		mPieView = (PieView)findViewById(R.id.driving_style_piechart);
		mDayPicDistance = (TextView)findViewById(R.id.driving_style_time_day_pic_distance);
		mDayDistance = (TextView)findViewById(R.id.driving_style_time_day_distance);
		mNightDistance = (TextView)findViewById(R.id.driving_style_time_night_distance);
		mDayPicErcentage = (TextView)findViewById(R.id.driving_style_time_day_pic_ercentage);
		mDayErcentage = (TextView)findViewById(R.id.driving_style_time_day_ercentage);
		mNightErcentage = (TextView)findViewById(R.id.driving_style_time_night_ercentage);
		mTotalTime = (TextView)findViewById(R.id.total_time);
		mTotalMileage = (TextView)findViewById(R.id.total_mileage);

		// Main area 2
		mMainAreaAbruptManeuvers = (ScrollView)findViewById(R.id.activity_driving_style_2);
		mMainAreaAbruptManeuvers.setVisibility(View.INVISIBLE);

		initMainArea2();

		// Main area 3
		mMainAreaMileage = (ScrollView)findViewById(R.id.activity_driving_style_3);
		mMainAreaMileage.setVisibility(View.INVISIBLE);

		mLegend3 = (LinearLayout)findViewById(R.id.driving_style_legend_3); 
		mLegend3.setVisibility(View.GONE);

		mListMileage = (HorizontalListView)findViewById(R.id.driving_style_mileage_list);
		mListMileage.setVisibility(View.INVISIBLE);
		mExpectedMileage = (TextView)findViewById(R.id.expectedmileage);
		mMileageTotal = (TextView)findViewById(R.id.totalmileage);
	}

	/**
	 * Sets up the four maneuver rows as an accordion: a tap on a closed row closes all rows and
	 * opens that one, and a tap on the open row closes all. The listeners read result and pointer
	 * fields assigned after them, which works because clicks only arrive once setup is done.
	 */
	private void initMainArea2() {
		mAccelerationButton = (LinearLayout)findViewById(R.id.driving_style_acceleration_button);
		mAccelerationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAccelerationResult.getVisibility() == View.VISIBLE) {
					mainArea2HideElements();
				} else {
					mainArea2HideElements();
					mAccelerationResult.setVisibility(View.VISIBLE);
					mAccelerationPointTop.setVisibility(View.VISIBLE);
					mAccelerationPointBottom.setVisibility(View.INVISIBLE);
				}
			}
		});
		mAccelerationResult = (LinearLayout)findViewById(R.id.driving_style_acceleration_result);
		mAccelerationResultText = (TextView)findViewById(R.id.driving_style_acceleration_result_text);
		mAccelerationProgressBar = (WeldeliaProgressBar)findViewById(R.id.driving_style_acceleration_progress);
		mAccelerationPointTop = (ImageView)findViewById(R.id.driving_style_acceleration_point_top);
		mAccelerationPointBottom = (ImageView)findViewById(R.id.driving_style_acceleration_point_bottom);

		mBrakingButton = (LinearLayout)findViewById(R.id.driving_style_braking_button);
		mBrakingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBrakingResult.getVisibility() == View.VISIBLE) {
					mainArea2HideElements();
				} else {
					mainArea2HideElements();
					mBrakingResult.setVisibility(View.VISIBLE);
					mBrakingPointTop.setVisibility(View.VISIBLE);
					mBrakingPointBottom.setVisibility(View.INVISIBLE);
				}
			}
		});
		mBrakingResult = (LinearLayout)findViewById(R.id.driving_style_braking_result);
		mBrakingResultText = (TextView)findViewById(R.id.driving_style_braking_result_text);
		mBrakingProgressBar = (WeldeliaProgressBar)findViewById(R.id.driving_style_braking_progress);
		mBrakingPointTop = (ImageView)findViewById(R.id.driving_style_braking_point_top);
		mBrakingPointBottom = (ImageView)findViewById(R.id.driving_style_braking_point_bottom);

		mManeuveringButton = (LinearLayout)findViewById(R.id.driving_style_maneuvering_button);
		mManeuveringButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mManeuveringResult.getVisibility() == View.VISIBLE) {
					mainArea2HideElements();
				} else {
					mainArea2HideElements();
					mManeuveringResult.setVisibility(View.VISIBLE);
					mManeuveringPointTop.setVisibility(View.VISIBLE);
					mManeuveringPointBottom.setVisibility(View.INVISIBLE);
				}
			}
		});
		mManeuveringResult = (LinearLayout)findViewById(R.id.driving_style_maneuvering_result);
		mManeuveringResultText = (TextView)findViewById(R.id.driving_style_maneuvering_result_text);
		mManeuveringProgressBar = (WeldeliaProgressBar)findViewById(R.id.driving_style_maneuvering_progress);
		mManeuveringPointTop = (ImageView)findViewById(R.id.driving_style_maneuvering_point_top);
		mManeuveringPointBottom = (ImageView)findViewById(R.id.driving_style_maneuvering_point_bottom);

		mSpeedButton = (LinearLayout)findViewById(R.id.driving_style_speed_button);
		mSpeedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSpeedResult.getVisibility() == View.VISIBLE) {
					mainArea2HideElements();
				} else {
					mainArea2HideElements();
					mSpeedResult.setVisibility(View.VISIBLE);
					mSpeedPointTop.setVisibility(View.VISIBLE);
					mSpeedPointBottom.setVisibility(View.INVISIBLE);
				}
			}
		});
		mSpeedResult = (LinearLayout)findViewById(R.id.driving_style_speed_result);
		mSpeedResultText = (TextView)findViewById(R.id.driving_style_speed_result_text);
		mSpeedProgressBar = (WeldeliaProgressBar)findViewById(R.id.driving_style_speed_progress);
		mSpeedPointTop = (ImageView)findViewById(R.id.driving_style_speed_point_top);
		mSpeedPointBottom = (ImageView)findViewById(R.id.driving_style_speed_point_bottom);
	}

	/**
	 * Puts every maneuver row in its closed look: result GONE, top pointer hidden, bottom pointer
	 * shown; an open row shows the reverse pointers.
	 */
	private void mainArea2HideElements() {
		mAccelerationResult.setVisibility(View.GONE);
		mAccelerationPointTop.setVisibility(View.INVISIBLE);
		mAccelerationPointBottom.setVisibility(View.VISIBLE);

		mBrakingResult.setVisibility(View.GONE);
		mBrakingPointTop.setVisibility(View.INVISIBLE);
		mBrakingPointBottom.setVisibility(View.VISIBLE);

		mManeuveringResult.setVisibility(View.GONE);
		mManeuveringPointTop.setVisibility(View.INVISIBLE);
		mManeuveringPointBottom.setVisibility(View.VISIBLE);

		mSpeedResult.setVisibility(View.GONE);
		mSpeedPointTop.setVisibility(View.INVISIBLE);
		mSpeedPointBottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Marks the chosen range button and, for the four fixed ranges, computes mStartDate, mEndDate
	 * and the title from the current time in the default time zone. The period case only marks the
	 * button, because onActivityResult sets the dates and title itself.
	 */
	private void setFirstPanelValue(int _param) {
		mFirstPanelStatus = _param;

		// All five buttons are reset to their inactive look first, so only the chosen one ends
		// active.
		mDay.setBackgroundResource(R.drawable.secondtitle_left);
		mDay.setTextColor(getResources().getColor(R.color.text_green));
		mWeek.setBackgroundResource(R.drawable.secondtitle_middle);
		mWeek.setTextColor(getResources().getColor(R.color.text_green));
		mMonth.setBackgroundResource(R.drawable.secondtitle_middle);
		mMonth.setTextColor(getResources().getColor(R.color.text_green));
		mYear.setBackgroundResource(R.drawable.secondtitle_right);
		mYear.setTextColor(getResources().getColor(R.color.text_green));
		mPeriod.setBackgroundResource(R.drawable.secondtitle_button);
		mPeriod.setTextColor(getResources().getColor(R.color.text_green));

		// Requests use the yyyy-MM-dd HH:mm:ss form; the title uses the short dd.MM.yy form.
		SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat postSimpleFormater = new SimpleDateFormat("dd.MM.yy");
		Calendar cal = Calendar.getInstance();

		Date date;
		switch (_param) {
		case FIRST_PANEL_DAY:
			mDay.setBackgroundResource(R.drawable.secondtitle_left_active);
			mDay.setTextColor(getResources().getColor(R.color.text_white));

			// The day range runs from today's midnight to now: at 14:30:15 the strings end in
			// 00:00:00 and 14:30:15.
			date = cal.getTime();
			mEndDate = postFormater.format(date);

			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			date = cal.getTime();
			mStartDate = postFormater.format(date);

			mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_today));
			break;
		case FIRST_PANEL_WEEK:
			mWeek.setBackgroundResource(R.drawable.secondtitle_middle_active);
			mWeek.setTextColor(getResources().getColor(R.color.text_white));

			// Week, month and year end at today's midnight, not at the current time.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			date = cal.getTime();
			mEndDate = postFormater.format(date);
			String titleEndDate = postSimpleFormater.format(date);
			// One week back and one day forward puts the start six days before today, so the title
			// spans seven dates counting today.
			cal.add(Calendar.WEEK_OF_YEAR, -1);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			date = cal.getTime();
			mStartDate = postFormater.format(date);
			String titleStartDate = postSimpleFormater.format(date);

			mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + titleStartDate
					+ "-" + titleEndDate);
			break;
		case FIRST_PANEL_MONTH:
			mMonth.setBackgroundResource(R.drawable.secondtitle_middle_active);
			mMonth.setTextColor(getResources().getColor(R.color.text_white));

			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			date = cal.getTime();
			mEndDate = postFormater.format(date);
			titleEndDate = postSimpleFormater.format(date);
			// Calendar clamps the day of month: on the 31st the start becomes the last day of a
			// shorter previous month.
			cal.add(Calendar.MONTH, -1);
			date = cal.getTime();
			mStartDate = postFormater.format(date);
			titleStartDate = postSimpleFormater.format(date);

			mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + titleStartDate
					+ "-" + titleEndDate);
			break;
		case FIRST_PANEL_YEAR:
			mYear.setBackgroundResource(R.drawable.secondtitle_right_active);
			mYear.setTextColor(getResources().getColor(R.color.text_white));

			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			date = cal.getTime();
			mEndDate = postFormater.format(date);
			titleEndDate = postSimpleFormater.format(date);
			// One year back from a leap day also clamps to the last day of that month.
			cal.add(Calendar.YEAR, -1);
			date = cal.getTime();
			mStartDate = postFormater.format(date);
			titleStartDate = postSimpleFormater.format(date);

			mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + titleStartDate
					+ "-" + titleEndDate);
			break;
		case FIRST_PANEL_PERIOD:
			// The dates stay as onActivityResult set them just before this call.
			mPeriod.setBackgroundResource(R.drawable.secondtitle_button_active);
			mPeriod.setTextColor(getResources().getColor(R.color.text_white));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows only the chosen main area and gives only its tab the active image and green text; the
	 * other two areas go INVISIBLE, and their tabs get default images and grey text.
	 */
	private void setSecondPanelValue(int _param) {
		mMainAreaWhileDriving.setVisibility(View.INVISIBLE);
		mMainAreaAbruptManeuvers.setVisibility(View.INVISIBLE);
		mMainAreaMileage.setVisibility(View.INVISIBLE);

		mWhileDrivingImage.setImageResource(R.drawable.while_driving_default);
		mWhileDrivingText.setTextColor(getResources().getColor(R.color.text_grey));
		mAbruptManeuversImage.setImageResource(R.drawable.abrupt_maneuvers_default);
		mAbruptManeuversText.setTextColor(getResources().getColor(R.color.text_grey));
		mMileageImage.setImageResource(R.drawable.mileage_default);
		mMileageText.setTextColor(getResources().getColor(R.color.text_grey));

		switch (_param) {
		case SECOND_PANEL_WHILE_DRIVING:
			mMainAreaWhileDriving.setVisibility(View.VISIBLE);
			mWhileDrivingImage.setImageResource(R.drawable.while_driving_active);
			mWhileDrivingText.setTextColor(getResources().getColor(R.color.text_green));
			break;
		case SECOND_PANEL_ABRUPT_MANEUVERS:
			mMainAreaAbruptManeuvers.setVisibility(View.VISIBLE);
			mAbruptManeuversImage.setImageResource(R.drawable.abrupt_maneuvers_active);
			mAbruptManeuversText.setTextColor(getResources().getColor(R.color.text_green));
			break;
		case SECOND_PANEL_MILEAGE:
			mMainAreaMileage.setVisibility(View.VISIBLE);
			mMileageImage.setImageResource(R.drawable.mileage_active);
			mMileageText.setTextColor(getResources().getColor(R.color.text_green));
			break;
		default:
			break;
		}
	}

	/**
	 * Request code for the period picker, matched in onActivityResult.
	 */
	public static final int PERIOD_RESULT = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case PERIOD_RESULT:
			// data is null when the picker closed without setting a result.
			if (data == null) {
				break;
			}
			// The picker's extras carry INTENT_START_DATE and INTENT_END_DATE. An empty value in
			// either leaves range and title unchanged, and onResume then reloads the old range.
			Bundle res = data.getExtras();

			String startDate = res.getString("INTENT_START_DATE");
			String endDate = res.getString("INTENT_END_DATE");

			if (!startDate.equals("") && !endDate.equals("")) {
				mStartDate = startDate;
				mEndDate = endDate;
				// Called after the dates are set; the period case in setFirstPanelValue does not
				// touch them, so they stay intact.
				setFirstPanelValue(FIRST_PANEL_PERIOD);

				try {
					SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat postSimpleFormater = new SimpleDateFormat("dd.MM.yy");

					// The title comes from parsing both dates in the request form: a range within
					// one day shows that date once, and a longer one shows start-end. If parsing
					// fails, the dates are still set but the title keeps its old text.
					Date date = postFormater.parse(endDate);
					String tempEndDate = postSimpleFormater.format(date);
					date = postFormater.parse(startDate);
					String tempStartDate = postSimpleFormater.format(date);

					if (tempStartDate.equals(tempEndDate)) {
						mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " "
								+ tempEndDate);
					} else {
						mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " "
								+ tempStartDate + "-" + tempEndDate);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the progress shows only hides it; the round keeps running, and a reload asked
		// for meanwhile waits for it. Back without the progress closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mProgress.isShowing()) {
				mProgress.hideProgress();
			} else {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
