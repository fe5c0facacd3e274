/*
 * Registers the device for push messages and reports its registration id to the backend. startPush
 * either asks GCM for a new id, when none is stored, or sends the stored id together with the
 * session key through WebApi. The WebApi success and error listeners set in the constructor show a
 * short message. destroy and stopPush wrap GCM cleanup and unregistration, printing and swallowing
 * any exception.
 */
package com.weldelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.weldelia.model.APIError;
import com.weldelia.utils.LoggerHelper;
import com.weldelia.utils.WebApi;

public class GcmManager {

	private Context mContext = null;
	private WebApi mAPI;
	private AsyncTask<Void, Void, Void> mRegisterTask;

	public GcmManager(Context _context) {
		mContext = _context;
		mAPI = new WebApi(mContext);
		
		// Set listener on connection error
        mAPI.setOnConnectionErrorListener(new WebApi.OnConnectionErrorListener() {
			
			@Override
			public void onConnectionError(APIError _error, String _apiCode) {
				CommonUtilities.displayMessage(mContext, "Error");
			}

		});
		
        // Set listener on register device connection success
        mAPI.setOnRegisterDeviceConnectionSuccessListener(new WebApi.OnRegisterDeviceConnectionSuccessListener() {
			
			@Override
			public void onRegisterDeviceConnectionSuccess() {
				CommonUtilities.displayMessage(mContext, "Success");
			}

		});
	}
	
	public void startPush(final String _sessionKey) {
		// Check if all is correct
        GCMRegistrar.checkDevice(mContext);
        // Both checks run outside the try, so anything they throw reaches the caller before any
        // registration step.
        GCMRegistrar.checkManifest(mContext);
        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(mContext);
        LoggerHelper.i(this, "regId = " + regId);
        // Check if regid already presents
        try {
        // An empty id means the device has no stored registration yet. In that case the receiver
        // is registered for the display-message action before the register request is sent, and a
        // failure here is printed while the flow continues.
        if (regId.equals("")) {
        	
            mContext.registerReceiver(mHandleMessageReceiver, new IntentFilter("com.google.android.gcm.DISPLAY_MESSAGE"));
        } 
        }
        catch (Exception e) {
			e.printStackTrace();
		}
        if (regId.equals("")) {
            // Registration is not present, register now with GCM			
            GCMRegistrar.register(mContext, CommonUtilities.SENDER_ID);
        } else {
            // Device is already registered on GCM
        	LoggerHelper.v(this, "Already registered");
            // With a known id, only the backend is told, pairing this id with the session key.
            mAPI.registerDevice(_sessionKey, regId);
        }
	}
	
	public void destroy() {
		try {
		GCMRegistrar.onDestroy(mContext);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopPush() {
		try {
		    GCMRegistrar.unregister(mContext);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message is read but not acted upon
            intent.getExtras().getString("message");
        }
    };
	
}
