/*
 * Connects CrashActivity's layout to its fields and handlers. bind looks up each required view by
 * id in source through the finder, stores the map view and the search field on the target, and
 * attaches listeners that forward editor actions and clicks to the target's methods. The quoted
 * description strings name the field or method that needed the view, for the finder to report when
 * the view is absent. unbind only clears the two stored fields.
 */
package com.weldelia;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.maps.MapView;

public class CrashActivity$$ViewBinder<T extends CrashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.crash_map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.crash_map, "field 'mMapView'");
    // One lookup serves both the field and the editor listener, so the same view is cast into the
    // field and then given the listener.
    view = finder.findRequiredView(source, R.id.crash_search_field, "field 'mSearchField' and method 'searchEditor'");
    target.mSearchField = finder.castView(view, R.id.crash_search_field, "field 'mSearchField'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          // Only the action id is forwarded, and searchEditor's boolean becomes the listener's
          // result, telling the field whether the action was consumed.
          return target.searchEditor(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.crash_do_call, "method 'clickDoCall'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickDoCall();
        }
      });
    view = finder.findRequiredView(source, R.id.crash_get_location, "method 'clickGetLocation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickGetLocation();
        }
      });
    view = finder.findRequiredView(source, R.id.crash_home, "method 'clickHome'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickHome();
        }
      });
    view = finder.findRequiredView(source, R.id.crash_tell_about_crash, "method 'clickTellAboutCrash'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickTellAboutCrash();
        }
      });
    view = finder.findRequiredView(source, R.id.crash_search, "method 'clickSearch'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.clickSearch();
        }
      });
  }

  /**
   * The click and editor listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mMapView = null;
    target.mSearchField = null;
  }
}
