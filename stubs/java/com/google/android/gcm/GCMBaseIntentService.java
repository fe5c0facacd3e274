// Stand-in for com.google.android.gcm.GCMBaseIntentService of the old GCM client library
// (gcm.jar), which is not served here. Takes the registration intent GCMRegistrar sends to the
// app's GCMIntentService and calls onRegistered on the service's worker thread.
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
        onRegistered(getApplicationContext(), intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
    }

    protected abstract void onRegistered(Context context, String registrationId);
}
