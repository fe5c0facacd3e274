package com.weldelia.utils;

import android.content.Context;

public class NetworkHelper
{
	/**
	 * True when any network is connected; the same check WebApi makes before each request.
	 */
	public static boolean hasNetworkConnection(Context _context)
	{
		return WebApi.isNetworkAvailable(_context);
	}
}
