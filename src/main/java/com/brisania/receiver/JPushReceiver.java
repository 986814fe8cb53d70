package com.brisania.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.brisania.activity.BrisaniaMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's receiver of JPush's broadcasts. An opened notification opens the message tab of the main
 * screen; an ad push (extras type "advertise") goes to AdvertiseReceiver with the message as its value;
 * any other push tells the bottom bar the unread count (extras "num") and the message list to reload.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent main = new Intent(context, BrisaniaMainActivity.class);
            main.putExtra("from", "receiver");
            // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
            // removes screens above an existing main screen.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(main);
            return;
        }
        JSONObject extras;
        try {
            // A missing extra becomes the text "null", which, like malformed JSON, fails here and
            // leaves empty extras: no ad, count 0.
            extras = new JSONObject(String.valueOf(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
        } catch (JSONException e) {
            extras = new JSONObject();
        }
        if ("advertise".equals(extras.optString("type"))) {
            Intent ad = new Intent("BrisaniaAdvertise");
            ad.putExtra("value", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            context.sendBroadcast(ad);
            return;
        }
        Intent badge = new Intent("BrisaniaMessage");
        badge.putExtra("Option", "Message");
        // optInt gives 0 when "num" is missing or not a number.
        badge.putExtra("Num", extras.optInt("num"));
        context.sendBroadcast(badge);
        Intent list = new Intent("BrisaniaOtherMessage");
        list.putExtra("Option", "Message");
        context.sendBroadcast(list);
    }
}
