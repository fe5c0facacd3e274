/*
 * Shows three FAQ tabs stacked in one layout and lets the user flip between them by swiping
 * horizontally, with a page image tracking which tab is showing. onCreate loads four flip
 * animations, shows only the first tab and sets page 1. Touches reach a GestureDetector both
 * through dispatchTouchEvent and through the main area's touch listener, and the inner listener's
 * onFling changes the visible tab. That listener reads and writes the activity's tab views,
 * animations and mCurrentPage directly, so those fields must be set in onCreate before any fling
 * arrives.
 */
package com.weldelia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class FAQActivity extends Activity {

	/**
	 * Created in onCreate and fed touch events; it calls MyGestureListener.onFling when it
	 * recognizes a fling.
	 */
	private GestureDetector mGestureDetector = null;
	private RelativeLayout mMainArea;
	private LinearLayout mTab1;
	private LinearLayout mTab2;
	private LinearLayout mTab3;
	private Animation mFlipInLeft;
	private Animation mFlipOutLeft;
	private Animation mFlipInRight;
	private Animation mFlipOutRight;
	private ImageView mPagePanel;
	/**
	 * Number of the visible tab, 1 to 3. It is kept in step with which tab is VISIBLE and with the
	 * page image, and onFling handles any value other than 1 or 2 as page 3.
	 */
	private int mCurrentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        mGestureDetector = new GestureDetector(this, new MyGestureListener(this));
        
        mFlipInLeft = AnimationUtils.loadAnimation(this, R.anim.flip_in_left);
        mFlipOutLeft = AnimationUtils.loadAnimation(this, R.anim.flip_out_left);
        mFlipInRight = AnimationUtils.loadAnimation(this, R.anim.flip_in_right);
        mFlipOutRight = AnimationUtils.loadAnimation(this, R.anim.flip_out_right);
        
        mMainArea	= (RelativeLayout) findViewById(R.id.faq_main_area);
        // Returning true claims the touch, so the area keeps getting the rest of the gesture and
        // the detector sees the whole swipe even where no child consumes it.
        mMainArea.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
        
        mTab1 = (LinearLayout) findViewById(R.id.faq_tab_1);
        // Starting state: only tab 1 is visible, matching mCurrentPage = 1 below.
        mTab1.setVisibility(View.VISIBLE);
        mTab2 = (LinearLayout) findViewById(R.id.faq_tab_2);
        mTab2.setVisibility(View.GONE);
        mTab3 = (LinearLayout) findViewById(R.id.faq_tab_3);
        mTab3.setVisibility(View.GONE);
        
        mPagePanel = (ImageView) findViewById(R.id.faq_page);
        mCurrentPage = 1;
        
        // Add listener to home button
        ImageButton mHome = (ImageButton) findViewById(R.id.faq_home);
        mHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Children get the event first, so controls such as the home button still work; the
	    // detector's answer then becomes the return value, so a recognized fling reports the event
	    // as handled.
	    super.dispatchTouchEvent(ev);
	    return mGestureDetector.onTouchEvent(ev);
	}
	
	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private Context mContext;
        
        public MyGestureListener(Context _context) {
            mContext = _context;
        }
        
        /**
         * Limits in pixels and pixels per second: a horizontal swipe needs at least 10 px of
         * travel, less than 50 px of vertical drift and at least 50 px/s horizontal speed.
         */
        private static final int SWIPE_MIN_DISTANCE = 10;
        private static final int SWIPE_MAX_OFF_PATH = 50;
        private static final int SWIPE_THRESHOLD_VELOCITY = 50;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean flag = false;
            float xDiff = e2.getX() - e1.getX();
            float yDiff = e1.getY() - e2.getY();
            // Example: a fling from (100,200) to (180,215) at 300 px/s gives xDiff 80 and |yDiff|
            // 15, so it passes all three tests, and on page 1 it moves to page 3.
            if(Math.abs(yDiff) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(xDiff) >= SWIPE_MIN_DISTANCE) {
                flag = true;
                // Positive xDiff is a swipe to the right and steps back a page, wrapping 1 to 3, 2
                // to 1 and 3 to 2; a left swipe steps forward, 1 to 2 to 3 to 1. Each case
                // animates the outgoing tab out and the incoming tab in, then swaps visibility so
                // exactly one tab stays visible and its number is stored with the matching page
                // image.
                if (xDiff > 0) {
                	if (mCurrentPage == 1) {
                		mTab1.startAnimation(mFlipOutRight);
                		mTab3.startAnimation(mFlipInLeft);
                		mTab1.setVisibility(View.GONE);
                		mTab3.setVisibility(View.VISIBLE);
                		mCurrentPage	= 3;
                		mPagePanel.setImageResource(R.drawable.faq_page_3);
                	}
                	else if (mCurrentPage == 2) {
                		mTab2.startAnimation(mFlipOutRight);
                		mTab1.startAnimation(mFlipInLeft);
                		mTab2.setVisibility(View.GONE);
                		mTab1.setVisibility(View.VISIBLE);
                		mCurrentPage	= 1;
                		mPagePanel.setImageResource(R.drawable.faq_page_1);
                	}
                	else {
                		mTab3.startAnimation(mFlipOutRight);
                		mTab2.startAnimation(mFlipInLeft);
                		mTab3.setVisibility(View.GONE);
                		mTab2.setVisibility(View.VISIBLE);
                		mCurrentPage	= 2;
                		mPagePanel.setImageResource(R.drawable.faq_page_2);
                	}
                }
                else {
                	if (mCurrentPage == 1) {
                		mTab1.startAnimation(mFlipOutLeft);
                		mTab2.startAnimation(mFlipInRight);
                		mTab1.setVisibility(View.GONE);
                		mTab2.setVisibility(View.VISIBLE);
                		mCurrentPage	= 2;
                		mPagePanel.setImageResource(R.drawable.faq_page_2);
                	}
                	else if (mCurrentPage == 2) {
                		mTab2.startAnimation(mFlipOutLeft);
                		mTab3.startAnimation(mFlipInRight);
                		mTab2.setVisibility(View.GONE);
                		mTab3.setVisibility(View.VISIBLE);
                		mCurrentPage	= 3;
                		mPagePanel.setImageResource(R.drawable.faq_page_3);
                	}
                	else {
                		mTab3.startAnimation(mFlipOutLeft);
                		mTab1.startAnimation(mFlipInRight);
                		mTab3.setVisibility(View.GONE);
                		mTab1.setVisibility(View.VISIBLE);
                		mCurrentPage	= 1;
                		mPagePanel.setImageResource(R.drawable.faq_page_1);
                	}
                }
            }
            else if (Math.abs(xDiff) < SWIPE_MAX_OFF_PATH && Math.abs(velocityY) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(yDiff) >= SWIPE_MIN_DISTANCE) {
                // Vertical fling is consumed without paging
                flag = true;
            }
            // False means the fling was too short, too slow or too far off its axis, and no page
            // changed.
            return flag;
        }

    }

}
