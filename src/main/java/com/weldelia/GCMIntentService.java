package com.weldelia;

import android.content.Context;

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
}
