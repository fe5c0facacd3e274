/*
 * Shows a driver's scoring for a date range, fetched from a Retrofit API. onCreate takes a
 * ScoringCalendar from the intent or fetches one. initData then stores the agreement and score
 * start dates and requests scoring from scoreStartDate to now. getScoring's callback fills the
 * point counts, the ten-segment bars, the advice and the discount block. lastStart/lastEnd hold
 * the range last requested; they are reused by refresh and by the detail screens, and replaced by
 * the period picker's result. isScoring gates sharing until one scoring response succeeds; sharing
 * snapshots mShareContainer to a JPEG on external storage and sends it to one app package.
 */
package com.weldelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.weldelia.model.api.Api;
import com.weldelia.model.api.Scoring;
import com.weldelia.model.api.ScoringCalendar;
import com.weldelia.utils.ProgressHelper;
import com.weldelia.utils.RatingDrivingStyleActivity;
import com.weldelia.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RatingActivity extends Activity {

    @Bind(R.id.advice_tv)
    TextView mTextViewAdvice;
    @Bind(R.id.activity_rating_tv_period)
    TextView mTextViewPeriod;
    @Bind(R.id.item_myleage_count_point)
    TextView mTextViewMyleageCountPoint;
    @Bind(R.id.item_speed_count_point)
    TextView mTextViewSpeedCountPoint;
    @Bind(R.id.item_dangerous_maneuvers_count_point)
    TextView mTextViewDangerousCountPoint;
    @Bind(R.id.item_driving_time_count_point)
    TextView mTextViewDravingTimeCountPoint;
    @Bind(R.id.rating_activity_discount_tv)
    TextView mTextViewDiscount;
    @Bind(R.id.rating_activity_discount_tv1)
    TextView mTextViewDiscount1;
    @Bind(R.id.rating_activity_discount_tv2)
    TextView mTextViewDiscount2;
    @Bind(R.id.activity_rating_tv_count_points)
    TextView mTextTotalScoring;
    @Bind(R.id.ic_ural_sib_title)
    ImageView mImageViewDiscount;
    @Bind(R.id.rating_activity_discount_bg)
    ImageView mImageViewDiscountBg;
    @Bind(R.id.rating_activity_shared_view)
    LinearLayout mShareContainer;
    @Bind(R.id.liner_speed_points)
    LinearLayout mLinerSpeed;
    @Bind(R.id.liner_mileage_points)
    LinearLayout mLinerMileag;
    @Bind(R.id.liner_driving_time_points)
    LinearLayout mLinerDrivingTime;
    @Bind(R.id.liner_maneuvers_points)
    LinearLayout mLinerManevr;

    /**
     * The API format both parses server dates and formats "now" for requests, and the output
     * format is what the period label shows. For example, "2015-03-01 08:30:00" is shown as
     * "01.03.2015". These static instances are shared, and are only used on the UI thread, where
     * Retrofit delivers callbacks on Android.
     */
    private static final SimpleDateFormat
            mApiDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            mOutDateFormat = new SimpleDateFormat("dd.MM.yyyy");
    ;
    /**
     * Set after the first successful scoring response and never reset, so later failed requests
     * still allow sharing.
     */
    private boolean isScoring = false;

    private ProgressHelper mProgress;
    private ScoringCalendar calendar;
    private static final String BF_SCORING_CALENDAR = "com.weldelia.RatingActivity.scroing.calendar";
    /**
     * Both are null until initData or a picker result sets them, and they are always assigned
     * together. Refresh does nothing while lastStart is null.
     */
    private String lastStart = null, lastEnd = null;
    private String scoreStartDate;
    private String agrStartDate;

    /**
     * The calendar travels as a Parcelable extra. Passing null leaves the extra without a value,
     * so onCreate falls back to fetching the calendar.
     */
    public static void startActivity(Context context, ScoringCalendar calendar) {
        Intent intent = new Intent(context, RatingActivity.class);
        intent.putExtra(BF_SCORING_CALENDAR, calendar);
        context.startActivity(intent);
    }

    /**
     * The progress dialog is shown before either branch, and each branch's callbacks are
     * responsible for hiding it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        ButterKnife.bind(this);
        Bundle b = getIntent().getExtras();
        if (b != null) calendar = b.getParcelable(BF_SCORING_CALENDAR);
        mProgress = new ProgressHelper(this);
        mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
        if (calendar != null) initData(calendar);
        else {
            // The endpoint can be overridden with the weldelia.api system property; otherwise the
            // built-in service address is used.
            final RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setEndpoint(System.getProperty("weldelia.api", "http://telematics.example/services/MobileService/MobileService.svc"))
                    .build();
            final Api api = restAdapter.create(Api.class);
            api.getScoringCalendar(Utils.getToken(this), new Callback<JsonObject>() {
                @Override
                public void success(JsonObject jsonObject, Response response) {
                    // Success is decided by the "code" field in the JSON body, not by the HTTP
                    // status. Any value other than 200 goes to ifError.
                    int code = jsonObject.get("code").getAsInt();
                    Log.d("api", "code " + code);
                    switch (code) {


                        case 200:
                            Gson gson = new GsonBuilder().create();
                            ScoringCalendar scoringCalendar = gson.fromJson(jsonObject, ScoringCalendar.class);
                            initData(scoringCalendar);
                            break;
                        default:
                            ifError(jsonObject);
                            break;
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On a transport failure only the progress is hidden; initData never runs, so
                    // the dates stay null and the period buttons do nothing.
                    if (mProgress.isShowing()) mProgress.hideProgress();
                }

            });
        }
    }

    /**
     * The label starts at agrStartDate, but the request starts at scoreStartDate; both end today.
     * If agrStartDate fails to parse, the catch skips setting lastStart/lastEnd and skips the
     * request, so the progress dialog stays up.
     */
    private void initData(ScoringCalendar scoringCalendar) {
        agrStartDate = scoringCalendar.getAgrStartDate();
        scoreStartDate = scoringCalendar.getScoreStartDate();
        try {
            Log.d("api", "agrStartDate   " + agrStartDate);
            Log.d("api", "scoreStartDate " + scoreStartDate);
            Log.d("api", "new Date()     " + mApiDateFormat.format(new Date()));
            Log.d("api", "scoreStartDate " + mApiDateFormat.parse("2014-02-18 00:00:00"));
            mTextViewPeriod.setText(mOutDateFormat.format(mApiDateFormat.parse(agrStartDate))
                    + " - " + mOutDateFormat.format(new Date()));
            // Recording the range before the request lets refresh repeat exactly this period.
            // lastEnd freezes "now" at this moment.
            lastStart = scoreStartDate;
            lastEnd = mApiDateFormat.format(new Date());
            getScoring(scoreStartDate, mApiDateFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code 1 matches clickSelectPeriod. The returned dates must be in the API format,
     * because they are sent as-is and also parsed with mApiDateFormat for the label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker closed without setting a result.
        if (requestCode == 1 && data != null) {
            Bundle res = data.getExtras();
            String startDate = res.getString("INTENT_START_DATE");
            String endDate = res.getString("INTENT_END_DATE");
            // An empty string in either date means no range was picked, and nothing changes.
            if (!startDate.equals("") && !endDate.equals("")) {
                Log.d("result", "startDate " + startDate);
                Log.d("result", "endDate " + endDate);
                getScoring(startDate, endDate);
                lastStart = startDate;
                lastEnd = endDate;
                mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
                try {
                    mTextViewPeriod.setText(mOutDateFormat.format(mApiDateFormat.parse(startDate))
                            + " - " + mOutDateFormat.format(mApiDateFormat.parse(endDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * An empty stored token sends the user to login and closes this screen. onResume runs after
     * onCreate, so the first request may already have been sent by then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.getToken(this).equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Always hides the progress first. A 400 with a "message" opens a dialog that leaves the
     * screen, and a server-error toast shows for every 400. A 401 or 402 shows the matching Utils
     * dialog. Any other code only hides the progress, and errors while reading "message" are
     * ignored.
     */
    private void ifError(JsonObject jsonObject) {
        int code = jsonObject.get("code").getAsInt();
        if (mProgress.isShowing()) mProgress.hideProgress();
        switch (code) {
            case 400:
                try {
                    if (jsonObject.has("message")) {
                        String message = jsonObject.get("message").getAsString();

                        getBackDialog(message);
                    }
                } catch (Exception e) {

                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                break;
            case 401:
                Utils.tokenIncorrectDialog(this);
                break;
            case 402:
                Utils.apiDeprecatedDialog(this);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out; it dismisses the
     * dialog and then calls onBackPressed to leave the screen.
     */
    public void getBackDialog(String message) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_token_incorrect);
        dialog.setCancelable(false);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(message);
        Button mOk = (Button) dialog.findViewById(R.id.token_incorrect_ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        dialog.show();
    }


    /**
     * Writes mShareContainer as it is currently drawn to one fixed file, overwriting it on each
     * share. createBitmap copies the drawing cache, so turning the cache off afterwards does not
     * affect the copy. Write errors are only printed, and the callers go on to share whatever file
     * is at that path.
     */
    private void saveImage() {
        String mPath = Environment.getExternalStorageDirectory()
                .toString() + "/DriveScoreRating.jpg";
        View v = mShareContainer;
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        File imageFile = new File(mPath);
        OutputStream fout = null;
        try {
            fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must use the same path as saveImage. setPackage limits the send to the one app given, and
     * the chooser is still shown for that target.
     */
    private void share(String packageApp) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        File media = new File(Environment.getExternalStorageDirectory().toString() + "/DriveScoreRating.jpg");
        Uri uri = Uri.fromFile(media);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, "DriveScore");
        share.setPackage(packageApp);
        startActivity(Intent.createChooser(share, "Share to"));
    }


    /**
     * Builds a new RestAdapter per call and reads the same body "code" convention as onCreate. On
     * code 200 it fills the screen; any other code goes to ifError. The progress is hidden in both
     * cases.
     */
    public void getScoring(String startDate, String endDate) {
        final RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(System.getProperty("weldelia.api", "http://telematics.example/services/MobileService/MobileService.svc"))
                .build();
        final Api api = restAdapter.create(Api.class);
        api.getScoring(Utils.getToken(getApplicationContext()), startDate, endDate, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject object, Response response) {
                int code = object.get("code").getAsInt();
                Log.d("api", "code scoring " + code);
                switch (code) {
                    case 200:
                        Gson gson = new GsonBuilder().create();
                        Scoring scoring = gson.fromJson(object, Scoring.class);
                        mTextViewMyleageCountPoint.setText(String.valueOf(scoring.getMileage_score()));
                        mTextViewSpeedCountPoint.setText(String.valueOf(scoring.getSpeed_score()));
                        mTextViewDangerousCountPoint.setText(String.valueOf(scoring.getManeuvering_score()));
                        mTextViewDravingTimeCountPoint.setText(String.valueOf(scoring.getTime_score()));
                        mTextViewAdvice.setText(String.valueOf(scoring.getAdvice()));
                        mTextTotalScoring.setText(String.valueOf((scoring.getTotal_scoring())));
                        // Each bar shows score / 10 filled segments out of ten, using integer
                        // division. For example, a speed score of 73 fills 7 segments, 100 fills
                        // all 10, and 9 or a negative score fills none. Every bar layout needs at
                        // least ten ImageView children.
                        int speedPoint = scoring.getSpeed_score() / 10;
                        int timePoint = scoring.getTime_score() / 10;
                        int mileagePoint = scoring.getMileage_score() / 10;
                        int maneuverPoint = scoring.getManeuvering_score() / 10;
                        // All segments are reset to the empty drawable first, so a lower score
                        // after a higher one does not leave stale filled segments.
                        for (int i = 0; i < 10; i++) {
                            ((ImageView) mLinerSpeed.getChildAt(i)).setBackgroundResource(R.drawable.i12x);
                            ((ImageView) mLinerManevr.getChildAt(i)).setBackgroundResource(R.drawable.i12x);
                            ((ImageView) mLinerMileag.getChildAt(i)).setBackgroundResource(R.drawable.i12x);
                            ((ImageView) mLinerDrivingTime.getChildAt(i)).setBackgroundResource(R.drawable.i12x);
                        }
                        for (int i = 0; i < speedPoint; i++) ((ImageView) mLinerSpeed.getChildAt(i)).setBackgroundResource(R.drawable.i22x);
                        for (int i = 0; i < maneuverPoint; i++) ((ImageView) mLinerManevr.getChildAt(i)).setBackgroundResource(R.drawable.i22x);
                        for (int i = 0; i < mileagePoint; i++) ((ImageView) mLinerMileag.getChildAt(i)).setBackgroundResource(R.drawable.i22x);
                        for (int i = 0; i < timePoint; i++) ((ImageView) mLinerDrivingTime.getChildAt(i)).setBackgroundResource(R.drawable.i22x);
                        // Discount texts are shown only when display_discount is positive. The
                        // discount image is loaded in both branches whenever its URL is non-empty.
                        // Once made visible, the image is never hidden again here.
                        if (scoring.getDisplay_discount() > 0) {
                            mTextViewDiscount.setVisibility(View.VISIBLE);
                            mTextViewDiscount1.setVisibility(View.VISIBLE);
                            mTextViewDiscount2.setVisibility(View.VISIBLE);
                            mTextViewDiscount.setText(Utils.convertRawToDiscount(scoring.getDiscount()) + "%");
                            mTextViewDiscount1.setText(scoring.getDiscount_bigtext());
                            mTextViewDiscount2.setText(scoring.getDiscount_smalltext());
                            if (!Utils.isEmpty(scoring.getDiscount_image())) {
                                Picasso.with(getApplicationContext()).load(scoring.getDiscount_image()).into(mImageViewDiscount);
                                mImageViewDiscount.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mTextViewDiscount.setVisibility(View.GONE);
                            mTextViewDiscount1.setVisibility(View.GONE);
                            mTextViewDiscount2.setVisibility(View.GONE);
                            if (!Utils.isEmpty(scoring.getDiscount_image())) {
                                Picasso.with(getApplicationContext()).load(scoring.getDiscount_image()).into(mImageViewDiscount);
                                mImageViewDiscount.setVisibility(View.VISIBLE);
                            }
                        }
                        isScoring = true;
                        break;
                    default:
                        ifError(object);
                        break;
                }
                // Runs for both the 200 and the error branches. ifError may already have hidden
                // the progress, which is why the isShowing check guards this call.
                if (mProgress.isShowing()) mProgress.hideProgress();

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (mProgress.isShowing()) mProgress.hideProgress();
            }

        });
    }


    /**
     * Opens the detail screen with type 3 for mileage, passing both start dates and the range
     * currently shown.
     */
    @OnClick(R.id.item_myleage)
    void clickMyleage() {
        RatingDrivingStyleActivity.startActivity(this, 3, scoreStartDate, agrStartDate, lastStart, lastEnd);
    }

    @OnClick(R.id.driving_style_home)
    void clickHome() {
        finish();
    }

    /**
     * Sharing is ignored until a scoring response has filled the container. saveImage runs
     * synchronously first, so the file is written before the send intent starts.
     */
    @OnClick(R.id.activity_rating_bt_share_instgram)
    void clickShareInsta() {
        if (isScoring) {
            saveImage();
            share("com.instagram.android");
        }
    }

    @OnClick(R.id.activity_rating_bt_share_vk)
    void clickShareVk() {
        if (isScoring) {
            saveImage();
            share("com.vkontakte.android");
        }
    }

    @OnClick(R.id.activity_rating_bt_share_facebook)
    void clickShareFacebook() {
        if (isScoring) {
            saveImage();
            share("com.facebook.katana");
        }
    }

    /**
     * Type 1 selects the driving-time detail.
     */
    @OnClick(R.id.item_driving_time)
    void clickItemDrivingTime() {
        RatingDrivingStyleActivity.startActivity(this, 1, scoreStartDate, agrStartDate, lastStart, lastEnd);
    }

    @OnClick(R.id.item_dangerous_maneuvers)
    void clickDangerManeuvers() {
        // Type 2 is passed here.
        RatingDrivingStyleActivity.startActivity(this, 2, scoreStartDate, agrStartDate, lastStart, lastEnd);
    }

    @OnClick(R.id.item_speed)
    void clickSpeed() {
        RatingDrivingStyleActivity.startActivity(this, 2, scoreStartDate, agrStartDate, lastStart, lastEnd);
    }

    @OnClick(R.id.select_period)
    void clickSelectPeriod() {
        // Uses request code 1, which onActivityResult checks for, and passes scoreStartDate to the
        // picker.
        RatingPeriodActivity.startActivityForResult(this, this, 1, scoreStartDate);
    }

    /**
     * Resets to the full range, the same way initData does: the label runs from agrStartDate to
     * today and the request from scoreStartDate to now. It does nothing until initData has set
     * scoreStartDate.
     */
    @OnClick(R.id.all_period)
    void clickAllPeriod() {
        if (scoreStartDate != null) {
            try {
                mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
                mTextViewPeriod.setText(mOutDateFormat.format(mApiDateFormat.parse(agrStartDate))
                        + " - " + mOutDateFormat.format(new Date()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lastStart = scoreStartDate;
            lastEnd = mApiDateFormat.format(new Date());
            getScoring(scoreStartDate, mApiDateFormat.format(new Date()));
        }
    }
    /**
     * Repeats the last requested range as-is, so a range ending at "now" keeps its original end
     * time rather than moving forward.
     */
    @OnClick(R.id.driving_style_refresh)
    void clickDrivingStyleRefresh() {
        if (lastStart != null) {
            try {
                mProgress.showProgress(getResources().getString(R.string.driving_style_loading), true);
                mTextViewPeriod.setText(mOutDateFormat.format(mApiDateFormat.parse(lastStart))
                        + " - " + mOutDateFormat.format(mApiDateFormat.parse(lastEnd)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            getScoring(lastStart, lastEnd);
        }
    }
}
