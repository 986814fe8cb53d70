/*
 * Turns a broadcast that carries a JSON string extra into an advertising dialog. The JSON is
 * parsed into an AdvertiseResp, and a shared dialog builder shows its pictures, description and
 * button. Pressing OK opens the web page at its URL or, for type "book", the book detail screen.
 */
package com.brisania.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brisania.activity.BabyBookDetailActivity;
import com.brisania.common.AdvertiseDialogBuilder;
import com.brisania.entity.AdvertiseResp;
import com.brisania.popular.fragment.BrisaniaPushWebFragment;

public class AdvertiseReceiver extends BroadcastReceiver {
    /**
     * Context given at construction; the dialog and every launched screen use it, not the context
     * passed to onReceive.
     */
    private Context context;
    /**
     * Created on the first message and reused for later ones; each message replaces its OK
     * listener.
     */
    private AdvertiseDialogBuilder builder;

    public AdvertiseReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String value = intent.getStringExtra("value");
        handleADMessage(this.context, value);
    }
    private void handleADMessage(Context context, String value) {
        AdvertiseResp resp;
        try {
            resp = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false).readValue(value, AdvertiseResp.class);
        } catch (Exception e) {
            // Unreadable or null JSON falls back to an empty response, so a dialog is still built
            // and shown from that response's getters.
            resp = new AdvertiseResp();
            e.printStackTrace();
        }
        if (builder == null) {
            builder = new AdvertiseDialogBuilder(context);
        }
        // The anonymous listener can only capture an effectively final variable, so resp is copied
        // here.
        final AdvertiseResp finalResp = resp;
        builder.setOnOkListener(new AdvertiseDialogBuilder.OnOkListener() {
            @Override
            public void OnOk() {
                // A non-empty URL takes precedence over the type: a response with both a url and
                // type "book" opens the web page.
                if (finalResp.getUrl() != null && finalResp.getUrl().length() > 0) {
                    Intent intent = new Intent(context, BrisaniaPushWebFragment.class);
                    intent.putExtra("url", finalResp.getUrl());
                    intent.putExtra("title", "印象宝贝");
                    context.startActivity(intent);
                } else if (finalResp.getType() != null) {
                    switch (finalResp.getType()) {
                        case "book":
                            Intent intent = new Intent(context, BabyBookDetailActivity.class);
                            intent.putExtra("from", "ad");
                            intent.putExtra("startTime", finalResp.getBeginDate());
                            intent.putExtra("endTime", finalResp.getEndDate());
                            context.startActivity(intent);
                            break;
                        // For any other type, or with no URL and no type, OK starts no screen.
                        default:
                            break;
                    }
                }
            }
        });
        Dialog advertiseDialog = builder.create(resp.getPics(), resp.getDescription(), resp
                .getBtn());
        advertiseDialog.show();
    }
}
