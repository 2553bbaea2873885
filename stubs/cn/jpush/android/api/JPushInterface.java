// Stand-in for JPush (cn.jpush.android.api, not served here): plain and inert, only what the app uses, written from its callers.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * No push service here. A push is a broadcast with JPush's actions and extras, sent to the app's
 * receiver by whoever delivers it.
 */
public class JPushInterface {

    /**
     * All four do nothing here, so no device is registered and no push arrives; the JPush SDK's
     * init starts its push service and setTags sends the tags to it.
     */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void resumePush(Context context) {
    }

    /** The third argument is the SDK's tag callback; the app passes null. */
    public static void setTags(Context context, Set<String> tags, Object callback) {
    }
}
