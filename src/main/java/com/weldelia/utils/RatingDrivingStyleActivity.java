/*
 * Shows a driver's statistics for a date range: a pie of day, peak and night driving, a 24-cell
 * hourly map, four maneuver scores, and a mileage list. The day, week, month, year and
 * custom-period controls set mStartDate and mEndDate through setFirstPanelValue. startAllUpdate
 * then loads the four datasets, each from the local cache through Utils or from WebApi. Every
 * render or connection error calls requestDone, which counts the batch down and, once it reaches
 * zero, hides the progress dialog, caches a fully fetched error-free batch, or resets the views
 * and retries. The three tabs only switch which scroll area is visible and never reload.
 */
package com.weldelia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldelia.LoginActivity;
import com.weldelia.R;
import com.weldelia.RatingPeriodActivity;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDrivingStyleActivity extends Activity{

	/**
	 * Intent extra keys shared by startActivity and onCreate; both must use the same strings or
	 * the extras come back empty.
	 */
	private static final String KEY_BUTTON = "key_button";
	private static final String KEY_SCORESTARTDATE = "key_scorestartdate";
	private static final String KEY_AGRSTARTDATE = "key_argstartdate";
	private static final String KEY_LASTEND = "key_lastend";
	private static final String KEY_LASTSTART = "key_laststart";
	
	/**
	 * Range modes kept in mFirstPanelStatus. requestDone checks for the day mode to decide whether
	 * to save or retry the last good range.
	 */
	private final int FIRST_PANEL_DAY = 1;
	private final int FIRST_PANEL_WEEK = 2;
	private final int FIRST_PANEL_MONTH = 3;
	private final int FIRST_PANEL_YEAR = 4;
	private final int FIRST_PANEL_PERIOD = 5;
	
	/**
	 * Request code for the custom-period picker, matched again in onActivityResult.
	 */
	public static final int PERIOD_RESULT = 1;

	/**
	 * Tab ids used by setSecondPanelValue. Callers also pass them as the button argument of
	 * startActivity to pick the tab that opens first.
	 */
	private final int SECOND_PANEL_WHILE_DRIVING = 1;
	private final int SECOND_PANEL_ABRUPT_MANEUVERS = 2;
	private final int SECOND_PANEL_MILEAGE = 3;
	
	private Button mDay;
	private Button mWeek;
	private Button mMonth;
	private Button mYear;
	private Button mPeriod;
	
	private LinearLayout mWhileDriving;
	private ImageView mWhileDrivingImage;
	private TextView mWhileDrivingText;
	
	private LinearLayout mAbruptManeuvers;
	private ImageView mAbruptManeuversImage;
	private TextView mAbruptManeuversText;
	
	private LinearLayout mMileage;
	private ImageView mMileageImage;
	private TextView mMileageText;
	
	private TextView mSecondPanelTitle;
	
	private ScrollView mMainAreaWhileDriving;
	private PieView mPieView;
	private TextView mNightDistance;
	private TextView mDayDistance;
	private TextView mDayPicDistance;
	private TextView mDayPicErcentage;
	private TextView mDayErcentage;
	private TextView mNightErcentage;
	private TextView mTotalTime;
	private TextView mTotalMileage;
	
	private ScrollView mMainAreaMileage;
	private LinearLayout mLegend3;
	private HorizontalListView mListMileage;
	private TextView mExpectedMileage;
	private TextView mMileageTotal;
	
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
	
	private WebApi mAPI; 
	
	/**
	 * Current range as "yyyy-MM-dd HH:mm:ss" strings. They are the keys for the cache lookups and
	 * the arguments of every WebApi request.
	 */
	private String mStartDate;
	private String mEndDate;
	private String agrStartDate;
	private String scoreStartDate;
	/**
	 * Range mode chosen last, read by requestDone when the batch finishes rather than when it
	 * starts.
	 */
	private int mFirstPanelStatus;
	
	/**
	 * How many of the four loads in the current batch have not yet reported. It is set to 4 by
	 * startAllUpdate and decremented once per requestDone.
	 */
	private int mCountRequests;
	/**
	 * Failed loads in the current batch. Any non-zero value blocks caching and triggers cleanAll.
	 */
	private int mCountErrors;
	/**
	 * Set when a refresh was asked for while a batch was still counting down; requestDone starts
	 * the new batch when this one reaches zero.
	 */
	private boolean mUpdateWaiting;
	
	private ProgressHelper mProgress;
	
	private SPHelper mSPHelper;
	
	/**
	 * Network results of the current batch, kept so requestDone can cache them. A value that came
	 * from the cache sets its field to null, so the batch is saved only when all four were fetched
	 * fresh.
	 */
	private APIManeuvers mManeuversData = null;
	private APIWhileDriving mWhileDrivingData = null;
	private APIPeriodDriving mPeriodDrivingData = null;
	private APIMileage mMileageData = null;
	
	/**
	 * Range handed in by the caller. Both empty strings means no earlier range, and the screen
	 * opens on today.
	 */
	private String lastStart = null;
	private String lastEnd = null;
	

	/**
	 * Callers must pass non-null strings for both last-range values, because onCreate calls equals
	 * on them. The dates must use the "yyyy-MM-dd HH:mm:ss" pattern, or the title below is left
	 * unchanged when parsing fails.
	 */
	public static void startActivity(Context ctx, int _button, String _scoreStartDate, String _agrStartDate, String _lastStart, String _lastEnd){
		Intent intent = new Intent(ctx, RatingDrivingStyleActivity.class);
		intent.putExtra(KEY_BUTTON, _button);
		intent.putExtra(KEY_SCORESTARTDATE, _scoreStartDate);
		intent.putExtra(KEY_AGRSTARTDATE, _agrStartDate);
		intent.putExtra(KEY_LASTEND, _lastEnd);
		intent.putExtra(KEY_LASTSTART, _lastStart);
		ctx.startActivity(intent);
	}
	
    /**
     * Wires the listeners and views but starts no load. onResume always follows onCreate and runs
     * the first startAllUpdate, by which point the range chosen here is final.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_style_rating);
        
        mAPI = new WebApi(RatingDrivingStyleActivity.this);
        mProgress = new ProgressHelper(this);
        
        mSPHelper = new SPHelper(this);
        
        // One listener serves all four request types. The error code picks the message: 400 shows
        // the server's text or a generic error, 401 opens the token dialog, 402 the outdated-API
        // dialog, and any other code shows nothing here.
        mAPI.setOnConnectionErrorListener(new WebApi.OnConnectionErrorListener() {
			@Override
			public void onConnectionError(APIError _error, String _apiCode) {
				if (_error.getCode() == 400) {
					if (!_error.getMessage().equals(""))
						Toast.makeText(RatingDrivingStyleActivity.this, _error.getMessage(), Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(RatingDrivingStyleActivity.this, RatingDrivingStyleActivity.this.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				} else if (_error.getCode() == 401) {
					Utils.tokenIncorrectDialog(RatingDrivingStyleActivity.this);
				} else if (_error.getCode() == 402) {
					Utils.apiDeprecatedDialog(RatingDrivingStyleActivity.this);
				}
				// Every error still counts as a finished request, or mCountRequests would never
				// reach zero and the progress dialog would stay up.
				requestDone(true);
			}
        });

        // Each success listener stores the fresh result before rendering it, because the render's
        // requestDone may be the last one and needs the field for caching.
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
        
        // Home closes this screen.
        ImageButton mHomeButton = (ImageButton) findViewById(R.id.driving_style_home);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        // Refresh reloads the current range. If a batch is still in flight, startAllUpdate defers
        // the reload.
        ImageButton mRefreshButton = (ImageButton) findViewById(R.id.driving_style_refresh);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startAllUpdate();
            }
        });
        
        // initButtons must run first, because setFirstPanelValue and setSecondPanelValue use the
        // views it looks up, including mSecondPanelTitle.
        initButtons();
        // Computes today's range as the default. The block below overrides it when the caller
        // supplied a last range.
        setFirstPanelValue(FIRST_PANEL_DAY);
        setSecondPanelValue(SECOND_PANEL_WHILE_DRIVING);
        
        scoreStartDate = getIntent().getStringExtra(KEY_SCORESTARTDATE);
        agrStartDate = getIntent().getStringExtra(KEY_AGRSTARTDATE);
        lastEnd = getIntent().getStringExtra(KEY_LASTEND);
        lastStart = getIntent().getStringExtra(KEY_LASTSTART);
        
		// The range is assigned before setFirstPanelValue(FIRST_PANEL_PERIOD), because the period
		// mode only highlights its button and leaves the dates and title to its caller.
		if (!lastStart.equals("") && !lastEnd.equals("")) {
			mStartDate = lastStart;
			mEndDate = lastEnd;
			setFirstPanelValue(FIRST_PANEL_PERIOD);
			try{
			// Both stored dates are reformatted as dd.MM.yy for the title. A start of 08:00 and an
			// end of 20:00 on the same day give equal strings, so a single date is shown instead
			// of a span.
			SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat postSimpleFormater = new SimpleDateFormat("dd.MM.yy");
			Date date = postFormater.parse(lastEnd);
			String tempEndDate = postSimpleFormater.format(date);
			date = postFormater.parse(lastStart);
			String tempStartDate = postSimpleFormater.format(date);
			if (tempStartDate.equals(tempEndDate)) {
				mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + tempEndDate);
			} else {
				mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + tempStartDate + "-" + tempEndDate);
			}
			} catch (ParseException e) {					
			e.printStackTrace();}
			// Defaults to the while-driving tab that is already shown; only the other two change
			// the tab.
			int button = getIntent().getIntExtra(KEY_BUTTON, SECOND_PANEL_WHILE_DRIVING);
			// performClick runs the tab's own listener, so the tab switch goes through
			// setSecondPanelValue just like a user tap.
			switch (button) {
			case SECOND_PANEL_ABRUPT_MANEUVERS:
				mAbruptManeuvers.performClick();
				break;
			case SECOND_PANEL_MILEAGE:
				mMileage.performClick();
				break;
			default:
				break;
			}
		}
    }
    
	/**
	 * Runs on every return to the screen, including after the period picker: onActivityResult has
	 * already stored the new range by then, so this reload fetches it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Without a stored token, the user is sent to login and this screen closes before any
		// request is made.
		if (Utils.getToken(this).equals("")) {
			Intent intent = new Intent(RatingDrivingStyleActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}				
		startAllUpdate();
	}	
	
	private void startAllUpdate() {
		// A batch whose progress was closed with Back may still be answering. Its answers cannot be
		// told from a new batch's, so the new one waits and requestDone starts it.
		if (mCountRequests > 0) {
			mUpdateWaiting = true;
			return;
		}
		// The counter is set before any lookup because a cache hit renders at once and calls
		// requestDone during this method. Four hits bring it to zero before the progress dialog is
		// even shown.
		mCountRequests = 4;
		mCountErrors = 0;
		
		// A cache hit is rendered directly and its data field is cleared, so the same values are
		// not written back to the cache. A miss sends a WebApi request, whose answer arrives
		// through the listeners registered in onCreate.
		APIPeriodDriving periodDriving = Utils.getPeriodDriving(RatingDrivingStyleActivity.this, mStartDate, mEndDate);
		if (periodDriving != null) {
			mPeriodDrivingData = null;
			onPeriodDriving(periodDriving);
		} else {
			mAPI.periodDriving(mStartDate, mEndDate);
		} 
		
		APIMileage mileage = Utils.getMileage(RatingDrivingStyleActivity.this, mStartDate, mEndDate);
		if (mileage != null) {
			mMileageData = null;
			onMileage(mileage);
		} else {
			mAPI.mileage(mStartDate, mEndDate);
		}
		
		APIManeuvers maneuvers = Utils.getManeuvers(RatingDrivingStyleActivity.this, mStartDate, mEndDate);
		if (maneuvers != null) {
			mManeuversData = null;
			onManeuvers(maneuvers);
		} else {
			mAPI.maneuvers(mStartDate, mEndDate);
		} 
		
		APIWhileDriving whileDriving = Utils.getWhileDriving(RatingDrivingStyleActivity.this, mStartDate, mEndDate);
		if (whileDriving != null) {
			mWhileDrivingData = null;
			onWhileDriving(whileDriving);
		} else {
			mAPI.whileDriving(mStartDate, mEndDate);
		}
		
		// The dialog is shown after the four loads are issued. When all four were cache hits, the
		// delayed hide posted by requestDone runs after this call and closes it again.
		mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
	}
	
	/**
	 * Resets the pie, the period texts and the mileage views, and hides the mileage area. The
	 * maneuver bars and hourly cells are not touched here and keep their last values.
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
	 * Builds a fresh adapter from the whole mileage result for the horizontal list, then fills the
	 * expected and total mileage texts.
	 */
	private void onMileage(APIMileage _mileage) {
		MileageAdapter mAdapter = new MileageAdapter(RatingDrivingStyleActivity.this, _mileage);
		mListMileage.setAdapter(mAdapter);
		mListMileage.setVisibility(View.VISIBLE);
		mExpectedMileage.setText(_mileage.getExpectedMileage());
		mMileageTotal.setText(_mileage.getTotalMileage());
	
		// The gradation view takes its maximum from the data. The position and status values are
		// passed as they stand to WeldeliaMileage.
		WeldeliaMileage gradation = (WeldeliaMileage) findViewById(R.id.driving_style_mileage_gradation);
		gradation.setMax(_mileage.getMax());
		gradation.setPosition(-1);
		gradation.setStatus(WeldeliaMileage.HEADER);
		gradation.setVisibility(View.VISIBLE);
		gradation.invalidate();
		
		// The third legend appears only for a "day" scale. Otherwise it is GONE, so it takes no
		// space.
		if (_mileage.getScale().equals("day")) {
			mLegend3.setVisibility(View.VISIBLE);
		} else {
			mLegend3.setVisibility(View.GONE);
		}
		// This path has no try block, so an exception above would skip requestDone for this load.
		requestDone(false);
	}
	
	private void onPeriodDriving(APIPeriodDriving _periodDriving) {
		// Percentages arrive as strings and are truncated for the pie, so "42.9" gives 42. One that
		// is not a number leaves the pie empty, and the catch below shows the raw strings.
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

		// Distances are shown as received with the km suffix appended, so they need no parsing.
		mDayPicDistance.setText(_periodDriving.getDayPicDistance() + getResources().getString(R.string.driving_style_km));
		mDayDistance.setText(_periodDriving.getDayDistance() + getResources().getString(R.string.driving_style_km));
		mNightDistance.setText(_periodDriving.getNightDistance() + getResources().getString(R.string.driving_style_km));	
		try{
		// Total time and mileage are set inside this try after the night value is parsed. A
		// non-numeric night percentage therefore leaves them as they were.
		int nightValue = (int)Float.parseFloat(_periodDriving.getNightProcent());
		mNightErcentage.setText("" + nightValue);
		mTotalTime.setText(_periodDriving.getTotalTime());
		mTotalMileage.setText(_periodDriving.getTotalMileage());
		int dayPicValue = (int)Float.parseFloat(_periodDriving.getDayPicProcent());
		mDayPicErcentage.setText("" + dayPicValue);
		int dayValue = (int)Float.parseFloat(_periodDriving.getDayProcent());
		// When all three truncated values are 0, the day share shows 0 rather than the 100 the
		// subtraction would give.
		if(dayPicValue == 0 && nightValue == 0 && dayValue == 0){
			mDayErcentage.setText("" + dayValue);
		}else{
			// The day share is derived so the three shown numbers add to 100. Peak "30.7" and
			// night "20.9" truncate to 30 and 20, so day shows 50 whatever the server sent for
			// day.
			mDayErcentage.setText("" + (100 - dayPicValue - nightValue));
		}
		} catch (Exception e) {
			// If any value fails to parse, all three percentage fields show the raw server strings
			// instead.
			mDayPicErcentage.setText("" + _periodDriving.getDayPicProcent());
			mDayErcentage.setText("" + _periodDriving.getDayProcent());
			mNightErcentage.setText("" + _periodDriving.getNightProcent());
			e.printStackTrace();
			}
		// Reached whether or not parsing failed, so this load always counts down.
		requestDone(false);
	}
	
	
	
	/**
	 * Colors 24 hour cells, from 00:00 to 23:00, each from its hour value and the batch maximum
	 * through Utils.getWhileDrivingTimeColor. The cells are looked up here, not in initButtons.
	 */
	private void onWhileDriving(APIWhileDriving _whileDriving) {
		float max = _whileDriving.getMax();
		
		ImageView hour0000 = (ImageView) findViewById(R.id.driving_style_0000);
		hour0000.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(0), max));
		ImageView hour0100 = (ImageView) findViewById(R.id.driving_style_0100);
		hour0100.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(1), max));
		ImageView hour0200 = (ImageView) findViewById(R.id.driving_style_0200);
		hour0200.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(2), max));
		ImageView hour0300 = (ImageView) findViewById(R.id.driving_style_0300);
		hour0300.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(3), max));
		ImageView hour0400 = (ImageView) findViewById(R.id.driving_style_0400);
		hour0400.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(4), max));
		ImageView hour0500 = (ImageView) findViewById(R.id.driving_style_0500);
		hour0500.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(5), max));
		ImageView hour0600 = (ImageView) findViewById(R.id.driving_style_0600);
		hour0600.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(6), max));
		ImageView hour0700 = (ImageView) findViewById(R.id.driving_style_0700);
		hour0700.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(7), max));
		ImageView hour0800 = (ImageView) findViewById(R.id.driving_style_0800);
		hour0800.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(8), max));
		ImageView hour0900 = (ImageView) findViewById(R.id.driving_style_0900);
		hour0900.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(9), max));
		ImageView hour1000 = (ImageView) findViewById(R.id.driving_style_1000);
		hour1000.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(10), max));
		ImageView hour1100 = (ImageView) findViewById(R.id.driving_style_1100);
		hour1100.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(11), max));
		ImageView hour1200 = (ImageView) findViewById(R.id.driving_style_1200);
		hour1200.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(12), max));
		ImageView hour1300 = (ImageView) findViewById(R.id.driving_style_1300);
		hour1300.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(13), max));
		ImageView hour1400 = (ImageView) findViewById(R.id.driving_style_1400);
		hour1400.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(14), max));
		ImageView hour1500 = (ImageView) findViewById(R.id.driving_style_1500);
		hour1500.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(15), max));
		ImageView hour1600 = (ImageView) findViewById(R.id.driving_style_1600);
		hour1600.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(16), max));
		ImageView hour1700 = (ImageView) findViewById(R.id.driving_style_1700);
		hour1700.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(17), max));
		ImageView hour1800 = (ImageView) findViewById(R.id.driving_style_1800);
		hour1800.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(18), max));
		ImageView hour1900 = (ImageView) findViewById(R.id.driving_style_1900);
		hour1900.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(19), max));
		ImageView hour2000 = (ImageView) findViewById(R.id.driving_style_2000);
		hour2000.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(20), max));
		ImageView hour2100 = (ImageView) findViewById(R.id.driving_style_2100);
		hour2100.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(21), max));
		ImageView hour2200 = (ImageView) findViewById(R.id.driving_style_2200);
		hour2200.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(22), max));
		ImageView hour2300 = (ImageView) findViewById(R.id.driving_style_2300);
		hour2300.setBackgroundColor(Utils.getWhileDrivingTimeColor(RatingDrivingStyleActivity.this, _whileDriving.getHour(23), max));
	
		requestDone(false);
	}
	
	/**
	 * Two separate try blocks let the text results still be filled if setting a progress bar
	 * throws, and the other way around.
	 */
	private void onManeuvers(APIManeuvers _maneuvers) {
		try {
			// Each bar gets the rounded raw value together with its percentage.
			float number = (float) Utils.round(_maneuvers.getAcceleration(), 1);
			mAccelerationProgressBar.setProgress(_maneuvers.getAccelerationProc(), number);
			number = (float) Utils.round(_maneuvers.getBraking(), 1);
			mBrakingProgressBar.setProgress(_maneuvers.getBrakingProc(), number);
			number = (float) Utils.round(_maneuvers.getManeuvering(), 1);
			mManeuveringProgressBar.setProgress(_maneuvers.getManeuveringProc(), number);
			number = (float) Utils.round(_maneuvers.getSpeed(), 1);
			mSpeedProgressBar.setProgress(_maneuvers.getSpeedProc(), number);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String tempString;
			float number_a = (float) Utils.round(_maneuvers.getAcceleration(), 1);
			float number_b = (float) Utils.round(_maneuvers.getAccelerationA50(), 1);
			// A percentage below 50 picks the green wording; 50 and above picks the other one.
			// Both strings take the driver's rounded value and the rounded A50 value.
			if (_maneuvers.getAccelerationProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_acceleration_result_green), number_a, number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_acceleration_result_other), number_a, number_b);
			}
			mAccelerationResultText.setText(tempString);
			
			number_a = (float) Utils.round(_maneuvers.getBraking(), 1);
			number_b = (float) Utils.round(_maneuvers.getBrakingA50(), 1);
			if (_maneuvers.getBrakingProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_braking_result_green), number_a, number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_braking_result_other), number_a, number_b);
			}
			mBrakingResultText.setText(tempString);
			
			number_a = (float) Utils.round(_maneuvers.getManeuvering(), 1);
			number_b = (float) Utils.round(_maneuvers.getManeuveringA50(), 1);
			if (_maneuvers.getManeuveringProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_maneuvering_result_green), number_a, number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_maneuvering_result_other), number_a, number_b);
			}
			mManeuveringResultText.setText(tempString);
			
			number_a = (float) Utils.round(_maneuvers.getSpeed(), 1);
			number_b = (float) Utils.round(_maneuvers.getSpeedA50(), 1);
			// The speed limit is cast to int, and all four speed arguments are passed as strings,
			// so the speed resources take text arguments rather than numbers.
			int speed_max = (int)Utils.round(_maneuvers.getSpeedMax(), 1);
			if (_maneuvers.getSpeedProc() < 50) {
				tempString = String.format(getResources().getString(R.string.driving_style_speed_result_green), "" + speed_max, "" + number_a, "" + speed_max, "" + number_b);
			} else {
				tempString = String.format(getResources().getString(R.string.driving_style_speed_result_other), "" + speed_max, "" + number_a, "" + speed_max, "" + number_b);
			}
			mSpeedResultText.setText(tempString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Called after both try blocks so a failed render still counts down the batch.
		requestDone(false);
	}
	
    
	/**
	 * Each of the four loads must call this exactly once per batch. Cache hits call it during
	 * startAllUpdate, and network answers call it from the listeners.
	 */
	private void requestDone(boolean _error) {
		mCountRequests--;
		if (_error)
			mCountErrors++;
		// Everything below runs once, when the last load of the batch has reported.
		if (mCountRequests == 0) {
			// A batch that a newer one waited for is dropped: not cached, and its errors not shown.
			if (mUpdateWaiting) {
				mUpdateWaiting = false;
				startAllUpdate();
				return;
			}
			// The hide is posted rather than called, so it runs after startAllUpdate has shown the
			// dialog even when every load was a cache hit and the count reached zero inside
			// startAllUpdate.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
		        public void run() {
		        	mProgress.hideProgress(); 
		        }
		    }, 100);
			// A non-null field here means that load was fetched from the network in this batch.
			// Cache hits null their field, and a failed fetch adds an error, so a mixed or failed
			// batch is never written.
			if (mMileageData != null && mPeriodDrivingData != null && mWhileDrivingData != null && mManeuversData != null && mCountErrors == 0) {
				Utils.updateAll(RatingDrivingStyleActivity.this, mStartDate, mEndDate, mMileageData.toString(), mPeriodDrivingData.toString(), mWhileDrivingData.toString(), mManeuversData.toString());
				// The day range is saved as the fallback that the error path below reloads.
				if (mFirstPanelStatus == FIRST_PANEL_DAY) {
					mSPHelper.saveToPrefsString("SP_LAST_START_DATE", mStartDate);
					mSPHelper.saveToPrefsString("SP_LAST_END_DATE", mEndDate);
				}
			}
			// One failed load clears the whole display, including parts that did load.
			if (mCountErrors > 0) {
				cleanAll();
				// on failure in day mode, retry with the last range that loaded successfully
				if (mFirstPanelStatus == FIRST_PANEL_DAY) {
					String startDate = mSPHelper.getFromPrefsString("SP_LAST_START_DATE");
					String endDate = mSPHelper.getFromPrefsString("SP_LAST_END_DATE");
					if (!startDate.equals("") && !endDate.equals("")) {
						mStartDate = startDate;
						mEndDate = endDate;
						startAllUpdate();
					}
					// The server-error toast appears in day mode even when no fallback range was
					// saved. Other modes show only the messages from the error listener.
					Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Looks up and wires every control and display view. The three main areas start INVISIBLE
	 * until setSecondPanelValue shows one.
	 */
	private void initButtons() {
		mDay = (Button) findViewById(R.id.driving_style_day);
		// Each range button recomputes the range and then reloads. The order matters, because
		// startAllUpdate reads the new mStartDate and mEndDate.
		mDay.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setFirstPanelValue(FIRST_PANEL_DAY);
				startAllUpdate();
			}
		});
		
		mWeek = (Button) findViewById(R.id.driving_style_week);
		mWeek.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setFirstPanelValue(FIRST_PANEL_WEEK);
				startAllUpdate();
			}
		});
		
		mMonth = (Button) findViewById(R.id.driving_style_month);
		mMonth.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setFirstPanelValue(FIRST_PANEL_MONTH);
				startAllUpdate();
			}
		});
		
		mYear = (Button) findViewById(R.id.driving_style_year);
		mYear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setFirstPanelValue(FIRST_PANEL_YEAR);
				startAllUpdate();
			}
		});
		
		mPeriod = (Button) findViewById(R.id.driving_style_period);
		// The picker receives scoreStartDate and returns its range through onActivityResult with
		// PERIOD_RESULT.
		mPeriod.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				RatingPeriodActivity.startActivityForResult(RatingDrivingStyleActivity.this, RatingDrivingStyleActivity.this, PERIOD_RESULT, scoreStartDate);
			}
		});
		
		
		// The tab listeners switch the visible area only; data for all three is already loaded by
		// the same batch.
		mWhileDriving = (LinearLayout) findViewById(R.id.driving_style_while_driving);
		mWhileDriving.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSecondPanelValue(SECOND_PANEL_WHILE_DRIVING);
			}			
		});
		mWhileDrivingImage = (ImageView) findViewById(R.id.driving_style_while_driving_image);
		mWhileDrivingText = (TextView) findViewById(R.id.driving_style_while_driving_text);
		
		mAbruptManeuvers = (LinearLayout) findViewById(R.id.driving_style_abrupt_maneuvers);
		mAbruptManeuvers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSecondPanelValue(SECOND_PANEL_ABRUPT_MANEUVERS);
			}			
		});
		mAbruptManeuversImage = (ImageView) findViewById(R.id.driving_style_abrupt_maneuvers_image);
		mAbruptManeuversText = (TextView) findViewById(R.id.driving_style_abrupt_maneuvers_text);

		mMileage = (LinearLayout) findViewById(R.id.driving_style_mileage);
		mMileage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSecondPanelValue(SECOND_PANEL_MILEAGE);
			}			
		});
		mMileageImage = (ImageView) findViewById(R.id.driving_style_mileage_image);
		mMileageText = (TextView) findViewById(R.id.driving_style_mileage_text);
		
		mSecondPanelTitle = (TextView) findViewById(R.id.driving_style_time);
		
		//while driving mainArea
		
		mMainAreaWhileDriving = (ScrollView) findViewById(R.id.activity_driving_style_1);
		mMainAreaWhileDriving.setVisibility(View.INVISIBLE);
		//driving style piechart
		mPieView = (PieView) findViewById(R.id.driving_style_piechart);
		mDayPicDistance = (TextView) findViewById(R.id.driving_style_time_day_pic_distance);
		mDayDistance = (TextView) findViewById(R.id.driving_style_time_day_distance);
		mNightDistance = (TextView) findViewById(R.id.driving_style_time_night_distance);
		mDayPicErcentage = (TextView) findViewById(R.id.driving_style_time_day_pic_ercentage);
		mDayErcentage = (TextView) findViewById(R.id.driving_style_time_day_ercentage);
		mNightErcentage = (TextView) findViewById(R.id.driving_style_time_night_ercentage);
		mTotalTime = (TextView) findViewById(R.id.total_time);
		mTotalMileage = (TextView) findViewById(R.id.total_mileage);
		
		//end driving style piechart
		//end main area 1
		
		//abruptManeuvers mainArea
		
		mMainAreaAbruptManeuvers = (ScrollView) findViewById(R.id.activity_driving_style_2);
		mMainAreaAbruptManeuvers.setVisibility(View.INVISIBLE);
		
		initMainArea2();
		
		//end mainArea
		
		//mileage mainArea
		
		mMainAreaMileage = (ScrollView) findViewById(R.id.activity_driving_style_3);
		mMainAreaMileage.setVisibility(View.INVISIBLE);
		
		mLegend3 = (LinearLayout) findViewById(R.id.driving_style_legend_3);
		// GONE until onMileage sees a "day" scale.
		mLegend3.setVisibility(View.GONE);
		mListMileage = (HorizontalListView) findViewById(R.id.driving_style_mileage_list);
		mListMileage.setVisibility(View.INVISIBLE);
		
		mExpectedMileage = (TextView) findViewById(R.id.expectedmileage);
		mMileageTotal = (TextView) findViewById(R.id.totalmileage);
		// end mileage mainArea
	}
	
	/**
	 * Wires the four maneuver rows as an accordion. Tapping an open row closes all of them, and
	 * tapping a closed row closes the rest and opens it, so at most one result is visible.
	 */
	private void initMainArea2() {
		mAccelerationButton = (LinearLayout) findViewById(R.id.driving_style_acceleration_button);
		// The listener reads fields assigned a few lines below. It only runs on a tap, after this
		// method has finished assigning them.
		mAccelerationButton.setOnClickListener(new View.OnClickListener() {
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
		mAccelerationResult = (LinearLayout) findViewById(R.id.driving_style_acceleration_result);
		mAccelerationResultText = (TextView) findViewById(R.id.driving_style_acceleration_result_text);
		mAccelerationProgressBar = (WeldeliaProgressBar) findViewById(R.id.driving_style_acceleration_progress);
		mAccelerationPointTop = (ImageView) findViewById(R.id.driving_style_acceleration_point_top);
		mAccelerationPointBottom = (ImageView) findViewById(R.id.driving_style_acceleration_point_bottom);
		
		mBrakingButton = (LinearLayout) findViewById(R.id.driving_style_braking_button);
		mBrakingButton.setOnClickListener(new View.OnClickListener() {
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
		mBrakingResult = (LinearLayout) findViewById(R.id.driving_style_braking_result);
		mBrakingResultText = (TextView) findViewById(R.id.driving_style_braking_result_text);
		mBrakingProgressBar = (WeldeliaProgressBar) findViewById(R.id.driving_style_braking_progress);
		mBrakingPointTop = (ImageView) findViewById(R.id.driving_style_braking_point_top);
		mBrakingPointBottom = (ImageView) findViewById(R.id.driving_style_braking_point_bottom);
		
		mManeuveringButton = (LinearLayout) findViewById(R.id.driving_style_maneuvering_button);
		mManeuveringButton.setOnClickListener(new View.OnClickListener() {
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
		mManeuveringResult = (LinearLayout) findViewById(R.id.driving_style_maneuvering_result);
		mManeuveringResultText = (TextView) findViewById(R.id.driving_style_maneuvering_result_text);
		mManeuveringProgressBar = (WeldeliaProgressBar) findViewById(R.id.driving_style_maneuvering_progress);
		mManeuveringPointTop = (ImageView) findViewById(R.id.driving_style_maneuvering_point_top);
		mManeuveringPointBottom = (ImageView) findViewById(R.id.driving_style_maneuvering_point_bottom);

		mSpeedButton = (LinearLayout) findViewById(R.id.driving_style_speed_button);
		mSpeedButton.setOnClickListener(new View.OnClickListener() {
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
		mSpeedResult = (LinearLayout) findViewById(R.id.driving_style_speed_result);
		mSpeedResultText = (TextView) findViewById(R.id.driving_style_speed_result_text);
		mSpeedProgressBar = (WeldeliaProgressBar) findViewById(R.id.driving_style_speed_progress);
		mSpeedPointTop = (ImageView) findViewById(R.id.driving_style_speed_point_top);
		mSpeedPointBottom = (ImageView) findViewById(R.id.driving_style_speed_point_bottom);
	}
	
	/**
	 * Result blocks become GONE so the closed rows collapse. The top marker is hidden and the
	 * bottom one shown for every row.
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
	 * Resets all five buttons to their inactive look, then highlights the chosen one and, for the
	 * four fixed modes, sets the range and title.
	 */
	private void setFirstPanelValue(int _param) {
		mFirstPanelStatus = _param;
		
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
		// The long pattern produces the range strings sent to the cache and WebApi. The short one
		// is for the title only.
		SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat postSimpleFormater = new SimpleDateFormat("dd.MM.yy");
		Date date;
		Calendar cal = Calendar.getInstance();
		switch (_param) {
        case FIRST_PANEL_DAY:
        	mDay.setBackgroundResource(R.drawable.secondtitle_left_active);
        	mDay.setTextColor(getResources().getColor(R.color.text_white));
        	
			// Day mode runs from today's midnight to the current moment, so repeated refreshes
			// extend the end time.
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
        		
			// The week ends at today's midnight and starts six days earlier, so an end of 15.03
			// 00:00 gives a start of 09.03 00:00.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			date = cal.getTime();
			mEndDate = postFormater.format(date);
			String titleEndDate = postSimpleFormater.format(date);
			cal.add(Calendar.WEEK_OF_YEAR, -1);
			cal.add(Calendar.DAY_OF_YEAR, 1);
        	
			date = cal.getTime();
			mStartDate = postFormater.format(date);
			String titleStartDate = postSimpleFormater.format(date);
        	mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + titleStartDate + "-" + titleEndDate);
            break;
        // Month and year ranges end at today's midnight, not at the current time as day mode does.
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
			// Calendar clamps the day of month, so an end on the 31st with a 30-day month before
			// it starts on the 30th.
			cal.add(Calendar.MONTH, -1);
        	
			date = cal.getTime();
			mStartDate = postFormater.format(date);
			titleStartDate = postSimpleFormater.format(date);
			mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + titleStartDate + "-" + titleEndDate);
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
			// Calendar clamps here too, so an end on 29 February starts on 28 February of the
			// previous year.
			cal.add(Calendar.YEAR, -1);
        	
			date = cal.getTime();
			mStartDate = postFormater.format(date);
			titleStartDate = postSimpleFormater.format(date);
			mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + titleStartDate + "-" + titleEndDate);
            break;
        // Only highlights the button. The callers in onCreate and onActivityResult set the dates
        // and title themselves.
        case FIRST_PANEL_PERIOD:
        	mPeriod.setBackgroundResource(R.drawable.secondtitle_button_active);
        	mPeriod.setTextColor(getResources().getColor(R.color.text_white));
            break;
        }
	}
	
	/**
	 * Hides all three areas and greys all three tab icons, then shows and highlights the one asked
	 * for. An unknown id leaves every area hidden.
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
        }
	}
	
	/**
	 * The result code is not checked. Any returned intent with both dates non-empty replaces the
	 * range, and the reload happens in onResume afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // data is null when the picker closed without setting a result.
	    if (requestCode == PERIOD_RESULT && data != null) {
	    	Bundle res = data.getExtras();
	    	String startDate = res.getString("INTENT_START_DATE");
			String endDate = res.getString("INTENT_END_DATE");
			// Both extras must be present, because equals is called on them. Empty strings keep
			// the current range and mode.
			if (!startDate.equals("") && !endDate.equals("")) {
				mStartDate = startDate;
				mEndDate = endDate;
				setFirstPanelValue(FIRST_PANEL_PERIOD);
				try{
				SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat postSimpleFormater = new SimpleDateFormat("dd.MM.yy");
				Date date = postFormater.parse(endDate);
				String tempEndDate = postSimpleFormater.format(date);
				date = postFormater.parse(startDate);
				String tempStartDate = postSimpleFormater.format(date);
				if (tempStartDate.equals(tempEndDate)) {
					mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + tempEndDate);
				} else {
					mSecondPanelTitle.setText(getResources().getString(R.string.driving_style_period) + " " + tempStartDate + "-" + tempEndDate);
				}
				} catch (ParseException e) {					
				e.printStackTrace();
				}
			}
	    }
	}
	
	/**
	 * While the progress dialog shows, Back only hides it. The requests keep running and still
	 * count down, which is why startAllUpdate may have to wait for them.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean result = false; 
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	if (mProgress.isShowing()) {
        		mProgress.hideProgress();	
        	} else
        		finish();
        } else{
             result = super.onKeyDown(keyCode, event); 
        } 
        return result; 
        
	}
	
}
