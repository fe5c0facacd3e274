// Stand-in for com.google.android.gcm.GCMBaseIntentService of the old GCM client library
// (gcm.jar), which is not served here. Takes the intents GCMRegistrar sends to the app's
// GCMIntentService and calls the matching callback on the service's worker thread.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
            onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
        } else {
            onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);
}
