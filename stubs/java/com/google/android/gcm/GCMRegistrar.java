// Stand-in for com.google.android.gcm.GCMRegistrar of the old GCM client library (gcm.jar), which
// is not served here. Written from GcmManager's calls. The registration id is kept on the device
// in SharedPreferences ("" until registered); register makes a new id, stores it and hands it to
// the app's <package>.GCMIntentService by an intent to that service, as the real library's
// receiver does. No Google server is involved.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Every device here can take GCM.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException when the manifest lacks the C2D_MESSAGE permission or the
     * GCMIntentService that receives the registration.
     */
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get package info for " + packageName);
        }
        String permissionName = packageName + ".permission.C2D_MESSAGE";
        boolean hasPermission = false;
        if (info.permissions != null) {
            for (PermissionInfo permission : info.permissions) {
                if (permission.name.equals(permissionName)) hasPermission = true;
            }
        }
        if (!hasPermission) {
            throw new IllegalStateException("Application does not define permission " + permissionName);
        }
        String serviceName = serviceName(context);
        boolean hasService = false;
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                if (service.name.equals(serviceName)) hasService = true;
            }
        }
        if (!hasService) {
            throw new IllegalStateException("No service " + serviceName + " declared in the manifest");
        }
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context, serviceName(context));
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    public static void unregister(Context context) {
        prefs(context).edit().putString(PROPERTY_REG_ID, "").commit();
    }

    /**
     * The real library drops its retry receiver here; the stand-in has none.
     */
    public static void onDestroy(Context context) {
    }

    private static String serviceName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
