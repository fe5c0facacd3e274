/*
 * Connects RatingActivity's view fields and click methods to views in the rating layout. bind
 * looks up each view by id in source through the Finder, casts it to the field's declared type and
 * assigns it straight to target. It then attaches a click listener to each clickable view that
 * forwards to the matching target method. unbind clears the view fields afterwards. bind must run
 * after the layout is set, because every lookup is required; RatingActivity calls
 * ButterKnife.bind(this) right after setContentView.
 */
package com.weldelia;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Typed to RatingActivity or a subclass so it can write the activity's package-private view fields
 * directly. This works because both classes are in the com.weldelia package.
 */
public class RatingActivity$$ViewBinder<T extends RatingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is what the Finder searches; for ButterKnife.bind(this) on an activity, that is the
   * activity itself. Every lookup here is required, so if the layout lacks one of these ids,
   * binding throws at that view and the quoted description names the field or method. Fields
   * assigned before that point stay set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps. findRequiredView locates the view, and castView converts it to
    // the field's type (TextView, ImageView or LinearLayout). Both steps reuse the same
    // description, so a failure in either one names the same field.
    view = finder.findRequiredView(source, R.id.advice_tv, "field 'mTextViewAdvice'");
    target.mTextViewAdvice = finder.castView(view, R.id.advice_tv, "field 'mTextViewAdvice'");
    view = finder.findRequiredView(source, R.id.activity_rating_tv_period, "field 'mTextViewPeriod'");
    target.mTextViewPeriod = finder.castView(view, R.id.activity_rating_tv_period, "field 'mTextViewPeriod'");
    view = finder.findRequiredView(source, R.id.item_myleage_count_point, "field 'mTextViewMyleageCountPoint'");
    target.mTextViewMyleageCountPoint = finder.castView(view, R.id.item_myleage_count_point, "field 'mTextViewMyleageCountPoint'");
    view = finder.findRequiredView(source, R.id.item_speed_count_point, "field 'mTextViewSpeedCountPoint'");
    target.mTextViewSpeedCountPoint = finder.castView(view, R.id.item_speed_count_point, "field 'mTextViewSpeedCountPoint'");
    view = finder.findRequiredView(source, R.id.item_dangerous_maneuvers_count_point, "field 'mTextViewDangerousCountPoint'");
    target.mTextViewDangerousCountPoint = finder.castView(view, R.id.item_dangerous_maneuvers_count_point, "field 'mTextViewDangerousCountPoint'");
    view = finder.findRequiredView(source, R.id.item_driving_time_count_point, "field 'mTextViewDravingTimeCountPoint'");
    target.mTextViewDravingTimeCountPoint = finder.castView(view, R.id.item_driving_time_count_point, "field 'mTextViewDravingTimeCountPoint'");
    view = finder.findRequiredView(source, R.id.rating_activity_discount_tv, "field 'mTextViewDiscount'");
    target.mTextViewDiscount = finder.castView(view, R.id.rating_activity_discount_tv, "field 'mTextViewDiscount'");
    view = finder.findRequiredView(source, R.id.rating_activity_discount_tv1, "field 'mTextViewDiscount1'");
    target.mTextViewDiscount1 = finder.castView(view, R.id.rating_activity_discount_tv1, "field 'mTextViewDiscount1'");
    view = finder.findRequiredView(source, R.id.rating_activity_discount_tv2, "field 'mTextViewDiscount2'");
    target.mTextViewDiscount2 = finder.castView(view, R.id.rating_activity_discount_tv2, "field 'mTextViewDiscount2'");
    view = finder.findRequiredView(source, R.id.activity_rating_tv_count_points, "field 'mTextTotalScoring'");
    target.mTextTotalScoring = finder.castView(view, R.id.activity_rating_tv_count_points, "field 'mTextTotalScoring'");
    // Ids do not always match field names; mImageViewDiscount, for example, comes from
    // ic_ural_sib_title. Renaming an id means editing both this binder and the @Bind annotation in
    // the activity.
    view = finder.findRequiredView(source, R.id.ic_ural_sib_title, "field 'mImageViewDiscount'");
    target.mImageViewDiscount = finder.castView(view, R.id.ic_ural_sib_title, "field 'mImageViewDiscount'");
    view = finder.findRequiredView(source, R.id.rating_activity_discount_bg, "field 'mImageViewDiscountBg'");
    target.mImageViewDiscountBg = finder.castView(view, R.id.rating_activity_discount_bg, "field 'mImageViewDiscountBg'");
    view = finder.findRequiredView(source, R.id.rating_activity_shared_view, "field 'mShareContainer'");
    target.mShareContainer = finder.castView(view, R.id.rating_activity_shared_view, "field 'mShareContainer'");
    // These four LinearLayouts hold the ten-segment point bars that getScoring repaints. Their
    // child ImageViews are reached by index in the activity and are not bound here.
    view = finder.findRequiredView(source, R.id.liner_speed_points, "field 'mLinerSpeed'");
    target.mLinerSpeed = finder.castView(view, R.id.liner_speed_points, "field 'mLinerSpeed'");
    view = finder.findRequiredView(source, R.id.liner_mileage_points, "field 'mLinerMileag'");
    target.mLinerMileag = finder.castView(view, R.id.liner_mileage_points, "field 'mLinerMileag'");
    view = finder.findRequiredView(source, R.id.liner_driving_time_points, "field 'mLinerDrivingTime'");
    target.mLinerDrivingTime = finder.castView(view, R.id.liner_driving_time_points, "field 'mLinerDrivingTime'");
    view = finder.findRequiredView(source, R.id.liner_maneuvers_points, "field 'mLinerManevr'");
    target.mLinerManevr = finder.castView(view, R.id.liner_maneuvers_points, "field 'mLinerManevr'");
    // Click handlers are only attached to views, not stored in fields, so unbind has nothing to
    // clear for them. DebouncingOnClickListener lets one click through and drops further clicks
    // until the main thread's next turn. This keeps a fast double tap from opening a detail screen
    // twice.
    view = finder.findRequiredView(source, R.id.item_myleage, "method 'clickMyleage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickMyleage();
      }
    });
    view = finder.findRequiredView(source, R.id.driving_style_home, "method 'clickHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickHome();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_rating_bt_share_instgram, "method 'clickShareInsta'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickShareInsta();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_rating_bt_share_vk, "method 'clickShareVk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickShareVk();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_rating_bt_share_facebook, "method 'clickShareFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickShareFacebook();
      }
    });
    view = finder.findRequiredView(source, R.id.item_driving_time, "method 'clickItemDrivingTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickItemDrivingTime();
      }
    });
    view = finder.findRequiredView(source, R.id.item_dangerous_maneuvers, "method 'clickDangerManeuvers'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickDangerManeuvers();
      }
    });
    view = finder.findRequiredView(source, R.id.item_speed, "method 'clickSpeed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickSpeed();
      }
    });
    view = finder.findRequiredView(source, R.id.select_period, "method 'clickSelectPeriod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickSelectPeriod();
      }
    });
    view = finder.findRequiredView(source, R.id.all_period, "method 'clickAllPeriod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickAllPeriod();
      }
    });
    // The refresh view is bound last, so an exception from any earlier lookup leaves this listener
    // and all earlier-unreached ones unattached.
    view = finder.findRequiredView(source, R.id.driving_style_refresh, "method 'clickDrivingStyleRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.clickDrivingStyleRefresh();
      }
    });
  }

  /**
   * Nulls exactly the seventeen fields that bind assigns, so the activity no longer holds its
   * views. Listeners stay on the views and still call the target, and any activity method that
   * reads these fields after this point would get null.
   */
  @Override public void unbind(T target) {
    target.mTextViewAdvice = null;
    target.mTextViewPeriod = null;
    target.mTextViewMyleageCountPoint = null;
    target.mTextViewSpeedCountPoint = null;
    target.mTextViewDangerousCountPoint = null;
    target.mTextViewDravingTimeCountPoint = null;
    target.mTextViewDiscount = null;
    target.mTextViewDiscount1 = null;
    target.mTextViewDiscount2 = null;
    target.mTextTotalScoring = null;
    target.mImageViewDiscount = null;
    target.mImageViewDiscountBg = null;
    target.mShareContainer = null;
    target.mLinerSpeed = null;
    target.mLinerMileag = null;
    target.mLinerDrivingTime = null;
    target.mLinerManevr = null;
  }
}
