package com.weldelia;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.weldelia.utils.LoggerHelper;
import com.weldelia.utils.Utils;
import com.weldelia.utils.WebApi;

/**
 * Receives the registration id GCMRegistrar hands over and reports it to the server together with
 * the stored session key, as GcmManager does for an id it already has.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context _context, String _regId) {
		LoggerHelper.i(this, "regId = " + _regId);
		new WebApi(_context).registerDevice(Utils.getToken(_context), _regId);
	}

	@Override
	protected void onUnregistered(Context _context, String _regId) {
		// The server has no call to forget a device
		LoggerHelper.i(this, "unregistered " + _regId);
	}

	@Override
	protected void onMessage(Context _context, Intent _intent) {
		CommonUtilities.displayMessage(_context, _intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE));
	}

	@Override
	protected void onError(Context _context, String _errorId) {
		LoggerHelper.e(this, "error = " + _errorId);
	}
}
