/*
 * Handles JPush notification and custom-message callbacks. Every callback logs its payload at
 * error level. Only opening a notification does more: it parses the notification extras as JSON
 * and, when skipType is "1", starts MsgActivity.
 */
package com.jalvotec.jypt.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.jalvotec.jypt.activity.MsgActivity;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends JPushMessageReceiver {
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        String extra = message.notificationExtras;
        Logger.e("[onNotifyMessageOpened] " + extra);
        try {
            // If the extras are not valid JSON or lack skipType, a JSONException is thrown, its
            // stack trace is printed and no screen opens.
            JSONObject obj = new JSONObject(extra);
            String skipType = obj.getString("skipType");
            // Any other skipType value, for example "2", is ignored after parsing.
            if (skipType.equals("1")) {
                Intent mainIntent = new Intent(context, MsgActivity.class);
                // A receiver's context is not an Activity, so NEW_TASK is required to start one.
                // CLEAR_TOP removes activities above an existing MsgActivity.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        String extra = message.notificationExtras;
        Logger.e("[onNotifyMessageArrived] " + extra);
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
        String extra = message.notificationExtras;
        Logger.e("[onNotifyMessageUnShow] " + extra);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        String extra = message.notificationExtras;
        Logger.e("[onNotifyMessageDismiss] " + extra);
    }


    @Override
    public void onMessage(Context context, CustomMessage message) {
        // Custom messages are logged through toString, because extras are not read from them here.
        String extra = message.toString();
        Logger.e("[onMessage] " + extra);
    }
}
