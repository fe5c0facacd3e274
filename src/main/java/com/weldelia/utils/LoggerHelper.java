package com.weldelia.utils;

import android.util.Log;

/**
 * Writes to android.util.Log with the class of _source as the tag.
 */
public class LoggerHelper
{
	public static void v(Object _source, String _message)
	{
		Log.v(_source.getClass().getName(), _message);
	}

	public static void i(Object _source, String _message)
	{
		Log.i(_source.getClass().getName(), _message);
	}

	public static void w(Object _source, String _message)
	{
		Log.w(_source.getClass().getName(), _message);
	}

	public static void e(Object _source, String _message)
	{
		Log.e(_source.getClass().getName(), _message);
	}
}
