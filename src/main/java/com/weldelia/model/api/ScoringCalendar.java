package com.weldelia.model.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of the scoring calendar. Gson fills the fields by matching JSON keys to the field names,
 * as in Scoring. Parcelable, so RatingActivity can pass it in an Intent.
 */
public class ScoringCalendar implements Parcelable {
    /**
     * Both dates are "yyyy-MM-dd HH:mm:ss" strings.
     */
    private String agr_start_date;
    private String score_start_date;

    private ScoringCalendar(Parcel in) {
        agr_start_date = in.readString();
        score_start_date = in.readString();
    }

    public String getAgrStartDate() {
        return agr_start_date;
    }

    public String getScoreStartDate() {
        return score_start_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agr_start_date);
        dest.writeString(score_start_date);
    }

    public static final Parcelable.Creator<ScoringCalendar> CREATOR = new Parcelable.Creator<ScoringCalendar>() {
        @Override
        public ScoringCalendar createFromParcel(Parcel in) {
            return new ScoringCalendar(in);
        }

        @Override
        public ScoringCalendar[] newArray(int size) {
            return new ScoringCalendar[size];
        }
    };
}
