/*
 * Static helpers shared across the app, with no state of their own. Session strings (token, name,
 * email, mobile) go through SPHelper, and a new SPHelper is built on every call. Per-period
 * statistics are rows behind DataDbHelper.URI_DATA_CONTENT, keyed by the stored email plus exact
 * start and end date strings, with each statistic held as JSON text in its own column. So setEmail
 * must run before the row getters and setters, since every query filters on getEmail. The two
 * dialogs end a session by overwriting the stored token before leaving.
 */
package com.weldelia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.weldelia.LoginActivity;
import com.weldelia.R;
import com.weldelia.db.DataDbHelper;
import com.weldelia.model.APIManeuvers;
import com.weldelia.model.APIMileage;
import com.weldelia.model.APIPeriodDriving;
import com.weldelia.model.APIWhileDriving;

import java.util.StringTokenizer;

import org.json.JSONObject;

public class Utils
{
	/**
	 * Stores under key "SP_TOKEN"; both dialogs below overwrite it with an empty string when the
	 * user confirms.
	 */
	public static void setToken(Context _context, String _token)
	{
		SPHelper helper = new SPHelper(_context);
		helper.saveToPrefsString("SP_TOKEN", _token);
	};
	/**
	 * Returns whatever SPHelper yields for "SP_TOKEN"; getToken adds no default of its own.
	 */
	public static String getToken(Context _context)
	{
		SPHelper helper = new SPHelper(_context);
		return helper.getFromPrefsString("SP_TOKEN");
	}
	
	public static void setName(Context _context, String _name)
	{
		SPHelper helper = new SPHelper(_context);
		helper.saveToPrefsString("SP_NAME", _name);
	}
	public static String getName(Context _context)
	{
		SPHelper helper = new SPHelper(_context);
		return helper.getFromPrefsString("SP_NAME");
	}
	
	public static void setEmail(Context _context, String _email)
	{
		SPHelper helper = new SPHelper(_context);
		helper.saveToPrefsString("SP_EMAIL", _email);
	};
	/**
	 * The value read here is the email key used by every database query and write further down.
	 */
	public static String getEmail(Context _context)
	{
		SPHelper helper = new SPHelper(_context);
		return helper.getFromPrefsString("SP_EMAIL");
	}
	
	public static void setMobile(Context _context, String _mobile)
	{
		SPHelper helper = new SPHelper(_context);
		helper.saveToPrefsString("SP_MOBILE", _mobile);
	};
	public static String getMobile(Context _context)
	{
		SPHelper helper = new SPHelper(_context);
		return helper.getFromPrefsString("SP_MOBILE");
	}
	
	public static boolean isValidEmail(String _email)
	{
		boolean bRet = false;
		if (_email == null) return bRet;
		if (_email.equals("")) return bRet;
		
		 boolean _check = Patterns.EMAIL_ADDRESS.matcher(_email).matches();
		 if (_check) bRet = true;
		 
		 return bRet;
	};
	
	/**
	 * Only null or zero length count as empty; a string of spaces is not empty here.
	 */
	public static boolean isEmpty(String string)
	{
		return (string == null || string.length() == 0);
	}
	
	/**
	 * Null or empty input becomes "0"; otherwise a trailing zero fraction is removed, first for
	 * "." and then for ",", so "15.00" and "15,0" both give "15".
	 */
	public static String convertRawToDiscount(String rawDiscount)
	{
		if (isEmpty(rawDiscount))
			return "0";

		String result = rawDiscount;

		// Order matters for mixed input: "1,000.00" first loses ".00" to give "1,000", and the
		// comma pass then sees "000", which is neither "0" nor "00", so the result stays "1,000".
		result = getClearValue(result, ".");
		result = getClearValue(result, ",");

		return result;
	}

