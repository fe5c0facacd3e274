/*
 * Builds the about screen and wires its three tappable views once in onCreate, after
 * setContentView has inflated the layout that findViewById needs. The home button finishes the
 * activity. The FAQ row starts FAQActivity. The mail row hands a mailto address built from
 * Const.MAIN_MAIL to whatever app handles ACTION_SENDTO.
 */
package com.weldelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weldelia.utils.Const;

/**
 * About screen: opens the FAQ and writes to support by mail.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// Add listener to home button
		ImageButton mHome = (ImageButton) findViewById(R.id.about_home);
		mHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// FAQ
		LinearLayout mFaq = (LinearLayout) findViewById(R.id.about_faq);
		mFaq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, FAQActivity.class);
				startActivity(intent);
			}
		});

		// Mail to support
		LinearLayout mMail = (LinearLayout) findViewById(R.id.about_mail);
		mMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto uri limits the offered apps to those that send mail
				// to that address.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Const.MAIN_MAIL));
				startActivity(intent);
			}
		});
	}
}
