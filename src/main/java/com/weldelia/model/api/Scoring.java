/*
 * Mutable bean for one scoring response: outcome text and code, the total and per-category scores,
 * and discount and cashback display data. Each field has a plain getter and setter with no
 * validation or derived values.
 */
package com.weldelia.model.api;

public class Scoring {
    private String advice;
    /**
     * Boxed Double, so it stays null until set, unlike the int fields, which default to 0; callers
     * unboxing getCashback must handle null.
     */
    private Double cashback;
    private String result;
    private String message;
    /**
     * Text value, kept separately from the int display_discount; neither is computed from the
     * other.
     */
    private String discount;
    /**
     * Scores are plain ints with no range check; an unset score reads as 0, the same as a real
     * zero.
     */
    private int total_scoring;
    private int mileage_score;
    private int maneuvering_score;
    private int time_score;
    private int speed_score;
    private int display_discount;
    private String discount_image;
    private String discount_bigtext;
    private String discount_smalltext;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * directly as well as through getCode and setCode.
     */
    int code;

    public String getDiscount_image() {
        return discount_image;
    }

    public void setDiscount_image(String discount_image) {
        this.discount_image = discount_image;
    }

    public String getDiscount_bigtext() {
        return discount_bigtext;
    }

    public void setDiscount_bigtext(String discount_bigtext) {
        this.discount_bigtext = discount_bigtext;
    }

    public String getDiscount_smalltext() {
        return discount_smalltext;
    }

    public void setDiscount_smalltext(String discount_smalltext) {
        this.discount_smalltext = discount_smalltext;
    }

    public Double getCashback() {
        return cashback;
    }

    public void setCashback(Double cashback) {
        this.cashback = cashback;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getTotal_scoring() {
        return total_scoring;
    }

    public void setTotal_scoring(int total_scoring) {
        this.total_scoring = total_scoring;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getMileage_score() {
        return mileage_score;
    }

    public void setMileage_score(int mileage_score) {
        this.mileage_score = mileage_score;
    }

    public int getTime_score() {
        return time_score;
    }

    public void setTime_score(int time_score) {
        this.time_score = time_score;
    }

    public int getManeuvering_score() {
        return maneuvering_score;
    }

    public void setManeuvering_score(int maneuvering_score) {
        this.maneuvering_score = maneuvering_score;
    }

    public int getSpeed_score() {
        return speed_score;
    }

    public void setSpeed_score(int speed_score) {
        this.speed_score = speed_score;
    }

    public int getDisplay_discount() {
        return display_discount;
    }

    public void setDisplay_discount(int display_discount) {
        this.display_discount = display_discount;
    }
}