	/**
	 * Splits on every character of separators and looks only at the first two pieces. A zero fraction
	 * is dropped ("12.00" with "." gives "12"), and any other fraction is kept ("12.50" stays
	 * "12.50"). Input without the separator is returned unchanged.
	 */
	public static String getClearValue(String rawString, String separators)
	{
		String result = rawString;

		// contains() looks for the whole separators string, while StringTokenizer splits on each
		// of its characters; the two agree only because callers here pass one character.
		if (rawString.contains(separators))
		{
			StringTokenizer tokens = new StringTokenizer(rawString, separators);

			String first = tokens.nextToken();
			// Input must have text after the separator: "12." yields a single token, so this call
			// throws NoSuchElementException. Null rawString throws earlier at contains().
			String second = tokens.nextToken();
			if (second.equals("0") || second.equals("00"))
			{
				result = first;
			}
		}

		return result;
	}
	/**
	 * Shows a full-screen translucent dialog whose OK button ends the session. Back or an outside
	 * touch only dismisses it, because it is cancelable, and then the token is kept.
	 */
	public static void tokenIncorrectDialog(final Activity _activity)
	{
		final Dialog dialog = new Dialog(_activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_token_incorrect);
		dialog.setCancelable(true);
		Button mOk = (Button)dialog.findViewById(R.id.token_incorrect_ok);
		mOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// The token is cleared before LoginActivity starts, and finish() removes the
				// calling activity so Back cannot return to it.
				setToken(_activity, "");
				Intent intent = new Intent(_activity, LoginActivity.class);
				_activity.startActivity(intent);
				_activity.finish();
			}
		});
		dialog.show();

	}
	/**
	 * Same dialog setup as tokenIncorrectDialog, but OK clears the token and then kills the app's
	 * own process instead of navigating. Cancelling with Back leaves the app running with its
	 * token.
	 */
	public static void apiDeprecatedDialog(final Activity _activity)
	{
		final Dialog dialog = new Dialog(_activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_api_deprecated);
		dialog.setCancelable(true);
		Button mOk = (Button)dialog.findViewById(R.id.api_error_ok);
		mOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				setToken(_activity, "");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialog.show();

	}
	/**
	 * Maps value as a share of max to one of ten colour bands of ten percentage points each, upper
	 * bound inclusive.
	 */
	public static int getWhileDrivingTimeColor(Context _context, float _value, float max)
	{
		// Default used when the percentage falls outside 0 to 100, for example negative values or
		// value above max.
		int color = _context.getResources().getColor(R.color.color_10);;
		
		// The int cast truncates toward zero: value 37 with max 120 gives 37 / 1.2 = 30.83, so 30,
		// which selects color_30. A max of 0 gives Infinity or NaN, which cast to
		// Integer.MAX_VALUE or 0, and both end on color_10.
		int _procent =(int) (_value/(max/100.f));
		
		if (_procent <= 10)
		{
			color = _context.getResources().getColor(R.color.color_10);
		}
		else if (_procent > 10 && _procent <= 20)
		{
			color = _context.getResources().getColor(R.color.color_20);
		}
		else if (_procent > 20 && _procent <= 30)
		{
			color = _context.getResources().getColor(R.color.color_30);
		}
		else if (_procent > 30 && _procent <= 40)
		{
			color = _context.getResources().getColor(R.color.color_40);
		}
		else if (_procent > 40 && _procent <= 50)
		{
			color = _context.getResources().getColor(R.color.color_50);
		}
		else if (_procent > 50 && _procent <= 60)
		{
			color = _context.getResources().getColor(R.color.color_60);
		}
		else if (_procent > 60 && _procent <= 70)
		{
			color = _context.getResources().getColor(R.color.color_70);
		}
		else if (_procent > 70 && _procent <= 80)
		{
			color = _context.getResources().getColor(R.color.color_80);
		}
		else if (_procent > 80 && _procent <= 90)
		{
			color = _context.getResources().getColor(R.color.color_90);
		}
		else if (_procent > 90 && _procent <= 100)
		{
			color = _context.getResources().getColor(R.color.color_100);
		}
		
		return color;
	}
	
	/**
	 * Counts every row the provider returns with no selection, so rows of all emails and periods
	 * are included.
	 */
	public static int getDatabaseCount(Context _context)
	{
		ContentResolver resolver = _context.getContentResolver();
		Cursor cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT, 
				null,
				null,
				null,
				null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}
	
	/**
	 * Reads the mileage JSON of the row for the stored email and the exact start and end strings.
	 * Returns null when no row matches or when anything throws, such as malformed JSON, because
	 * the exception is only printed. The cursor is closed in finally on every path.
	 */
	public static APIMileage getMileage(Context _context, String _startDate, String _endDate)
	{
		APIMileage mileage = null;
		Cursor cursor = null;
		try
		{
			String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
			// String.valueOf turns a null email or date into the text "null", so such a query
			// looks for that literal value rather than failing.
			String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
					String.valueOf(_startDate),
					String.valueOf(_endDate) };
			
			
			ContentResolver resolver = _context.getContentResolver();
			cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT, 
					null,
					whereQuery,
					whereArgs,
					null);
			
			if (cursor.getCount() > 0)
			{
				// If several rows match, only the first one is read.
				cursor.moveToFirst();
				
				int mileageColumnIndex = cursor.getColumnIndex("mileage");
				String mileageString = cursor.getString(mileageColumnIndex);
				
				JSONObject mileageJSON = new JSONObject(mileageString);
				mileage = new APIMileage(mileageJSON);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	
		return mileage;
	}
	
	/**
	 * Same lookup and null-on-failure rules as getMileage, reading the period_driving column into
	 * APIPeriodDriving.
	 */
	public static APIPeriodDriving getPeriodDriving(Context _context, String _startDate, String _endDate)
	{
		APIPeriodDriving periodDriving = null;
		Cursor cursor = null;
		try
		{
			String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
			String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
					String.valueOf(_startDate),
					String.valueOf(_endDate) };
			
			
			ContentResolver resolver = _context.getContentResolver();
			cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT, 
					null,
					whereQuery,
					whereArgs,
					null);
			
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				int periodDrivingColumnIndex = cursor.getColumnIndex("period_driving");
				String periodDrivingString = cursor.getString(periodDrivingColumnIndex);
				
				JSONObject periodDrivingJSON = new JSONObject(periodDrivingString);
				periodDriving = new APIPeriodDriving(periodDrivingJSON);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	
		return periodDriving;
	}
	
	/**
	 * Same lookup and null-on-failure rules as getMileage, reading the while_driving column into
	 * APIWhileDriving.
	 */
	public static APIWhileDriving getWhileDriving(Context _context, String _startDate, String _endDate)
	{
		APIWhileDriving whileDriving = null;
		Cursor cursor = null;
		try
		{
			String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
			String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
					String.valueOf(_startDate),
					String.valueOf(_endDate) };
			
			
			ContentResolver resolver = _context.getContentResolver();
			cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT, 
					null,
					whereQuery,
					whereArgs,
					null);
			
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				int whileDrivingColumnIndex = cursor.getColumnIndex("while_driving");
				String whileDrivingString = cursor.getString(whileDrivingColumnIndex);
				
				JSONObject whileDrivingJSON= new JSONObject(whileDrivingString);
				whileDriving = new APIWhileDriving(whileDrivingJSON);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	
		return whileDriving;
	}
	
	/**
	 * Same lookup and null-on-failure rules as getMileage, reading the maneuvers column into
	 * APIManeuvers.
	 */
	public static APIManeuvers getManeuvers(Context _context, String _startDate, String _endDate)
	{		
		APIManeuvers maneuvers = null;
		Cursor cursor = null;
		try
		{
			String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
			String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
					String.valueOf(_startDate),
					String.valueOf(_endDate) };
			
			
			ContentResolver resolver = _context.getContentResolver();
			cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT, 
					null,
					whereQuery,
					whereArgs,
					null);
			
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				int maneuversColumnIndex = cursor.getColumnIndex("maneuvers");
				String maneuversString = cursor.getString(maneuversColumnIndex);
				
				JSONObject maneuversJSON = new JSONObject(maneuversString);
				maneuvers = new APIManeuvers(maneuversJSON);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	
		return maneuvers;
	}
	
	/**
	 * Upserts the mileage JSON text for the stored email and period. A first query only decides
	 * between update and insert, and its cursor serves nothing but the count. Exceptions are not
	 * caught here, unlike the getters.
	 */
	public static void setMileage(Context _context, String _startDate, String _endDate, String _mileage)
	{
		String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
		String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
				String.valueOf(_startDate),
				String.valueOf(_endDate) };
		
		ContentResolver resolver = _context.getContentResolver();

		Cursor cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT,
										null,
										whereQuery,
										whereArgs,
										null);
		
		// The key columns are included so an insert creates a complete row; on update they are
		// rewritten with the same values, and columns not put here keep their contents.
		ContentValues content = new ContentValues();
		
		content.put("email", Utils.getEmail(_context));
		content.put("start_date", _startDate);
		content.put("end_date", _endDate);
		content.put("mileage", _mileage);
		
		ContentResolver contentResolver = _context.getContentResolver();

		// Any matching row is updated, every one of them if several match; with none, one new row
		// is inserted.
		if (cursor.getCount() > 0)
		{
			contentResolver.update(DataDbHelper.URI_DATA_CONTENT, content, whereQuery, whereArgs);
		}
		else	
		{
			contentResolver.insert(DataDbHelper.URI_DATA_CONTENT, content);
		}
		
		
		cursor.close();
	}

	/**
	 * Same upsert as setMileage, writing only the period_driving column.
	 */
	public static void setPeriodDriving(Context _context, String _startDate, String _endDate, String _periodDriving)
	{
		String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
		String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
				String.valueOf(_startDate),
				String.valueOf(_endDate) };
		
		ContentResolver resolver = _context.getContentResolver();

		Cursor cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT,
										null,
										whereQuery,
										whereArgs,
										null);
		
		ContentValues content = new ContentValues();
		
		content.put("email", Utils.getEmail(_context));
		content.put("start_date", _startDate);
		content.put("end_date", _endDate);
		content.put("period_driving", _periodDriving);
		
		ContentResolver contentResolver = _context.getContentResolver();

		if (cursor.getCount() > 0)
		{
			contentResolver.update(DataDbHelper.URI_DATA_CONTENT, content, whereQuery, whereArgs);
		}
		else	
		{
			contentResolver.insert(DataDbHelper.URI_DATA_CONTENT, content);
		}
				
		cursor.close();
	}
	
	/**
	 * Same upsert as setMileage, writing only the while_driving column.
	 */
	public static void setWhileDriving(Context _context, String _startDate, String _endDate, String _whileDriving)
	{
		String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
		String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
				String.valueOf(_startDate),
				String.valueOf(_endDate) };
		
		ContentResolver resolver = _context.getContentResolver();

		Cursor cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT,
										null,
										whereQuery,
										whereArgs,
										null);
		
		ContentValues content = new ContentValues();
		
		content.put("email", Utils.getEmail(_context));
		content.put("start_date", _startDate);
		content.put("end_date", _endDate);
		content.put("while_driving", _whileDriving);
		
		ContentResolver contentResolver = _context.getContentResolver();

		if (cursor.getCount() > 0)
		{
			contentResolver.update(DataDbHelper.URI_DATA_CONTENT, content, whereQuery, whereArgs);
		}
		else	
		{
			contentResolver.insert(DataDbHelper.URI_DATA_CONTENT, content);
		}
		cursor.close();		
		
	}

	/**
	 * Same upsert as setMileage, writing only the maneuvers column.
	 */
	public static void setManeuvers(Context _context, String _startDate, String _endDate, String _maneuvers)
	{
		String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
		String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
				String.valueOf(_startDate),
				String.valueOf(_endDate) };
		
		ContentResolver resolver = _context.getContentResolver();

		Cursor cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT,
										null,
										whereQuery,
										whereArgs,
										null);
		
		ContentValues content = new ContentValues();
		
		content.put("email", Utils.getEmail(_context));
		content.put("start_date", _startDate);
		content.put("end_date", _endDate);
		content.put("maneuvers", _maneuvers);
		
		ContentResolver contentResolver = _context.getContentResolver();

		if (cursor.getCount() > 0)
		{
			contentResolver.update(DataDbHelper.URI_DATA_CONTENT, content, whereQuery, whereArgs);
		}
		else	
		{
			contentResolver.insert(DataDbHelper.URI_DATA_CONTENT, content);
		}
		cursor.close();		
		
	}
	
	/**
	 * Writes all four statistic columns in one upsert for the stored email and period, using the
	 * same existence check as the single-column setters, so one call replaces four separate ones.
	 */
	public static void updateAll(Context _context, String _startDate, String _endDate, String _mileage, String _periodDriving, String _whileDriving, String _maneuvers)
	{

		String whereQuery = "email = ? AND start_date = ? AND end_date = ?";
		String[] whereArgs = { String.valueOf(Utils.getEmail(_context)),
				String.valueOf(_startDate),
				String.valueOf(_endDate) };
		
		ContentResolver resolver = _context.getContentResolver();

		Cursor cursor = resolver.query(DataDbHelper.URI_DATA_CONTENT,
										null,
										whereQuery,
										whereArgs,
										null);
		
		ContentValues content = new ContentValues();
		
		content.put("email", Utils.getEmail(_context));
		content.put("start_date", _startDate);
		content.put("end_date", _endDate);
		content.put("maneuvers", _maneuvers);
		content.put("mileage", _mileage);
		content.put("period_driving", _periodDriving);
		content.put("while_driving", _whileDriving);
		
		ContentResolver contentResolver = _context.getContentResolver();

		if (cursor.getCount() > 0)
		{
			contentResolver.update(DataDbHelper.URI_DATA_CONTENT, content, whereQuery, whereArgs);
		}
		else	
		{
			contentResolver.insert(DataDbHelper.URI_DATA_CONTENT, content);
		}
		
		cursor.close();	
	}
	
	/**
	 * Rounds to a number of decimal places, and negative places throw IllegalArgumentException.
	 * The product value * factor is a float, and Math.round(float) returns an int, so results past
	 * int range clamp to Integer.MAX_VALUE or MIN_VALUE.
	 */
	public static double round(float value, int places) 
	{
		if (places < 0) throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		// Example: value 3.14159f, places 2, factor 100, product 314.159, rounded to 314, divided
		// back to 3.14. Ties round upward, so -2.5 becomes -2.
		long tmp = Math.round(value * factor);
		return (double) tmp / factor;
	}
}
