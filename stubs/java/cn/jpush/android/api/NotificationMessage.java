// Stand-in for JPush's NotificationMessage: a notification as handed to JPushMessageReceiver.
package cn.jpush.android.api;

public class NotificationMessage {
    /** The notification's extras, a JSON object text. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras='" + notificationExtras + "'}";
    }
}
