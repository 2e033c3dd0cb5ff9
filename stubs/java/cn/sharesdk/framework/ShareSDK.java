/*
 * Stand-in for the outside ShareSDK (cn.sharesdk.framework). Sharing goes through the system
 * chooser (see OnekeyShare), so there is no platform to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here, whereas ShareSDK's initSDK sets the SDK up.
     */
    public static void initSDK(Context context) {
    }
}
