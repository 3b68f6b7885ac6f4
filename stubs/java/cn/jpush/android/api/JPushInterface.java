// Stand-in for JPush's JPushInterface. The push service is not rebuilt: init does nothing, and the alias is
// kept in SharedPreferences "jpush" so getAlias shows what was set last. Broadcasts with the actions and
// extras below reach JPushMessageReceiver as a push would.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_UNSHOW = "cn.jpush.android.intent.NOTIFICATION_UNSHOW";
    public static final String ACTION_NOTIFICATION_DISMISSED = "cn.jpush.android.intent.NOTIFICATION_DISMISSED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Extras JSON of a notification or message. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS = "jpush";
    private static final String KEY_ALIAS = "alias";

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_ALIAS, alias == null ? "" : alias).apply();
    }

    /** The alias set last, "" if none. */
    public static String getAlias(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ALIAS, "");
    }
}
