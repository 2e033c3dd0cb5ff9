/*
 * Stand-in for the cloud push SDK (com.ezviz.push.sdk.EzvizPushSDK): delivers the cloud's push messages
 * to the app as the broadcast com.ezviz.push.sdk.android.intent.action.MESSAGE with the text in the
 * extra "message_extra".
 */
package com.ezviz.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class EzvizPushSDK {

    public static final String ACTION_MESSAGE = "com.ezviz.push.sdk.android.intent.action.MESSAGE";
    public static final String EXTRA_MESSAGE = "message_extra";

    private static Context sContext;
    private static String sPushAddr;
    private static boolean sDebug;

    public static synchronized void setDeBug(boolean debug) {
        sDebug = debug;
    }

    public static synchronized boolean initSDK(Context context, String appKey, String appSecret, String pushAddr) {
        if (context == null || pushAddr == null || pushAddr.isEmpty()) {
            return false;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sPushAddr = pushAddr;
        return true;
    }

    /** Called by the cloud (CloudWorld) for each message; false when the SDK was never initialised. */
    public static boolean deliver(String messageExtra) {
        Context context;
        synchronized (EzvizPushSDK.class) {
            context = sContext;
            if (sDebug) {
                Log.d("EzvizPushSDK", "from " + sPushAddr + ": " + messageExtra);
            }
        }
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, messageExtra);
        context.sendBroadcast(intent);
        return true;
    }
}
