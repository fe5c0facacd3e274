package com.weldelia;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to store common constants.
 */
public final class CommonUtilities {

    /**
     *  Application's project number referenced in the API Console (into Google Developers Console)
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.google.android.gcm.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context context used to send the broadcast.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // The broadcast reaches every receiver registered for DISPLAY_MESSAGE_ACTION, and the text
        // travels only as the EXTRA_MESSAGE extra, so receivers must read that key.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
